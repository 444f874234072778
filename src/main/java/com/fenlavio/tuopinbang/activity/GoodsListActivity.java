/*
 * Shows a paged list of goods for a category id or a search keyword, with tabs for a default order
 * and for sorting by sales, views or price, plus pull-down refresh and pull-up paging through
 * XListView. Each load runs on a new thread that calls loadData, which picks one of four
 * CommonService requests from autoString and key, parses the JSON reply and appends GoodsInfo rows
 * to the shared goodsInfo_list. The thread then posts a code to noticeUpdatehandler, which on the
 * main thread rebuilds the adapter, recolours tabs and arrows, switches the empty page and
 * dismisses the matching progress dialog. The fields key, order, curpage, page_count and suo carry
 * the query state between the click handlers, the workers and the handler.
 */
package com.fenlavio.tuopinbang.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.SysApplication;
import com.fenlavio.tuopinbang.adapter.GoodsInfoAdapter;
import com.fenlavio.tuopinbang.bean.GoodsInfo;
import com.fenlavio.tuopinbang.maxwin.view.XListView;
import com.fenlavio.tuopinbang.service.CommonService;
import com.fenlavio.tuopinbang.service.NetworkStateService;
import com.fenlavio.tuopinbang.utils.MyDialog1;
import com.fenlavio.tuopinbang.utils.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to clicks on the header and the tabs, and to XListView's pull-down refresh and pull-up
 * paging.
 */
public class GoodsListActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{
	private ImageView top_view_back,goodDetailShoppingCart;
	private TextView top_view_text;
	private RelativeLayout all_relativeLayout;
	private RelativeLayout sales_relativeLayout;
	private RelativeLayout browse_relativeLayout;
	private RelativeLayout price_relativeLayout;
	private ImageView all_tabone;
	private ImageView sales_tabtwo;
	private ImageView browse_tabthree;
	private ImageView price_tabfour;
	private Drawable tm_arraw_down_red;
	private Drawable tm_arraw_up_red;
	private Drawable tm_array_down;
	private Drawable tm_array_up;
	private TextView all;
	private TextView sales;
	private ImageView sales_imageView;
	private TextView browse;
	private ImageView browse_imageView;
	private TextView price;
	private ImageView price_imageView;
	/**
	 * Sort tab sent to the server: 0 for the all tab, which uses the unsorted requests, then 1
	 * sales, 2 views, 3 price, as set by onClick.
	 */
	private int key=0;
	/**
	 * Direction sent with each request: 1 while the active arrow points up, 2 while it points
	 * down; the all tab resets it to 1.
	 */
	private int order=1;
	/**
	 * Sent unchanged with every request next to curpage; nothing in this class changes it.
	 */
	private int page=4;
	/**
	 * 1-based number of the page to request; reset to 1 on each fresh load and raised by
	 * onLoadMore.
	 */
	private int curpage=1;
	/**
	 * page_total from the first reply of a load sequence; onLoadMore stops once curpage reaches
	 * it, and at 0 (no reply parsed) it stops at once.
	 */
	private int page_count=0; 
	/**
	 * Rows shown by the list, filled by workers and read by the handler and item clicks;
	 * onLoadMore swaps in a copy, so the adapter can hold the previous list until code 4.
	 */
	private List<GoodsInfo> goodsInfo_list=null;
	private Resources resource;
	/**
	 * Rebuilt by the handler after each load that has rows; each instance is given gc_id and
	 * noticeUpdatehandler.
	 */
	private GoodsInfoAdapter adapter;
	private XListView xlistView;
	/**
	 * Colours for inactive (tv_Black) and active (tv_white) tab text, read in initView.
	 */
	private int tv_Black=0;
	private int tv_white=0;
	/**
	 * Arrow state shared in scheme with browse_value and price_value: 1 inactive up, 2 active up,
	 * 3 inactive down, 4 active down; odd values are inactive, even values active.
	 */
	private int sales_value=1;
	private int browse_value=1;
	private int price_value=1;
	/**
	 * Category id from the intent, 0 when absent; sent by the category requests.
	 */
	private int gc_id;
	/**
	 * 0 until the first reply of a load sequence is parsed; it keeps later pages from overwriting
	 * page_count. Tab clicks and refresh set it back to 0.
	 */
	private int suo=0;
	/**
	 * dialog covers the first load and tab loads, dialog3 pull-down refresh and dialog4 pull-up
	 * paging.
	 */
	private MyProgressDialog dialog;
	private MyProgressDialog dialog3;
	private MyProgressDialog dialog4;
	/**
	 * Search keyword from the intent; the literal "无" selects the category requests keyed by gc_id
	 * instead.
	 */
	private String autoString;
	/**
	 * Shown in place of the list by listsize whenever goodsInfo_list is empty.
	 */
	private View null_pager;
	private MyDialog1 myDialog;
	/**
	 * Registers with SysApplication and, only when a network is present, sets StrictMode, builds
	 * the three dialogs, binds views and starts the first load. Without a network only a toast
	 * appears; no views are bound and no load starts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_list);
		SysApplication.getInstance().addActivity(this);
		if (!NetworkStateService.isHaveNetwork(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "请检查网络！", Toast.LENGTH_SHORT).show();
			}else{
				// Assigned first because the dialogs and initView read strings through it.
				resource = getResources();
				// Main-thread disk and network access is only logged; the requests here run on
				// worker threads.
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.detectDiskReads().detectDiskWrites().detectNetwork()
						.penaltyLog().build();
				StrictMode.setThreadPolicy(policy);
				// Leaked SQLite or closable objects are logged and then end the process, because
				// of penaltyDeath.
				StrictMode.VmPolicy vmpolicy = new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
				.penaltyLog().penaltyDeath().build();
				StrictMode.setVmPolicy(vmpolicy);
				dialog = new MyProgressDialog(this, resource.getString(R.string.hold_on));
				dialog3 = new MyProgressDialog(this, resource.getString(R.string.hold_on3));
				dialog4 = new MyProgressDialog(this, resource.getString(R.string.hold_on4));
				initView();
				initData();
			}
	}
	private final int NOTICE_UPDATE_FLAG=10;
	/**
	 * Created while the activity is constructed, so it runs on the main thread. Codes arriving
	 * here: 2 first load, 3 refresh, 4 next page, 6 no more pages, 10 to 13 tab loads, 22 empty or
	 * failed, 66 add-to-cart result.
	 */
	private Handler noticeUpdatehandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Log.d("msg.what", "msg.what<<<<<<<<<<<<<>>"+msg.what);
			// A new adapter is attached only when rows exist; listsize then picks the list or the
			// empty page.
			if(msg.what==2){
				if(goodsInfo_list.size()>0){
					adapter=new GoodsInfoAdapter(GoodsListActivity.this, goodsInfo_list,gc_id,noticeUpdatehandler);
					xlistView.setAdapter(adapter);
				}
				listsize();
				dialog.dismiss();
				
			}
		if(msg.what==22){
			// Sent by any load that left the list empty or failed.
			Toast.makeText(getApplicationContext(), "对不起，没有数据!", Toast.LENGTH_SHORT).show();
			listsize();
			dialog.dismiss();
			dialog3.dismiss();
			dialog4.dismiss();
		}
			
