/*
 * Shows a member's orders in a pull-to-refresh list split into five state tabs (0, 10, 20, 30,
 * 40), loading pages from CommonService.orderLists on worker threads. Each load (start, tab tap,
 * refresh, load-more, or reload after a cancel) first points order_group_list_list at a fresh or
 * copied list and resets or advances curpage on the main thread. It then starts a thread that
 * parses the JSON into that list through loadDataOrder and posts a Message to noticeUpdatehandler
 * whose what code names the outcome. The handler drops results for lists the screen no longer
 * holds, builds or updates the tab's adapter, recolors the tabs and closes the matching progress
 * dialog. The adapters get the same handler and report order cancellations back to it as code 101.
 */
package com.fenlavio.tuopinbang.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.SysApplication;
import com.fenlavio.tuopinbang.adapter.OrderListAdapter0;
import com.fenlavio.tuopinbang.adapter.OrderListAdapter10;
import com.fenlavio.tuopinbang.adapter.OrderListAdapter20;
import com.fenlavio.tuopinbang.adapter.OrderListAdapter30;
import com.fenlavio.tuopinbang.adapter.OrderListAdapter40;
import com.fenlavio.tuopinbang.bean.Extend_order_goods;
import com.fenlavio.tuopinbang.bean.Order_group_list;
import com.fenlavio.tuopinbang.bean.Order_list;
import com.fenlavio.tuopinbang.maxwin.view.XListView;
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
 * Acts as both the click listener for the back arrow and the tabs and the XListView listener for
 * pull-down refresh and load-more, so every user-driven load enters through this class's own
 * methods.
 */
public class OrderListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener{
	/**
	 * Preferences map filled in initView; being static it is shared by every instance of this
	 * screen and stays set after the screen finishes.
	 */
	public static Map member_share_prefs = null;
	private PreferencesService service = null;

	/**
	 * Member key taken from the preferences; passed to every order request and to each adapter
	 * built in the handler.
	 */
	private String key;
	/**
	 * Resolved color values, not resource ids, for unselected (tv_Black) and selected (tv_White)
	 * tab labels; both stay 0 until the end of initView.
	 */
	private int tv_Black = 0;
	private int tv_White = 0;
	
	/**
	 * Order state filter of the current tab, sent with each request and also used as the handler
	 * code for tab results; the 10 here is replaced in initView by the intent extra.
	 */
	private int order_state_all_int = 10;
	/**
	 * Page index of the last page loaded, starting at 1; reset to 1 on every tab change, refresh
	 * and post-cancel reload, and raised by one per load-more that passes the page_count check.
	 */
	private int curpage = 1;
	/**
	 * Passed to the request next to curpage; every reset writes 10 again and nothing else changes
	 * it.
	 */
	private int page = 10;
	/**
	 * Total pages from the first response after a reset; load-more stops once curpage reaches it.
	 * It stays 0 until a load reads page_total.
	 */
	private int page_count = 0;
	/**
	 * 0 means the next load into the current list should read page_total; loadDataOrder sets it to
	 * 1 once it has.
	 */
	private int suo = 0;
	/**
	 * The list the screen currently owns. Each load's result is shown only if its list is still
	 * this very object, compared by reference in the handler, so loads never write into a list
	 * another load is filling.
	 */
	private List<Order_group_list> order_group_list_list = null;
	
	private Resources resource;  
	/**
	 * dialog covers the first load, tab loads and the post-cancel reload; dialog3 covers pull-down
	 * refresh and dialog4 covers load-more. Code 22 closes all three because it can come from any
	 * of those loads.
	 */
	private MyProgressDialog dialog;
	private MyProgressDialog dialog3;
	private MyProgressDialog dialog4;
	
	private ImageView top_view_back;
	private TextView top_view_text;
	
    private XListView xlistView;
	/**
	 * Empty-state view that listsize swaps with xlistView.
	 */
	private View null_pager;
	
	/**
	 * Each tab is a layout holding a label and an indicator image; the layout takes the click,
	 * while the label color and image visibility mark which tab is selected.
	 */
	private RelativeLayout order_0_relativeLayout;
	private RelativeLayout order_10_relativeLayout;
	private RelativeLayout order_20_relativeLayout;
	private RelativeLayout order_30_relativeLayout;
	private RelativeLayout order_40_relativeLayout;
	
	private TextView order_0_text;
	private TextView order_10_text;
	private TextView order_20_text;
	private TextView order_30_text;
	private TextView order_40_text;
	
	private ImageView order_0_imageView;
	private ImageView order_10_imageView;
	private ImageView order_20_imageView;
	private ImageView order_30_imageView;
	private ImageView order_40_imageView;
	
	/**
	 * One adapter per tab; each is rebuilt when its tab's first page or a refresh arrives, and
	 * code 4 only updates the existing one for the current tab.
	 */
	private OrderListAdapter0 orderListAdapter0;
	private OrderListAdapter10 orderListAdapter10;
	private OrderListAdapter20 orderListAdapter20;
	private OrderListAdapter30 orderListAdapter30;
	private OrderListAdapter40 orderListAdapter40;
	
	/**
	 * Same value as tab 10's code, so the handler's NOTICE_UPDATE_FLAG branch is the tab-10
	 * result.
	 */
	private final int NOTICE_UPDATE_FLAG = 10;// 通知ui
	
