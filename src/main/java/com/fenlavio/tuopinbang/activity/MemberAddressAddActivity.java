/*
 * Shows a form for a new delivery address and sends it to the server. The region is picked in
 * AreaListActivity and arrives as a broadcast. MyBroadcastReciver stores its ids and names and has
 * the handler write the region label. On submit the fields are checked in order, then a worker
 * thread calls CommonService.MemberAddressAdd and parses address_id. It posts message 2 to the
 * handler, which reports the result on the main thread and opens the address list on success. The
 * region fields and address_id are written by the receiver or the worker and read by the handler.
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
 * @ClassName: MemberAddressAddActivity
 * @Description:添加收货地址
 */
public class MemberAddressAddActivity extends BaseActivity implements View.OnClickListener {

	private MyProgressDialog dialog;
	private ImageView top_view_back;
	private TextView top_view_text;
	private EditText add_address_name, add_address_tel, add_address_email, add_address_detail;
	private LinearLayout add_address_area;
	private TextView add_address_address;
	private Button memberaddress_add;
	/**
	 * Read from stored preferences under "key" and sent with the add request.
	 */
	private String key;
	/**
	 * Set by loadData from datas.address_id in the response; null or empty when the handler runs
	 * means the add failed.
	 */
	private String address_id;
	private Resources resource;
	/**
	 * Filled from the region broadcast; city_id and area_id are the two sent with the request.
	 */
	private int city_id;
	private int area_id;
	private int country_id;
	private int county_level_id;

	private String city_name;
	private String area_name;
	private String country_name;
	private String county_level_name;