			// onRefresh has already detached the old adapter; a new one is attached only when the
			// reload found rows.
			if(msg.what==3){//下拉
				if(goodsInfo_list.size()>0){
					adapter=new GoodsInfoAdapter(GoodsListActivity.this, goodsInfo_list,gc_id,noticeUpdatehandler);
					xlistView.setAdapter(adapter);
				}
				listsize();
				dialog3.dismiss();
			}
			// The all tab becomes active with white text and its underline; every sort arrow turns
			// grey while keeping its direction.
			if(msg.what==NOTICE_UPDATE_FLAG){//所有
				all.setTextColor(tv_white);
				sales.setTextColor(tv_Black);
				browse.setTextColor(tv_Black);
				price.setTextColor(tv_Black);

				sales_valueAndbrowse_valueAndprice_value();
				all_tabone.setVisibility(android.view.View.VISIBLE);
				sales_tabtwo.setVisibility(android.view.View.GONE);
				browse_tabthree.setVisibility(android.view.View.GONE);
				price_tabfour.setVisibility(android.view.View.GONE);
				
				if(goodsInfo_list.size()>0){
					adapter=new GoodsInfoAdapter(GoodsListActivity.this, goodsInfo_list,gc_id,noticeUpdatehandler);
					xlistView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}

				listsize();
				dialog.dismiss();
			}
			if(msg.what==11){//销量
				all.setTextColor(tv_Black);
				sales.setTextColor(tv_white);
				browse.setTextColor(tv_Black);
				price.setTextColor(tv_Black);
				
				all_tabone.setVisibility(android.view.View.GONE);
				sales_tabtwo.setVisibility(android.view.View.VISIBLE);
				browse_tabthree.setVisibility(android.view.View.GONE);
				price_tabfour.setVisibility(android.view.View.GONE);
					// onClick has already moved sales_value to 2 or 4, so those branches are the
					// ones reached: 2 shows a red up arrow with order 1, 4 a red down arrow with
					// order 2. E.g. a second click turns 2 into 4, so this shows red down. The
					// views and price arrows are then made inactive.
					if(sales_value==1){
						sales_imageView.setImageDrawable(tm_arraw_up_red);
						sales_value=2;
						browse_valueAndprice_value();
						order=1;
					}else if(sales_value==2){
						sales_imageView.setImageDrawable(tm_arraw_up_red);
						sales_value=2;
						order=1;
						browse_valueAndprice_value();
					}else if(sales_value==3){
						sales_imageView.setImageDrawable(tm_arraw_down_red);
						sales_value=4;
						browse_valueAndprice_value();
						order=2;
					}else if(sales_value==4){
						sales_imageView.setImageDrawable(tm_arraw_down_red);
						sales_value=4;
						order=2;
						browse_valueAndprice_value();
					}
					if(goodsInfo_list.size()>0){
						adapter=new GoodsInfoAdapter(GoodsListActivity.this, goodsInfo_list,gc_id,noticeUpdatehandler);
						xlistView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				listsize();
				dialog.dismiss();
			}
			// Same scheme as the sales branch, for the views tab; the sales and price arrows are
			// made inactive.
			if(msg.what==12){//浏览量
				all.setTextColor(tv_Black);
				sales.setTextColor(tv_Black);
				browse.setTextColor(tv_white);
				price.setTextColor(tv_Black);
				
				all_tabone.setVisibility(android.view.View.GONE);
				sales_tabtwo.setVisibility(android.view.View.GONE);
				browse_tabthree.setVisibility(android.view.View.VISIBLE);
				price_tabfour.setVisibility(android.view.View.GONE);

					if(browse_value==1){
						browse_imageView.setImageDrawable(tm_arraw_up_red);
						browse_value=2;
						order=1;
						sales_valueAndprice_value();
					}else if(browse_value==2){
						browse_imageView.setImageDrawable(tm_arraw_up_red);
						browse_value=2;
						order=1;
						sales_valueAndprice_value();
					}else if(browse_value==3){
						browse_imageView.setImageDrawable(tm_arraw_down_red);
						browse_value=4;
						order=2;
						sales_valueAndprice_value();
					}else if(browse_value==4){
						browse_imageView.setImageDrawable(tm_arraw_down_red);
						browse_value=4;
						order=2;
						sales_valueAndprice_value();
					}
					if(goodsInfo_list.size()>0){
						adapter=new GoodsInfoAdapter(GoodsListActivity.this, goodsInfo_list,gc_id,noticeUpdatehandler);
						xlistView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				listsize();
				dialog.dismiss();
			}
			// Same scheme as the sales branch, for the price tab; the sales and views arrows are
			// made inactive.
			if(msg.what==13){//价格
				all.setTextColor(tv_Black);
				sales.setTextColor(tv_Black);
				browse.setTextColor(tv_Black);
				price.setTextColor(tv_white);
				
				all_tabone.setVisibility(android.view.View.GONE);
				sales_tabtwo.setVisibility(android.view.View.GONE);
				browse_tabthree.setVisibility(android.view.View.GONE);
				price_tabfour.setVisibility(android.view.View.VISIBLE);
				
					if(price_value==1){
						price_imageView.setImageDrawable(tm_arraw_up_red);
						price_value=2;
						order=1;
						sales_valueAndbrowse_value();
					}else if(price_value==2){
						price_imageView.setImageDrawable(tm_arraw_up_red);
						price_value=2;
						order=1;
						sales_valueAndbrowse_value();
					}else if(price_value==3){
						price_imageView.setImageDrawable(tm_arraw_down_red);
						price_value=4;
						order=2;
						sales_valueAndbrowse_value();
					}else if(price_value==4){
						price_imageView.setImageDrawable(tm_arraw_down_red);
						price_value=4;
						order=2;
						sales_valueAndbrowse_value();
					}
					if(goodsInfo_list.size()>0){
						adapter=new GoodsInfoAdapter(GoodsListActivity.this, goodsInfo_list,gc_id,noticeUpdatehandler);
						xlistView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				listsize();
				dialog.dismiss();
			}
			if(msg.what==4){//上拉结束
				// Loaded pages were appended to a copy of the list the current adapter holds; the
				// adapter takes the copy here, on the main thread.
				adapter.listData = goodsInfo_list;
				adapter.notifyDataSetChanged();
				dialog4.dismiss(); 
			}
			// No further page exists; the list and adapter are left as they were.
			if(msg.what==6){
				Toast.makeText(getApplicationContext(), "数据全局加载完毕..", Toast.LENGTH_SHORT).show(); 
				dialog4.dismiss();
			}
				if(msg.what==66){//添加购物车
					// obj is a String. "1" means the item was added and offers a jump to the cart;
					// any other text (the server's error) is shown as a toast.
					String datas=(String) msg.obj;
					if(datas.equals("1")){

						myDialog = new MyDialog1(GoodsListActivity.this, "温馨提示", "已成功加入购物车");
						myDialog.show();
						// Confirm closes the dialog and opens the cart; cancel only closes it.
						myDialog.positive.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								myDialog.dismiss();
								Intent intent=new Intent(GoodsListActivity.this,ShoppingCartActivity.class);
								startActivity(intent);
							}
						});
						myDialog.negative.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								myDialog.dismiss();
							}
						});
						
					}else{
						Toast.makeText(getApplicationContext(),datas, Toast.LENGTH_SHORT).show();
					}

				}
		}
	};
	
	
	/**
	 * Reads gc_id and autoString from the intent, binds the header, tabs and list, and registers
	 * this activity for clicks and XListView callbacks. Needs resource already set; the all tab
	 * starts active with white text.
	 */
	public void initView() {
		Intent intent=getIntent();
		gc_id=intent.getIntExtra("gc_id", 0);
		Log.d("gc_id", "gc_id<<<<<<<<<<<<<>>"+gc_id);
		autoString=intent.getStringExtra("autoString");
		goodsInfo_list = new ArrayList<GoodsInfo>();
		goodsInfo_list.clear();
		top_view_back=(ImageView) findViewById(R.id.top_view_back);
		top_view_text=(TextView) findViewById(R.id.top_view_text);
		top_view_text.setText(resource.getString(R.string.goods_list));
		top_view_back.setOnClickListener(this);
		goodDetailShoppingCart=(ImageView) findViewById(R.id.good_list_shopping_cart);
		goodDetailShoppingCart.setOnClickListener(this);
			xlistView =(XListView) findViewById(R.id.goods_listview);
			// Pull-up then calls onLoadMore; pull-down calls onRefresh.
			xlistView.setPullLoadEnable(true);
			xlistView.setRefreshTime();
			// The 1 is the id passed back to onRefresh and onLoadMore, which do not read it.
			xlistView.setXListViewListener(this,1);
			null_pager =findViewById(R.id.null_pager);
			
			all_relativeLayout=(RelativeLayout) findViewById(R.id.all_relativeLayout);
			all_relativeLayout.setOnClickListener(this);
			sales_relativeLayout=(RelativeLayout) findViewById(R.id.sales_relativeLayout);
			sales_relativeLayout.setOnClickListener(this);
			browse_relativeLayout=(RelativeLayout) findViewById(R.id.browse_relativeLayout);
			browse_relativeLayout.setOnClickListener(this);
			price_relativeLayout=(RelativeLayout) findViewById(R.id.price_relativeLayout);
			price_relativeLayout.setOnClickListener(this);
			
			all_tabone=(ImageView) findViewById(R.id.all_tabone);
			sales_tabtwo=(ImageView) findViewById(R.id.sales_tabtwo);
			browse_tabthree=(ImageView) findViewById(R.id.browse_tabthree);
			price_tabfour=(ImageView) findViewById(R.id.price_tabfour);
			
			tv_white=getResources().getColor(R.color.white);
			tv_Black=getResources().getColor(R.color.tv_Black);

			
			all=(TextView) findViewById(R.id.all);
			all.setTextColor(tv_white);
			
			sales=(TextView) findViewById(R.id.sales);
			sales_imageView=(ImageView) findViewById(R.id.sales_imageView);
			
			browse=(TextView) findViewById(R.id.browse);
			browse_imageView=(ImageView) findViewById(R.id.browse_imageView);
			
			price=(TextView) findViewById(R.id.price);
			price_imageView=(ImageView) findViewById(R.id.price_imageView);
			
			
			// Grey arrows mark inactive tabs and red ones the active tab.
			tm_array_down=getResources().getDrawable(R.drawable.item_grid_filter_down_arrow);
			tm_array_up=getResources().getDrawable(R.drawable.item_grid_filter_up_arrow);
			tm_arraw_down_red=getResources().getDrawable(R.drawable.item_grid_filter_down_active_arrow);
			tm_arraw_up_red=getResources().getDrawable(R.drawable.item_grid_filter_up_active_arrow);
		  
		  xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The code treats list positions as one ahead of goodsInfo_list, so position-1
					// picks the tapped goods whose goods_id goes to the detail screen.
					Log.d("position", "position<<<<<<<<<<<<<<1>>>>"+(position-1));
    				Intent intent =new Intent(GoodsListActivity.this,GoodsDetailActivity.class);
    				intent.putExtra("goods_id", goodsInfo_list.get(position-1).getGoods_id());
    				startActivity(intent);
    			}
		  });
	}
	
	/**
	 * Runs on a worker thread and blocks on the request. With autoString "无" it queries category
	 * gc_id, otherwise the keyword; key 0 picks the unsorted request and any other key the sorted
	 * one, each with order, page and curpage. Rows from datas.goods_list are appended, never
	 * replacing the list, so callers clear it first to start over. A JSONException is printed and
	 * ends parsing, keeping rows already added.
	 */
	public void loadData(){
		if(autoString.equals("无")){
			if(key==0){
				// Category request without a sort tab.
				String result = CommonService.goods_list_default(order,page,curpage,gc_id);
				Log.d("result", "result》《》《》《》《》《》1《"+result);
				try {
					// page_total is read from the top level of the reply, goods_list from its
					// datas object.
					JSONObject jsonObj = new JSONObject(result.toString());
					JSONObject jsonObj1= jsonObj.getJSONObject("datas");
					JSONObject jsonObj3 = new JSONObject(result.toString());
					// Only the first reply after a reset sets page_count.
					if(suo==0){
						page_count=jsonObj3.getInt("page_total");
					}
					suo=1;
					JSONArray goods_list = jsonObj1.getJSONArray("goods_list");
					if(goods_list.length()>0){
						for(int i=0;i<goods_list.length();i++){
							GoodsInfo goodsInfo=new GoodsInfo();
							goodsInfo.setGoods_id(goods_list.getJSONObject(i).getInt("goods_id"));
							goodsInfo.setGoods_name(goods_list.getJSONObject(i).getString("goods_name"));
							goodsInfo.setGoods_image_url(goods_list.getJSONObject(i).getString("goods_image_url"));
							goodsInfo.setGoods_price(goods_list.getJSONObject(i).getString("goods_price"));
							goodsInfo.setGoods_marketprice(goods_list.getJSONObject(i).getString("goods_marketprice"));
							
							goodsInfo_list.add(goodsInfo);
						}
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
		}else{
				// Category request sorted by the tab in key.
				String result = CommonService.goods_list(key,order,page,curpage,gc_id);
				Log.d("result", "result》《》《》《》《》《》2《"+result);
				try {
					JSONObject jsonObj = new JSONObject(result.toString());
					JSONObject jsonObj1= jsonObj.getJSONObject("datas");
					JSONObject jsonObj3 = new JSONObject(result.toString());
					if(suo==0){
						page_count=jsonObj3.getInt("page_total");
					}
					suo=1;
					JSONArray goods_list = jsonObj1.getJSONArray("goods_list");
					if(goods_list.length()>0){
						for(int i=0;i<goods_list.length();i++){
							GoodsInfo goodsInfo=new GoodsInfo();
							goodsInfo.setGoods_id(goods_list.getJSONObject(i).getInt("goods_id"));
							goodsInfo.setGoods_name(goods_list.getJSONObject(i).getString("goods_name"));
							goodsInfo.setGoods_image_url(goods_list.getJSONObject(i).getString("goods_image_url"));
							goodsInfo.setGoods_price(goods_list.getJSONObject(i).getString("goods_price"));
							goodsInfo.setGoods_marketprice(goods_list.getJSONObject(i).getString("goods_marketprice"));
							goodsInfo_list.add(goodsInfo);
						}
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else{
			if(key==0){
				// Keyword request without a sort tab.
				String result = CommonService.goods_list_keyword(order, page, curpage, autoString);
				Log.d("result", "result》《》《》《》《》《》3《"+result);
				try {
					JSONObject jsonObj = new JSONObject(result.toString());
					JSONObject jsonObj1= jsonObj.getJSONObject("datas");
					JSONObject jsonObj3 = new JSONObject(result.toString());
					if(suo==0){
						page_count=jsonObj3.getInt("page_total");
					}
					suo=1;
					JSONArray goods_list = jsonObj1.getJSONArray("goods_list");
					if(goods_list.length()>0){
						for(int i=0;i<goods_list.length();i++){
							GoodsInfo goodsInfo=new GoodsInfo();
							goodsInfo.setGoods_id(goods_list.getJSONObject(i).getInt("goods_id"));
							goodsInfo.setGoods_name(goods_list.getJSONObject(i).getString("goods_name"));
							goodsInfo.setGoods_image_url(goods_list.getJSONObject(i).getString("goods_image_url"));
							goodsInfo.setGoods_price(goods_list.getJSONObject(i).getString("goods_price"));
							goodsInfo.setGoods_marketprice(goods_list.getJSONObject(i).getString("goods_marketprice"));
							goodsInfo_list.add(goodsInfo);
						}
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				// Keyword request sorted by the tab in key.
				String result = CommonService.goods_list_keyword_key(key, order, page, curpage, autoString);
				Log.d("result", "result》《》《》《》《》《》4《"+result);
				try {
					JSONObject jsonObj = new JSONObject(result.toString());
					JSONObject jsonObj1= jsonObj.getJSONObject("datas");
					JSONObject jsonObj3 = new JSONObject(result.toString());
					if(suo==0){
						page_count=jsonObj3.getInt("page_total");
					}
					suo=1;
					
					JSONArray goods_list = jsonObj1.getJSONArray("goods_list");
					Log.d("goods_list", "goods_list>>>>>>>>>4"+goods_list.length());
					if(goods_list.length()>0){
						for(int i=0;i<goods_list.length();i++){
							GoodsInfo goodsInfo=new GoodsInfo();
							goodsInfo.setGoods_id(goods_list.getJSONObject(i).getInt("goods_id"));
							goodsInfo.setGoods_name(goods_list.getJSONObject(i).getString("goods_name"));
							goodsInfo.setGoods_image_url(goods_list.getJSONObject(i).getString("goods_image_url"));
							goodsInfo.setGoods_price(goods_list.getJSONObject(i).getString("goods_price"));
							goodsInfo.setGoods_marketprice(goods_list.getJSONObject(i).getString("goods_marketprice"));
							goodsInfo_list.add(goodsInfo);
						}
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Makes all three sort arrows inactive while keeping each direction: 2 becomes 1 (grey up), 4
	 * becomes 3 (grey down), and 1 and 3 stay. Called when the all tab loads, so the next click on
	 * a sort tab resumes its last direction.
	 */
	public void sales_valueAndbrowse_valueAndprice_value(){
		if(sales_value==1){
			sales_imageView.setImageDrawable(tm_array_up);
			sales_value=1;
		}else if(sales_value==2){
			sales_imageView.setImageDrawable(tm_array_up);
			sales_value=1;
		}else if(sales_value==3){
			sales_imageView.setImageDrawable(tm_array_down);
			sales_value=3;
		}else if(sales_value==4){
			sales_imageView.setImageDrawable(tm_array_down);
			sales_value=3;
		}
		
		if(browse_value==1){
			browse_imageView.setImageDrawable(tm_array_up);
			browse_value=1;
		}else if(browse_value==2){
			browse_imageView.setImageDrawable(tm_array_up);
			browse_value=1;
		}else if(browse_value==3){
			browse_imageView.setImageDrawable(tm_array_down);
			browse_value=3;
		}else if(browse_value==4){
			browse_imageView.setImageDrawable(tm_array_down);
			browse_value=3;
		}
		
		if(price_value==1){
			price_imageView.setImageDrawable(tm_array_up);
			price_value=1;
		}else if(price_value==2){
			price_imageView.setImageDrawable(tm_array_up);
			price_value=1;
		}else if(price_value==3){
			price_imageView.setImageDrawable(tm_array_down);
			price_value=3;
		}else if(price_value==4){
			price_imageView.setImageDrawable(tm_array_down);
			price_value=3;
		}
	}
	/**
	 * Same reset for the views and price arrows only, called when sales becomes active.
	 */
	public void browse_valueAndprice_value(){
		if(browse_value==1){
			browse_imageView.setImageDrawable(tm_array_up);
			browse_value=1;
		}else if(browse_value==2){
			browse_imageView.setImageDrawable(tm_array_up);
			browse_value=1;
		}else if(browse_value==3){
			browse_imageView.setImageDrawable(tm_array_down);
			browse_value=3;
		}else if(browse_value==4){
			browse_imageView.setImageDrawable(tm_array_down);
			browse_value=3;
		}
		
		if(price_value==1){
			price_imageView.setImageDrawable(tm_array_up);
			price_value=1;
		}else if(price_value==2){
			price_imageView.setImageDrawable(tm_array_up);
			price_value=1;
		}else if(price_value==3){
			price_imageView.setImageDrawable(tm_array_down);
			price_value=3;
		}else if(price_value==4){
			price_imageView.setImageDrawable(tm_array_down);
			price_value=3;
		}
	}
	/**
	 * Same reset for the sales and price arrows only, called when views becomes active.
	 */
	public void sales_valueAndprice_value(){
		if(sales_value==1){
			sales_imageView.setImageDrawable(tm_array_up);
			sales_value=1;
		}else if(sales_value==2){
			sales_imageView.setImageDrawable(tm_array_up);
			sales_value=1;
		}else if(sales_value==3){
			sales_imageView.setImageDrawable(tm_array_down);
			sales_value=3;
		}else if(sales_value==4){
			sales_imageView.setImageDrawable(tm_array_down);
			sales_value=3;
		}
	
		if(price_value==1){
			price_imageView.setImageDrawable(tm_array_up);
			price_value=1;
		}else if(price_value==2){
			price_imageView.setImageDrawable(tm_array_up);
			price_value=1;
		}else if(price_value==3){
			price_imageView.setImageDrawable(tm_array_down);
			price_value=3;
		}else if(price_value==4){
			price_imageView.setImageDrawable(tm_array_down);
			price_value=3;
		}
	}
	/**
	 * Same reset for the sales and views arrows only, called when price becomes active.
	 */
	public void sales_valueAndbrowse_value(){
		if(sales_value==1){
			sales_imageView.setImageDrawable(tm_array_up);
			sales_value=1;
		}else if(sales_value==2){
			sales_imageView.setImageDrawable(tm_array_up);
			sales_value=1;
		}else if(sales_value==3){
			sales_imageView.setImageDrawable(tm_array_down);
			sales_value=3;
		}else if(sales_value==4){
			sales_imageView.setImageDrawable(tm_array_down);
			sales_value=3;
		}
	
		if(browse_value==1){
			browse_imageView.setImageDrawable(tm_array_up);
			browse_value=1;
		}else if(browse_value==2){
			browse_imageView.setImageDrawable(tm_array_up);
			browse_value=1;
		}else if(browse_value==3){
			browse_imageView.setImageDrawable(tm_array_down);
			browse_value=3;
		}else if(browse_value==4){
			browse_imageView.setImageDrawable(tm_array_down);
			browse_value=3;
		}
	}
	/**
	 * Called by every handler branch for a load except paging, so the empty page follows the
	 * list's row count.
	 */
	public void listsize(){
		if(goodsInfo_list.size()==0){
			xlistView.setVisibility(android.view.View.GONE);
			null_pager.setVisibility(android.view.View.VISIBLE);
		}else{
			xlistView.setVisibility(android.view.View.VISIBLE);
			null_pager.setVisibility(android.view.View.GONE);
		}
	}

	/**
	 * Back finishes, the cart icon opens the cart, and each tab starts a fresh load from page 1 on
	 * a worker thread under dialog, which posts the tab's code or 22.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.top_view_back:
			finish();
			break;
		case R.id.good_list_shopping_cart:
			Intent intent=new Intent(this,ShoppingCartActivity.class);
			startActivity(intent);
			break;
		case R.id.all_relativeLayout://所有
			// The list is taken from the view before it is emptied and refilled.
			xlistView.setAdapter(null);
			goodsInfo_list.clear();
			// Default list: no sort key and order back to 1; suo 0 lets the first reply set
			// page_count again.
			key=0;
			suo=0;
			order=1;
			curpage=1;
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);

            // Any exception from the load, not only JSON errors, becomes code 22 so the dialog
            // still closes.
            new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						loadData();
				        if(goodsInfo_list.size()>0) {
				            Message msg = new Message();
				            msg.what = NOTICE_UPDATE_FLAG;
				            msg.obj = goodsInfo_list;
				            noticeUpdatehandler.sendMessage(msg);
				        }else{
				        	Message msg = new Message();
				        	msg.what = 22;
				        	noticeUpdatehandler.sendMessage(msg);
				        }
				    }catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 22;
					noticeUpdatehandler.sendMessage(msg);
					}
				}
			}).start();
			break;
		case R.id.sales_relativeLayout://销量
			key=1;
			suo=0;
			curpage=1;
			// Detached before clearing, as for the all tab.
			xlistView.setAdapter(null);
			goodsInfo_list.clear();
			// Inactive up (1) or active down (4) goes to active up with order 1; active up (2) or
			// inactive down (3) goes to active down with order 2. E.g. 1 to 2 with order 1, a
			// second click 2 to 4 with order 2, and after another tab resets it to 3, returning
			// gives 4 with order 2 again.
			if(sales_value==1){
				sales_value=2;
				order=1;
			}else if(sales_value==2){
				sales_value=4;
				order=2;
				
			}else if(sales_value==3){
				sales_value=4;
				order=2;
			}else if(sales_value==4){
				sales_value=2;
				order=1;
			}
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);

            new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						loadData();
				        if(goodsInfo_list.size()>0) {
				            Message msg = new Message();
				            msg.what = 11;
				            msg.obj = goodsInfo_list;
				            noticeUpdatehandler.sendMessage(msg);
				        }else{
				        	Message msg = new Message();
				        	msg.what = 22;
				        	noticeUpdatehandler.sendMessage(msg);
				        }
				}catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 22;
				noticeUpdatehandler.sendMessage(msg);
				}
			}
		}).start();
			break;
		case R.id.browse_relativeLayout://浏览量
			key=2;
			suo=0;
			curpage=1;
			xlistView.setAdapter(null);
			goodsInfo_list.clear();
			// Same transitions as the sales tab, on browse_value.
			if(browse_value==1){
				browse_value=2;
				order=1;
			}else if(browse_value==2){
				browse_value=4;
				order=2;
			}else if(browse_value==3){
				browse_value=4;
				order=2;
			}else if(browse_value==4){
				browse_value=2;
				order=1;
			}
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);

            new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						loadData();
				        if(goodsInfo_list.size()>0) {
				            Message msg = new Message();
				            msg.what = 12;
				            msg.obj = goodsInfo_list;
				            noticeUpdatehandler.sendMessage(msg);
				        }else{
				        	Message msg = new Message();
				        	msg.what = 22;
				        	noticeUpdatehandler.sendMessage(msg);
				        }
				    }catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 22;
					noticeUpdatehandler.sendMessage(msg);
					}
				}
			}).start();
			break;
		case R.id.price_relativeLayout://价格
			key=3;
			suo=0;
			curpage=1;
			xlistView.setAdapter(null);
			goodsInfo_list.clear();
			// Same transitions as the sales tab, on price_value.
			if(price_value==1){
				price_value=2;
				order=1;
			}else if(price_value==2){
				price_value=4;
				order=2;
			}else if(price_value==3){
				price_value=4;
				order=2;
			}else if(price_value==4){
				price_value=2;
				order=1;
			}
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);

            new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						loadData();
				        if(goodsInfo_list.size()>0) {
				            Message msg = new Message();
				            msg.what = 13;
				            msg.obj = goodsInfo_list;
				            noticeUpdatehandler.sendMessage(msg);
				        }else{
				        	Message msg = new Message();
				        	msg.what = 22;
				        	noticeUpdatehandler.sendMessage(msg);
				        }
				    }catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 22;
					noticeUpdatehandler.sendMessage(msg);
					}
				}
			}).start();
			break;
		}
	}
	/**
	 * Starts the first load on a worker thread under dialog; the handler gets 2 when rows came
	 * back, 22 otherwise.
	 */
	private void initData() {
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);

        new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					loadData();
			        if(goodsInfo_list.size()>0) {
			            Message msg = new Message();
			            msg.what = 2;
			            msg.obj = goodsInfo_list;
			            noticeUpdatehandler.sendMessage(msg);
			        }else{
			        	Message msg = new Message();
			        	msg.what = 22;
			        	noticeUpdatehandler.sendMessage(msg);
			        }
			   }catch (Exception e) {
				e.printStackTrace();
				// A failed load closes its dialog like an empty one.
				Message msg = new Message();
				msg.what = 22;
				noticeUpdatehandler.sendMessage(msg);
				}
			}
        }).start();
	}
	/**
	 * Pull-down: reloads page 1 with the current key, order, category and keyword under dialog3,
	 * posting 3 when rows came back and 22 otherwise.
	 */
	@Override
	public void onRefresh(int id) {
		// The list is taken from the view before the worker empties it.
		xlistView.setAdapter(null);
		dialog3.show();
		dialog3.setCanceledOnTouchOutside(false);

        new Thread(new Runnable() {
			@Override
			public void run() {
				// Starting over: rows, the page_count guard and the page number are reset before
				// loadData appends.
				goodsInfo_list.clear();
				suo=0;
				curpage=1;
				loadData();
		        if(goodsInfo_list.size()>0) {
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
	 * Pull-up: fetches the next page of the current query under dialog4.
	 */
	@Override
	public void onLoadMore(int id) {
		// The worker appends to a copy; the rows keep their list until message 4 hands them the copy.
		goodsInfo_list = new ArrayList<GoodsInfo>(goodsInfo_list);
		dialog4.show();
		dialog4.setCanceledOnTouchOutside(false);

        new Thread(new Runnable() {

			@Override
			public void run() {
				// E.g. with page_total 3, pulls load pages 2 and 3 and the next pull posts 6; a
				// page_count of 0 posts 6 at once.
				if(curpage>=page_count){
		            Message msg = new Message();
		            msg.what = 6;
		            noticeUpdatehandler.sendMessage(msg);
				}else {
					// Raised before the request, so loadData asks for the next page and its rows
					// land after the earlier ones.
					curpage=curpage+1;
					loadData();
			        // A page with no rows still posts 4, since the copy keeps the earlier rows; 22
			        // comes only when the list stays empty.
			        if(goodsInfo_list.size()>0) {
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
	/**
	 * Back finishes with the push-up animation; other keys get the default handling.
	 */
	@SuppressLint("NewApi") public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back, so the default handling does not also run after finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// Called right after finish so the push-up animation replaces the default transition.
			overridePendingTransition(R.anim.push_up_in,
					R.anim.push_up_out);
					return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
