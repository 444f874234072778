/*
 * Loads one saved shipping address from the server, fills an edit form with it, lets the user pick
 * a new region and sends the edited address back. onCreate registers a receiver for region picks,
 * then initView reads address_id and key from the launching intent, and initData fetches the
 * address on a worker thread and posts message 2 so the handler fills the form on the main thread.
 * A region pick stores the new ids and names and rewrites the region label via flag 1. Submitting
 * validates the form, sends the edit on a worker thread and posts message 3, which opens the list
 * or reports failure. city_id, area_id, address_info and datas are shared between the worker
 * threads, the receiver and the handler.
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
import android.util.Log;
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
import com.fenlavio.tuopinbang.utils.MyProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑我的收获地址页面
 */
@SuppressWarnings("deprecation")
public class MemberAddressListEditActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Parsed from a string extra; a missing or non-numeric extra makes Integer.parseInt throw and
	 * stops initView.
	 */
	private  int address_id;
	private ImageView top_view_back;
	private TextView top_view_text;
	private EditText address_name_edit, add_address_tel_edit, add_address_email_edit, add_address_detail_edit;
	private TextView add_address_address_edit;
	private Button memberaddress_edit;
	private String key;
	private Resources resource;
	/**
	 * city_id and area_id are what gets submitted; they are set from the loaded address in message
	 * 2 and overwritten by a region pick, whichever runs last.
	 */
	private int  city_id ,area_id ,country_id;
	private LinearLayout add_address_area_edit;
	private String country_name,area_name,city_name,county_level_name;
	private int county_level_id;
	/**
	 * Stays null until loadData parses a reply; message 2 checks for this. The local of the same
	 * name in onClick shadows it.
	 */
	private JSONObject address_info;
	private MyProgressDialog dialog;
	/**
	 * Written on the submit worker thread and read by message 3; if parsing fails it keeps its
	 * earlier value.
	 */
	private String datas;
	private MyBroadcastReciver myBroadcastReciver;// 地区的广播接收器，关闭时注销
	/**
	 * The handler also uses the literals 2 (address loaded) and 3 (edit submitted).
	 */
	private final int NOTICE_UPDATE_FLAG = 1;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_member_address_list_edit);
		SysApplication.getInstance().addActivity(this);
		// Without a network nothing below runs: no receiver, no views bound, dialog stays null.
		// onDestroy's null check relies on this.
		if (!isHaveNetwork(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "请检查网络！", Toast.LENGTH_SHORT).show();

		} else {
			// 注册接收地址的广播
			IntentFilter intentFilter = new IntentFilter();  
			intentFilter.addAction("com.fenlavio.beijixiong.address.add.postbroadcast");   
			myBroadcastReciver = new MyBroadcastReciver();
			// Registered on the application context, so onDestroy must unregister through the same
			// context.
			getApplication().registerReceiver(myBroadcastReciver, intentFilter);

			resource = getResources();
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
			.detectDiskReads()
			.detectDiskWrites()
			.detectNetwork()
			.penaltyLog()
			.build());
			// penaltyDeath ends the process when a leaked SQLite or closable object is detected,
			// while the thread policy only logs.
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
			.detectLeakedSqlLiteObjects()
			.detectLeakedClosableObjects()
			.penaltyLog()
			.penaltyDeath()
			.build());
			dialog = new MyProgressDialog(MemberAddressListEditActivity.this, resource.getString(R.string.hold_on));
		    // initView must run first: it sets key and address_id, which initData sends, and binds
		    // the views the handler writes to.
		    initView();
		    initData();

		}
	}
	public void initView(){
		Intent intent=getIntent();
		address_id=Integer.parseInt(intent.getStringExtra("address_id"));
		key=intent.getStringExtra("key");
		top_view_back=(ImageView)findViewById(R.id.top_view_back);
		top_view_text = (TextView) findViewById(R.id.top_view_text);
		top_view_text.setText(resource.getString(R.string.mem_edit));// 会员编辑
		top_view_back.setOnClickListener(this);

		address_name_edit = (EditText) findViewById(R.id.address_name_edit);
		add_address_tel_edit = (EditText) findViewById(R.id.add_address_tel_edit);
		add_address_email_edit = (EditText) findViewById(R.id.add_address_email_edit);
		add_address_detail_edit = (EditText) findViewById(R.id.add_address_detail_edit);
		add_address_area_edit = (LinearLayout) findViewById(R.id.add_address_area_edit);
		add_address_area_edit.setOnClickListener(this);
		add_address_address_edit=(TextView)findViewById(R.id.add_address_address_edit);
		memberaddress_edit=(Button)findViewById(R.id.memberaddress_edit);
		memberaddress_edit.setOnClickListener(this);

	}
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back: {
			finish();
			break;
		}
		case R.id.add_address_area_edit: {
		// 跳转到省份城市选择
		Intent i = new Intent(MemberAddressListEditActivity.this, AreaListActivity.class) ; 
	    // The chosen region reaches this screen through MyBroadcastReciver.
	    startActivityForResult(i, 1);
	    this.overridePendingTransition(R.anim.my_scale_action,
				R.anim.my_alpha_action);
			break;
		}
		case R.id.memberaddress_edit: {
			
			CloseKeyBoard();// 关闭软件盘
			final String name = address_name_edit.getText().toString();

			final String telNum = add_address_tel_edit.getText().toString();
			final String email = add_address_email_edit.getText().toString();
			// Trimmed region label; it still reads the placeholder "所在地区" until a region is loaded
			// or picked, and that counts as no region.
			final String address_info =add_address_address_edit.getText().toString().trim();
			final String detail = add_address_detail_edit.getText().toString();
			// Checks run in a fixed order: name, phone present, mobile format, email present,
			// email format, region, detail. The first failure shows a toast, focuses that field
			// and submits nothing.
			if(Commons.NoNull(name)){
					if(Commons.NoNull(telNum)){
						if (Commons.isMobile(telNum)) {
							if(Commons.NoNull(email)){
								if(Commons.emailFormat(email)){
									if(address_info!=null&&!address_info.equals("所在地区")){
										if(Commons.NoNull(detail)){
											
									// Shown before the worker starts; the handler dismisses it on
									// message 3.
									dialog.show();
									dialog.setCanceledOnTouchOutside(false);
									new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											// Sends the current city_id and area_id fields, so the
											// loaded region is kept unless a new one was picked.
											loadData_edit(key,name,address_id,city_id,area_id,address_info,detail,email,telNum);
											Message msg = new Message();
											msg.what = 3;
											noticeUpdatehandler.sendMessage(msg);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}).start();
							} else {
								Toast.makeText(getApplicationContext(),
										"详细地址不能为空！！！", Toast.LENGTH_SHORT).show();
								add_address_detail_edit.requestFocus();
							}
							} else {
								Toast.makeText(getApplicationContext(),
										"请选择地址！！！", Toast.LENGTH_SHORT).show();

							}
							}else{
									Toast.makeText(getApplicationContext(),
											"邮箱格式不对!", Toast.LENGTH_SHORT).show();
									add_address_email_edit.requestFocus();
								}
								} else {
									Toast.makeText(getApplicationContext(),
											"邮箱不能为空!", Toast.LENGTH_SHORT).show();
									add_address_email_edit.requestFocus();
								}
							
							} else {
								Toast.makeText(getApplicationContext(),
										"电话号码格式不对!", Toast.LENGTH_SHORT).show();
								add_address_tel_edit.requestFocus();
							}
							} else {
								Toast.makeText(getApplicationContext(),
										"电话号码不能为空!", Toast.LENGTH_SHORT).show();
								add_address_tel_edit.requestFocus();
							}
					} else {
						Toast.makeText(getApplicationContext(),
								"收货人姓名不能为空!", Toast.LENGTH_SHORT).show();
						address_name_edit.requestFocus();
					}
			
			break;
		}

		default:
			break;
		}

	}
	/**
	 * Blocking network call, so it runs only on a worker thread. It stores the reply's "datas"
	 * string, and message 3 treats "1" as success. A JSONException is caught here, so message 3 is
	 * still posted.
	 */
	public void loadData_edit(String key,String name,int address_id,int city_id,int area_id,String address_info,String detail,String email,String telNum){
		String json=CommonService.MemberAddressEdit(key,address_id,name,area_id,city_id,address_info,detail,telNum,email);
		try {
			JSONObject obj;
			obj = new JSONObject(json.toString());
			datas = obj.getString("datas");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Reads datas.address_info from the reply. On any failure address_info keeps its prior value,
	 * and message 2 then only dismisses the dialog.
	 */
	public void loadData(String key,int address_id){
		
		try {
			String json=CommonService.MemberAddressListDetail(key,address_id);
			Log.d("json", "json<<<<<<<<<<<<<<1>>>>" + json);
			JSONObject obj;
			try {
				obj = new JSONObject(json.toString());
				 JSONObject datas = obj.getJSONObject("datas");
				 address_info = new JSONObject(datas.toString()).getJSONObject("address_info");
			
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	// 关闭时注销广播接收器（只有有网络时才注册过）
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when the screen was opened without a network, because the receiver was never
		// registered.
		if (myBroadcastReciver != null) {
			getApplication().unregisterReceiver(myBroadcastReciver);
		}
	}
	@SuppressWarnings("deprecation")
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back press, not auto-repeats, finishes the screen. The method reports
		// false in every case.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			finish();

		}
		return false;

	}

	public void CloseKeyBoard() {
		address_name_edit.clearFocus();
		// Any view's window token works here; the name field is just used to reach the window.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(address_name_edit.getWindowToken(), 0);
	}
	private class MyBroadcastReciver extends BroadcastReceiver{  
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	        if("com.fenlavio.beijixiong.address.add.postbroadcast".equals(intent.getAction())){  
	        	int new_country_id, new_area_id, new_city_id, new_county_level_id;
	        	// All four ids are parsed before any field changes, so one malformed or missing
	        	// extra aborts the whole update with no partial region. Integer.parseInt(null)
	        	// also throws NumberFormatException.
	        	try {
	        		new_country_id = Integer.parseInt(intent.getStringExtra("country_id"));
	        		new_area_id = Integer.parseInt(intent.getStringExtra("area_id"));
	        		new_city_id = Integer.parseInt(intent.getStringExtra("city_id"));
	        		new_county_level_id = Integer.parseInt(intent.getStringExtra("county_level_id"));
	        	} catch (NumberFormatException e) {
	        		return;
	        	}
	        	 country_id = new_country_id;
	        	country_name=intent.getStringExtra("country_name");
	        	area_id = new_area_id;
	        	area_name=intent.getStringExtra("area_name");
	        	 city_id = new_city_id;
	        	city_name=intent.getStringExtra("city_name");
	        	county_level_id = new_county_level_id;
		        county_level_name=intent.getStringExtra("county_level_name");
		        Message msg = new Message();
		        msg.what = NOTICE_UPDATE_FLAG;
		        // Called directly rather than sent, so the label updates inside onReceive.
		        noticeUpdatehandler.handleMessage(msg);
	        }  
	    }  
	}  
	private Handler noticeUpdatehandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == NOTICE_UPDATE_FLAG) {
	        // Joins the four names with spaces, e.g. "A", "B", "C", "D" gives "A B C D"; a null
	        // name appends the text "null".
	        StringBuffer sbf=new StringBuffer();
	        sbf.append(country_name+" ");
	        sbf.append(area_name+" ");
	        sbf.append(city_name+" ");
	        sbf.append(county_level_name);
	        add_address_address_edit.setText(sbf.toString());
			}
            // Fills the form from address_info. Each getString throws on a missing key, which
            // skips all later fields.
            if(msg.what==2){
            	
            	if(address_info!=null){
           
            	try {
					String area_info=address_info.getString("area_info");
					add_address_address_edit.setText(area_info);
					
					String address=address_info.getString("address");
					add_address_detail_edit.setText(address);
					
					String true_name=address_info.getString("true_name");
					address_name_edit.setText(true_name);
					
					String mob_phone=address_info.getString("mob_phone");
					add_address_tel_edit.setText(mob_phone);
					String tel_phone=address_info.getString("tel_phone");
					add_address_email_edit.setText(tel_phone);
					// 不重选地区时按原地区保存
					city_id=address_info.getInt("city_id");
					area_id=address_info.getInt("area_id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
            // Dismissed even when address_info is null, so the loading dialog never stays up after
            // a failed load.
            dialog.dismiss();
            }
            if(msg.what == 3){
            	// Only "1" counts as success: open the address list, finish this screen and toast
            	// success. Any other value, including null, shows failure.
            	if("1".equals(datas)){
            		Intent intent = new Intent();
  					intent.setClass(getApplicationContext(),MemberAddressListActivity.class);
  				    startActivity(intent);
  				    finish();
  				    dialog.dismiss();
  				  Toast.makeText(getApplicationContext(),"修改成功", Toast.LENGTH_SHORT).show();
            		}else{
            			dialog.dismiss();
            			Toast.makeText(getApplicationContext(),"修改失败", Toast.LENGTH_SHORT).show();
            		}
            	dialog.dismiss();
            }
			
		}
	};



	/**
	 * Runs on a worker thread so the network call stays off the main thread. Message 2 is still
	 * posted when loadData fails, because loadData catches its own exceptions.
	 */
	private void initData() {
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					loadData(key,address_id);
					Message msg = new Message();
					msg.what = 2;
					noticeUpdatehandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
