/*
 * Collects a new delivery address from the member and submits it. A region is chosen in
 * AreaListActivity, which reports back by broadcast rather than through the activity result. The
 * receiver stores the region ids and names in fields and refreshes the region label through
 * noticeUpdatehandler. On submit, the form is validated step by step, CommonService is called on a
 * worker thread, and the handler then checks the returned address_id to go to MainActivity or to
 * report failure.
 */
package com.fenlavio.tuopinbang.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.SysApplication;
import com.fenlavio.tuopinbang.common.Commons;
import com.fenlavio.tuopinbang.service.CommonService;
import com.fenlavio.tuopinbang.service.PreferencesService;
import com.fenlavio.tuopinbang.utils.MyProgressDialog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心——地址管理——添加地址
 *
 */
public class MemberAddressAddsActivity extends BaseActivity implements View.OnClickListener  {
	
	/**
	 * Filled by initView from PreferencesService; being static, it is shared by every instance of
	 * this class.
	 */
	public static Map member_share_prefs = null;
	private PreferencesService service = null;
	
	private String key;		//用户唯一id
	
	private Resources resource;
	
	private TextView top_view_text;	//标题
	private ImageView top_view_back;	//返回
	
	private EditText add_address_name;		//收货人姓名
	private EditText add_address_tel;		//收货人电话
	private EditText add_address_email;		//收货人邮箱
	private EditText add_address_detail;	//收货人详细地址
	private TextView add_address_address;	//省市区地址
	private LinearLayout add_address_area;
	
	private Button memberaddress_add;	//添加地址
	
	/**
	 * The region ids stay 0 until the first region broadcast arrives; only city_id and area_id are
	 * sent to the server.
	 */
	private int area_id;	//地区ID
	private int city_id;	//城市ID
	private int country_id;	//地址ID
	private int county_level_id;	//区级ID
	private String area_name;	//地区名称
	private String city_name;	//城市名称
	private String country_name;	//地址名称
	private String county_level_name;	//区级名称
	
	/**
	 * Set by loadData on the worker thread and read by the handler for message 2; null or empty
	 * there means the add failed.
	 */
	private String address_id;	//成功添加后的地址ID
	
	private MyBroadcastReciver myBroadcastReciver;	//地区的广播接收器，关闭时注销
	
	/**
	 * Message code for a region label refresh; the submit result uses the literal code 2.
	 */
	private final int  NOTICE_UPDATE_FLAG = 1;
	
