/*
 * Shows the member level screen. onCreate checks the network, sets StrictMode policies, creates
 * the progress dialog and calls initView, which reads the login key from the member prefs and sets
 * the title and back button. The top back button and the Back key both finish the activity. The
 * handler closes the progress dialog for messages 2 and 22, and adds a no-data toast for 22.
 */
package com.fenlavio.tuopinbang.activity;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.SysApplication;
import com.fenlavio.tuopinbang.service.NetworkStateService;
import com.fenlavio.tuopinbang.service.PreferencesService;
import com.fenlavio.tuopinbang.utils.MyProgressDialog;

import java.util.Map;

public class MemberLevelActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView top_view_back;
	private TextView top_view_text;
	/**
	 * Static, so all instances share it; initView replaces it with the current prefs map.
	 */
	public static Map member_share_prefs = null;
	private PreferencesService service = null;
	private Resources resource;
	private MyProgressDialog dialog;
	private String key;
	private final int NOTICE_UPDATE_FLAG = 10;

	private Handler noticeUpdatehandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Logs every message code before handling it.
			Log.d("msg.what", "msg.what<<<<<<<<<<<<<>>" + msg.what);
			if (msg.what == 2) {
				dialog.dismiss();
			}
			if (msg.what == 22) {
				Toast.makeText(getApplicationContext(),
						"对不起，没有数据!", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_level);
		SysApplication.getInstance().addActivity(this);// 加入Activity栈
		boolean network = NetworkStateService
				.isHaveNetwork(getApplicationContext());// 判断网络是否连接
		// Without a network only the toast shows: initView is skipped, so the back button has no
		// listener and dialog stays null.
		if (!network) {
			Toast.makeText(getApplicationContext(),
					"请检查网络！", Toast.LENGTH_SHORT).show();
		} else {
			resource=getResources();
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
			// Main-thread disk and network use is logged; leaked SQLite or closeable objects are
			// logged and then end the process.
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().penaltyDeath().build());
			dialog=new MyProgressDialog(this,resource.getString(R.string.hold_on));
			initView();
		}

	}

	public void initView() {
		service = new PreferencesService(getApplicationContext());
		member_share_prefs = service.getPreferences();
		// A missing key entry gives null, and toString then throws.
		key = member_share_prefs.get("key").toString();
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_text = (TextView) findViewById(R.id.top_view_text);
		top_view_text.setText("会员等级");
		top_view_back.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;
		default:
			break;
		}

	}
	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the push_up animation; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			// Returning true consumes Back, so the default handling doesn't also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
