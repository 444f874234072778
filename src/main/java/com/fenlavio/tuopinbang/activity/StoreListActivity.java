/*
 * Runs a keyword search for either stores or goods and shows the results in one shared ListView.
 * Each search button clears both result lists and reads the trimmed keyword. It then starts a
 * worker thread that fetches JSON through CommonService, appends parsed items to a list field and
 * posts a code to the handler: 2 for stores, 3 for goods, 22 for nothing found. The handler runs
 * on the main thread, builds an adapter over that same list and dismisses the progress dialog. The
 * item-click listener reads the same store list by position, so that list and the adapter built
 * over it must stay in the same order.
 */
package com.fenlavio.tuopinbang.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.SysApplication;
import com.fenlavio.tuopinbang.adapter.GoodsInfoAdapter1;
import com.fenlavio.tuopinbang.adapter.StoreAdapter;
import com.fenlavio.tuopinbang.bean.GoodsInfo;
import com.fenlavio.tuopinbang.bean.RecommendStore;
import com.fenlavio.tuopinbang.service.CommonService;
import com.fenlavio.tuopinbang.service.NetworkStateService;
import com.fenlavio.tuopinbang.utils.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索店铺
 */
public class StoreListActivity extends BaseActivity implements View.OnClickListener{
	private ImageView top_view_back;
	private TextView top_view_text;

	private ListView listview_store;
	private StoreAdapter storeAdapter;
	private Resources resource;

	private String keyword; 
	private List<RecommendStore> recommendShop_list_info;
	private MyProgressDialog dialog;
	
	private final int NOTICE_UPDATE_FLAG = 10;
	
	private EditText search_input;
	private Button search_filter1;
	private Button search_filter2;
	
	private List<GoodsInfo> goodsInfo_list;
	
