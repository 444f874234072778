/*
 * Shows a paged, pull-to-refresh list of order groups for order state 40, fetched with the member
 * key held in preferences. Each load runs on a worker thread: loadDataOrder fetches one page
 * through CommonService.orderLists, parses it into Order_group_list objects and appends them to
 * order_group_list_list. The worker then posts a code to noticeUpdatehandler, which builds or
 * updates OrderListAdapter40 on the main thread and closes the matching progress dialog. initView
 * must run before initData, because it reads the key and creates the list the loaders append to.
 * Refresh and load-more share curpage, page_count and suo with the parser.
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
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.SysApplication;
import com.fenlavio.tuopinbang.adapter.OrderListAdapter40;
import com.fenlavio.tuopinbang.bean.Extend_order_goods;
import com.fenlavio.tuopinbang.bean.Order_group_list;
import com.fenlavio.tuopinbang.bean.Order_list;
import com.fenlavio.tuopinbang.maxwin.view.XListView;
import com.fenlavio.tuopinbang.service.CommonService;
import com.fenlavio.tuopinbang.service.NetworkStateService;
import com.fenlavio.tuopinbang.service.PreferencesService;
import com.fenlavio.tuopinbang.utils.MyProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for its own clicks and for XListView pull events; XListView calls onRefresh and
 * onLoadMore with the id registered in initView.
 */