    /**
     * Registers the screen with the application, then loads only when a network is present; with
     * none it shows a toast and returns before initView, so no views are bound and no request
     * starts.
     */
    @SuppressLint("NewApi")
	@Override  
    protected void onCreate(Bundle savedInstanceState) {                
        super.onCreate(savedInstanceState);   
        setContentView(R.layout.activity_order_list);
        
        /* 将Activity添加到Application中，以便管理 */
        SysApplication.getInstance().addActivity(OrderListActivity.this);
        
        /* 检查网络 */
        if(NetworkStateService.isHaveNetwork(getApplicationContext())==false){
        	Toast.makeText(getApplicationContext(),"请检查网络！",Toast.LENGTH_SHORT).show();
        	return;
        }
        
        resource = this.getResources();
        
        /* StrictMode policies 是警报或其他反馈机制，用以帮助你提高应用的质量。StrictMode 最常用于捕捉线程策略和虚拟机策略。 */
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
		// penaltyDeath on the VM policy ends the process when a leaked SQLite object or closable
		// is detected, while thread-policy hits such as network or disk use on the main thread are
		// only logged; the worker threads keep the order requests off the main thread.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().penaltyDeath().build());
        
        this.dialog = new MyProgressDialog(this, resource.getString(R.string.hold_on));
        this.dialog3 = new MyProgressDialog(this, resource.getString(R.string.hold_on3));
        this.dialog4 = new MyProgressDialog(this, resource.getString(R.string.hold_on4));
        // initView must run before initData: it sets key, order_state_all_int and the list that
        // initData's worker captures and fills.
        initView();  
        initData();
    }

	/**
	 * 初始化
	 */
	public void initView() {
		// Reads the stored preferences into the static map and takes the member key from its "key"
		// entry.
		this.service = new PreferencesService(getApplicationContext());
		OrderListActivity.member_share_prefs = this.service.getPreferences();
		this.key = OrderListActivity.member_share_prefs.get("key").toString();
		
		/* 获取传递过来的值  */
		Intent intent = getIntent();
		// Starting tab comes from the caller; without the extra it is 0, so tab 0 is both filtered
		// and selected.
		this.order_state_all_int = intent.getIntExtra("order_state_all_int", 0);	

		// 新建订单信息存储数组
		this.order_group_list_list = new ArrayList<Order_group_list>();
		this.order_group_list_list.clear();
		
		this.top_view_back = (ImageView) findViewById(R.id.top_view_back);
		this.top_view_text = (TextView) findViewById(R.id.top_view_text);
		this.top_view_text.setText("订单列表");
		this.top_view_back.setOnClickListener(this);
	
		this.xlistView = (XListView) findViewById(R.id.goods_listview); 
        // Load-more is enabled so onLoadMore fires at the end of the list; this activity is the
        // listener for both refresh and load-more.
        this.xlistView.setPullLoadEnable(true);
        this.xlistView.setRefreshTime();
        // Both callbacks receive an int id, which neither onRefresh nor onLoadMore reads.
        this.xlistView.setXListViewListener(this, 1);
        this.null_pager = findViewById(R.id.null_pager);
        
        this.order_0_relativeLayout = (RelativeLayout) findViewById(R.id.order_0_relativeLayout);
        this.order_0_text = (TextView) findViewById(R.id.order_0_text);
        this.order_0_imageView = (ImageView) findViewById(R.id.order_0_imageView);
        this.order_0_relativeLayout.setOnClickListener(this);
        this.order_10_relativeLayout = (RelativeLayout) findViewById(R.id.order_10_relativeLayout);
        this.order_10_text = (TextView) findViewById(R.id.order_10_text);
        this.order_10_imageView = (ImageView) findViewById(R.id.order_10_imageView);
        this.order_10_relativeLayout.setOnClickListener(this);
        this.order_20_relativeLayout = (RelativeLayout) findViewById(R.id.order_20_relativeLayout);
        this.order_20_text = (TextView) findViewById(R.id.order_20_text);
        this.order_20_imageView = (ImageView) findViewById(R.id.order_20_imageView);
        this.order_20_relativeLayout.setOnClickListener(this);
        this.order_30_relativeLayout = (RelativeLayout) findViewById(R.id.order_30_relativeLayout);
        this.order_30_text = (TextView) findViewById(R.id.order_30_text);
        this.order_30_imageView = (ImageView) findViewById(R.id.order_30_imageView);
        this.order_30_relativeLayout.setOnClickListener(this);
        this.order_40_relativeLayout = (RelativeLayout) findViewById(R.id.order_40_relativeLayout);
        this.order_40_text = (TextView) findViewById(R.id.order_40_text);
        this.order_40_imageView = (ImageView) findViewById(R.id.order_40_imageView);
        this.order_40_relativeLayout.setOnClickListener(this);
        
        // getColor returns the packed color value, which the tab code passes straight to
        // setTextColor.
        this.tv_White = getResources().getColor(R.color.white);
        this.tv_Black = getResources().getColor(R.color.tv_Black);
	}
	
