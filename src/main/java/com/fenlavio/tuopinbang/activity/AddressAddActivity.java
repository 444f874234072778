/*
 * Collects a new shipping address, checks each field and submits it to the server on a background
 * thread. Tapping the region row opens AreaListActivity. The chosen country, area, city and county
 * come back through a broadcast, whose receiver stores them in fields and refreshes the region
 * label. On submit, loadData stores the returned address_id, and message 0x02 lets
 * noticeUpdatehandler judge success or failure from that field. initView wires every click and
 * only runs when a network is present at creation.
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
import android.view.View.OnClickListener;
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
 * 项目名称：TuoPinBang 
 * 类名称：AddressAddActivity 
 * 类描述： 添加地址 
 */
public class AddressAddActivity extends BaseActivity implements OnClickListener {
	private PreferencesService service = null;// 操作SharedPreferences
	/**
	 * Static, so the last loaded preferences map stays reachable from other classes after this
	 * activity is gone.
	 */
	public static Map member_share_prefs = null;// 用户配置文件
	// 定义组建
	private Resources resource;// 声明Resources对象
	private ImageView top_view_back;// 返回上一级
	private TextView top_view_text;// 显示的文本
	private Button memberaddress_add;// 添加地址提交数据
	private EditText add_address_name;// 收货人
	private EditText add_address_tel;// 联系电话
	private EditText add_address_email;// 电子邮件
	private EditText add_address_detail;// 详细地址
	private TextView add_address_address;// 所在地区
	private LinearLayout add_address_area;// 布局所在地区
	private MyProgressDialog dialog;// 进度条
	// 定义变量
	private int country_id;
	private String country_name;
	private int area_id;
	private String area_name;
	private int city_id;
	private String city_name;
	private int county_level_id;
	private String county_level_name;
	/**
	 * Login token read from preferences in initView and sent with every add request.
	 */
	private String key;
	/**
	 * Written by the worker thread in loadData and read by the handler; null or empty means the
	 * add failed.
	 */
	private String address_id;
	private MyBroadcastReciver myBroadcastReciver;// 地区的广播接收器，关闭时注销
	