public class OrderList40Activity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	private XListView xlistView;
	private OrderListAdapter40 orderListAdapter40;
	private View null_pager;
	/**
	 * One progress dialog per kind of load: dialog for the first load, dialog3 for refresh and
	 * dialog4 for load-more. The handler dismisses each one on its own code.
	 */
	private MyProgressDialog dialog;
	private MyProgressDialog dialog3;
	private MyProgressDialog dialog4;
	private Resources resource;

	private ImageView top_view_back;
	private TextView top_view_text;
	private PreferencesService service = null;
	/**
	 * Filled in initView from PreferencesService; being static, it is shared by every instance of
	 * this activity class.
	 */
	public static Map member_share_prefs=null;
	private String key;

	/**
	 * Order-state filter sent with every request; it also gates handler codes 3 and 4 and decides
	 * which groups read pay_amount. Nothing here reassigns it.
	 */
	private int order_state_all_int = 40;

	/**
	 * curpage is the 1-based page to fetch and page is the page size sent with the request.
	 * page_count is the total read from the first response, and suo stays 0 until that total has
	 * been read.
	 */
	private int curpage = 1;
	private int page = 10;
	private int page_count = 0;
	private int suo = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list40);
		SysApplication.getInstance().addActivity(this);

		// Without a network only the toast appears: the views, dialogs and data load are all
		// skipped.
		if (!NetworkStateService.isHaveNetwork(this.getApplicationContext())) {
			Toast.makeText(this.getApplicationContext(), "请检查网络！", Toast.LENGTH_SHORT).show();
		} else {
			resource = getResources();
			// The thread policy only logs disk and network use on the main thread. Because of
			// penaltyDeath, the VM policy kills the process when a SQLite or closable object
			// leaks.
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites()
					.detectNetwork().penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
					.detectLeakedClosableObjects().penaltyLog().penaltyDeath().build());

			dialog = new MyProgressDialog(this, resource.getString(R.string.hold_on));
			dialog3 = new MyProgressDialog(this, resource.getString(R.string.hold_on3));
			dialog4 = new MyProgressDialog(this, resource.getString(R.string.hold_on4));

			initView();
			initData();
		}
	}
	
	private List<Order_group_list> order_group_list_list = null;

	public void initView() {
		service = new PreferencesService(this.getApplicationContext());
		member_share_prefs = service.getPreferences(); 
		// A stored "key" entry is required here; its string form is sent with every order request.
		key = member_share_prefs.get("key").toString();
		
		order_group_list_list = new ArrayList<Order_group_list>();
		order_group_list_list.clear();

		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_text = (TextView) findViewById(R.id.top_view_text);
		top_view_text.setText("待评价");
		top_view_back.setOnClickListener(this);

		xlistView = (XListView) findViewById(R.id.goods_listview);
		xlistView.setPullLoadEnable(true);
		xlistView.setRefreshTime();
		// Registers this activity as the pull listener with id 1; onRefresh and onLoadMore receive
		// that id but do not read it.
		xlistView.setXListViewListener(this, 1);

		null_pager = findViewById(R.id.null_pager);
	}

	@SuppressWarnings("unused")
	public void loadDataOrder(String key,int  page,int  curpage,int order_state_all_int) {
		String json = CommonService.orderLists(key,page,curpage,order_state_all_int) ;
		
		Log.d("json", "json<<<<<>>>>><<<<<<<<<<<"+json);
		
		JSONObject datas = null;
		try {
			datas = new JSONObject(json.toString()).getJSONObject("datas");
		
			JSONArray order_group_list = datas.getJSONArray("order_group_list");
			// page_total is read from the top-level object, not from datas. It is read only once
			// after suo is reset, so later pages do not change page_count.
			JSONObject page_total = new JSONObject(json.toString());
			
			if (suo==0) {
				this.page_count = page_total.getInt("page_total");
			}
			suo = 1;
			
			// Groups are appended to the shared list, never replacing it. Refresh clears the list
			// first, and load-more adds the next page after the existing rows, in the copy it made.
			for (int i=0;i<order_group_list.length();i++) {
				Order_group_list order_group_list_been = new Order_group_list();
				List<Order_list> order_list_list = new ArrayList<Order_list>();
				JSONArray order_list = order_group_list.getJSONObject(i).getJSONArray("order_list");
				for (int j=0;j<order_list.length();j++) {
					int order_state = order_list.getJSONObject(j).getInt("order_state");
						Order_list oList = new Order_list();
						oList.setOrder_id(order_list.getJSONObject(j).getInt("order_id"));
						oList.setOrder_sn(order_list.getJSONObject(j).getString("order_sn"));
						oList.setPay_sn(order_list.getJSONObject(j).getString("pay_sn"));
						oList.setStore_id(order_list.getJSONObject(j).getInt("store_id"));
						oList.setStore_name(order_list.getJSONObject(j).getString("store_name"));
						oList.setBuyer_id(order_list.getJSONObject(j).getInt("buyer_id"));
						oList.setBuyer_name(order_list.getJSONObject(j).getString("buyer_name"));
						oList.setBuyer_email(order_list.getJSONObject(j).getString("buyer_email"));
						// add_time arrives as a string of seconds, and multiplying by 1000 gives
						// the milliseconds Date expects, so "60" becomes 60000 ms. The result is
						// formatted in the device's default time zone.
						String add_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.valueOf(order_list.getJSONObject(j).getString("add_time"))*1000));
						oList.setAdd_time(add_time);
						oList.setPayment_code(order_list.getJSONObject(j).getString("payment_code"));
						String payment_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.valueOf(order_list.getJSONObject(j).getString("payment_time"))*1000));
						oList.setPayment_time(payment_time);
						String finnshed_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.valueOf(order_list.getJSONObject(j).getString("finnshed_time"))*1000));
						oList.setFinnshed_time(finnshed_time);
						// Amounts arrive as strings and go through Float.parseFloat, so a
						// non-numeric value throws NumberFormatException, which this method does
						// not catch.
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
						String delay_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.valueOf(order_list.getJSONObject(j).getString("delay_time"))*1000));
						oList.setDelay_time(delay_time);
						oList.setOrder_from(order_list.getJSONObject(j).getInt("order_from"));
						oList.setShipping_code(order_list.getJSONObject(j).getString("shipping_code"));
						oList.setState_desc(order_list.getJSONObject(j).getString("state_desc"));
						oList.setPayment_name(order_list.getJSONObject(j).getString("payment_name"));
						
						oList.setIf_cancel(order_list.getJSONObject(j).getString("if_cancel"));
						oList.setIf_receive(order_list.getJSONObject(j).getString("if_receive"));
						oList.setIf_lock(order_list.getJSONObject(j).getString("if_lock"));
						oList.setIf_deliver(order_list.getJSONObject(j).getString("if_deliver"));
						
						// Each order carries its goods lines, which are parsed into a fresh list
						// for that order.
						JSONArray extend_order_goods = order_list.getJSONObject(j).getJSONArray("extend_order_goods");
						List<Extend_order_goods> extend_order_goods_list = new ArrayList<Extend_order_goods>();
						for (int k=0;k<extend_order_goods.length();k++) {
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
				
				order_group_list_been.setPay_sn(order_group_list.getJSONObject(i).getString("pay_sn"));
				String add_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.valueOf(order_group_list.getJSONObject(i).getString("add_time"))*1000));
				order_group_list_been.setAdd_time(add_time);
				// Only state 10 reads pay_amount from the group, and every other state stores 0.
				// With this class's fixed state 40, every group gets 0.
				if (order_state_all_int==10) {
					String pay_amount2 = order_group_list.getJSONObject(i).getString("pay_amount");
					order_group_list_been.setPay_amount(Float.parseFloat(order_group_list.getJSONObject(i).getString("pay_amount")));
				} else {
					order_group_list_been.setPay_amount(Float.parseFloat("0.00"));
				}
				
				
				order_group_list_been.setOrder_list_list(order_list_list);
				
				order_group_list_list.add(order_group_list_been);
				
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the empty-state view in place of the list when no groups are held, and the list
	 * otherwise.
	 */
	public void listsize() {
		if (order_group_list_list.size() == 0) {
			xlistView.setVisibility(View.GONE);
			null_pager.setVisibility(View.VISIBLE);
		} else {
			xlistView.setVisibility(View.VISIBLE);
			null_pager.setVisibility(View.GONE);
		}
	}

	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;
		}
	}
	
	/**
	 * Runs the first load off the main thread and reports code 40 when at least one group was
	 * parsed, else 22. Any exception that escapes loadDataOrder also ends in 22, so the dialog is
	 * still dismissed.
	 */
	private void initData() {
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		new Thread(new Runnable() {
			public void run() {
				try {
					loadDataOrder(key,page,curpage,order_state_all_int);
					
					if (order_group_list_list.size() > 0) {
						Message msg = new Message();
						msg.what = 40;
						msg.obj = order_group_list_list;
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

	@Override
	public void onRefresh(int id) {
		// The list is taken from the view before the worker empties it.
		xlistView.setAdapter(null);
		dialog3.show();
		dialog3.setCanceledOnTouchOutside(false);
		new Thread(new Runnable() {
			public void run() {
				
				// Clearing the shared list here means the refresh result holds only page 1.
				order_group_list_list.clear();
				
				// Resetting curpage to 1 and suo to 0 makes the inner load fetch page 1 and reread
				// page_count.
				curpage = 1;
				page = 10;
				suo=0;
				new Thread(new Runnable() {
					public void run() {
						try {
							loadDataOrder(key,page,curpage,order_state_all_int);
							
							// Success reports code 3, which builds a new adapter over the
							// refreshed list.
							if (order_group_list_list.size() > 0) {
								Message msg = new Message();
								msg.what = 3;
								msg.obj = order_group_list_list;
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
		}).start();

	}

	@Override
	public void onLoadMore(int id) {
		// The worker appends to a copy; the rows keep their list until message 4 hands them the copy.
		order_group_list_list = new ArrayList<Order_group_list>(order_group_list_list);
		dialog4.show();
		dialog4.setCanceledOnTouchOutside(false);
		new Thread(new Runnable() {
			public void run() {
				
				try {
				// With page_count 3, curpage 3 sends code 6 without any request. From curpage 2,
				// curpage becomes 3 and page 3 is fetched and appended.
				if (curpage>=page_count){
					Message msg = new Message();
					msg.what = 6;
					noticeUpdatehandler.sendMessage(msg);
				} else {
					curpage++;
					loadDataOrder(key,page,curpage,order_state_all_int);
					
					// The copy still holds the earlier pages, so even an empty new page reports
					// code 4 unless no rows had been loaded before.
					if (order_group_list_list.size() > 0) {
						Message msg = new Message();
						msg.what = 4;
						msg.obj = order_group_list_list;
						noticeUpdatehandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 22;
						noticeUpdatehandler.sendMessage(msg);
					}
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
	 * Bound to the thread that constructs the activity, so every adapter and view change requested
	 * by the workers happens here. The same handler is passed to each OrderListAdapter40.
	 */
	private Handler noticeUpdatehandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			Log.d("msg.what", "msg.what<<<<<<<<<<<<<>>"+msg.what);
			
			// Message codes: 40 is the first load, 3 is a refresh, 4 is load-more, 22 means the
			// list is empty and 6 means no pages remain. Code 22 dismisses whichever dialog is up.
			if (msg.what == 40) {
				// Only code 40 sends a list that has rows, and the adapter holds that same list
				// object, not a copy.
				if (order_group_list_list.size() > 0) {
					orderListAdapter40 = new OrderListAdapter40(OrderList40Activity.this, order_group_list_list,
							key,noticeUpdatehandler);
					xlistView.setAdapter(orderListAdapter40);
				}
				listsize();
				dialog.dismiss();
			}
			if (msg.what == 22) {
				listsize();
				Toast.makeText(getApplicationContext(), "对不起，没有数据!", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				dialog3.dismiss();
				dialog4.dismiss();
			}
			if (msg.what == 3) {
				// Refresh builds a new adapter instead of updating the old one, because onRefresh
				// already detached the old adapter from the view.
				if (order_state_all_int ==  40) {
					if (order_group_list_list.size() > 0){
						orderListAdapter40 = new OrderListAdapter40(OrderList40Activity.this, order_group_list_list,
								key,noticeUpdatehandler);
						xlistView.setAdapter(orderListAdapter40);
					}
				}
				listsize();
				dialog3.dismiss();
			}
			// Code 4 hands the adapter made by an earlier 40 or 3 the copy the groups were appended
			// to, so they show without a new adapter.
			if (msg.what == 4) {
				if (order_state_all_int ==  40) {
					orderListAdapter40.listData = order_group_list_list;
					orderListAdapter40.notifyDataSetChanged();
				}
				dialog4.dismiss();
			}
			// Code 6 only closes the load-more dialog and shows a toast; the rows already shown
			// are untouched.
			if (msg.what == 6) {
				Toast.makeText(getApplicationContext(), "数据全局加载完毕..", Toast.LENGTH_SHORT).show();
				dialog4.dismiss();
			}
		}
	};

	@SuppressLint("NewApi")
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity with the push_up animations and returns true, so the system
		// does not also handle the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			return true;
		}
		// Keys other than back get the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
