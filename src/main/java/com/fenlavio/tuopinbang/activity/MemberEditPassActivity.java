/*
 * Lets a logged-in member change their password. onCreate checks for a network, then iniView wires
 * the views and reads key and member_id from the stored member prefs. Tapping the button checks
 * the three fields on the main thread. A worker thread then calls edit_pass, which stores the
 * server's integer datas in succese_, and posts message 2. The handler runs on the main thread: if
 * succese_ is 1 it deletes the prefs file and opens LoginActivity, otherwise it shows a failure
 * toast.
 */
package com.fenlavio.tuopinbang.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.SysApplication;
import com.fenlavio.tuopinbang.common.Commons;
import com.fenlavio.tuopinbang.service.CommonService;
import com.fenlavio.tuopinbang.service.PreferencesService;
import com.fenlavio.tuopinbang.utils.MyProgressDialog;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberEditPassActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView top_view_back;
	private TextView top_view_text;
	private Button edit_password_button;
	private EditText oid_password, new_password, new_password1;
	private PreferencesService service = null;
	private String key, member_id;
	/**
	 * Static, so every instance of this activity writes the same field; iniView replaces it with
	 * the prefs map each time it runs.
	 */
	public static Map member_share_prefs = null;
	private MyProgressDialog dialog;
	private Resources resource;
	/**
	 * Written by edit_pass on the worker thread and read by the handler on the main thread; 1
	 * means the server accepted the change, and any other value is treated as failure.
	 */
	int succese_ = 0;
	private final int NOTICE_UPDATE_FLAG = 10;
	private Handler noticeUpdatehandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				// Example: a reply of {"datas":1} sets succese_ to 1, so this branch drops the
				// saved login and the member has to log in again.
				if (succese_ == 1) {
					dialog.dismiss();
					// Builds the path to the member info prefs file in the app's data folder.
					// Deleting it clears the saved login, so LoginActivity starts without it.
					File file = new File(getApplicationInfo().dataDir//数据存储目录
							+ "/shared_prefs/kuhu_poorhelp_memberInfo.xml");
					if (file.exists()) {
						file.delete();//删除文件
						Toast.makeText(getApplicationContext(),
								"",
								Toast.LENGTH_SHORT).show();
					}
					Intent intent = new Intent(getApplicationContext(),
							LoginActivity.class);
					startActivity(intent);							
					// finish removes this screen from the stack, so Back from LoginActivity
					// doesn't return to the password form.
					finish();
					Toast.makeText(getApplicationContext(),
							"修改成功", Toast.LENGTH_SHORT)
							.show();
				} else {
					
					Toast.makeText(getApplicationContext(),
							"修改失败", Toast.LENGTH_SHORT)
							.show();
					dialog.dismiss();
				}
			}
			if (msg.what == 22) {
				Toast.makeText(getApplicationContext(),
						"网络异常,请检查！", Toast.LENGTH_LONG).show();
				dialog.dismiss();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_edit_pass);
		SysApplication.getInstance().addActivity(this);// 加入Activity栈
		boolean network = isHaveNetwork(getApplicationContext());
		// Without a network only the toast appears: iniView never runs, so the button has no
		// listener and dialog stays null.
		if (!network) {
			Toast.makeText(getApplicationContext(),
					"请检查网络！", Toast.LENGTH_SHORT).show();
		} else {
			resource = getResources();
			dialog = new MyProgressDialog(this, resource.getString(R.string.hold_on));
			iniView();
		}

	}

	private void iniView() {
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		top_view_text = (TextView) findViewById(R.id.top_view_text);
		top_view_text.setText("修改密码");
		edit_password_button = (Button) findViewById(R.id.edit_password_button);//修改按钮
		oid_password = (EditText) findViewById(R.id.oid_password);
		new_password = (EditText) findViewById(R.id.new_password);
		new_password1 = (EditText) findViewById(R.id.new_password1);
		edit_password_button.setOnClickListener(this);
		service = new PreferencesService(this);
		member_share_prefs = service.getPreferences();
		// Both entries must exist in the prefs map; a missing one gives null, and toString then
		// throws.
		key = member_share_prefs.get("key").toString();
		member_id = member_share_prefs.get("member_id").toString();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;
		case R.id.edit_password_button://修改按钮
			CloseKeyBoard();
			final String old_pass = oid_password.getText().toString();
			final String new_pass = new_password.getText().toString();
			final String confirm_pass = new_password1.getText().toString();
			// Checks run in the order old, new, confirm; the first field that fails Commons.NoNull
			// gets its own toast, and nothing is sent.
			if (Commons.NoNull(old_pass)) {
				if (Commons.NoNull(new_pass)) {
					if (Commons.NoNull(confirm_pass)) {
						if(confirm_pass.equals(new_pass)){
							dialog.show();
							// An outside tap can't close the dialog, so it stays until the handler
							// dismisses it after the reply.
							dialog.setCanceledOnTouchOutside(false);
							new Thread(new Runnable() {
								@Override
								public void run() {
									// confirm_pass equals new_pass at this point, so either one is the new
									// password.
									edit_pass(key,member_id,old_pass,confirm_pass);//修改密
									Message msg = new Message();
									msg.what = 2;//通知修改成功失败
									// Message 2 is posted whether or not the request succeeded;
									// the handler decides by succese_.
									noticeUpdatehandler.sendMessage(msg);
								}
							}).start();
						}else{
							Toast.makeText(getApplicationContext(),
									"两次密码不相同！", Toast.LENGTH_SHORT).show();
						}
						
					} else {
						Toast.makeText(getApplicationContext(),
								"确认密码不能为空！", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							"新密码不能为空！", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						"旧密码不能为空！", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	@SuppressLint("NewApi")
	public void CloseKeyBoard() {//获取文本焦点，隐藏虚拟键盘
		oid_password.clearFocus();
		// hideSoftInputFromWindow needs the token of a view in the window; oid_password's token
		// covers all three fields because they share the window.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(oid_password.getWindowToken(), 0);// 隐藏键盘
	}
	private void edit_pass(String key2, String member_id2, String oid_pass,
			String new_pass) {
		String result = CommonService.modify_pwd(key2, member_id2, oid_pass, new_pass);
		Log.d("result", "result<<<<<<<<<<<<<>>" + result);
		JSONObject root;
		try {
			// A reply that isn't JSON or lacks an integer datas throws JSONException, which is
			// caught here; succese_ then keeps its earlier value, which is 0 unless an earlier
			// attempt set it.
			root = new JSONObject(result.toString());
			succese_ = root.getInt("datas");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}		
	}
	 @SuppressLint("NewApi")
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back finishes with the push_up animation; other keys get the default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
}
