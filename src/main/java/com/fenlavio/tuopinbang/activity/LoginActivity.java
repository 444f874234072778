/*
 * Signs a member in and then sends them to the screen named by the caller's "jump" extra. initView
 * fills the name and password fields from the "UserData" preferences and sets the auto-login box.
 * The login button checks both fields and runs getLogin on a worker thread. getLogin saves the
 * member through PreferencesService and sets succese to a route name, or to the server's error
 * text. The main-thread handler turns succese into the next Intent. succese and goods_id are
 * written by the worker and read by the handler.
 */
package com.fenlavio.tuopinbang.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.SysApplication;
import com.fenlavio.tuopinbang.bean.MemberInfo;
import com.fenlavio.tuopinbang.service.CommonService;
import com.fenlavio.tuopinbang.service.NetworkStateService;
import com.fenlavio.tuopinbang.service.PreferencesService;
import com.fenlavio.tuopinbang.utils.MyProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private MyProgressDialog dialog;
	private TextView top_view_text;
	private ImageView top_view_back;
	private EditText dl_name, dl_password;
	private CheckBox dl_checkboxMyAuto;
	private TextView dl_forget_password;
	private Button dl_loginButton, dl_registerButton;
	private PreferencesService service = null;
	private Resources resource;
	/**
	 * client is always "android" and is sent with the login. succese stays null until a reply with
	 * a non-empty datas has been read, and it keeps its value across later attempts.
	 */
	private String client="android",succese;
	private MemberInfo memberInfo;
	private SharedPreferences sharedPreferences;
	/**
	 * Set only on the GoodsListActivity route in getLogin and forwarded as "gc_id".
	 */
	private int goods_id;
	private final int NOTICE_UPDATE_FLAG = 10;
	//定义传送更新UI数据信息的HANDLER
	private Handler noticeUpdatehandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.d("succese", "succese<<<<<<<<<<<<<>>" + succese );
			Log.d("goods_id", "goods_id<<<<<<<<<<<<<>>" + goods_id );
			// Each known route starts its screen and finishes this one; the dialog is closed at
			// the end of every path.
			if (msg.what == 2) {//判断是否为重新更新UI
				if(succese.equals("GoodsDetailActivity")){
					Intent intent = new Intent(getApplicationContext(),GoodsDetailActivity.class);
					Bundle bundle=new Bundle();
					// Here the goods id comes from an int extra, as on the GoodsListActivity route.
					int goods_id = getIntent().getIntExtra("goods_id", 0); 
					bundle.putSerializable("goods_id", goods_id);
					// putInt on the same key replaces the serializable entry just written, so the
					// target reads an int.
					bundle.putInt("goods_id",goods_id);
					intent.putExtras(bundle);
					startActivity(intent);
					Toast.makeText(getApplicationContext(), "登陆成功" , Toast.LENGTH_SHORT).show();
					finish();
					dialog.dismiss();
				}
				else if(succese
						.equals("GoodsCommendListActivity")){
					Intent intent = new Intent(getApplicationContext(),GoodsCommendListActivity.class);
					Bundle bundle=new Bundle();
					int goods_id = getIntent().getIntExtra("goods_id", 0); 
					bundle.putSerializable("goods_id", goods_id);
					bundle.putInt("goods_id",goods_id);
					intent.putExtras(bundle);
					startActivity(intent);
					Toast.makeText(getApplicationContext(), "登陆成功" , Toast.LENGTH_SHORT).show();
					finish();
					dialog.dismiss();
				}
				
				else if(succese
						.equals("ShoppingCartActivity")){
					Intent intent = new Intent(getApplicationContext(),ShoppingCartActivity.class);
					startActivity(intent);
					finish();
					dialog.dismiss();
				}
				else if(succese
						.equals("GoodsListActivity")){
					Intent intent=new Intent(getApplicationContext(),GoodsListActivity.class);
					Bundle bundle = new Bundle();
					// Here the field filled by getLogin is used, not a fresh read of the extra.
					bundle.putSerializable("gc_id", goods_id);
					bundle.putInt("gc_id",goods_id);
					// The list's keyword, or "无" for the category gc_id.
					String autoString = getIntent().getStringExtra("autoString");
					bundle.putString("autoString", autoString == null ? "无" : autoString);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
					dialog.dismiss();
				}
				else if (succese.equals("CartFragment")) {
				
					// The cart, home and main routes all open MainActivity and pass the route as
					// "jump" so it can pick what to show.
					Intent intent = new Intent(getApplicationContext(), MainActivity.class);
					intent.putExtra("jump", "CartFragment");
					startActivity(intent);
					finish();
					dialog.dismiss();
				}
				else if (succese.equals("HomeFragment")) {
					
					Intent intent = new Intent(getApplicationContext(), MainActivity.class);
					intent.putExtra("jump", "HomeFragment");
					startActivity(intent);
					finish();
					dialog.dismiss();
				}
				else if (succese.equals("MainActivity")) {
					
					Intent intent = new Intent(getApplicationContext(), MainActivity.class);
					intent.putExtra("jump", "MainActivity");
					startActivity(intent);
					finish();
					dialog.dismiss();
				}else{
					Toast.makeText(getApplicationContext(), succese , Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
				dialog.dismiss();
			}
			if(msg.what == 22){//判断网络异常状态
				Toast.makeText(getApplicationContext(), "网络异常,请检查！" , Toast.LENGTH_LONG).show();
				dialog.dismiss();
			}
		}
	};

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		SysApplication.getInstance().addActivity(this);
		if (!NetworkStateService.isHaveNetwork(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "请检查网络！",
					Toast.LENGTH_SHORT).show();
		} else {

			resource = getResources();
			dialog = new MyProgressDialog(this,
					resource.getString(R.string.hold_on));
			// Only initView runs here; nothing is loaded until the login button is pressed.
			initView();
		}
	}
	
	protected void initView() {
		
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_text = (TextView) findViewById(R.id.top_view_text);
		top_view_text.setText(resource.getString(R.string.dl_top_member_signin));
		top_view_back.setOnClickListener(this);
		dl_name = (EditText) findViewById(R.id.dl_name);
		dl_password = (EditText) findViewById(R.id.dl_password);
		dl_checkboxMyAuto = (CheckBox) findViewById(R.id.dl_checkboxMyAuto);
		dl_forget_password = (TextView) findViewById(R.id.dl_forget_password);
		dl_forget_password.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 添加下划线
		dl_loginButton = (Button) findViewById(R.id.dl_loginButton);
		dl_registerButton = (Button) findViewById(R.id.dl_registerButton);
		dl_forget_password.setOnClickListener(this);
		dl_loginButton.setOnClickListener(this);
		dl_registerButton.setOnClickListener(this);
		dl_forget_password.setOnClickListener(this);
		
		// 引用一个xml文件
		sharedPreferences = getSharedPreferences("UserData", Context.MODE_PRIVATE);
		// 读取保存的phoneName的值
		String phoneName = sharedPreferences.getString("phoneName", "");
		// 读取保存的userPass的值
		String userPass = sharedPreferences.getString("userPass", "");
		// 读取保存的自动登陆按钮的值
		boolean userBool = sharedPreferences.getBoolean("userBool", false);
		// 用户名和密码都已保存时填入输入框
		if (phoneName != null && !phoneName.equals("") && userPass != null
				&& !userPass.equals("")) {
			dl_name.setText(phoneName);
			dl_password.setText(userPass);
		}
		// 按保存的值设置自动登陆的勾选状态
		if (userBool) {
			dl_checkboxMyAuto.setChecked(true);
		} else {
			dl_checkboxMyAuto.setChecked(false);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;
		case R.id.dl_registerButton:
			startActivity(new Intent(getApplicationContext(), RegisterActivity.class));
			break;
		case R.id.dl_loginButton:
			// The keyboard is hidden before checking, so the toasts are not covered.
			CloseKeyBoard();
			final String username = dl_name.getText().toString();
			final String password = dl_password.getText().toString();
			// The name is checked before the password, so only the first empty field gets a toast
			// and focus.
			if (username.isEmpty()) {
				Toast.makeText(LoginActivity.this, "用户名不能为空", Toast.LENGTH_SHORT).show();
				dl_name.requestFocus();
			} else if (password.isEmpty()) {
				Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
				dl_password.requestFocus();
			}else {
				dialog.show();
				dialog.setCanceledOnTouchOutside(false);
				// Login runs off the main thread. Message 2 carries the result; while succese is
				// still null (a reply that can't be parsed, or an empty datas) message 22 reports
				// the network error instead.
				new Thread(new Runnable() {
					@Override
					public void run() {
						getLogin(username,password);
						Message msg = new Message();
						msg.what = succese == null ? 22 : 2;
						noticeUpdatehandler.sendMessage(msg);
					}
				}).start();
			}
			break;
		}
	}
	
	public void CloseKeyBoard(){
		// Focus is cleared first; the window token is shared by both fields, so the keyboard
		// closes whichever field held focus.
		dl_name.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(dl_name.getWindowToken(), 0);
		}
	
	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			return true;
		}
		// Keys other than back get the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	private void getLogin(String username,String password) {
		// Runs on the worker thread from onClick, so the UI is left to the handler.
		String result = CommonService.checkMemberLogin(username, password, client);
		// 将reponse信息解析成json对象
		try {
			JSONObject root = new JSONObject(result.toString());
			JSONObject datas = new JSONObject(root.toString()).getJSONObject("datas");
			// More than one entry in datas counts as success and must hold username, key and
			// userid. Exactly one entry is read as "error". An empty datas sets nothing, so
			// succese keeps its previous value.
			if ((datas.length() > 0)) {
				if ((datas.length() > 1)) {
					memberInfo = new MemberInfo();
					memberInfo.setUserName(datas.getString("username"));		
					memberInfo.setKey(datas.getString("key"));
					memberInfo.setMember_id(datas.getString("userid"));
					service = new PreferencesService(getApplicationContext());
					// The member is saved before the route is chosen, so every route opens with
					// the new login already stored.
					service.save(memberInfo);	
					
					// "jump" picks the route; a missing or unknown value falls back to
					// MainActivity.
					Intent fromIntent = getIntent();
					String jump = fromIntent.getStringExtra("jump");
					Log.d("jump", "jump<<<<<<<<<<<<<>>" + jump);
					if ("GoodsDetailActivity".equals(jump)) {
						succese = "GoodsDetailActivity";
					}else if ("CartFragment".equals(jump)) {
						succese = "CartFragment";
					}else if ("ShoppingCartActivity".equals(jump)) {
						succese = "ShoppingCartActivity";
					}else if ("GoodsCommendListActivity".equals(jump)) {
						succese = "GoodsCommendListActivity";
					}else if ("HomeFragment".equals(jump)) {
						succese = "HomeFragment";
					}else if ("GoodsListActivity".equals(jump)) {
						succese = "GoodsListActivity";
						// The list's callers put "goods_id" (the category id) as an int.
						goods_id = fromIntent.getIntExtra("goods_id", 0);
						Log.d("goods_id", "goods_id<<<<<<<<<<<<<>>" + goods_id);
					}else {
						succese = "MainActivity";
					}
				} else {
					succese = datas.getString("error");
				}
			}
		} catch (JSONException e) {
			// A reply that can't be parsed leaves succese unchanged, so onClick sends message 22
			// only while it is still null.
			e.printStackTrace();
		}
	}

}
