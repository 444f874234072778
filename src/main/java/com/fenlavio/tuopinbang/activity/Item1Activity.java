/*
 * Handles the UI and threading for the paged store list. onCreate, with a network, builds three
 * progress dialogs, then runs initView and initData. Each of initData, onRefresh and onLoadMore
 * starts a thread that calls loadData. loadData requests page curpage of nav_url and appends the
 * parsed StoreInfoList objects, each with its goods, to storeInfoList_list. Workers report through
 * noticeUpdatehandler codes, and the handler sets or updates the adapter and dismisses the
 * matching dialog. page_count is read only when suo is 0, and onLoadMore compares curpage with it
 * to stop at the last page.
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

/**
 * Store list loaded from nav_url in pages. Pull-down reloads from page 1, and load-more appends
 * the next page to a copy of the list.
 */
public class Item1Activity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener{

	private TextView top_view_text;
	private ImageView top_view_back;
	private String nav_url;
	
	/**
	 * Passed with curpage to CommonService.nav_url1 on every request.
	 */
	private int page = 5;//每页显示条数
	private int curpage = 1;//当前页
	
	private MyProgressDialog dialog;//菊花
	private MyProgressDialog dialog3;//菊花 刷新
	private MyProgressDialog dialog4;//菊花 加载更多
	private Resources resource;// 获取资源
	
