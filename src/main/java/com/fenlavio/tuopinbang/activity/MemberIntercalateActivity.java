/*
 * Shows the member settings screen. onCreate checks the network, sets StrictMode policies, wires
 * the views through initViews and places one MemberIntercalateFragment in main_framelayout. The
 * logout button appears only when a login key is stored. Confirming the logout dialog starts a
 * worker thread that sends username, key and client to CommonService.Memberlogout, keeps the
 * reply's datas string and posts message 2. The handler then deletes the stored member prefs and
 * opens MainActivity when datas is "1", or else shows a failure toast. The Back key and the top
 * back button both return to MainActivity with the jump extra.
 */
package com.fenlavio.tuopinbang.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.SysApplication;
import com.fenlavio.tuopinbang.fragment.MemberIntercalateFragment;
import com.fenlavio.tuopinbang.service.CommonService;
import com.fenlavio.tuopinbang.service.NetworkStateService;
import com.fenlavio.tuopinbang.service.PreferencesService;
import com.fenlavio.tuopinbang.utils.MyDialog;
import com.fenlavio.tuopinbang.utils.MyProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberIntercalateActivity extends FragmentActivity  {
	private ArrayList<Fragment> fragments;

	private MemberIntercalateFragment memberIntercalateFragment;
	private PreferencesService service = null;// 共享参数登录信息
	private String username;
	/**
	 * Client type sent with the logout request.
	 */
	private String client = "android";
	/**
	 * datas holds the field from the logout reply; it is set on the worker thread and read by the
	 * handler, and only the string "1" counts as success.
	 */
	private String key, datas;
	private Button setting_exitLogin;
	public static Map member_share_prefs = null;
	private ImageView top_view_back;
	private TextView top_view_text;
	private Resources resource;
	private MyProgressDialog dialog;
	private MyDialog myDialog;
	private RelativeLayout relativeLayout;
	private final int NOTICE_UPDATE_FLAG = 10;
	/**
	 * Message 2 is sent after the logout request; datas stays null when its reply can't be read,
	 * which counts as a failed logout. Message 22 just closes the progress dialog.
	 */
	private Handler noticeUpdatehandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				// The constant comes first, so a null datas simply fails the test. Example: a
				// reply of {"datas":"1"} deletes the prefs file and opens MainActivity, while
				// {"datas":"0"} shows 注销失败.
				if ("1".equals(datas)) {
					File file = new File(getApplicationInfo().dataDir//数据存储目录
							+ "/shared_prefs/kuhu_poorhelp_memberInfo.xml");
					if (file.exists()) {
						// Deleting the file removes the saved member login data from disk.
						file.delete();//删除文件
						Toast.makeText(getApplicationContext(), "安全退出", Toast.LENGTH_LONG).show();
					}
					Intent intent = new Intent(MemberIntercalateActivity.this,
							MainActivity.class);					
					startActivity(intent);
					MemberIntercalateActivity.this.finish();
					dialog.dismiss();					
				}else{
					Toast.makeText(getApplicationContext(), "注销失败", Toast.LENGTH_LONG).show();
					dialog.dismiss();
				}
				dialog.dismiss();
			}
			if (msg.what == 22) {
				dialog.dismiss();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//不显示标题行
		setContentView(R.layout.fragment_member_intercalate);
		SysApplication.getInstance().addActivity(this);// 加入Activity栈
		boolean network = NetworkStateService
				.isHaveNetwork(getApplicationContext());// 判断网络是否连接
		if (!network) {
			Toast.makeText(getApplicationContext(),
					"请检查网络！", Toast.LENGTH_SHORT).show();
		} else {
			resource=getResources();
			// The thread policy logs disk reads, disk writes and network calls made on this main
			// thread. The VM policy logs leaked SQLite and closeable objects and then ends the
			// process.
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().penaltyDeath().build());
			dialog=new MyProgressDialog(this,resource.getString(R.string.hold_on));
			initViews();
			// memberIntercalateFragment is created in initViews, so initViews must run before
			// this list is filled.
			fragments = new ArrayList<Fragment>();//动态添加Fragment
			fragments.add(memberIntercalateFragment);//添加Fragment设置	
			FragmentManager fgManager=getSupportFragmentManager();
	        FragmentTransaction ft=fgManager.beginTransaction();
	        // replace removes any fragment already in main_framelayout before adding this one, so
	        // the container holds only the settings fragment.
	        ft.replace(R.id.main_framelayout,fragments.get(0));
	        ft.commit();
		}

	}

	private void initViews() {
		service = new PreferencesService(getApplicationContext());
		member_share_prefs = service.getPreferences();
		// userName and key must both be present in the prefs map; a missing entry gives null, and
		// toString then throws.
		username = member_share_prefs.get("userName").toString();
		key = member_share_prefs.get("key").toString();
		memberIntercalateFragment=new MemberIntercalateFragment();
		setting_exitLogin = (Button) findViewById(R.id.setting_exitLogin);
		relativeLayout= (RelativeLayout) findViewById(R.id.relativeLayout);
		// A blank key means no member is logged in, so the logout button and relativeLayout are
		// hidden.
		if (key.equals("") || key == null) {
			setting_exitLogin.setVisibility(View.GONE);
			relativeLayout.setVisibility(View.GONE);
		} else {
			setting_exitLogin.setVisibility(View.VISIBLE);
			relativeLayout.setVisibility(View.VISIBLE);
		}
		setting_exitLogin.setOnClickListener(new View.OnClickListener() {// 注销按钮事件
			@Override
			public void onClick(View arg0) {
				myDialog = new MyDialog(MemberIntercalateActivity.this, "提示",
						"是否退出登录"); 
				myDialog.show();
				// positive and negative are views exposed by MyDialog. A new MyDialog is built on
				// each click, so their listeners are set again every time.
				myDialog.positive.setOnClickListener(new View.OnClickListener() {//注销按钮
					@Override
					public void onClick(View v) {
						myDialog.dismiss();
						// The logout request runs on the worker thread, which sets datas before it
						// posts message 2.
						dialog.show();
						dialog.setCanceledOnTouchOutside(false);
						new Thread(new Runnable() {
							@Override
							public void run() {
								// If the reply can't be parsed, datas keeps its earlier value,
								// which is null before any logout attempt; the handler treats that
								// as failure.
								String result = CommonService.Memberlogout(
										username, key, client);
								try {
									JSONObject root = new JSONObject(result.toString());
									datas = root.getString("datas");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Message msg = new Message();
								msg.what = 2;//注销状态
								noticeUpdatehandler.sendMessage(msg);
							}
						}).start();
					}
				});
				myDialog.negative.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						myDialog.dismiss();
						
					}
					
				});
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});				
		 top_view_back=(ImageView) findViewById(R.id.top_view_back);//获取顶部导航的返回按钮
		 top_view_text=(TextView) findViewById(R.id.top_view_text);//获取顶部导航的文本框		
		 top_view_text.setText("设置");
		 top_view_back.setOnClickListener(new View.OnClickListener() {//顶部导航返回按钮的处理事件
				@Override
				public void onClick(View v) {
					// Same target as the Back key in onKeyDown: MainActivity with jump set to
					// MainActivity, after which this activity finishes.
					Intent intent=new Intent(MemberIntercalateActivity.this, MainActivity.class);
					intent.putExtra("jump", "MainActivity");
					startActivity(intent);
					finish();
					
				}
			});
	
	   
	}
	@Override
	public void onBackPressed() {
		// Sends the user to the home screen as a new task instead of finishing, so this activity
		// stays in its task.
		Intent home=new Intent(Intent.ACTION_MAIN);
    	home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	home.addCategory(Intent.CATEGORY_HOME);  
        startActivity(home);
	}
	@Override
	@SuppressLint("NewApi")
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(MemberIntercalateActivity.this,
					MainActivity.class);
			intent.putExtra("jump", "MainActivity");
			startActivity(intent);
			finish();
			// Returning true consumes Back, so no default back handling follows.
			return true;
		}
		// Keys other than Back get the default handling.
		return super.onKeyDown(keyCode, event);
	}

}
