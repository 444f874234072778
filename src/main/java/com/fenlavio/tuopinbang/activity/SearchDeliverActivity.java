/*
 * Shows the delivery trace of one order. initView reads the stored key and the order_id extra and
 * creates an empty list, and initData then fetches on a worker thread. loadData fills error,
 * express_name1, shipping_code1 and searchDeliver_list, and the handler later reads these fields
 * on the main thread. Message 2 is sent only when the list has entries; an empty list or any
 * exception sends 22, shown as no delivery information yet.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.SysApplication;
import com.fenlavio.tuopinbang.adapter.SearchDeliverAdapter;
import com.fenlavio.tuopinbang.bean.SearchDeliver;
import com.fenlavio.tuopinbang.service.CommonService;
import com.fenlavio.tuopinbang.service.NetworkStateService;
import com.fenlavio.tuopinbang.service.PreferencesService;
import com.fenlavio.tuopinbang.utils.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看订单物流
 */
public class SearchDeliverActivity extends BaseActivity implements View.OnClickListener {
	private ImageView top_view_back;
	private TextView top_view_text;
	/**
	 * Static, so every instance shares it, and it holds the last preferences map read by initView.
	 */
	public static Map member_share_prefs = null;
	private PreferencesService service = null;
	private ListView listView;
	private List<SearchDeliver> searchDeliver_list = null;
	private String key;
	private String error;
	private SearchDeliverAdapter adapter;
	private String express_name1;
	private String shipping_code1;
	private JSONObject datass;
	private RelativeLayout relativeLayout;
	private TextView shipping_code;
	private TextView express_name;
	/**
	 * Taken from the "order_id" intent extra, or 0 when the extra is absent.
	 */
	private int order_id;
	private Resources resource;
	private MyProgressDialog dialog;
	private MyProgressDialog dialog3;
	private MyProgressDialog dialog4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_deliver_list);
		// 将所有的Activity加入管理集合中
		SysApplication.getInstance().addActivity(this);
		if (!NetworkStateService.isHaveNetwork(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "请检查网络！", Toast.LENGTH_SHORT).show();
		} else {
			resource = this.getResources();// 获得资源对象

			// The thread policy only logs disk and network access. The VM policy adds
			// penaltyDeath, so a leaked SQLite or closable object ends the process.
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites()
					.detectNetwork() // or .detectAll() for all detectable
										// problems
					.penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
					.detectLeakedClosableObjects().penaltyLog().penaltyDeath().build());
			dialog = new MyProgressDialog(this, resource.getString(R.string.hold_on));
			initView();
			initData();

		}

	}

	/**
	 * Called from the worker thread in initData. It appends to searchDeliver_list rather than
	 * replacing it.
	 */
	public void loadData(String key, int order_id) {
		if (!checkNetwork(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "请检查网络！", Toast.LENGTH_SHORT).show();
		} else {

			// 查看物流
			String json = CommonService.search_deliver(key, order_id);
			Log.d("json", "json》》》》》》》》》》》" + json);

			try {
				JSONObject json_data = new JSONObject(json.toString());
				// "datas" is read as a string and parsed again into its own object, which is kept
				// in datass.
				String datas = json_data.getString("datas");
				JSONObject jsonObject = null;
				jsonObject = new JSONObject(datas.toString());
				datass = jsonObject;
				// optString gives "" when there is no "error" key, and the handler treats "" as no
				// error.
				error = datass.optString("error");
				// getString throws if express_name or shipping_code is missing. A reply carrying
				// only an error then leaves the list empty and ends as message 22, so its error
				// text is not shown.
				express_name1 = datass.getString("express_name");
				shipping_code1 = datass.getString("shipping_code");
				JSONArray deliver_info = datass.getJSONArray("deliver_info");

				Log.d("deliver_info", "deliver_info>>>>>>>>>>>>>>>" + deliver_info.length());
				for (int i = 0; i < deliver_info.length(); i++) {
					String deliver_ = deliver_info.getString(i);
					// Each entry is split on "&nbsp;&nbsp;". For example, "A&nbsp;&nbsp;B" gives
					// time "A" and text "B". An entry without the separator is shown whole, as
					// its time, with no text.
					String[] deliver = deliver_.split("&nbsp;&nbsp;");
					SearchDeliver searchDeliver = new SearchDeliver();
					searchDeliver.setTine(deliver[0]);
					searchDeliver.setCearch_eliver(deliver.length > 1 ? deliver[1] : "");
					searchDeliver_list.add(searchDeliver);
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}

		}
	}

	public void initView() {

		service = new PreferencesService(getApplicationContext());
		member_share_prefs = service.getPreferences();
		// Requires a stored "key" entry; toString on a missing one would throw.
		key = member_share_prefs.get("key").toString();
		order_id = getIntent().getIntExtra("order_id", 0);
		searchDeliver_list = new ArrayList<SearchDeliver>();
		searchDeliver_list.clear();

		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_text = (TextView) findViewById(R.id.top_view_text);
		top_view_text.setText("物流信息");
		top_view_back.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.list);

		relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
		shipping_code = (TextView) findViewById(R.id.shipping_code);
		express_name = (TextView) findViewById(R.id.express_name);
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

	private void initData() {
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					loadData(key, order_id);

					// Only a non-empty list counts as success, so the handler's error branch runs
					// only when entries were parsed as well.
					if (searchDeliver_list.size() > 0) {
						Message msg = new Message();
						msg.what = 2;
						// The handler reads searchDeliver_list directly; obj holds the same list.
						msg.obj = searchDeliver_list;
						noticeUpdatehandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 22;
						noticeUpdatehandler.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 22;
					noticeUpdatehandler.sendMessage(msg);
				}

			}
		}).start();
	}

	private final int NOTICE_UPDATE_FLAG = 10;

	/**
	 * 更新UI
	 */
	private Handler noticeUpdatehandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 更新UI
			if (msg.what == 2) {
				// A non-empty error hides the express header layout and is toasted in place of the
				// list.
				if (!error.equals("")) {
					relativeLayout.setVisibility(View.GONE);
					Toast.makeText(SearchDeliverActivity.this, error, Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				} else {
					express_name.setText(express_name1);
					shipping_code.setText(shipping_code1);
					if (searchDeliver_list.size() > 0) {
						adapter = new SearchDeliverAdapter(SearchDeliverActivity.this, searchDeliver_list);
						listView.setAdapter(adapter);
					}
					dialog.dismiss();
				}
				dialog.dismiss();

			}
			if (msg.what == 22) {
				Toast.makeText(getApplicationContext(), "还没有物流信息", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		}
	};

	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);// 关闭窗体动画显示
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