	private PreferencesService service = null;
	/**
	 * Static map of stored preferences, reloaded each time initView runs.
	 */
	public static Map member_share_prefs = null;
	private MyBroadcastReciver myBroadcastReciver;// 地区的广播接收器，关闭时注销

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_address_add);
		SysApplication.getInstance().addActivity(this);
		// Without a network the receiver is not registered and the views are never looked up, so
		// myBroadcastReciver stays null.
		if (!isHaveNetwork(getApplicationContext())) {
            Toast.makeText(getApplicationContext(),"请检查网络！",Toast.LENGTH_SHORT).show();
        } else {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.fenlavio.beijixiong.address.add.postbroadcast");
			myBroadcastReciver = new MyBroadcastReciver();
			// Registered on the application context, so it must be unregistered through
			// getApplication() as well, which onDestroy does.
			getApplication().registerReceiver(myBroadcastReciver, intentFilter);
			resource = this.getResources(); 
			// The thread policy logs disk and network access on this thread; the VM policy also
			// kills the process when leaked SQLite or closable objects are detected.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
			StrictMode.setThreadPolicy(policy);
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog()
					.penaltyDeath().build());
			dialog = new MyProgressDialog(this, resource.getString(R.string.hold_on));
			initView();
		}
	}

	public void initView() {
		service = new PreferencesService(getApplicationContext());
		member_share_prefs = service.getPreferences();
		key = member_share_prefs.get("key").toString();
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_text = (TextView) findViewById(R.id.top_view_text);
		top_view_text.setText(resource.getString(R.string.mem_add));
		top_view_back.setOnClickListener(this);

		add_address_name = (EditText) findViewById(R.id.add_address_name);
		add_address_tel = (EditText) findViewById(R.id.add_address_tel);
		add_address_email = (EditText) findViewById(R.id.add_address_email);
		add_address_detail = (EditText) findViewById(R.id.add_address_detail);

		add_address_area = (LinearLayout) findViewById(R.id.add_address_area);
		add_address_area.setOnClickListener(this);
		add_address_address = (TextView) findViewById(R.id.add_address_address);

		memberaddress_add = (Button) findViewById(R.id.memberaddress_add);
		memberaddress_add.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;
		case R.id.add_address_area:// 地区信息
			Intent intent = new Intent(this, AreaListActivity.class);
			// The chosen region comes back through the broadcast handled by MyBroadcastReciver.
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.my_scale_action, R.anim.my_alpha_action);
			break;
		case R.id.memberaddress_add:// 添加
			CloseKeyBoard();
			final String name = add_address_name.getText().toString();
			final String telNum = add_address_tel.getText().toString();
			final String email = add_address_email.getText().toString();
			final String address_info = add_address_address.getText().toString().trim();
			final String detail = add_address_detail.getText().toString();
			// Checks run in order: name, phone present, phone format, email present, email format,
			// region chosen, detail. The first failure shows its toast, usually focuses its field
			// and stops. Example: a valid name with an empty phone shows "电话号码不能为空!" and focuses
			// the phone field; the email is not checked.
			if (Commons.NoNull(name)) {
				if (Commons.NoNull(telNum)) {
					if (Commons.isMobile(telNum)) {
						if (Commons.NoNull(email)) {
							if (Commons.emailFormat(email)) {
								// The label still reads "所在地区" until the handler replaces it with
								// names from the region broadcast.
								if (address_info != null && !address_info.equals("所在地区")) {
									if (Commons.NoNull(detail)) {
										dialog.show();
										dialog.setCanceledOnTouchOutside(false);
										// The request runs off the main thread; its outcome
										// reaches the UI only through the message with what 2.
										new Thread(new Runnable() {
											@Override
											public void run() {
												try {
													// The displayed region label is sent as the address
													// text, beside the city and area ids.
													loadData(key, name, city_id, area_id, address_info, detail, email, telNum);
													Message msg = new Message();
												    msg.what = 2;
												    noticeUpdatehandler.sendMessage(msg);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}).start();

									} else {
										Toast.makeText(getApplicationContext(),
												"详细地址不能为空！！！",
												Toast.LENGTH_SHORT).show();
										add_address_detail.requestFocus();
									}
								} else {
									Toast.makeText(getApplicationContext(),
											"请选择地址！！！",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(getApplicationContext(),
										"邮箱格式不对!",
										Toast.LENGTH_SHORT).show();
								add_address_email.requestFocus();
							}
						} else {
							Toast.makeText(getApplicationContext(), "邮箱不能为空!",
									Toast.LENGTH_SHORT).show();
							add_address_email.requestFocus();
						}
					} else {
						Toast.makeText(getApplicationContext(), "电话号码格式不对!",
								Toast.LENGTH_SHORT).show();
						add_address_tel.requestFocus();
					}
				} else {
					Toast.makeText(getApplicationContext(), "电话号码不能为空!",
							Toast.LENGTH_SHORT).show();
					add_address_tel.requestFocus();
				}
			} else {
				Toast.makeText(getApplicationContext(), "收货人姓名不能为空!",
						Toast.LENGTH_SHORT).show();
				add_address_name.requestFocus();
			}
			break;

		default:
			break;
		}

	}
	// 获取数据
	public void loadData(String key, String name, int city_id, int area_id, String address_info,
			String detail, String email, String telNum) {
		// If the response cannot be parsed, the JSONException is caught and address_id stays
		// unchanged, null on a first attempt, so the handler reports "添加失败".
		String result = CommonService.MemberAddressAdd(key, name, city_id, area_id, address_info, detail,
				email, telNum);
		try {
			JSONObject jsonObject = new JSONObject(result.toString());
			JSONObject jsonObject_datas = jsonObject.getJSONObject("datas");
			address_id = jsonObject_datas.getString("address_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	// 关闭软键盘
	public void CloseKeyBoard() {
		// The window token is taken from the name field, which is enough to hide the keyboard for
		// the whole window.
		add_address_name.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(add_address_name.getWindowToken(), 0);// 隐藏键盘
	}

	// 关闭时注销广播接收器（只有有网络时才注册过）
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only non-null when onCreate found a network and registered it.
		if (myBroadcastReciver != null) {
			getApplication().unregisterReceiver(myBroadcastReciver);
		}
	}

	@Override
	@SuppressLint("NewApi")
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always closes the form with the push_up animation and is consumed by returning
		// true.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			this.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("HandlerLeak")
	private Handler noticeUpdatehandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Builds "country area city county" from the broadcast names. Example: A, B, C, D
			// gives "A B C D"; a missing name appears as the text "null".
			if (msg.what == NOTICE_UPDATE_FLAG) {
				StringBuffer sbf = new StringBuffer();
				sbf.append(country_name + " ");
				sbf.append(area_name + " ");
				sbf.append(city_name + " ");
				sbf.append(county_level_name);
				add_address_address.setText(sbf.toString());
			}
			// An empty or null address_id shows the failure toast; otherwise the address list
			// opens and this screen finishes.
			if (msg.what == 2) {
				if (address_id == null || address_id.equals("")) {
					Toast.makeText(getApplicationContext(),
							"添加失败", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				} else {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), MemberAddressListActivity.class);
					startActivity(intent);
					finish();
					Toast.makeText(getApplicationContext(),
							"添加成功", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
				dialog.dismiss();
			} 
		}
	};
	/**
	 * A compile-time constant, so the handler above can use it even though it is declared later.
	 */
	private final int NOTICE_UPDATE_FLAG = 1;

	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.fenlavio.beijixiong.address.add.postbroadcast")) {
				// Integer.parseInt throws NumberFormatException if an id extra is missing or not
				// numeric, which stops before the label is updated.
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
				// handleMessage is called directly, so the label updates at once on the thread
				// running onReceive rather than through the message queue.
				noticeUpdatehandler.handleMessage(msg);
			}

		}
	}

}