	// 等待
	private MyProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_address_adds);
		SysApplication.getInstance().addActivity(this); // 在当前的activity中注册
		
		// Without a network, neither the receiver nor the views are set up, so no click listeners
		// exist and onDestroy must allow a null receiver.
		if (!isHaveNetwork(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "请检查网络！", Toast.LENGTH_SHORT).show();
		} else {
			//注册广播对象
			IntentFilter intentFilter = new IntentFilter();
			//这里需要与传递过来的Action相同
			intentFilter.addAction("com.fenlavio.beijixiong.address.add.postbroadcast");
			myBroadcastReciver = new MyBroadcastReciver();
			// The receiver is registered on the application context, so it must be unregistered on
			// that same context in onDestroy.
			getApplication().registerReceiver(myBroadcastReciver, intentFilter);
			resource = this.getResources();
			
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build()); 
			
			// penaltyDeath ends the process when a leaked SQLite or closeable object is detected,
			// not only in this screen.
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().penaltyDeath().build()); 
			
			dialog = new MyProgressDialog(MemberAddressAddsActivity.this, resource.getString(R.string.hold_on));
			
			initView();
		}
		
	}
	
	public void initView() { 
        /**
         * 获取本地数据
         */
        service = new PreferencesService(getApplicationContext());
        member_share_prefs = service.getPreferences();
        
        // Throws NullPointerException if the stored preferences have no "key" entry.
        key = member_share_prefs.get("key").toString();
        
        top_view_back = (ImageView)findViewById(R.id.top_view_back);
        top_view_text = (TextView)findViewById(R.id.top_view_text);
        top_view_text.setText(resource.getString(R.string.mem_add));
        top_view_back.setOnClickListener(this);
        // The back arrow is hidden, so leaving the screen goes through onKeyDown instead.
        top_view_back.setVisibility(View.GONE);	//隐藏返回键
        
        add_address_name = (EditText)findViewById(R.id.add_address_name);
        add_address_tel = (EditText)findViewById(R.id.add_address_tel);
        add_address_email = (EditText)findViewById(R.id.add_address_email);
        add_address_detail = (EditText)findViewById(R.id.add_address_detail);
        add_address_area = (LinearLayout)findViewById(R.id.add_address_area);
        add_address_area.setOnClickListener(this);
        add_address_address = (TextView)findViewById(R.id.add_address_address);
        
        memberaddress_add = (Button)findViewById(R.id.memberaddress_add);
        memberaddress_add.setOnClickListener(this);
        
	} 
	
	@SuppressLint("NewApi")
	public void onClick(View v) {
		
		Intent intent;
		switch (v.getId()) { 
			case R.id.top_view_back: 
				finish();	//当前Activity退出
				break; 
				
			// 选择地址
			case R.id.add_address_area:
				intent = new Intent(this, AreaListActivity.class);  
				// The chosen region comes back through the registered broadcast, not through
				// onActivityResult.
				startActivityForResult(intent, 1);  
				
				overridePendingTransition(R.anim.my_scale_action, R.anim.my_alpha_action);
				break; 
				
			// 添加地址
			case R.id.memberaddress_add:	
				CloseKeyBoard();
				
				final String name = add_address_name.getText().toString();	//收货人姓名
				final String telNum = add_address_tel.getText().toString();	//收货人电话
				final String email = add_address_email.getText().toString();	//收货人邮箱
				
				final String address_info = add_address_address.getText().toString().trim();	//省市区地址
				final String detail = add_address_detail.getText().toString();	//收货人详地址
				
				
				// Checks run in a fixed order and stop at the first failure: name, phone present,
				// phone format, email present, email format, region chosen, detail present. Each
				// failure shows a toast and focuses the offending field.
				if(Commons.NoNull(name)){
					
					if(Commons.NoNull(telNum)){
						if(Commons.isMobile(telNum)){
							
							if(Commons.NoNull(email)){
							
								if(Commons.emailFormat(email)){
									// The label text 所在地区 is treated as "no region picked yet".
									if(address_info == null || address_info.equals("所在地区")){
										Toast.makeText(getApplicationContext(), "请选择地址！！！", Toast.LENGTH_SHORT).show();
									}else{
										if(Commons.NoNull(detail)){
											
											dialog.show();
											dialog.setCanceledOnTouchOutside(false);
											// The network call runs off the main thread; the
											// handler bound to the main thread then takes the
											// result and dismisses the dialog.
											new Thread(new Runnable() {
												
												public void run() {
													try {
														//添加至收货地址
														loadData(key, name, city_id, area_id, address_info, detail, email, telNum);
														
														Message msg = new Message();
														msg.what = 2;
														noticeUpdatehandler.sendMessage(msg);	//添加完成后通知界面
													} catch (Exception e) {
														e.printStackTrace();
														// 失败也通知界面（没有地址ID即添加失败）
														Message msg = new Message();
														msg.what = 2;
														noticeUpdatehandler.sendMessage(msg);
													}
												}
											}).start();
											
										}else{
											Toast.makeText(getApplicationContext(), "详细地址不能为空！！！", Toast.LENGTH_SHORT).show();
											add_address_detail.requestFocus();
										}
										
									}
								}else{
									Toast.makeText(getApplicationContext(), "邮箱格式不对!", Toast.LENGTH_SHORT).show();
									add_address_email.requestFocus();
								}
								
							} else {
								Toast.makeText(getApplicationContext(), "邮箱不能为空!", Toast.LENGTH_SHORT).show();
								add_address_email.requestFocus();
							}
							
						}else{
							Toast.makeText(getApplicationContext(), "电话号码格式不对!", Toast.LENGTH_SHORT).show();
							add_address_tel.requestFocus();
						}
					}else{
						Toast.makeText(getApplicationContext(), "电话号码不能为空!", Toast.LENGTH_SHORT).show();
						add_address_tel.requestFocus();
					}
				}else{
					Toast.makeText(getApplicationContext(), "收货人姓名不能为空!", Toast.LENGTH_SHORT).show();
					add_address_name.requestFocus();
				}
				
				break; 
				
	         default: 
	            break; 
	     }
	}
	
   public void loadData(String key, String true_name, int city_id, int area_id, String address, String detail, String email, String tel_phone) { 
	   
	   // Only city_id and area_id go to the server; address carries the joined region label text.
	   String result = CommonService.MemberAddressAdd(key, true_name, city_id, area_id, address, detail, email, tel_phone);
	   
	   try {
		JSONObject jsonObject = new JSONObject(result.toString());
		// Expects a body such as {"datas":{"address_id":"..."}}. A parse failure or a missing key
		// is swallowed here, so address_id is left unchanged.
		address_id = jsonObject.getJSONObject("datas").getString("address_id");
		
	   } catch (JSONException e) {
		e.printStackTrace();
	   }

   }
   
   private Handler noticeUpdatehandler = new Handler(){ 
       public void handleMessage(Message msg) { 
       	
		switch (msg.what) { 
			// Builds the label in the order country, area, city, county, separated by spaces. For
			// example, the names A, B, C and D give "A B C D".
			case NOTICE_UPDATE_FLAG:
				StringBuffer sbf = new StringBuffer();
		        sbf.append(country_name + " ");
		        sbf.append(area_name + " ");
		        sbf.append(city_name + " ");
		        sbf.append(county_level_name);
		        
	        	add_address_address.setText(sbf.toString());
   				break; 
   				
   			case 2:
   				
   				// Success is judged only by a non-empty address_id. The screen then opens
   				// MainActivity and finishes itself instead of returning to the address list.
   				if (address_id != null && !address_id.equals("")) {
   					Intent intent = new Intent();
   					intent.setClass(getApplicationContext(), MainActivity.class);
   					startActivity(intent);
   					finish();
   					Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_SHORT).show();
   					dialog.dismiss();
   				} else {
   					Toast.makeText(getApplicationContext(), "添加失败", Toast.LENGTH_SHORT).show();
   					dialog.dismiss();
   				}

   				dialog.dismiss();
   				break; 
   				
       		}
       	}
     }; 

	
	/**
	 * 添加完成后，键盘收缩
	 */
	public void CloseKeyBoard(){
		// Clearing focus before hiding the keyboard keeps the name field from reopening it.
		add_address_name.clearFocus (); // 添加完成后，键盘收缩
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(add_address_name.getWindowToken(), 0); 
	}
	
	
	/**
	 * 关闭时注销广播接收器（只有有网络时才注册过）
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myBroadcastReciver != null) {
			// The guard covers the no-network path, where the receiver was never registered.
			getApplication().unregisterReceiver(myBroadcastReciver);
		}
	}
	
	/**
	 * 硬件返回键监听
	 */
   @SuppressLint("NewApi")
   public boolean onKeyDown(int keyCode, KeyEvent event) {  
       // Back finishes the screen with the push_up animations and consumes the event.
       if(keyCode == KeyEvent.KEYCODE_BACK){
    	   finish();   
           overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
           return true;
       }
       return super.onKeyDown(keyCode, event);
   }
   
   
   //自定义一个BroadcastReceiver
   private class MyBroadcastReciver extends BroadcastReceiver{

       public void onReceive(Context context, Intent intent) {
           //判断Action
           if(intent.getAction().equals("com.fenlavio.beijixiong.address.add.postbroadcast")){
        	   // Each id extra is parsed with Integer.parseInt, so a missing or non-numeric extra
        	   // throws NumberFormatException inside onReceive.
        	   country_id = Integer.parseInt(intent.getStringExtra("country_id"));
        	   country_name = intent.getStringExtra("country_name");
        	   area_id = Integer.parseInt(intent.getStringExtra("area_id"));
        	   area_name = intent.getStringExtra("area_name");
        	   city_id = Integer.parseInt(intent.getStringExtra("city_id"));
        	   city_name = intent.getStringExtra("city_name");
        	   county_level_id = Integer.parseInt(intent.getStringExtra("county_level_id"));
        	   county_level_name = intent.getStringExtra("county_level_name");
        	   
        	   Message msg = new Message();
        	   msg.what = NOTICE_UPDATE_FLAG;
        	   // handleMessage is called directly instead of through sendMessage, so the label
        	   // updates at once on the receiver's thread.
        	   noticeUpdatehandler.handleMessage(msg);
           }
       }
   }


}
