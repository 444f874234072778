/*
 * Base activity for the app's screens. Its onCreate hides the title bar, shows a toast when there
 * is no network, loads preferences into a static map, records the start time in now_date and sets
 * StrictMode policies. These static fields are shared by all subclass instances and are
 * overwritten by each onCreate. Login state is the existence of a shared-preferences XML file in
 * the app's data directory: the checks test for it, and logout and exit delete it. Helpers start
 * activities by class or by action with optional extras, test connectivity, and show dialogs for
 * leaving the app or opening system settings.
 */
package com.fenlavio.tuopinbang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.service.PreferencesService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class BaseActivity extends Activity{
	
	public static final String TAG = BaseActivity.class.getSimpleName();

	public static SimpleDateFormat date_formatter;
	public static Map member_share_prefs = null;
	public static Map news_count=null;
	public static Map notice_count=null;
	
	public static int screenWidth=200;
	public static int screenHeight=200;
	
	public static String now_date=null;
	
	/**
	 * Shared by isHaveNetwork, checkNetwork and the cancel listener of checkNetwork's dialog; each
	 * write replaces the last result.
	 */
	boolean flag=false;
	private long exitTime = 0L;
	protected Handler mHandler = null;
	private PreferencesService service = null;
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	 // Must come before any content view is set; subclasses call setContentView after
	 // super.onCreate, as BBBActivity does.
	 requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
	 super.onCreate(savedInstanceState);    	
	 
	 // Only a warning; setup continues without a network.
	 if (!this.isHaveNetwork(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "请检查网络！", Toast.LENGTH_SHORT).show();
		}
		
		service = new PreferencesService(
				getApplicationContext());
		
		member_share_prefs = service.getPreferences();
	   date_formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
	   // A string stamped once per onCreate, not a live clock.
	   now_date = date_formatter.format(new Date(System.currentTimeMillis()));
	 
		StrictMode.ThreadPolicy policy=new StrictMode.ThreadPolicy.Builder()
		.detectDiskReads()
		.detectDiskWrites()
		.detectNetwork()
		.penaltyLog()
		.build();
		StrictMode.setThreadPolicy(policy);
	
	    // A leaked SQLite object is logged and then, through penaltyDeath, ends the process.
	    StrictMode.VmPolicy vmp=new StrictMode.VmPolicy.Builder()
		.detectLeakedSqlLiteObjects()
		.penaltyLog()
		.penaltyDeath()
		.build();
		StrictMode.setVmPolicy(vmp);
		
	  
     }

	
	/**
	 * 判断用户是否已经登录
	 * 
	 * @return
	 */
	protected boolean isLogin() {
		// When the file is missing this shows a toast, starts LoginActivity and returns false; the
		// current activity keeps running, so callers should stop on false.
		boolean istrue=true;
		File f = new File(this.getApplicationInfo().dataDir
				+ "/shared_prefs/kuhu_poorhelp_memberInfo.xml");
		if (!f.exists()) {
			istrue=false;
			Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_SHORT)
					.show();
			Intent loginIntent = new Intent(this, LoginActivity.class);
			startActivity(loginIntent);
		}
		return istrue;
	}
	
	/**
	 * 判断用户是否已经登录——没有信息提示
	 * 
	 * @return
	 */
	protected boolean isLoginNoInfo() {
		// The same file test as isLogin, with no toast and no navigation.
		boolean istrue=true;
		File f = new File(this.getApplicationInfo().dataDir
				+ "/shared_prefs/kuhu_poorhelp_memberInfo.xml");
		if (!f.exists()) {
			istrue=false;
		}
		return istrue;
	}
	
	/**
	 * 安全退出，并跳转到MainActivity
	 */
	protected void outLogin(){
		// Deletes the file if present, then always starts MainActivity; the current activity is
		// not finished here.
		File f = new File(this.getApplicationInfo().dataDir+
        		"/shared_prefs/kuhu_poorhelp_memberInfo.xml");
		if(f.exists()){
	    		f.delete();
	    		Toast.makeText(this, "安全退出", Toast.LENGTH_LONG).show();
	    	}
		Intent intent = new Intent(this,MainActivity.class);  
		startActivity(intent);	
	}
	
	/**
	 * 退出程序确认对话框
	 */
	protected void existSystemAlert(){
		// Confirming deletes the login file and then ends the whole process with System.exit(0);
		// cancelling does nothing.
		new AlertDialog.Builder(this)  
		.setTitle("穷人帮系统提醒您：")  
		.setMessage("您确定要退出程序吗？")  
		.setIcon(R.drawable.logo)   
		.setPositiveButton("确定",new DialogInterface.OnClickListener(){   
		@SuppressLint("NewApi") @Override 
		public void onClick(DialogInterface dialog, int which) {   
			File f = new File(getApplicationInfo().dataDir+
			"/shared_prefs/kuhu_poorhelp_memberInfo.xml");
			if(f.exists()){
				f.delete();
				Toast.makeText(getApplicationContext(), "安全退出", Toast.LENGTH_LONG).show();
			}
			System.exit(0); 
		}   
		})  
		.setNegativeButton("取消",new DialogInterface.OnClickListener(){   
		@Override 
		public void onClick(DialogInterface dialog, int which) {   
		}   
		})
		.create()  
		.show();  
	}
	
	/**
	 * 退出当前登录确认对话框
	 */
	protected void outLoginAlert(){
		new AlertDialog.Builder(this)  
		.setTitle("穷人帮系统提醒您：")  
		.setMessage("您确定要退出当前登录吗？")  
		.setIcon(R.drawable.logo)   
		.setPositiveButton("确定",new DialogInterface.OnClickListener(){   
		@Override 
		public void onClick(DialogInterface dialog, int which) {   
		// The file is deleted here, so the outLogin call that follows finds it gone, skips its own
		// toast and only starts MainActivity before this activity finishes.
		File f = new File(getApplicationInfo().dataDir+
		"/shared_prefs/kuhu_poorhelp_memberInfo.xml");
		if(f.exists()){
			f.delete();
			Toast.makeText(getApplicationContext(), "安全退出", Toast.LENGTH_LONG).show();
		}
		outLogin();
		finish(); 
		}   
		})  
		.setNegativeButton("取消",new DialogInterface.OnClickListener(){   
		@Override 
		public void onClick(DialogInterface dialog, int which) {   
		}   
		})
		.create()  
		.show();  
	}
	
	/**
	 * 根据类跳转
	 */
	protected void openActivity(Class<?> pClass) {
		// A null bundle means the Intent carries no extras.
		openActivity(pClass, null);
	}

	/**
	 * 根据类跳转(传递消息)
	 */
	protected void openActivity(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(this, pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);

	}

	/**
	 * 根据Action跳转
	 */
	protected void openActivity(String pAction) {
		openActivity(pAction, null);
	}

	/**
	 * 根据Action跳转(传递消息)
	 */
	protected void openActivity(String pAction, Bundle pBundle) {
		// An implicit Intent by action; startActivity throws ActivityNotFoundException when no
		// activity handles the action.
		Intent intent = new Intent(pAction);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
	}
	
	//判断网络是否连接
	protected Boolean isHaveNetwork(Context context) {
		//获得网络连接服务
		ConnectivityManager cwjManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the answer is false, whatever an earlier call found.
		flag = false;
		// getActiveNetworkInfo is null when there is no default network, which leaves the false
		// above.
		if(cwjManager.getActiveNetworkInfo() != null)
		{
			flag = cwjManager.getActiveNetworkInfo().isAvailable();
		}
		return flag;
	}
	
	//判断网络是否连接
	protected boolean checkNetwork(final Context context) {
		// The dialog is not modal for this method: when offline it returns false at once, before
		// the user picks a button.
		flag = this.isHaveNetwork(context);
		if (flag == false) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("设置网络");
			builder.setMessage("网络错误，请设置网络");
			builder.setPositiveButton("设置网络", new DialogInterface.OnClickListener() {
				@SuppressLint("NewApi") @Override
				public void onClick(DialogInterface dialog, int id) {
		
					int currentapiVersion = Build.VERSION.SDK_INT;
					System.out.println("currentapiVersion = " + currentapiVersion);

					Intent intent = new Intent();
					// Below API 11 the wireless settings screen is opened by component name,
					// otherwise the general settings action is used; either way this activity then
					// finishes.
					if (currentapiVersion < 11) {
						intent.setClassName("com.android.settings",
								"com.android.settings.WirelessSettings");
					} else {
						intent = new Intent(
								"android.settings.SETTINGS");
					}
					context.startActivity(intent);
					BaseActivity.this.finish();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					flag = false;
				}
			});
			AlertDialog ad = builder.create();
			ad.show();
		} else {
			flag = true;
		}
		return flag;
	}
	
	// 事件处理
	@SuppressLint("NewApi") 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out); //第一个参数是打开的动画，第二个是关闭的动画
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