	private List<StoreInfoList> storeInfoList_list;//店铺列表 
	private Item1Adapter item1Adapter;
	
	
	private XListView xlistView;
	/**
	 * Read from "page_total" only when suo is 0, so the first load and each refresh set it, and
	 * load-more pages reuse it.
	 */
	private int page_count = 0;//总页数
	/**
	 * loadData sets it to 1 once the header fields parse; onRefresh resets it to 0.
	 */
	private int suo = 0;//为0时才读取总页数
	private final int NOTICE_UPDATE_FLAG = 10;
	@SuppressLint("HandlerLeak")
	private Handler noticeUpdatehandler = new Handler() {
		// Message codes: 2 is the first load, 22 means an empty list, 3 is a refresh, 4 is a
		// load-more, and 6 means no pages are left. Each one closes its own dialog; 22 closes all three.
		public void handleMessage(Message msg) {
			//首次加载，初始化菜单界面
			if (msg.what== 2) {  
				//显示菜单信息
				item1Adapter = new Item1Adapter(Item1Activity.this, storeInfoList_list);
				// Replaces the null adapter set in initView.
				xlistView.setAdapter(item1Adapter);
				dialog.dismiss();
			}
			if (msg.what == 22) { 
				//如果网络链出问题,提示
				Toast.makeText(getApplicationContext(), "网络异常,请检查！", Toast.LENGTH_LONG).show();
				// Any of the three workers can send 22, so all three dialogs are closed.
				dialog.dismiss();
				dialog3.dismiss();
				dialog4.dismiss();
			}	
			//下拉刷新 数据加载完毕
			if (msg.what== 3) { 
					//显示菜单信息
					if (storeInfoList_list.size() > 0) {
						// A new adapter over the refilled list, matching the setAdapter(null) that
						// onRefresh does first.
						item1Adapter = new Item1Adapter(Item1Activity.this, storeInfoList_list);
						xlistView.setAdapter(item1Adapter);
					}
					dialog3.dismiss();
			}	
			//加载更多    数据加载完毕
			if (msg.what== 4) {  
						// The next page was appended to a copy of the list the adapter holds; the
						// adapter takes the copy here, on the main thread.
						item1Adapter.listData = storeInfoList_list;
						item1Adapter.notifyDataSetChanged();
						dialog4.dismiss();
			}	
			//加载更多   全局数据加载完毕
			if (msg.what== 6) {  
						Toast.makeText(getApplicationContext(), "数据全局加载完毕..", Toast.LENGTH_SHORT).show();
						dialog4.dismiss();   //加载更多   数据加载完毕
			}	
		}
	};

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item1);
		SysApplication.getInstance().addActivity(this);// 加入list，当程序退出时全部结束
		if (!NetworkStateService.isHaveNetwork(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "请检查网络！", Toast.LENGTH_SHORT).show();
		} else {

			resource = this.getResources();// 获取资源

			// One dialog for each loading path, so each message code closes only its own.
			dialog = new MyProgressDialog(this, resource.getString(R.string.hold_on));
			dialog3=new MyProgressDialog(this, resource.getString(R.string.hold_on3));
			dialog4=new MyProgressDialog(this, resource.getString(R.string.hold_on4));
			initView();
			initData();
		}
	}

	
	protected void initView() {
		
		storeInfoList_list = new ArrayList<StoreInfoList>();
		storeInfoList_list.clear();
		
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_text = (TextView) findViewById(R.id.top_view_text);
		top_view_text.setText("贫困户家庭微农场");
		top_view_back.setOnClickListener(this);
		 
		xlistView= (XListView) findViewById(R.id.xListView);
		// Turns on the load-more footer and registers this activity for onRefresh and onLoadMore.
		xlistView.setPullLoadEnable(true);
		xlistView.setRefreshTime();
		xlistView.setXListViewListener(this,1);
		//设置xlistview的适配器
		xlistView.setAdapter(null);
		
		// loadData reads nav_url on the worker thread, so it is set here, before initData runs.
		nav_url =getIntent().getStringExtra("nav_url");
		
	}
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:// 返回
			finish();
			break;
		default:
			break;
		}
	}
	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 捕捉返回事件按钮
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	private void initData() {
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		// Network and parsing stay off the main thread; only the handler touches the list view.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					//此处链接翻页  解析数据
					loadData();
					//把数据推到adapter
					if (storeInfoList_list.size() > 0) {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = storeInfoList_list;
						noticeUpdatehandler.sendMessage(msg);
					} else {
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
	public void loadData() {
		// Fetches whatever page curpage holds, so callers set curpage before calling.
		String result = CommonService.nav_url1(nav_url,page,curpage);
		Log.d("result", "result<<<<<<<<<<<<<>>" + result); 
		try {
			JSONObject mys = new JSONObject(result.toString());
			//判断是否有下一页的标识
			mys.getString("hasmore");
			// On the first load suo is 0, so a page_total of 4 sets page_count to 4, and later
			// load-more calls keep 4 until a refresh.
			if(suo == 0){
				//获取总页数
				page_count = mys.getInt("page_total");
			}
			suo = 1;
			
			JSONArray search_list_stores = mys.getJSONArray("datas");
			if(search_list_stores.length() > 0){
				for(int i = 0; i < search_list_stores.length();i++){
					StoreInfoList storeInfoList = new StoreInfoList();
					storeInfoList.setStore_avatar(search_list_stores.getJSONObject(i).getString("store_avatar"));
					storeInfoList.setStore_id(search_list_stores.getJSONObject(i).getString("store_id"));
					storeInfoList.setStore_logo(search_list_stores.getJSONObject(i).getString("store_logo"));
					storeInfoList.setStore_name(search_list_stores.getJSONObject(i).getString("store_name"));

					// Each store gets its own goods list. It is attached from inside the inner
					// loop, so it is attached only when the store has at least one goods entry.
					JSONArray search_list_goods = search_list_stores.getJSONObject(i).getJSONArray("search_list_goods");
					//定义一个空列表 用来装 Search_list_goods 
					List<Search_list_goods> search_list_goods_list = new ArrayList<Search_list_goods>();
					if(search_list_goods.length() > 0){
						for(int j = 0; j < search_list_goods.length();j++){
							Search_list_goods search_list_goods_been = new Search_list_goods();
							search_list_goods_been.setGoods_id(search_list_goods.getJSONObject(j).getInt("goods_id"));
							search_list_goods_been.setStore_id(search_list_goods.getJSONObject(j).getInt("store_id"));
							search_list_goods_been.setGoods_name(search_list_goods.getJSONObject(j).getString("goods_name"));
							search_list_goods_been.setGoods_image(search_list_goods.getJSONObject(j).getString("goods_image"));
							search_list_goods_been.setGoods_price(search_list_goods.getJSONObject(j).getString("goods_price"));
							search_list_goods_been.setGoods_salenum(search_list_goods.getJSONObject(j).getString("goods_salenum"));
							
							search_list_goods_list.add(search_list_goods_been);
							storeInfoList.setSearch_list_goods_list(search_list_goods_list);
						}
					}
					
					// Stores are appended: a refresh must clear the list first, and load-more
					// pages build on it.
					storeInfoList_list.add(storeInfoList);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	//下拉刷新数据	
	@Override
	public void onRefresh(int id) {
		// The list is taken from the view before the worker empties it.
		xlistView.setAdapter(null);
		 dialog3.show();
		 dialog3.setCanceledOnTouchOutside(false);
		 new Thread(new Runnable() {
			@Override
			public void run() {
				// Clearing the list, resetting suo and setting curpage to 1 all happen before
				// loadData, so page 1 is fetched and page_total is read again.
				storeInfoList_list.clear();   //清空数据
				suo = 0;
				curpage = 1;   //当前页变为第一页
				loadData();
				if (storeInfoList_list.size() > 0) {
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
	}
	
	//加载更多
	@Override
	public void onLoadMore(int id) {
		// The worker appends to a copy; the rows keep their list until message 4 hands them the copy.
		storeInfoList_list = new ArrayList<StoreInfoList>(storeInfoList_list);
		 dialog4.show();
		 dialog4.setCanceledOnTouchOutside(false);
		 new Thread(new Runnable() {
			@Override
			public void run() {
				// With page_count 4, calls at curpage 1, 2 and 3 fetch pages 2, 3 and 4; at
				// curpage 4 only message 6 is sent. If page_count stayed 0, 1 >= 0 also sends 6.
				if(curpage >= page_count){   //如果当前是最后一页  
					Message msg = new Message();
					msg.what = 6;   //全局加载完毕
					noticeUpdatehandler.sendMessage(msg);
				}else{    								 //如果当前不是最大的页数  翻下一页数据
					curpage  = curpage+1;
					loadData();
					// The size covers the whole accumulated list, so once earlier pages have rows,
					// a page that adds nothing still sends 4.
					if (storeInfoList_list.size() > 0) {
						Message msg = new Message();
						msg.what = 4;
						noticeUpdatehandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 22;
						noticeUpdatehandler.sendMessage(msg);
					}					

				}	
			}
		}).start();
	}
}