	/**
	 * 获取订单数据
	 * @param key
	 * @param page
	 * @param curpage
	 * @param order_state_all_int
	 * @param order_group_list_list the list this load fills: its own, not the one the rows show
	 */
	public void loadDataOrder(String key, int page, int curpage, int order_state_all_int, List<Order_group_list> order_group_list_list){
		// Runs on a worker thread. The request returns its JSON text directly, so this call blocks
		// until the response arrives; the text is then parsed, appending one Order_group_list per
		// element of datas.order_group_list to the list passed in.
		String json = CommonService.orderLists(key, page, curpage, order_state_all_int);
		Log.d("json", "json<<<<<>>>>><<<<<<<<<<<" + json);
		try {
			// A missing key or wrong type raises JSONException, caught at the end; groups finished
			// before it stay in the list, so a partly parsed page can still be shown. A null
			// response or a bad number from Long.valueOf or Float.parseFloat throws other
			// exceptions that reach the caller's catch, which posts code 22.
			JSONObject dataJson = new JSONObject(json.toString());
			JSONObject datas = dataJson.getJSONObject("datas");
			JSONArray order_group_list = datas.getJSONArray("order_group_list");
			
			// page_total is read from the root object, not from datas, so the response is parsed a
			// second time for it.
			JSONObject datasPage_count = new JSONObject(json.toString());
			// suo makes sure the total is read only from the first page after a reset. Every tab
			// switch, refresh and post-cancel reload sets suo back to 0 before loading. A load
			// whose list the screen no longer holds (its tab was left) sets neither.
			if(this.suo==0 && order_group_list_list==this.order_group_list_list){
				this.page_count = datasPage_count.getInt("page_total");
				this.suo = 1;
			}
			/* 解析循环JSON */
			for (int i = 0; i < order_group_list.length(); i++) {
				// Each group bundles the orders sharing one pay_sn and carries its own order_list
				// array.
				Order_group_list order_group_list_been = new Order_group_list();
				List<Order_list> order_list_list = new ArrayList<Order_list>();
				
				JSONObject order_group_listOne = order_group_list.getJSONObject(i);
				JSONArray order_list = order_group_listOne.getJSONArray("order_list");
				
				for (int j = 0; j < order_list.length(); j++) {						
					JSONObject order_listOne = order_list.getJSONObject(j);
					/* 获取state */
					int order_state = order_listOne.getInt("order_state");	
					
					// Fields are read by exact key; amounts sent as strings are parsed with
					// Float.parseFloat, so "12.50" becomes 12.5f.
					Order_list oList = new Order_list();
					oList.setOrder_id(order_list.getJSONObject(j).getInt("order_id"));
					oList.setOrder_sn(order_list.getJSONObject(j).getString("order_sn"));
					oList.setPay_sn(order_list.getJSONObject(j).getString("pay_sn"));
					oList.setStore_id(order_list.getJSONObject(j).getInt("store_id"));
					oList.setStore_name(order_list.getJSONObject(j).getString("store_name"));
					oList.setBuyer_id(order_list.getJSONObject(j).getInt("buyer_id"));
					oList.setBuyer_name(order_list.getJSONObject(j).getString("buyer_name"));
					oList.setBuyer_email(order_list.getJSONObject(j).getString("buyer_email"));
					
					// Timestamps arrive as strings of seconds; multiplying by 1000 gives the
					// milliseconds Date expects, e.g. "90" becomes 90000 ms, which is then
					// formatted in the device's default time zone.
					String add_time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(Long.valueOf(order_list.getJSONObject(j).getString("add_time")) * 1000L));
					oList.setAdd_time(add_time);
					oList.setPayment_code(order_list.getJSONObject(j).getString("payment_code"));
					//付款时间				
					String payment_time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(Long.valueOf(order_list.getJSONObject(j).getString("payment_time")) * 1000L));
					oList.setPayment_time(payment_time);
					//订单完成时间
					String finnshed_time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(Long.valueOf(order_list.getJSONObject(j).getString("finnshed_time")) * 1000L));
					oList.setFinnshed_time(finnshed_time);
					oList.setGoods_amount(Float.parseFloat(order_list.getJSONObject(j).getString("goods_amount")));
					oList.setOrder_amount(Float.parseFloat(order_list.getJSONObject(j).getString("order_amount")));
					oList.setRcb_amount(Float.parseFloat(order_list.getJSONObject(j).getString("rcb_amount")));
					oList.setPd_amount(Float.parseFloat(order_list.getJSONObject(j).getString("pd_amount")));
					oList.setShipping_fee(Float.parseFloat(order_list.getJSONObject(j).getString("shipping_fee")));
					oList.setEvaluation_state(order_list.getJSONObject(j).getInt("evaluation_state"));
					oList.setOrder_state(order_list.getJSONObject(j).getInt("order_state"));
					oList.setRefund_state(order_list.getJSONObject(j).getInt("refund_state"));
					oList.setLock_state(order_list.getJSONObject(j).getInt("lock_state"));
					oList.setDelete_state(order_list.getJSONObject(j).getInt("delete_state"));
					oList.setRefund_amount(Float.parseFloat(order_list.getJSONObject(j).getString("refund_amount")));
					//延迟时间
					String delay_time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(Long.valueOf(order_list.getJSONObject(j).getString("delay_time")) * 1000L));
					oList.setDelay_time(delay_time);
					oList.setOrder_from(order_list.getJSONObject(j).getInt("order_from"));
					oList.setShipping_code(order_list.getJSONObject(j).getString("shipping_code"));
					oList.setState_desc(order_list.getJSONObject(j).getString("state_desc"));
					oList.setPayment_name(order_list.getJSONObject(j).getString("payment_name"));
					// The if_ flags are kept as strings exactly as sent, not converted to
					// booleans.
					oList.setIf_cancel(order_list.getJSONObject(j).getString("if_cancel"));
					oList.setIf_receive(order_list.getJSONObject(j).getString("if_receive"));
					oList.setIf_lock(order_list.getJSONObject(j).getString("if_lock"));
					oList.setIf_deliver(order_list.getJSONObject(j).getString("if_deliver"));
	
