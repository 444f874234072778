/*
 * Collects username, email, password and confirmation, checks them in a fixed order, and on the
 * first failure shows a toast and focuses that field. getRegister stores the parsed "datas" object
 * and a result string in the fields datas and succese, which the handler then reads on the main
 * thread. The marker "MainActivity" saves username and key through PreferencesService and opens
 * MemberAddressAddsActivity. Any other string is toasted as the server's message.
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
import com.fenlavio.tuopinbang.bean.MemberInfo;
import com.fenlavio.tuopinbang.common.Commons;
import com.fenlavio.tuopinbang.service.CommonService;
import com.fenlavio.tuopinbang.service.NetworkStateService;
import com.fenlavio.tuopinbang.service.PreferencesService;
import com.fenlavio.tuopinbang.utils.MyProgressDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration screen. The form is validated on the main thread, the request runs on a worker
 * thread, and the outcome reaches noticeUpdatehandler as message 2 (22 when no reply could be
 * read).
 */
public class RegisterActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView top_view_back;
	private TextView top_view_text;
	private EditText zc_username;
	private EditText zc_emil;
	private EditText zc_password;
	private EditText zc_two_password;
	private Button zc_register_button;

	private Resources resource;
	private MyProgressDialog dialog;
	/**
	 * Reply's "datas" object. getRegister writes it on the worker thread, and the handler reads
	 * "username" and "key" from it on success.
	 */
	private JSONObject datas;
	private MemberInfo memberInfo;
	/**
	 * Null until a reply is parsed, then either the marker "MainActivity" or the server's error
	 * text. Nothing here resets it between presses.
	 */
	private String succese;
	private PreferencesService service = null;
	/**
	 * Sent as the client argument of the register request.
	 */
	private String client = "android";

	private final int NOTICE_UPDATE_FLAG = 10;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// 将所有的Activity加入管理集合中
		SysApplication.getInstance().addActivity(this);
		// Without a network initView is not run, so neither view gets a listener and dialog stays
		// null. The layout is shown but does nothing.
		if (!NetworkStateService.isHaveNetwork(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "请检查网络！",
					Toast.LENGTH_SHORT).show();
		} else {

			resource = this.getResources();
			dialog = new MyProgressDialog(this,
					resource.getString(R.string.hold_on));
			initView();
		}
	}

	protected void initView() {
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_text = (TextView) findViewById(R.id.top_view_text);
		top_view_text.setText(resource.getString(R.string.zc_top_text));
		zc_username = (EditText) findViewById(R.id.zc_username);
		zc_emil = (EditText) findViewById(R.id.zc_emil);
		zc_password = (EditText) findViewById(R.id.zc_password);
		zc_two_password = (EditText) findViewById(R.id.zc_two_password);
		zc_register_button = (Button) findViewById(R.id.zc_register_button);

		top_view_back.setOnClickListener(this);
		zc_register_button.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;
		case R.id.zc_register_button:
			// The keyboard is hidden on every press, whether or not validation passes.
			CloseKeyBoard();
			// All four inputs are trimmed, so surrounding spaces count toward no length check and
			// never reach the server. For example, "  abc123 " becomes "abc123", six characters,
			// and passes the password check.
			final String username = zc_username.getText().toString().trim();
			final String zc_emil_ = zc_emil.getText().toString().trim();
			final String password = zc_password.getText().toString().trim();
			String zc_two_password_string = zc_two_password.getText()
					.toString().trim();
			if (Commons.NoNull(username)) {
				// Usernames shorter than 2 or longer than 20 characters are rejected here.
				if (username.length() < 2 || username.length() > 20) {
					Toast.makeText(getApplicationContext(), "用户名为为2-16位！",
							Toast.LENGTH_SHORT).show();
					zc_username.requestFocus();
				} else {
					if (Commons.NoNull(zc_emil_)) {
						// Commons.emailFormat decides validity. An empty email has already been
						// caught by the check above.
						if (Commons.emailFormat(zc_emil_)) {
							if (Commons.NoNull(password)) {
								// Accepts 6 to 16 characters inclusive. "abc" (3) is rejected with
								// a toast, and focus moves to the password field.
								if (password.length() < 6
										|| password.length() > 16) {
									Toast.makeText(getApplicationContext(),
											"密码大小为6-16位！", Toast.LENGTH_SHORT)
											.show();
									zc_password.requestFocus();
								} else {
									if (Commons
											.NoNull(zc_two_password_string)) {
										// Exact, case-sensitive comparison of the two trimmed
										// strings.
										if (password
												.equals(zc_two_password_string)) {
											dialog.show();
											// Touches outside can't dismiss the dialog while the
											// request runs. The handler dismisses it for both
											// message codes.
											dialog.setCanceledOnTouchOutside(false);
											// username, zc_emil_ and password are final locals, so
											// the worker uses the values as they were at this
											// press.
											new Thread(new Runnable() {
												@Override
												public void run() {
													getRegister(username,
															zc_emil_, password);
													// While succese is still null (a reply that
													// can't be parsed, or an empty datas) message
													// 22 reports the network error instead.
													Message msg = new Message();
													msg.what = succese == null ? 22 : 2;
													noticeUpdatehandler
															.sendMessage(msg);
												}
											}).start();

										} else {
											Toast.makeText(
													getApplicationContext(),
													"两次密码不相同！",
													Toast.LENGTH_SHORT).show();
											zc_two_password.requestFocus();
										}
									} else {
										Toast.makeText(getApplicationContext(),
												"确认密码不能为空！",
												Toast.LENGTH_SHORT).show();
										zc_two_password.requestFocus();
									}
								}
							} else {
								Toast.makeText(getApplicationContext(),
										"密码不能为空！", Toast.LENGTH_SHORT).show();
								zc_password.requestFocus();
							}
						} else {
							Toast.makeText(getApplicationContext(), "邮箱格式不对！",
									Toast.LENGTH_SHORT).show();
							zc_emil.requestFocus();
						}
					} else {
						Toast.makeText(getApplicationContext(), "邮箱不能为空!",
								Toast.LENGTH_SHORT).show();
						zc_emil.requestFocus();
					}
				}
			} else {
				Toast.makeText(getApplicationContext(), "用户名不能为空！",
						Toast.LENGTH_SHORT).show();
				zc_username.requestFocus();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 注册
	 */

	private void getRegister(String username, String zc_emil_, String password) {
		// Runs on the worker thread. The same password value fills both password parameters, after
		// the confirmation has already matched it.
		String result = CommonService.MemberRegister(username, password,
				password, zc_emil_, client);
		Log.d("result", "result<<<<<<<<<<<<<>>" + result);
		try {
			JSONObject json_data = new JSONObject(result.toString());
			JSONObject json = new JSONObject(json_data.toString());
			// getJSONObject throws when "datas" is missing or not an object. The catch only prints
			// the trace, so succese keeps its earlier value.
			datas = json.getJSONObject("datas");
			// Key count decides the outcome. More than one key, e.g. {"username":"a","key":"k"},
			// is success. A single key is read as "error", so {"error":"taken"} sets succese to
			// "taken". An empty object leaves succese unchanged, and so does a single key other
			// than "error", because getString throws into the catch.
			if (datas.length() > 0) {
				if (datas.length() > 1) {
					succese = "MainActivity";
				} else {
					succese = datas.getString("error");
				}

			}

		} catch (JSONException e) {

			e.printStackTrace();
		}

	}

	/**
	 * 更新UI
	 */
	private Handler noticeUpdatehandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 更新UI
			Log.d("msg.what", "msg.what<<<<<<<<<<<<<>>" + msg.what);
			if (msg.what == 2) {
				// Compares with the marker set by getRegister. Any other value is server text and
				// is shown as it is.
				if (succese.equals("MainActivity")) {
					try {
						// Any existing kuhu_poorhelp_memberInfo.xml under the app's shared_prefs
						// directory is deleted before the new member info is saved.
						File file = new File(getApplicationInfo().dataDir
								+ "/shared_prefs/kuhu_poorhelp_memberInfo.xml");
						if (file.exists()) {
							file.delete();
						}
						memberInfo = new MemberInfo();
						// A missing "username" or "key" throws, which skips the save and the
						// navigation. The dismiss after the branches still closes the dialog.
						memberInfo.setUserName(datas.getString("username"));
						memberInfo.setKey(datas.getString("key"));
						service = new PreferencesService(
								getApplicationContext());
						service.save(memberInfo);
						Intent mIntent = new Intent(getApplicationContext(),
								MemberAddressAddsActivity.class);
						// Passes "MainActivity" under "jump" to the address screen.
						mIntent.putExtra("jump", "MainActivity");
						startActivity(mIntent);
						// Finishing removes the register screen from the back stack, so back from
						// the address screen does not return here.
						finish();
						Toast.makeText(getApplicationContext(), "注册成功",
								Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getApplicationContext(), succese,
							Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
				dialog.dismiss();
			}
			// Sent by the worker when succese was still null after the request.
			if (msg.what == 22) {
				Toast.makeText(getApplicationContext(), "网络异常,请检查！",
						Toast.LENGTH_LONG).show();
				dialog.dismiss();
			}
		}
	};

	// 关闭键盘
	public void CloseKeyBoard() {
		// Uses the username field's window token; the keyboard hidden is the one for this whole
		// window.
		zc_username.clearFocus();
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(zc_username.getWindowToken(), 0);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen, and the transition is set after finish() so it applies to the
		// exit. Other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