	private GoodsInfoAdapter1 adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store);
		SysApplication.getInstance().addActivity(this);
		// With no network only a toast is shown, so initView never runs and the buttons get no
		// listeners.
		if (!NetworkStateService.isHaveNetwork(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "请检查网络！", Toast.LENGTH_SHORT)
					.show();
		} else {
			resource = this.getResources(); // 获得res文件夹中的资源文件
			// Disk and network access on this thread are only logged; the VM policy below ends the
			// process on a leaked SQLite or closable object.
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build());

			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects()
					.detectLeakedClosableObjects().penaltyLog().penaltyDeath()
					.build());
			// Shown when a search starts; each handler branch dismisses it.
			dialog = new MyProgressDialog(StoreListActivity.this,
					resource.getString(R.string.hold_on));
			initView();
		
		}
	}


	public void initView() {
		// Both lists are created once and reused for every search; each adapter is built over
		// these same instances, and the worker thread and the handler both read them.
		goodsInfo_list = new ArrayList<GoodsInfo>();
		goodsInfo_list.clear();
		recommendShop_list_info = new ArrayList<RecommendStore>();
		recommendShop_list_info.clear();
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_text = (TextView) findViewById(R.id.top_view_text);
		top_view_text.setText("店铺列表");
		top_view_back.setOnClickListener(this);
		search_input = (EditText) findViewById(R.id.search_input);
		search_filter1 = (Button) findViewById(R.id.search_filter1);
		search_filter1.setOnClickListener(this);
		search_filter2 = (Button) findViewById(R.id.search_filter2);
		search_filter2.setOnClickListener(this);
		
		listview_store = (ListView) findViewById(R.id.listview_store);
		// position indexes recommendShop_list_info, so rows must appear in the same order as the
		// store adapter built over that same list. Goods rows open their goods from their own cells.
		listview_store.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View arg1,
					int position, long arg3) {
				if (adapter.getAdapter() != storeAdapter) return;
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(StoreListActivity.this, ShopActivity.class);
				Bundle bundle = new Bundle();
				// Only the store id is passed on, under the key store_id; the row at position N
				// maps to element N of recommendShop_list_info.
				bundle.putInt("store_id", recommendShop_list_info.get(position).getStore_id());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	/**
	 * Blocking network call, run only on the search thread. It expects an object whose datas array
	 * holds objects with an int store_id and string store_name and store_avatar, and appends one
	 * RecommendStore per object. On a JSONException the trace is printed and items already parsed
	 * stay: if the third object lacks store_name, the first two remain and the caller still
	 * reports code 2.
	 */
	public void loadData(String keyword) {
		
		String json = CommonService.store_list(keyword);
		Log.d("json>", "json>>>>>>>>>>>>>dfdfdd>>" + json);
		try {
			JSONArray goods_commend_list = new JSONObject(
					json.toString()).getJSONArray("datas");

			Log.d("goods_commend_list>", "goods_commend_list>>>>>>>>>>>>>dfdfdd>>"
					+ goods_commend_list.length());
			
			if (goods_commend_list.length() > 0)
			{
				for (int i = 0; i < goods_commend_list.length(); i++) {
						RecommendStore recommendShop = new RecommendStore();
						recommendShop.setStore_id(goods_commend_list.getJSONObject(i).getInt("store_id"));
						recommendShop.setStore_name(goods_commend_list.getJSONObject(i)
								.getString("store_name"));
						recommendShop.setStore_avatar(goods_commend_list.getJSONObject(i)
								.getString("store_avatar"));
						recommendShop_list_info.add(recommendShop);
				}
			}
			Log.d("goods_commend_list>", "goods_commend_list>>>>>>>>>>>>>dfdfdd>>"
					+ recommendShop_list_info.size());

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Goods counterpart of loadData: here datas is an object holding goods_list, each entry giving
	 * an int goods_id and string name, image URL, price and market price. Prices stay strings, and
	 * entries are appended to goodsInfo_list with the same partial-result behaviour on a
	 * JSONException.
	 */
	public void loadDatas(String keyword) {
	
		String result =CommonService.goodss_keyword( keyword);
		Log.d("result", "result<<<<<<>>>>>>>>>>>><"+result);
	
		try {
			JSONArray goods_list = new JSONObject(result.toString())
					.getJSONObject("datas").getJSONArray("goods_list");
			Log.d("goods_list", "goods_list>>>>>>>>>4"+goods_list.length());

			if (goods_list.length() > 0) {
				for (int i = 0; i < goods_list.length(); i++) {
					GoodsInfo goodsInfo = new GoodsInfo();
					goodsInfo.setGoods_id(goods_list.getJSONObject(i).getInt("goods_id"));
					goodsInfo.setGoods_name(goods_list.getJSONObject(i).getString("goods_name"));
					goodsInfo.setGoods_image_url(goods_list.getJSONObject(i).getString("goods_image_url"));
					goodsInfo.setGoods_price(goods_list.getJSONObject(i).getString("goods_price"));
					goodsInfo.setGoods_marketprice(goods_list.getJSONObject(i).getString("goods_marketprice"));
					goodsInfo_list.add(goodsInfo);
				}
			}
			

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;
		case R.id.search_filter1:
			// Both lists are cleared first because the loaders only append. Otherwise a second
			// search would add to the previous results.
			// The rows are taken from the view before their lists are emptied.
			listview_store.setAdapter(null);
			recommendShop_list_info.clear();
			goodsInfo_list.clear();
			// Trimming makes whitespace-only input empty, so it takes the toast branch with the
			// list already cleared.
			keyword = search_input.getText().toString().trim();
			CloseKeyBoard();
			if (!keyword.isEmpty()) {
				dialog.show();
				dialog.setCanceledOnTouchOutside(false);
				// The fetch runs off the main thread and reports only through a message code; the
				// list itself is read later by the handler.
				new Thread(new Runnable() {
					public void run() {
						loadData(keyword);
						if (recommendShop_list_info.size() > 0) {
							Message msg = new Message();
							msg.what = 2;
							noticeUpdatehandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 22;
							noticeUpdatehandler.sendMessage(msg);
						}
					}
				}).start();
			} else {
				Toast.makeText(getApplicationContext(), "请输入关键字", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.search_filter2:
			// Same flow as the store search, but it loads goods and reports code 3.
			listview_store.setAdapter(null);
			recommendShop_list_info.clear();
			goodsInfo_list.clear();
			keyword = search_input.getText().toString().trim();
			CloseKeyBoard();
			if (!keyword.isEmpty()) {
				dialog.show();
				dialog.setCanceledOnTouchOutside(false);
				new Thread(new Runnable() {
					public void run() {
						loadDatas(keyword);
						if (goodsInfo_list.size() > 0) {
							Message msg = new Message();
							msg.what = 3;
							noticeUpdatehandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 22;
							noticeUpdatehandler.sendMessage(msg);
						}
					}
				}).start();
			} else {
				Toast.makeText(getApplicationContext(), "请输入关键字", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		default:
			break;
		}
	}
	
	// 隐藏键盘
		public void CloseKeyBoard() {
			// Focus is cleared first, then the keyboard is hidden using the input's window token.
			search_input.clearFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(search_input.getWindowToken(), 0);
		}


	/**
	 * Created with no Looper argument, so it is bound to the thread that creates the activity, the
	 * main thread, where views may be changed.
	 */
	private Handler noticeUpdatehandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.d("msg.what", "msg.what>>>>>>>>>>>>>dfdfdd>>" + msg.what);
			// Code 2: the StoreAdapter wraps recommendShop_list_info itself, which is what lets
			// the click listener index that list by row position.
			if (msg.what == 2) {
				if(recommendShop_list_info.size()>0)
				{
					storeAdapter = new StoreAdapter(StoreListActivity.this, recommendShop_list_info);
					
					listview_store.setAdapter(storeAdapter);
					dialog.dismiss();
				}
				
					dialog.dismiss();
			}
			// Code 3: once the goods adapter is set, storeAdapter is no longer the list's adapter,
			// so the row click listener returns early.
			if (msg.what == 3) {
				if(goodsInfo_list.size()>0)
				{
					adapter = new GoodsInfoAdapter1(StoreListActivity.this, goodsInfo_list);
					
					listview_store.setAdapter(adapter);
					dialog.dismiss();
				}
				
				dialog.dismiss();
			}
			// Code 22 leaves the list empty and tells the user no data was found.
			if (msg.what == 22) {
				listview_store.setAdapter(null);
				Toast.makeText(getApplicationContext(), "没有数据", Toast.LENGTH_SHORT)
						.show();
				dialog.dismiss();
			}
			if (msg.what == 6) {
				Toast.makeText(getApplicationContext(), "数据全局加载完毕..", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		}
	};
	
}