	/**
	 * Message code for refreshing the region label; 0x02 is the code for a finished submit.
	 */
	private final int NOTICE_UPDATE_FLAG = 0x01;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_address_add);
		SysApplication.getInstance().addActivity(this);
		// With no network, the receiver, dialog and views are never set up, so no button reacts
		// and onDestroy skips unregistering.
		if (!isHaveNetwork(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "请检查网络！",
					Toast.LENGTH_SHORT).show();
		} else {

			// 注册一个广播接收器
			IntentFilter intentFilter = new IntentFilter();
			intentFilter
					.addAction("com.fenlavio.beijixiong.address.add.postbroadcast");
			myBroadcastReciver = new MyBroadcastReciver();
			// Registered on the application context, so onDestroy must unregister it through that
			// same context.
			getApplication().registerReceiver(myBroadcastReciver,
					intentFilter);
			// 获取资源对象
			resource = getResources();
			// 设置严格模式策略
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build());

			// penaltyDeath ends the process when a leaked SQLite or closeable object is detected,
			// instead of only logging it.
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects()
					.detectLeakedClosableObjects().penaltyLog().penaltyDeath()
					.build());

			// 初始化进度条
			dialog = new MyProgressDialog(AddressAddActivity.this,
					resource.getString(R.string.hold_on));
			// 初始化组建
			initView();
		}
	}

	public void initView() {
		service = new PreferencesService(getApplicationContext());
		member_share_prefs = service.getPreferences();
		// 参数
		key = member_share_prefs.get("key").toString(); // 登录标记操作码

		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_text = (TextView) findViewById(R.id.top_view_text);
		top_view_text.setText(resource.getString(R.string.mem_add));
		top_view_back.setOnClickListener(this);

		add_address_name = (EditText) findViewById(R.id.add_address_name);// 收货人
		add_address_tel = (EditText) findViewById(R.id.add_address_tel);// 联系电话
		add_address_email = (EditText) findViewById(R.id.add_address_email);// 电子邮箱
		add_address_detail = (EditText) findViewById(R.id.add_address_detail);// 详细
		add_address_area = (LinearLayout) findViewById(R.id.add_address_area);// 所在地区
		add_address_area.setOnClickListener(this);
		add_address_address = (TextView) findViewById(R.id.add_address_address);// 收货人地址

		memberaddress_add = (Button) findViewById(R.id.memberaddress_add);// 添加地址提交数据
		memberaddress_add.setOnClickListener(this);
	}

	// 控件的点击事件
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;
		case R.id.add_address_area:
			Intent intent = new Intent(AddressAddActivity.this,
					AreaListActivity.class);
			// The region the user picks reaches this screen through the registered broadcast.
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.my_scale_action,
					R.anim.my_alpha_action);
			break;
		case R.id.memberaddress_add:
			CloseKeyBoard();
			final String name = add_address_name.getText().toString();
			final String telNum = add_address_tel.getText().toString();
			final String email = add_address_email.getText().toString();
			final String address_info = add_address_address.getText()
					.toString().trim();
			final String detail = add_address_detail.getText().toString();

			// Checks run in this order: name, phone present, phone format, email present, email
			// format, region, detail. The first failure shows a toast and focuses that field, so
			// each tap reports only one error.
			if (Commons.NoNull(name)) {
				if (Commons.NoNull(telNum)) {
					if (Commons.isMobile(telNum)) {// 判断电话号码是否合法
						if (Commons.NoNull(email)) {
							if (Commons.emailFormat(email)) {
								// The label still reading 所在地区 means no region has been picked in
								// AreaListActivity yet.
								if (address_info == null
										|| address_info.equals("所在地区")) {
									Toast.makeText(getApplicationContext(),
											"请选择地址！！！", Toast.LENGTH_SHORT)
											.show();
								} else {
									if (Commons.NoNull(detail)) {
										// Stays up, and cannot be closed by touching outside it,
										// until the handler receives 0x02.
										dialog.show();
										dialog.setCanceledOnTouchOutside(false);
										new Thread(new Runnable() {
											@Override
											public void run() {
												try {
													// city_id and area_id stay 0 if no broadcast has
													// arrived. address_info is the label text, such as
													// "country area city county".
													loadData(key, name,
															city_id, area_id,
															address_info,
															detail, email,
															telNum);
													Message msg = new Message();
													msg.what = 0x02;
													noticeUpdatehandler
															.sendMessage(msg);
												} catch (Exception e) {
													e.printStackTrace();
													// 失败也通知界面（没有地址ID即添加失败）
													Message msg = new Message();
													msg.what = 0x02;
													noticeUpdatehandler
															.sendMessage(msg);
												}
											}

										}).start();
									} else {
										Toast.makeText(getApplicationContext(),
												"详细地址不能为空！！！", Toast.LENGTH_SHORT)
												.show();
										add_address_detail.requestFocus();
									}
								}
							} else {
								Toast.makeText(getApplicationContext(),
										"邮箱格式不对!", Toast.LENGTH_SHORT).show();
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

		}
	}

	public void loadData(String key, String name, int city_id, int area_id,
			String address_info, String detail, String email, String telNum) {
		String result = CommonService.MemberAddressAdd(key, name, city_id,
				area_id, address_info, detail, email, telNum);
		try {
			// Expects a body shaped like {"datas":{"address_id":...}}. A different shape is only
			// logged and leaves address_id unchanged, which the handler reports as a failure.
			JSONObject obj = new JSONObject(result.toString());
			JSONObject datas = obj.getJSONObject("datas");
			address_id = datas.getString("address_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// 隐藏软键盘和输入框失去焦点
	public void CloseKeyBoard() {
		// The window token of this field is used to hide the keyboard for the whole window.
		add_address_name.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(add_address_name.getWindowToken(), 0);
	}

	// 关闭时注销广播接收器（只有有网络时才注册过）
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myBroadcastReciver != null) {
			getApplication().unregisterReceiver(myBroadcastReciver);
		}
	}

	// 点击手机上的返回键 触发事件
	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);// 前一个参数是进入的动画，后一个是退出的动画
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	// 创建一个消息处理
	private Handler noticeUpdatehandler = new Handler() {

		// 通过复写handlerMessage方法来处理接收到的消息
		@Override
		public void handleMessage(Message msg) {
			// 更新所在地区的显示
			if (msg.what == NOTICE_UPDATE_FLAG) {
				// Joins the four names with single spaces, for example "A B C D". A name that
				// never arrived prints as "null".
				StringBuffer sbf = new StringBuffer();
				sbf.append(country_name + " ");
				sbf.append(area_name + " ");
				sbf.append(city_name + " ");
				sbf.append(county_level_name);
				add_address_address.setText(sbf.toString());
			}
			if (msg.what == 0x02) {
				// Success is judged only by address_id, because loadData catches its own parse
				// errors.
				if (address_id == null || address_id.equals("")) {
					Toast.makeText(getApplicationContext(), "添加失败",
							Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				} else {
					// Opens the address list and finishes this screen, so back does not return to
					// the filled form.
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							AddressListActivity.class);
					AddressAddActivity.this.startActivity(intent);
					AddressAddActivity.this.finish();
					Toast.makeText(getApplicationContext(), "添加成功",
							Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}

				dialog.dismiss();
			}
		}
	};

	// 广播接收
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the action registered in onCreate is handled.
			if (intent.getAction().equals(
					"com.fenlavio.beijixiong.address.add.postbroadcast")) {
				// Ids arrive as string extras, so a missing or non-numeric extra makes parseInt
				// throw.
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
				// Calls handleMessage directly instead of sending a message, so the label updates
				// right away on the thread running onReceive.
				noticeUpdatehandler.handleMessage(msg);

			}
		}
	}
}
