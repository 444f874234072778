/*
 * Shows a paged list of stores, each with its goods, fetched from the address passed in the
 * nav_url extra. The network work runs on plain threads. Each worker calls loadData, which appends
 * parsed stores to storeInfoList_list, then posts a numbered message to noticeUpdatehandler. On
 * the UI thread the handler builds or updates the Item1Adapter and dismisses the matching progress
 * dialog. The first load, pull-to-refresh and load-more each have their own dialog and message
 * code (2, 3 and 4). curpage, page_count and suo carry the paging state across these calls, so
 * refresh resets them before it loads page 1 again.
 */
package com.fenlavio.tuopinbang.activity;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.SysApplication;
import com.fenlavio.tuopinbang.adapter.Item1Adapter;
import com.fenlavio.tuopinbang.bean.Search_list_goods;
import com.fenlavio.tuopinbang.bean.StoreInfoList;
import com.fenlavio.tuopinbang.maxwin.view.XListView;
import com.fenlavio.tuopinbang.service.CommonService;
import com.fenlavio.tuopinbang.service.NetworkStateService;
import com.fenlavio.tuopinbang.utils.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Item2Activity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{
	private ImageView top_view_back;
	private TextView top_view_text;
	private String nav_url;
	/**
	 * Passed to CommonService.nav_url1 with curpage on every fetch; nothing changes it.
	 */
	private int page = 5;
	/**
	 * One-based index of the last page requested. onLoadMore increments it before fetching, and
	 * onRefresh sets it back to 1.
	 */
	private int curpage = 1;
	/**
	 * Page total from the first response's page_total; onLoadMore stops fetching once curpage
	 * reaches it.
	 */
	private int page_count = 0;
	/**
	 * 0 until loadData has read page_total once; onRefresh sets it back to 0 so the total is read
	 * again.
	 */
	private int suo = 0;
	private Resources resource;
	private MyProgressDialog dialog;
	private MyProgressDialog dialog3;
	private MyProgressDialog dialog4;
	/**
	 * Every store loaded so far, across all pages; loadData appends to it and the adapter renders
	 * it.
	 */
	private List<StoreInfoList> storeInfoList_list;
	private Item1Adapter item1Adapter;
	private XListView xlistView;
	
	private final int NOTICE_UPDATE_FLAG = 10;


	/**
	 * Without a network only a toast is shown; the dialogs, the views and the first load are set
	 * up only when a network is present.
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item2);

		SysApplication.getInstance().addActivity(this);

		if (!NetworkStateService.isHaveNetwork(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "请检查网络！", Toast.LENGTH_SHORT).show();
		}else{
			resource = getResources();
			dialog = new MyProgressDialog(this, resource.getString(R.string.hold_on));
			dialog3 = new MyProgressDialog(this, resource.getString(R.string.hold_on3));
			dialog4 = new MyProgressDialog(this, resource.getString(R.string.hold_on4));

			initView();
			initData();
		}
	}

	protected void initView() {
		storeInfoList_list = new ArrayList<StoreInfoList>();
		storeInfoList_list.clear();

		top_view_back = (ImageView)findViewById(R.id.top_view_back);
		top_view_text = (TextView)findViewById(R.id.top_view_text);
		top_view_text.setText("特色家庭微农场");
		top_view_back.setOnClickListener(this);
		
		xlistView = (XListView)findViewById(R.id.xListView);
		
		xlistView.setPullLoadEnable(true);
		xlistView.setRefreshTime();
		xlistView.setXListViewListener(this, 1);
		xlistView.setAdapter(null);
		
		
		nav_url = getIntent().getStringExtra("nav_url");
		Log.d("nav_url", "nav_url<<<<<<<<<<<<<>>"+nav_url);

	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;
		}

	}

	/**
	 * Back finishes with the push_up_in/push_up_out animation pair, while the top back button in
	 * onClick finishes with the default transition.
	 */
	@Override
	@SuppressLint("NewApi")
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows the blocking dialog, then fetches page 1 off the UI thread. Message 2 builds the
	 * adapter and message 22 reports an empty result; an exception in the worker is printed and no
	 * message is sent.
	 */
	private void initData(){
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					loadData();		
					if(storeInfoList_list.size()>0){
						//通知UI线程显示加载的店铺数据
						Message msg = new Message();
						msg.what = 2;
						// The handler reads storeInfoList_list directly, not msg.obj.
						msg.obj = storeInfoList_list;
						noticeUpdatehandler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what = 22;
						noticeUpdatehandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();	
	}

	/**
	 * Fetches page curpage and appends its stores. It never clears the list, so callers clear it
	 * first when starting over. A JSONException stops parsing and keeps any stores already added
	 * from that page.
	 */
	public void loadData() {
		String result = CommonService.nav_url1(nav_url,page,curpage);
		Log.d("result", "result<<<<<<<<<<<<<>>"+result);
		JSONObject datas;
		try {
			datas = new JSONObject(result.toString());
			JSONArray list = datas.getJSONArray("datas");
			
			// Only the first page after create or refresh sets page_count. For example, page_total
			// 3 lets load-more fetch pages 2 and 3, after which curpage 3 >= 3 gives message 6.
			if(suo==0){
				page_count = datas.getInt("page_total");
			}
			suo = 1;
			Log.d("list", "list<<<<<<<<<<<<<>>"+list);
			if(list.length()>0){
				for (int i = 0 ; i < list.length(); i++) {
					StoreInfoList storeInfoList = new StoreInfoList();
					
					storeInfoList.setStore_avatar(list.getJSONObject(i).getString("store_avatar"));
					storeInfoList.setStore_id(list.getJSONObject(i).getString("store_id"));
					storeInfoList.setStore_logo(list.getJSONObject(i).getString("store_logo"));
					storeInfoList.setStore_name(list.getJSONObject(i).getString("store_name"));
					
					JSONArray search_list_goods = list.getJSONObject(i).getJSONArray("search_list_goods");
					List<Search_list_goods> search_list_goods_list = new ArrayList<Search_list_goods>();
					if(search_list_goods.length()>0){
						for(int j = 0 ; j <search_list_goods.length();j++){
							Search_list_goods search_list_goods_been = new Search_list_goods();
							search_list_goods_been.setGoods_id(search_list_goods.getJSONObject(j).getInt("goods_id"));
							search_list_goods_been.setStore_id(search_list_goods.getJSONObject(j).getInt("store_id"));
							search_list_goods_been.setGoods_name(search_list_goods.getJSONObject(j).getString("goods_name"));
							search_list_goods_been.setGoods_image(search_list_goods.getJSONObject(j).getString("goods_image"));
							search_list_goods_been.setGoods_price(search_list_goods.getJSONObject(j).getString("goods_price"));
							search_list_goods_been.setGoods_salenum(search_list_goods.getJSONObject(j).getString("goods_salenum"));
							search_list_goods_list.add(search_list_goods_been);
							// The same list instance is set on each pass, so after the loop the
							// store holds all its goods; a store with no goods never reaches this
							// call and keeps its list unset.
							storeInfoList.setSearch_list_goods_list(search_list_goods_list);
						}
					}
					storeInfoList_list.add(storeInfoList);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts over from page 1. The worker clears the list and resets suo and curpage so page_total
	 * is read again, then posts message 3, or 22 if nothing came back.
	 */
	@Override
	public void onRefresh(int id) {
		// The list is taken from the view before the worker empties it.
		xlistView.setAdapter(null);
		dialog3.show();
		dialog3.setCanceledOnTouchOutside(false);
		new Thread(new Runnable() {
			public void run() {
				storeInfoList_list.clear();
				suo = 0;
				curpage = 1;
				loadData(); 
				if(storeInfoList_list.size()>0){
				    Message msg = new Message();
					msg.what = 3;
					noticeUpdatehandler.sendMessage(msg); 
				}else{
					Message msg = new Message();
					msg.what = 22;
					noticeUpdatehandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Created while the activity is constructed on the UI thread, so handleMessage runs there.
	 * Codes: 2 first load, 3 refresh, 4 load more, 6 no more pages, 22 empty result.
	 */
	private Handler noticeUpdatehandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				
				item1Adapter = new Item1Adapter(Item2Activity.this, storeInfoList_list);
				xlistView.setAdapter(item1Adapter);
				
				dialog.dismiss();
			}
			// An empty result can come from any of the three loads, so all three dialogs are
			// dismissed.
			if (msg.what == 22) {
				Toast.makeText(getApplicationContext(), "网络异常,请检查！", Toast.LENGTH_LONG).show();
				dialog.dismiss();
				dialog3.dismiss();
				dialog4.dismiss();
			}
			if (msg.what == 3) {
				if(storeInfoList_list.size()>0){ 
					item1Adapter = new Item1Adapter(Item2Activity.this,storeInfoList_list);
					xlistView.setAdapter(item1Adapter);
				}
				dialog3.dismiss();
			}
			// Needs item1Adapter from an earlier message 2 or 3; the existing adapter is updated
			// in place instead of a new one being set.
			if (msg.what == 4) {
				
				// The adapter takes the copy the load-more worker appended to.
				item1Adapter.listData = storeInfoList_list;
				item1Adapter.notifyDataSetChanged();
				dialog4.dismiss();
			}
			if(msg.what==6){
				Toast.makeText(getApplicationContext(), "数据全局加载完毕..", Toast.LENGTH_SHORT).show();
				dialog4.dismiss();
			}
		}
	};
	
	/**
	 * Fetches the next page unless curpage has reached page_count, in which case message 6 reports
	 * that everything is loaded.
	 */
	@Override
	public void onLoadMore(int id) {
		// The worker appends to a copy; the rows keep their list until message 4 hands them the copy.
		storeInfoList_list = new ArrayList<StoreInfoList>(storeInfoList_list);
		dialog4.show();
		dialog4.setCanceledOnTouchOutside(false);
		new Thread(new Runnable() {
			public void run() {
				if(curpage>=page_count){
					Message msg = new Message();
					msg.what = 6;
					noticeUpdatehandler.sendMessage(msg);
				}else{
					curpage++;
					loadData();
					// The list still holds earlier pages, so this is false only when nothing has
					// been loaded at all; an empty later page still gives message 4.
					if(storeInfoList_list.size()>0){
						Message msg = new Message();
						msg.what = 4;
						noticeUpdatehandler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what = 22;
						noticeUpdatehandler.sendMessage(msg);
					}
				}
			}
		}).start();
	}

}