					//解析extend_order_goods
					JSONArray extend_order_goods = order_list.getJSONObject(j).getJSONArray("extend_order_goods");
					List<Extend_order_goods> extend_order_goods_list = new ArrayList<Extend_order_goods>();
					for (int k = 0;k<extend_order_goods.length();k++) {
						Extend_order_goods extend_order_goods_been = new Extend_order_goods();
						extend_order_goods_been.setRec_id(extend_order_goods.getJSONObject(k).getInt("rec_id"));
						extend_order_goods_been.setOrder_id(extend_order_goods.getJSONObject(k).getInt("order_id"));
						extend_order_goods_been.setGoods_id(extend_order_goods.getJSONObject(k).getInt("goods_id"));
						extend_order_goods_been.setGoods_name(extend_order_goods.getJSONObject(k).getString("goods_name"));
						extend_order_goods_been.setGoods_price(Float.parseFloat(extend_order_goods.getJSONObject(k).getString("goods_price")));
						extend_order_goods_been.setGoods_num(extend_order_goods.getJSONObject(k).getInt("goods_num"));
						extend_order_goods_been.setGoods_pay_price(Float.parseFloat(extend_order_goods.getJSONObject(k).getString("goods_pay_price")));
						extend_order_goods_been.setStore_id(extend_order_goods.getJSONObject(k).getInt("store_id"));
						extend_order_goods_been.setBuyer_id(extend_order_goods.getJSONObject(k).getInt("buyer_id"));
						extend_order_goods_been.setGoods_type(extend_order_goods.getJSONObject(k).getInt("goods_type"));
						extend_order_goods_been.setPromotions_id(extend_order_goods.getJSONObject(k).getInt("promotions_id"));
						extend_order_goods_been.setCommis_rate(extend_order_goods.getJSONObject(k).getString("commis_rate"));
						extend_order_goods_been.setGc_id(extend_order_goods.getJSONObject(k).getInt("gc_id"));
						extend_order_goods_been.setGoods_image_url(extend_order_goods.getJSONObject(k).getString("goods_image_url"));
						
						extend_order_goods_list.add(extend_order_goods_been);
					}
					oList.setExtend_order_goods_list(extend_order_goods_list);
					order_list_list.add(oList);
				}
				// The group's pay_sn and add_time come from the group object itself, apart from
				// the orders inside it.
				order_group_list_been.setPay_sn(order_group_list.getJSONObject(i).getString("pay_sn"));
				
				//获取提交订单时间
				String add_time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(Long.valueOf(order_group_list.getJSONObject(i).getString("add_time")) * 1000L));
				order_group_list_been.setAdd_time(add_time);

				// Only tab 10 reads the group's pay_amount; every other tab stores 0.00, so other
				// tabs' responses are never asked for that key.
				Float pay_amount = 0.00f;
				if(order_state_all_int==10){
					String pay_amount_str = order_group_list.getJSONObject(i).getString("pay_amount");
					pay_amount = Float.parseFloat(pay_amount_str);
					order_group_list_been.setPay_amount(pay_amount);
				}else{
					pay_amount = Float.parseFloat("0.00");
					order_group_list_been.setPay_amount(pay_amount);
				}
				order_group_list_been.setOrder_list_list(order_list_list);
				// A group is appended only after all its orders parsed, so a failure mid-group
				// leaves that group out while earlier groups remain.
				order_group_list_list.add(order_group_list_been);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * 判断是否有数据
	 */
	public void listsize(){
		// Called after each tab, refresh or failed result: with an empty list it marks the current
		// tab selected and shows null_pager instead of the list; with any groups it only swaps
		// visibility back, leaving tab colors to the handler branch.
		if(OrderListActivity.this.order_group_list_list.size()==0){
			if(OrderListActivity.this.order_state_all_int==0){
				order_0_text.setTextColor(tv_White);
				order_10_text.setTextColor(tv_Black);
				order_20_text.setTextColor(tv_Black);
				order_30_text.setTextColor(tv_Black);
				order_40_text.setTextColor(tv_Black);
				order_0_imageView.setVisibility(View.VISIBLE);
				order_10_imageView.setVisibility(View.GONE);
				order_20_imageView.setVisibility(View.GONE);
				order_30_imageView.setVisibility(View.GONE);
				order_40_imageView.setVisibility(View.GONE);
			}else if(OrderListActivity.this.order_state_all_int==10){
				order_0_text.setTextColor(tv_Black);
				order_10_text.setTextColor(tv_White);
				order_20_text.setTextColor(tv_Black);
				order_30_text.setTextColor(tv_Black);
				order_40_text.setTextColor(tv_Black);
				order_0_imageView.setVisibility(View.GONE);
				order_10_imageView.setVisibility(View.VISIBLE);
				order_20_imageView.setVisibility(View.GONE);
				order_30_imageView.setVisibility(View.GONE);
				order_40_imageView.setVisibility(View.GONE);
			}else if(OrderListActivity.this.order_state_all_int==20){
				order_0_text.setTextColor(tv_Black);
				order_10_text.setTextColor(tv_Black);
				order_20_text.setTextColor(tv_White);
				order_30_text.setTextColor(tv_Black);
				order_40_text.setTextColor(tv_Black);
				order_0_imageView.setVisibility(View.GONE);
				order_10_imageView.setVisibility(View.GONE);
				order_20_imageView.setVisibility(View.VISIBLE);
				order_30_imageView.setVisibility(View.GONE);
				order_40_imageView.setVisibility(View.GONE);
			}else if(OrderListActivity.this.order_state_all_int==30){
				order_0_text.setTextColor(tv_Black);
				order_10_text.setTextColor(tv_Black);
				order_20_text.setTextColor(tv_Black);
				order_30_text.setTextColor(tv_White);
				order_40_text.setTextColor(tv_Black);
				order_0_imageView.setVisibility(View.GONE);
				order_10_imageView.setVisibility(View.GONE);
				order_20_imageView.setVisibility(View.GONE);
				order_30_imageView.setVisibility(View.VISIBLE);
				order_40_imageView.setVisibility(View.GONE);
			}else if(OrderListActivity.this.order_state_all_int==40){
				order_0_text.setTextColor(tv_Black);
				order_10_text.setTextColor(tv_Black);
				order_20_text.setTextColor(tv_Black);
				order_30_text.setTextColor(tv_Black);
				order_40_text.setTextColor(tv_White);
				order_0_imageView.setVisibility(View.GONE);
				order_10_imageView.setVisibility(View.GONE);
				order_20_imageView.setVisibility(View.GONE);
				order_30_imageView.setVisibility(View.GONE);
				order_40_imageView.setVisibility(View.VISIBLE);
			}		
			// An empty result hides the list view rather than giving it an empty adapter.
			OrderListActivity.this.xlistView.setVisibility(View.GONE);
			OrderListActivity.this.null_pager.setVisibility(View.VISIBLE);
		}else{
			OrderListActivity.this.xlistView.setVisibility(View.VISIBLE);
			OrderListActivity.this.null_pager.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 单击事件
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// The back arrow closes the screen; the five tab cases differ only in the state value and
		// message code, which equal each other (10, 20, 30, 40, 0).
		switch(v.getId()){
	    	case R.id.top_view_back:
				this.finish();			
				break;
	    	case R.id.order_10_relativeLayout:
				// Each tab gives the screen a new list and resets paging and suo on the main thread
				// before starting the worker that fills it. This way the first response sets
				// page_count and the list holds only the new tab's orders; the rows keep their list
				// until the handler shows the new one.
				OrderListActivity.this.order_group_list_list = new ArrayList<Order_group_list>();
				OrderListActivity.this.order_state_all_int = 10;
				OrderListActivity.this.curpage = 1;
				OrderListActivity.this.page = 10;
				OrderListActivity.this.suo = 0;
	            // The dialog stays up until this tab's handler branch or code 22 dismisses it;
	            // outside touches cannot close it.
	            this.dialog.show();
	            this.dialog.setCanceledOnTouchOutside(false);
	    		new Thread(new Runnable() {
	                // The worker captures the list now, on the main thread, so a later tap that
	                // replaces the field cannot redirect where this worker appends.
	                final List<Order_group_list> list = OrderListActivity.this.order_group_list_list;
	                @Override
	                public void run() {                    
	                    try {		                    	
	                    	// key, page, curpage and order_state_all_int are read from the fields
	                    	// when the thread runs, not captured like the list.
	                    	loadDataOrder(key,page,curpage,order_state_all_int,list);
	                    	// An empty result, whether the tab has no orders or parsing failed
	                    	// before any group, is reported as code 22.
	                    	if(list.size()>0){
	                            Message msg = new Message();
	                            msg.what = 10;
	                            // The list itself travels as msg.obj so the handler can check it
	                            // is still the screen's list.
	                            msg.obj = list;
	                            noticeUpdatehandler.sendMessage(msg);
	                    	}else{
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
	            break;
	    	case R.id.order_20_relativeLayout:
				// Same flow as tab 10, with state 20 and code 20.
				OrderListActivity.this.order_group_list_list = new ArrayList<Order_group_list>();
				OrderListActivity.this.order_state_all_int = 20;
				OrderListActivity.this.curpage = 1;
				OrderListActivity.this.page = 10;
				OrderListActivity.this.suo = 0;
	            this.dialog.show();
	            this.dialog.setCanceledOnTouchOutside(false);
	    		new Thread(new Runnable() {
	                final List<Order_group_list> list = OrderListActivity.this.order_group_list_list;
	                @Override
	                public void run() {                    
	                    try {		                    	
	                    	loadDataOrder(key,page,curpage,order_state_all_int,list);
	                    	if(list.size()>0){
	                            Message msg = new Message();
	                            msg.what = 20;
	                            msg.obj = list;
	                            noticeUpdatehandler.sendMessage(msg);
	                    	}else{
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
	            break;
	    	case R.id.order_30_relativeLayout:
				// Same flow, with state 30 and code 30.
				OrderListActivity.this.order_group_list_list = new ArrayList<Order_group_list>();
				OrderListActivity.this.order_state_all_int = 30;
				OrderListActivity.this.curpage = 1;
				OrderListActivity.this.page = 10;
				OrderListActivity.this.suo = 0;
	            this.dialog.show();
	            this.dialog.setCanceledOnTouchOutside(false);
	    		new Thread(new Runnable() {
	                final List<Order_group_list> list = OrderListActivity.this.order_group_list_list;
	                @Override
	                public void run() {                    
	                    try {		                    	
	                    	loadDataOrder(key,page,curpage,order_state_all_int,list);
	                    	if(list.size()>0){
	                            Message msg = new Message();
	                            msg.what = 30;
	                            msg.obj = list;
	                            noticeUpdatehandler.sendMessage(msg);
	                    	}else{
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
	            break;
	    	case R.id.order_40_relativeLayout:
				// Same flow, with state 40 and code 40.
				OrderListActivity.this.order_group_list_list = new ArrayList<Order_group_list>();
				OrderListActivity.this.order_state_all_int = 40;
				OrderListActivity.this.curpage = 1;
				OrderListActivity.this.page = 10;
				OrderListActivity.this.suo = 0;
	            this.dialog.show();
	            this.dialog.setCanceledOnTouchOutside(false);
	    		new Thread(new Runnable() {
	                final List<Order_group_list> list = OrderListActivity.this.order_group_list_list;
	                @Override
	                public void run() {                    
	                    try {		                    	
	                    	loadDataOrder(key,page,curpage,order_state_all_int,list);
	                    	if(list.size()>0){
	                            Message msg = new Message();
	                            msg.what = 40;
	                            msg.obj = list;
	                            noticeUpdatehandler.sendMessage(msg);
	                    	}else{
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
	            break;
	    	case R.id.order_0_relativeLayout:
				// Same flow with state 0; code 0 selects the handler's tab-0 branch.
				OrderListActivity.this.order_group_list_list = new ArrayList<Order_group_list>();
				OrderListActivity.this.order_state_all_int = 0;
				OrderListActivity.this.curpage = 1;
				OrderListActivity.this.page = 10;
				OrderListActivity.this.suo = 0;
	            this.dialog.show();
	            this.dialog.setCanceledOnTouchOutside(false);
	    		new Thread(new Runnable() {
	                final List<Order_group_list> list = OrderListActivity.this.order_group_list_list;
	                @Override
	                public void run() {                    
	                    try {		                    	
	                    	loadDataOrder(key,page,curpage,order_state_all_int,list);
	                    	if(list.size()>0){
	                            Message msg = new Message();
	                            msg.what = 0;
	                            msg.obj = list;
	                            noticeUpdatehandler.sendMessage(msg);
	                    	}else{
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
	            break;
	    	default:
	    			break;
		}
	}

	/**
	 * 加载初始数据
	 */
	private void initData() {
		// First load for the tab chosen in initView; it uses dialog just like a tab tap.
		this.dialog.show();
        this.dialog.setCanceledOnTouchOutside(false);
		new Thread(new Runnable() {
            final List<Order_group_list> list = OrderListActivity.this.order_group_list_list;
            @Override
            public void run() {                    
                try {		                    	
                	loadDataOrder(key,page,curpage,order_state_all_int,list);
                	if(list.size()>0){
	                    Message msg = new Message();
	                    // Using the state as the code routes the result to that tab's branch; for
	                    // example an extra of 30 gives code 30, which builds OrderListAdapter30
	                    // and selects tab 30.
	                    msg.what = OrderListActivity.this.order_state_all_int;
	                    msg.obj = list;
	                    noticeUpdatehandler.sendMessage(msg);
                	}else{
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
	
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh(int id) {
		// Refresh keeps the current tab and reloads from page 1. Result 3 rebuilds that tab's
		// adapter and dismisses dialog3. The rows are taken from the view; the reload fills a new list.
		OrderListActivity.this.xlistView.setAdapter(null);
		OrderListActivity.this.order_group_list_list = new ArrayList<Order_group_list>();
		OrderListActivity.this.curpage = 1;
		OrderListActivity.this.page = 10;
		OrderListActivity.this.suo = 0;
        // dialog3 rather than dialog, since code 3 dismisses only dialog3.
        this.dialog3.show();
        this.dialog3.setCanceledOnTouchOutside(false);
		new Thread(new Runnable() {
            final List<Order_group_list> list = OrderListActivity.this.order_group_list_list;
            @Override
            public void run() {                    
                try {		                    	
                	loadDataOrder(key,page,curpage,order_state_all_int,list);
                	if(list.size()>0){
	                    Message msg = new Message();
	                    // Code 3 does not name a tab; the handler picks the adapter from
	                    // order_state_all_int when the message arrives.
	                    msg.what = 3;
	                    msg.obj = list;
	                    noticeUpdatehandler.sendMessage(msg);
                	}else{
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

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore(int id) {
		// The worker appends to a copy; the rows keep their list until message 4 hands them the copy.
		OrderListActivity.this.order_group_list_list = new ArrayList<Order_group_list>(OrderListActivity.this.order_group_list_list);
        // dialog4 is dismissed by code 4, 6 or 22.
        this.dialog4.show();
        this.dialog4.setCanceledOnTouchOutside(false);
		new Thread(new Runnable() {
            final List<Order_group_list> list = OrderListActivity.this.order_group_list_list;
            @Override
            public void run() {                    
                try {
                // Checked on the worker thread before any request. With page_count 3 and curpage 3
                // this posts code 6 and sends nothing; with curpage 1, curpage becomes 2 and page
                // 2 is requested. While page_count is still 0 every call ends here, since curpage
                // is at least 1.
                if(OrderListActivity.this.curpage>=OrderListActivity.this.page_count){
                	Message msg = new Message();
                    msg.what = 6;
                    noticeUpdatehandler.sendMessage(msg);
                }else{
                	// curpage is advanced before the request. The new groups land in the copy, which
                	// result 4 hands to the current adapter.
                	OrderListActivity.this.curpage = OrderListActivity.this.curpage + 1;
                	loadDataOrder(key,page,curpage,order_state_all_int,list);
                	// The copy already holds the earlier groups, so it is non-empty whenever the
                	// screen showed any orders, and code 4 is posted even when the new page added
                	// none.
                	if(list.size()>0){
	                    Message msg = new Message();
	                    msg.what = 4;
	                    msg.obj = list;
	                    noticeUpdatehandler.sendMessage(msg);
                	}else{
                		Message msg = new Message();
	                    msg.what = 22;
	                    noticeUpdatehandler.sendMessage(msg);
                	}
                }
                } catch (Exception e) {
                    // Failures post 22, which also shows the no-data toast even though earlier
                    // rows remain.
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 22;
                    noticeUpdatehandler.sendMessage(msg);
                }
            }
        }).start();
	}
	
	/**
	 * Created with the activity on the main thread, so it runs there; all view updates and field
	 * swaps for results happen here, and it also receives code 101 from the adapters.
	 */
	private Handler noticeUpdatehandler = new Handler() {
        @Override  
		public void handleMessage(Message msg){
        	Log.d("msg.what", "msg.what<<<<<<<<<<<<<>>" + msg.what);
        	// A load whose list the screen no longer holds (its tab was left or a later load began)
        	// is dropped. The adapters' own messages carry a String.
        	if(msg.obj instanceof List && msg.obj!=OrderListActivity.this.order_group_list_list){
        		return;
        	}
        	// Codes are tested with separate ifs, but all values are distinct, so each message
        	// runs at most one branch.
        	if(msg.what==NOTICE_UPDATE_FLAG){
        		// Marks tab 10 selected: white label and visible indicator for it, black labels
        		// and hidden indicators for the rest.
        		order_0_text.setTextColor(tv_Black);
        		order_10_text.setTextColor(tv_White);
        		order_20_text.setTextColor(tv_Black);
        		order_30_text.setTextColor(tv_Black);
        		order_40_text.setTextColor(tv_Black);
        		order_0_imageView.setVisibility(View.GONE);
        		order_10_imageView.setVisibility(View.VISIBLE);
        		order_20_imageView.setVisibility(View.GONE);
        		order_30_imageView.setVisibility(View.GONE);
        		order_40_imageView.setVisibility(View.GONE);
        		// The size test keeps an empty list from getting an adapter; listsize then chooses
        		// between rows and null_pager.
        		if(OrderListActivity.this.order_group_list_list.size() > 0){
        			// A new adapter is built on every load around the list it filled and given the
        			// key and this handler.
        			orderListAdapter10 = new OrderListAdapter10(OrderListActivity.this, OrderListActivity.this.order_group_list_list, OrderListActivity.this.key, noticeUpdatehandler);
        			xlistView.setAdapter(orderListAdapter10);
        		}
        		OrderListActivity.this.listsize();
          		OrderListActivity.this.dialog.dismiss();
        	}
        	// Tab 0 result: same steps as code 10 with tab 0 selected and OrderListAdapter0 built.
        	if(msg.what==0){
        		order_0_text.setTextColor(tv_White);
        		order_10_text.setTextColor(tv_Black);
        		order_20_text.setTextColor(tv_Black);
        		order_30_text.setTextColor(tv_Black);
        		order_40_text.setTextColor(tv_Black);
        		order_0_imageView.setVisibility(View.VISIBLE);
        		order_10_imageView.setVisibility(View.GONE);
        		order_20_imageView.setVisibility(View.GONE);
        		order_30_imageView.setVisibility(View.GONE);
        		order_40_imageView.setVisibility(View.GONE);
        		if(OrderListActivity.this.order_group_list_list.size() > 0){
        			orderListAdapter0 = new OrderListAdapter0(OrderListActivity.this, OrderListActivity.this.order_group_list_list, OrderListActivity.this.key, noticeUpdatehandler);
        			xlistView.setAdapter(orderListAdapter0);
        		}
        		OrderListActivity.this.listsize();
          		OrderListActivity.this.dialog.dismiss();
        	}
        	// Tab 20 result, same steps with OrderListAdapter20.
        	if(msg.what==20){
        		order_0_text.setTextColor(tv_Black);
        		order_10_text.setTextColor(tv_Black);
        		order_20_text.setTextColor(tv_White);
        		order_30_text.setTextColor(tv_Black);
        		order_40_text.setTextColor(tv_Black);
        		order_0_imageView.setVisibility(View.GONE);
        		order_10_imageView.setVisibility(View.GONE);
        		order_20_imageView.setVisibility(View.VISIBLE);
        		order_30_imageView.setVisibility(View.GONE);
        		order_40_imageView.setVisibility(View.GONE);
        		if(OrderListActivity.this.order_group_list_list.size() > 0){
        			orderListAdapter20 = new OrderListAdapter20(OrderListActivity.this, OrderListActivity.this.order_group_list_list, OrderListActivity.this.key, noticeUpdatehandler);
        			xlistView.setAdapter(orderListAdapter20);
        		}
        		OrderListActivity.this.listsize();
          		OrderListActivity.this.dialog.dismiss();
        	}
        	// Tab 30 result, same steps with OrderListAdapter30.
        	if(msg.what==30){
        		order_0_text.setTextColor(tv_Black);
        		order_10_text.setTextColor(tv_Black);
        		order_20_text.setTextColor(tv_Black);
        		order_30_text.setTextColor(tv_White);
        		order_40_text.setTextColor(tv_Black);
        		order_0_imageView.setVisibility(View.GONE);
        		order_10_imageView.setVisibility(View.GONE);
        		order_20_imageView.setVisibility(View.GONE);
        		order_30_imageView.setVisibility(View.VISIBLE);
        		order_40_imageView.setVisibility(View.GONE);
        		if(OrderListActivity.this.order_group_list_list.size() > 0){
        			orderListAdapter30 = new OrderListAdapter30(OrderListActivity.this, OrderListActivity.this.order_group_list_list, OrderListActivity.this.key, noticeUpdatehandler);
        			xlistView.setAdapter(orderListAdapter30);
        		}
        		OrderListActivity.this.listsize();
          		OrderListActivity.this.dialog.dismiss();
        	}
        	// Tab 40 result, same steps with OrderListAdapter40.
        	if(msg.what==40){
        		order_0_text.setTextColor(tv_Black);
        		order_10_text.setTextColor(tv_Black);
        		order_20_text.setTextColor(tv_Black);
        		order_30_text.setTextColor(tv_Black);
        		order_40_text.setTextColor(tv_White);
        		order_0_imageView.setVisibility(View.GONE);
        		order_10_imageView.setVisibility(View.GONE);
        		order_20_imageView.setVisibility(View.GONE);
        		order_30_imageView.setVisibility(View.GONE);
        		order_40_imageView.setVisibility(View.VISIBLE);
        		if(OrderListActivity.this.order_group_list_list.size() > 0){
        			orderListAdapter40 = new OrderListAdapter40(OrderListActivity.this, OrderListActivity.this.order_group_list_list, OrderListActivity.this.key, noticeUpdatehandler);
        			xlistView.setAdapter(orderListAdapter40);
        		}
        		OrderListActivity.this.listsize();
          		OrderListActivity.this.dialog.dismiss();
        	}
        	// Empty or failed load from any source. listsize shows null_pager only if the screen's
        	// list is empty; after a failed load-more the copy still holds earlier groups, so the
        	// rows stay.
        	if(msg.what==22){
        		OrderListActivity.this.listsize();
          		Toast.makeText(getApplicationContext(),"对不起，没有数据!",Toast.LENGTH_SHORT).show();
          		OrderListActivity.this.dialog.dismiss();
          		OrderListActivity.this.dialog3.dismiss();
          		OrderListActivity.this.dialog4.dismiss();
        	}
        	// Refresh result: rebuilds the adapter for whichever tab is current and leaves tab
        	// colors untouched, since refresh never changes the tab.
        	if(msg.what==3){
            	if(OrderListActivity.this.order_state_all_int==0){
            		if(OrderListActivity.this.order_group_list_list.size() > 0){
            			orderListAdapter0 = new OrderListAdapter0(OrderListActivity.this, OrderListActivity.this.order_group_list_list, OrderListActivity.this.key, noticeUpdatehandler);
	   					xlistView.setAdapter(orderListAdapter0); 
            		}
				}else if(OrderListActivity.this.order_state_all_int==10){
					if(OrderListActivity.this.order_group_list_list.size() > 0){
            			orderListAdapter10 = new OrderListAdapter10(OrderListActivity.this, OrderListActivity.this.order_group_list_list, OrderListActivity.this.key, noticeUpdatehandler);
	   					xlistView.setAdapter(orderListAdapter10); 
					}
				}else if(OrderListActivity.this.order_state_all_int==20){
					if(OrderListActivity.this.order_group_list_list.size() > 0){
            			orderListAdapter20 = new OrderListAdapter20(OrderListActivity.this, OrderListActivity.this.order_group_list_list, OrderListActivity.this.key, noticeUpdatehandler);
	   					xlistView.setAdapter(orderListAdapter20); 
            		}
				}else if(OrderListActivity.this.order_state_all_int==30){
					if(OrderListActivity.this.order_group_list_list.size() > 0){
            			orderListAdapter30 = new OrderListAdapter30(OrderListActivity.this, OrderListActivity.this.order_group_list_list, OrderListActivity.this.key, noticeUpdatehandler);
	   					xlistView.setAdapter(orderListAdapter30); 
            		}
				}else if(OrderListActivity.this.order_state_all_int==40){
					if(OrderListActivity.this.order_group_list_list.size() > 0){
            			orderListAdapter40 = new OrderListAdapter40(OrderListActivity.this, OrderListActivity.this.order_group_list_list, OrderListActivity.this.key, noticeUpdatehandler);
	   					xlistView.setAdapter(orderListAdapter40); 
            		}
				}
      		OrderListActivity.this.listsize();
         	// Only dialog3 is dismissed here; it is the one onRefresh showed.
         	OrderListActivity.this.dialog3.dismiss();
        	}
         	// Load-more result: the same adapter stays attached and notifyDataSetChanged redraws
         	// it with the longer list.
         	if(msg.what == 4){
            	if(OrderListActivity.this.order_state_all_int==0){
            		// Result 4 needs the adapter for the current tab to exist already from an
            		// earlier load; it is not created here. It takes the copy the page was added to.
            		orderListAdapter0.listData = OrderListActivity.this.order_group_list_list;
            		orderListAdapter0.notifyDataSetChanged();
				}else if(OrderListActivity.this.order_state_all_int==10){
					orderListAdapter10.listData = OrderListActivity.this.order_group_list_list;
					orderListAdapter10.notifyDataSetChanged();
				}else if(OrderListActivity.this.order_state_all_int==20){
					orderListAdapter20.listData = OrderListActivity.this.order_group_list_list;
					orderListAdapter20.notifyDataSetChanged();
				}else if(OrderListActivity.this.order_state_all_int==30){
					orderListAdapter30.listData = OrderListActivity.this.order_group_list_list;
					orderListAdapter30.notifyDataSetChanged();
				}else if(OrderListActivity.this.order_state_all_int==40){
					orderListAdapter40.listData = OrderListActivity.this.order_group_list_list;
					orderListAdapter40.notifyDataSetChanged();
				}
            	OrderListActivity.this.dialog4.dismiss();
         	}
         	// Code 101 comes from an adapter with a String result, where "1" means the cancel
         	// succeeded. A cancel from any tab reloads tab 10 from page 1 into a fresh list under
         	// dialog, reusing the tab-10 flow.
         	if(msg.what==101){
        		// msg.obj is a String here; the list check at the top lets non-list objects
        		// through.
        		String cancelOrderJson = (String)msg.obj;
        		if(cancelOrderJson.equals("1")){
    				//重新加载取消后的新订单列表
        			OrderListActivity.this.order_group_list_list = new ArrayList<Order_group_list>();
        			OrderListActivity.this.order_state_all_int = 10;
        			OrderListActivity.this.curpage = 1;
        			OrderListActivity.this.page = 10;
        			OrderListActivity.this.suo = 0;
        			
        			//取消成功后切换到状态10的标签
        			order_0_text.setTextColor(tv_Black);
            		order_10_text.setTextColor(tv_White);
            		order_20_text.setTextColor(tv_Black);
            		order_30_text.setTextColor(tv_Black);
            		order_40_text.setTextColor(tv_Black);
            		order_0_imageView.setVisibility(View.GONE);
            		order_10_imageView.setVisibility(View.VISIBLE);
            		order_20_imageView.setVisibility(View.GONE);
            		order_30_imageView.setVisibility(View.GONE);
            		order_40_imageView.setVisibility(View.GONE);
            		
    				// The reload posts code 10, which builds OrderListAdapter10 and dismisses
    				// dialog, or code 22 if nothing came back.
    				OrderListActivity.this.dialog.show();
    	            OrderListActivity.this.dialog.setCanceledOnTouchOutside(false);
    	    		new Thread(new Runnable() {
    	                final List<Order_group_list> list = OrderListActivity.this.order_group_list_list;
    	                @Override
    	                public void run() {                    
    	                    try {		                    	
    	                    	loadDataOrder(key,page,curpage,order_state_all_int,list);
    	                    	if(list.size()>0){
    	                            Message msg = new Message();
    	                            msg.what = 10;
    	                            msg.obj = list;
    	                            noticeUpdatehandler.sendMessage(msg);
    	                    	}else{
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
    	    		// The success toast shows at once, before the reload finishes.
    	    		Toast.makeText(OrderListActivity.this, "订单取消成功", Toast.LENGTH_SHORT).show();
        		} else {
        			Toast.makeText(OrderListActivity.this, "订单取消失败", Toast.LENGTH_SHORT).show();
        		}
        	}
        	// Code 6 means there is no further page; load-more posts it once curpage has reached
        	// page_count.
        	if(msg.what == 6){
        		Toast.makeText(getApplicationContext(),"数据全局加载完毕..",Toast.LENGTH_SHORT).show();
          		OrderListActivity.this.dialog4.dismiss();
        	}
		}
	};
	
	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and plays the push-up animation pair as it closes; returning
		// true keeps the default back handling from also running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);// 实现竖向平移
			return true;
		}
		// Keys other than back get the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
