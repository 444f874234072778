/*
 * Builds a home screen that loads one index response from the server and fills a banner carousel,
 * horizontal lists, a goods grid and navigation tiles from it. onCreateView inflates the layout
 * once and caches it, then initView binds the widgets and calls initData. initData fetches the
 * response on a worker thread into the datas field and posts message 2 to noticeUpdatehandler. The
 * handler then fans the parsed JSON out to the fragment_* parsers on the handler's thread. Those
 * parsers fill the lists that onClick and the item listeners later index. Lifecycle callbacks
 * start or pause the carousel only when banner entries were parsed.
 */
package com.fenlavio.tuopinbang.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.activity.BBBActivity;
import com.fenlavio.tuopinbang.activity.BookActivity;
import com.fenlavio.tuopinbang.activity.GoodsDetailActivity;
import com.fenlavio.tuopinbang.activity.Item1Activity;
import com.fenlavio.tuopinbang.activity.Item2Activity;
import com.fenlavio.tuopinbang.activity.Item3Activity;
import com.fenlavio.tuopinbang.activity.Item4Activity;
import com.fenlavio.tuopinbang.activity.Item5Activity;
import com.fenlavio.tuopinbang.activity.Item6Activity;
import com.fenlavio.tuopinbang.activity.LoginActivity;
import com.fenlavio.tuopinbang.activity.ShopActivity;
import com.fenlavio.tuopinbang.activity.ShoppingCartActivity;
import com.fenlavio.tuopinbang.activity.StoreListActivity;
import com.fenlavio.tuopinbang.adapter.Adapter_Home_GridView;
import com.fenlavio.tuopinbang.adapter.HorizontalListViewAdapter;
import com.fenlavio.tuopinbang.adapter.RecommendShopAdapter;
import com.fenlavio.tuopinbang.bean.GoodsInfo;
import com.fenlavio.tuopinbang.bean.IndexSpecial;
import com.fenlavio.tuopinbang.bean.Nav;
import com.fenlavio.tuopinbang.bean.Notice;
import com.fenlavio.tuopinbang.bean.RecommendShop;
import com.fenlavio.tuopinbang.bean.Sale;
import com.fenlavio.tuopinbang.bean.StoreInfo;
import com.fenlavio.tuopinbang.service.CommonService;
import com.fenlavio.tuopinbang.service.NetworkStateService;
import com.fenlavio.tuopinbang.service.PreferencesService;
import com.fenlavio.tuopinbang.utils.ImageCycleView;
import com.fenlavio.tuopinbang.utils.MyDialog1;
import com.fenlavio.tuopinbang.utils.MyProgressDialog;
import com.fenlavio.tuopinbang.view.HorizontalListView;
import com.fenlavio.tuopinbang.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * The what code the location receiver places in the message it hands to noticeUpdatehandler.
	 */
	private static final int dingwei = 111; // 广播
	private MyBroadcastReciver_dingwei myBroadcastReciver_dingwei; // 定位广播的接收器，销毁时注销
	private ImageCycleView mAdView;
	private ScrollView scrollView;
	private TextView search_input;
	/**
	 * Raw index response that loadData parses on the worker thread and the handler re-reads after
	 * message 2; it stays null if no response has parsed yet.
	 */
	private JSONObject datas;
	private MyProgressDialog dialog;
	private View view;
	/**
	 * Static, so every instance shares it; initView reloads it from PreferencesService each time.
	 */
	public static Map member_share_prefs = null;
	/**
	 * Login token read from preferences; item26 opens the login screen when it is empty.
	 */
	private String key;
	private Resources resource;
	private HorizontalListViewAdapter hListViewAdapter;
	private RecommendShopAdapter recommendShopAdapter;
	/**
	 * Written only by isHaveNetwork, and only when an active network exists, so it otherwise keeps
	 * its earlier value.
	 */
	private boolean flag = false;
	private StoreInfo storeInfo;
	private HorizontalListView horizon_listview,horizon_listview_dp;
	/**
	 * The parsers append to these lists, and list positions map straight to adapter positions in
	 * the click listeners.
	 */
	private List<Sale> sale_list11 = null;
	private List<RecommendShop> recommendShop_list11 = null;
	private List<Nav> nav_list11 = null;
	private MyDialog1 myDialog;
	private LinearLayout item21,item22,item23,item24,item25,item26,goods_recommend_linearLayout,
	horizon_listview_linearLayout,imageView_linearLayout;
	private List<GoodsInfo> goodsInfo_list = null;
	private Adapter_Home_GridView adapter_Home_GridView;
	private List<Map<String, List<GoodsInfo>>> list_goods_map = null ;
	private List<Notice> notice_list;// 轮播图文
	/**
	 * Carousel entries handed to ImageCycleView; initView clears it and fragment_adv_list appends
	 * to it.
	 */
	private ArrayList<IndexSpecial> infos = new ArrayList<IndexSpecial>();
	/**
	 * Banner entries of the latest response; its size decides whether the lifecycle methods touch
	 * mAdView, which is assigned only when it is non-empty.
	 */
	private List<IndexSpecial> list = new ArrayList<IndexSpecial>();

	private PreferencesService service = null;
	
	private String name;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	
		
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// With no network it returns the cached view, which is null on the first call, and skips
		// registration and loading.
		if (NetworkStateService.isHaveNetwork(getActivity()
				.getApplicationContext()) == false) {
			Toast.makeText(getActivity().getApplicationContext(),
					"请检查网络！", Toast.LENGTH_SHORT).show();
			return view;
		}

			if (view == null) {
			view = inflater.inflate(R.layout.fragment_home, null);
			resource = getResources();
			// These policies apply to the calling thread and VM process-wide; penaltyDeath ends
			// the process when a leaked SQLite or closable object is detected.
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()   // 这里可以替换为detectAll() 就包括了磁盘读写和网络I/O
					.penaltyLog()   //打印logcat，当然也可以定位到dropbox，通过文件保存相应的log
					.build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects()  //探测SQLite数据库操作
					.detectLeakedClosableObjects() //探测其他闭包的操作
					.penaltyLog()
					.penaltyDeath()
					.build());
					
			// The dialog has to exist before initView, because initData shows it.
			dialog = new MyProgressDialog(getActivity(),
					resource.getString(R.string.hold_on));
			IntentFilter intentFilter_invoiceList = new IntentFilter();
			intentFilter_invoiceList
					.addAction("com.fenlavio.brand.postbroadcast.dingwei");
			// Registered on the application context, so it is unregistered in onDestroy; the
			// view == null branch keeps it to one registration per instance.
			myBroadcastReciver_dingwei = new MyBroadcastReciver_dingwei();
			getActivity().getApplication().registerReceiver(
					myBroadcastReciver_dingwei,
					intentFilter_invoiceList);

			// Both branches run initView, so every onCreateView with a network rebuilds the lists
			// and reloads the data.
			initView(view);
		} else {
			initView(view);
		}
		// A cached view can still belong to the previous container; detaching it lets the
		// framework attach it again without an "already has a parent" failure.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	// 初始化界面
	private void initView(View view) {
		service = new PreferencesService(getActivity()
				.getApplicationContext());
		member_share_prefs = service.getPreferences();
		// Preferences must hold a "key" entry; a missing one makes toString throw here.
		key = member_share_prefs.get("key").toString(); // 存入链接参数
		
		storeInfo = new StoreInfo();
		horizon_listview = (HorizontalListView) view
				.findViewById(R.id.horizon_listview); // 保存数据的容器
		
		horizon_listview_dp = (HorizontalListView) view
				.findViewById(R.id.horizon_listview_dp);// 推荐店铺
		
		horizon_listview_linearLayout = (LinearLayout) view.findViewById(R.id.horizon_listview_linearLayout);
		
		
		// 初始化轮播图文数据
		list_goods_map = new ArrayList<Map<String, List<GoodsInfo>>>();
		list_goods_map.clear();
		notice_list = new ArrayList<Notice>();
		notice_list.clear();
		sale_list11 = new ArrayList<Sale>();
		sale_list11.clear();
		recommendShop_list11 = new ArrayList<RecommendShop>();
		recommendShop_list11.clear();
		nav_list11 = new ArrayList<Nav>();
		nav_list11.clear();
		infos.clear();
		
		goods_recommend_linearLayout = (LinearLayout) view
				.findViewById(R.id.goods_recommend_linearLayout); 
		goods_recommend_linearLayout.setVisibility(View.VISIBLE);
		
		item21 = (LinearLayout) view.findViewById(R.id.item21);
		item21.setOnClickListener(this);
		
		item22 = (LinearLayout) view.findViewById(R.id.item22);
		item22.setOnClickListener(this);
		
		item23 = (LinearLayout) view.findViewById(R.id.item23);
		item23.setOnClickListener(this);
		
		item24 = (LinearLayout) view.findViewById(R.id.item24);
		item24.setOnClickListener(this);
		
		item25 = (LinearLayout) view.findViewById(R.id.item25);
		item25.setOnClickListener(this);
		
		item26 = (LinearLayout) view.findViewById(R.id.item26);
		item26.setOnClickListener(this);
		
		imageView_linearLayout = (LinearLayout) view.findViewById(R.id.imageView_linearLayout);
		imageView_linearLayout.setOnClickListener(this);

		
		scrollView = (ScrollView) view.findViewById(R.id.scrollView);

		search_input = (TextView) view.findViewById(R.id.search_input);
		search_input.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				CloseKeyBoard();
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(getActivity(), StoreListActivity.class);
				startActivity(intent);
			}
		});
		// Loading is asynchronous and the handler's message cannot run until this main-thread work
		// returns, so the list listeners below are in place before results arrive.
		initData();
		horizon_listview_dp
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View arg1,
					int index, long arg3) {

				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(getActivity(), ShopActivity.class);
				Bundle bundle = new Bundle();
				// The position indexes recommendShop_list11, the list the adapter was built from.
				bundle.putInt("store_id",
						recommendShop_list11.get(index).getStore_id());
				intent.putExtras(bundle);
				startActivity(intent);
			}

		});
		horizon_listview
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View arg1,
					int index, long arg3) {

				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(getActivity(), BBBActivity.class);
				Bundle bundle = new Bundle();
				// The guarantee name travels under the key "guaran_id", beside the amount string.
				bundle.putString("guaran_id",
						sale_list11.get(index).getGuaran_name());
				bundle.putString("guaran_amount",
						sale_list11.get(index).getOrder_amount());
				intent.putExtras(bundle);
				startActivity(intent);
			}

		});


	}

	/**
	 * Runs on the worker thread; a non-JSON response leaves datas unchanged, and a null result
	 * throws out to initData's catch, so message 2 is never sent.
	 */
	public void loadData() {
		
		String result = CommonService.get_index();
		Log.d("result", "result<<<<<<<<<<<<<>>" + result);
		try {
			datas = new JSONObject(result.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void fragment_adv_list(Object adv_list_string){
		list.clear();
		try {
			// Requires an "item" array whose entries each carry image, type and data. An exception
			// stops the loop but keeps the entries already read.
			JSONArray item = new JSONObject(adv_list_string.toString()).getJSONArray("item");
			if (item.length() > 0) {
				for (int i = 0; i < item.length(); i++) {
					IndexSpecial indexSpecial = new IndexSpecial();
					JSONObject images = item.optJSONObject(i);
					indexSpecial.setImage(images.getString("image"));
					indexSpecial.setType(images.getString("type"));
					indexSpecial.setData(images.getString("data"));
					list.add(indexSpecial);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With zero parsed entries mAdView is never looked up, which is why the lifecycle methods
		// check list.size first.
		if (list.size() > 0) {
			mAdView = (ImageCycleView) view.findViewById(R.id.ad_view);
			if (list.size() > 0) {
				// Copies each entry into infos, which is appended to and not cleared here. For
				// example, two parsed banners add two carousel entries.
				for (int j = 0; j < list.size(); j++) {
					IndexSpecial info = new IndexSpecial();
					info.setImage(list.get(j).getImage());
					info.setType(list.get(j).getType());// type
					info.setData(list.get(j).getData());
					infos.add(info);
				}
				// 设置轮播图片
				mAdView.setImageResources(infos,
						mAdCycleViewListener);
			}
		}
	}
	/**
	 * Each entry needs order_amount, guaran_name and store_avatar. Entries are appended to
	 * sale_list11, which only initView recreates. The adapter is set even after a parse
	 * error, showing whatever was read before it.
	 */
	public void fragment_guaran_list(JSONObject guaran_list_string){
		try {
			// Requires a "guaran_list" array; getString throws when a field is absent, ending the
			// loop at that entry.
			JSONArray item = new JSONObject(guaran_list_string.toString()).getJSONArray("guaran_list");
			if (item.length() > 0) {
				for (int i = 0; i < item.length(); i++) {
					Sale sale = new Sale();
					sale.setOrder_amount(item.getJSONObject(i).getString("order_amount"));
					sale.setGuaran_name(item.getJSONObject(i).getString("guaran_name"));
					if(item.getJSONObject(i).getString("store_avatar")!=null){
						sale.setStore_avatar(item.getJSONObject(i).getString("store_avatar"));
					}
					else{
						sale.setStore_avatar("05175883001163452_sm.png");
					}
					sale_list11.add(sale);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The adapter is rebuilt on every call over the same accumulated list.
		hListViewAdapter = new HorizontalListViewAdapter(
				getActivity().getApplicationContext(),
				sale_list11);
		horizon_listview.setAdapter(hListViewAdapter);
	}
	/**
	 * Only fills nav_list11 and sets no adapter; onClick later looks entries up by title. All
	 * eight fields are required and each value is trimmed.
	 */
	public void fragment_nav_list(JSONObject nav_list_string){
		try {
			JSONArray item = new JSONObject(nav_list_string.toString()).getJSONArray("nav_list");
			if (item.length() > 0) {
				for (int i = 0; i < item.length(); i++) {
					Nav nav = new Nav();
					nav.setNav_id(item.getJSONObject(i).getString("nav_id").toString().trim());
					nav.setNav_type(item.getJSONObject(i).getString("nav_type").toString().trim());
					nav.setNav_title(item.getJSONObject(i).getString("nav_title").toString().trim());
					nav.setNav_url(item.getJSONObject(i).getString("nav_url").toString().trim());
					nav.setNav_location(item.getJSONObject(i).getString("nav_location").toString().trim());
					nav.setNav_new_open(item.getJSONObject(i).getString("nav_new_open").toString().trim());
					nav.setNav_sort(item.getJSONObject(i).getString("nav_sort").toString().trim());
					nav.setItem_id(item.getJSONObject(i).getString("item_id").toString().trim());
					nav_list11.add(nav);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void fragment_store_recommend(JSONObject store_recommend_string){
		try {
			// store_id is read with getInt, so a non-numeric value throws and ends parsing at that
			// entry.
			JSONArray item = new JSONObject(store_recommend_string.toString()).getJSONArray("store_recommend");
			if (item.length() > 0) {
				for (int i = 0; i < item.length(); i++) {
					RecommendShop recommendShop = new RecommendShop();
					recommendShop.setStore_id(item.getJSONObject(i).getInt("store_id"));
					recommendShop.setStore_name(item.getJSONObject(i).getString("store_name"));
					recommendShop.setMember_id(item.getJSONObject(i).getString("member_id"));
					recommendShop.setMember_name(item.getJSONObject(i).getString("member_name"));
					recommendShop.setStore_avatar(item.getJSONObject(i).getString("store_avatar"));
					recommendShop.setGuaran_name(item.getJSONObject(i).getString("guaran_name"));
					recommendShop.setGuaran_name(item.getJSONObject(i).getString("guaran_name"));
					recommendShop.setStore_avatar(item.getJSONObject(i).getString("store_avatar"));
					recommendShop_list11.add(recommendShop);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		recommendShopAdapter = new RecommendShopAdapter(
				getActivity().getApplicationContext(),
				recommendShop_list11);
		horizon_listview_dp.setAdapter(recommendShopAdapter);
	}
	/**
	 * A fresh list is built on every call, so the grid shows only this response. Each grid row
	 * shows two goods of the list that backs the adapter, so row n starts at goods 2n.
	 */
	public void fragment_goods_recommend(Object goods_recommend_string){
		goodsInfo_list = new ArrayList<GoodsInfo>();
		goodsInfo_list.clear();
		// Assumes view is the inflated layout, which holds only after onCreateView reached the
		// inflate branch.
		MyGridView mygridviewgoods= (MyGridView) view.findViewById(R.id.mygridviewgoods);
		try {
			// Each entry needs goods_id as an int, plus goods_name, goods_image and
			// goods_promotion_price.
			JSONArray goods_recommend = new JSONObject(goods_recommend_string.toString()).getJSONArray("item");
			if (goods_recommend.length() > 0) {
				for (int i = 0; i < goods_recommend.length(); i++) {
					GoodsInfo goodsInfo = new GoodsInfo();
					goodsInfo.setGoods_id(goods_recommend.getJSONObject(i).getInt("goods_id"));
					goodsInfo.setGoods_name(goods_recommend.getJSONObject(i).getString("goods_name"));
					goodsInfo.setGoods_image_url(goods_recommend.getJSONObject(i).getString("goods_image"));
					goodsInfo.setGoods_price(goods_recommend.getJSONObject(i).getString("goods_promotion_price"));
					goodsInfo_list.add(goodsInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		adapter_Home_GridView = new Adapter_Home_GridView(getActivity().getApplicationContext(),goodsInfo_list);
		mygridviewgoods.setAdapter(adapter_Home_GridView);
	
		mygridviewgoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View arg1,
					int index, long arg3) {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(getActivity(), GoodsDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("goods_id", goodsInfo_list.get(index * 2).getGoods_id());
				intent.putExtras(bundle);
				startActivity(intent);
			}

		});
	}


    /**
     * The default constructor binds the handler to the looper of the thread that creates the
     * fragment, so parsing and view updates run there rather than on the worker.
     */
    private Handler noticeUpdatehandler = new Handler() {
        @SuppressLint("NewApi")
		public void handleMessage(Message msg) {
        	Log.d("msg.what", "msg.what<<<<<<<<<<<<<>>" + msg.what);
        	// A load that ends after the fragment left its activity has no screen to fill.
        	if (getActivity() == null) {
        		return;
        	}
            if (msg.what == 2) {
                try {
                	// The field is turned back into text and re-parsed. When datas is null the
                	// text is "null", the constructor throws JSONException, and the catch falls
                	// through to dismiss the dialog.
                	JSONObject data = new JSONObject(String.valueOf(datas));
                	String code = data.getString("code");
					// code must hold an integer string; a non-numeric value throws
					// NumberFormatException, which this catch does not handle.
					if (Integer.parseInt(code) == 200) {
						String datas = data.getString("datas");
	                	JSONObject datasss = new JSONObject(datas.toString());   
	                	
	                	// Each getString acts as a presence check: a missing key throws and skips
	                	// every later section.
	                	datasss.getString("guaran_list");
	                	fragment_guaran_list(datasss);
	                	
	                	datasss.getString("store_recommend");
	                	fragment_store_recommend(datasss);
	                	
	                	fragment_nav_list(datasss);
	                	
	                	datasss.getString("0");
	                	// Expects datas.0 to be an array whose element 0 holds an adv_list JSON
	                	// string and whose element 1 holds a goods JSON string, each with its own
	                	// "item" array.
	                	JSONArray item = datasss.getJSONArray("0");
	                	String adv_list = item.getJSONObject(0).getString("adv_list");
	                	fragment_adv_list(adv_list);
	                	
	                	String goods = item.getJSONObject(1).getString("goods");
	                	fragment_goods_recommend(goods);
	                	
					
					dialog.dismiss();
					} else {						
						dialog.dismiss();
					}
                } catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached after success, a non-200 code, or any JSONException, so the dialog
				// closes on each of these paths.
				dialog.dismiss();
            }
            if(msg.what == 22){
				Toast.makeText(getActivity().getApplicationContext(), "没有数据", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
            }
            if(msg.what == 66){// 购物车
            	// obj must be a String. "1" opens the confirmation dialog, any other integer
            	// string is shown as a toast, and non-numeric text throws.
            	String datas = (String) msg.obj;
            	if(Integer.parseInt(datas)==1){
					myDialog = new MyDialog1(getActivity(),
							"温馨提示", "已成功加入购物车");
					myDialog.show();
					// The positive button opens the cart, and both buttons close the dialog.
					myDialog.positive.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// 进入购物车
							myDialog.dismiss();
							Intent intent = new Intent(getActivity(), ShoppingCartActivity.class);
							startActivity(intent);
							}
						});
					myDialog.negative.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							myDialog.dismiss();
						}
					});
				}
				else {
					Toast.makeText(getActivity(), datas,
							Toast.LENGTH_SHORT).show();
				}             	
            }

        }
    };


	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// Each tile scans nav_list11 for the entry with a fixed title. Every match starts an
		// activity with that entry's trimmed nav_url. No match, including a tap before the data
		// arrives, starts nothing.
		switch (v.getId()) {
		case R.id.item21:
			for(int i=0;i<nav_list11.size();i++){
				if(nav_list11.get(i).getNav_title().equals("贫困户家庭微农场")){
					Intent intent_24 = new Intent();
					intent_24.setClass(getActivity(), Item1Activity.class);
					Bundle bundle_24 = new Bundle();
					Log.d("nav_url", "nav_url21"  +  nav_list11.get(i).getNav_url().toString().trim()  );
					bundle_24.putString("nav_url", nav_list11.get(i).getNav_url().toString().trim());
					intent_24.putExtras(bundle_24);
					startActivity(intent_24);
				}
			}
			
			
			break;
		case R.id.item22:
			for(int i=0;i<nav_list11.size();i++){
				if(nav_list11.get(i).getNav_title().equals("特色家庭微农场")){
					Intent intent_25 = new Intent();
					intent_25.setClass(getActivity(), Item2Activity.class);
					Bundle bundle_25 = new Bundle();
					Log.d("nav_url", "nav_url22<<<<<<<<<<<<<>>" +  nav_list11.get(i).getNav_url().toString().trim()  );
					bundle_25.putString("nav_url", nav_list11.get(i).getNav_url().toString().trim());
					intent_25.putExtras(bundle_25);
					startActivity(intent_25);
				}
			}
			
			break;
			
		case R.id.item24:
			for(int i=0;i<nav_list11.size();i++){
				if(nav_list11.get(i).getNav_title().equals("精准扶贫帮扶中心")){
					Intent intent_25 = new Intent();
					intent_25.setClass(getActivity(), Item4Activity.class);
					Bundle bundle_25 = new Bundle();
					Log.d("nav_url", "nav_url22<<<<<<<<<<<<<>>" +  nav_list11.get(i).getNav_url().toString().trim()  );
					bundle_25.putString("nav_url", nav_list11.get(i).getNav_url().toString().trim());
					intent_25.putExtras(bundle_25);
					startActivity(intent_25);
				}
			}
			
			break;
			
		case R.id.item25:
			for(int i=0;i<nav_list11.size();i++){
				if(nav_list11.get(i).getNav_title().equals("单位采购")){
					Intent intent_25 = new Intent();
					intent_25.setClass(getActivity(), Item5Activity.class);
					Bundle bundle_25 = new Bundle();
					Log.d("nav_url", "nav_url22<<<<<<<<<<<<<>>" +  nav_list11.get(i).getNav_url().toString().trim()  );
					bundle_25.putString("nav_url", nav_list11.get(i).getNav_url().toString().trim());
					intent_25.putExtras(bundle_25);
					startActivity(intent_25);
				}
			}
			
			break;
			
		case R.id.item23:
			for(int i=0;i<nav_list11.size();i++){
				if(nav_list11.get(i).getNav_title().equals("酒都特色产品")){
					Intent intent_25 = new Intent();
					intent_25.setClass(getActivity(), Item3Activity.class);
					Bundle bundle_25 = new Bundle();
					Log.d("nav_url", "nav_url22<<<<<<<<<<<<<>>" +  nav_list11.get(i).getNav_url().toString().trim()  );
					bundle_25.putString("nav_url", nav_list11.get(i).getNav_url().toString().trim());
					intent_25.putExtras(bundle_25);
					startActivity(intent_25);
				}
			}
			
			break;
		case R.id.item26:
			// This tile requires a login token; with an empty key it opens LoginActivity with the
			// slide transition instead of the nav page.
			if(key.equals("") || key == null){   
				Intent intent_24 = new Intent(getActivity(),
						LoginActivity.class);
				startActivity(intent_24);
				getActivity().overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}else{
				for(int i=0;i<nav_list11.size();i++){
					if(nav_list11.get(i).getNav_title().equals("积分中心")){
						Intent intent_25 = new Intent();
						intent_25.setClass(getActivity(), Item6Activity.class);
						Bundle bundle_25 = new Bundle();
						Log.d("nav_url", "nav_url22<<<<<<<<<<<<<>>" +  nav_list11.get(i).getNav_url().toString().trim()  );
						bundle_25.putString("nav_url", nav_list11.get(i).getNav_url().toString().trim());
						intent_25.putExtras(bundle_25);
						startActivity(intent_25);
					}
				}
				// The transition is applied even when no entry matched.
				getActivity().overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
			break;
			
		// Opens the page without extras; it does not depend on the loaded data.
		case R.id.imageView_linearLayout:
			Intent intent34 = new Intent();
			intent34.setClass(getActivity(), BookActivity.class);
			startActivity(intent34);
			
			break;

		default:
			break;
		}
	}

	/**
	 * When no active network exists, flag is left alone, so the result is the previous value,
	 * which is false until a network has been seen.
	 */
	protected Boolean isHaveNetwork(Context context) {
		ConnectivityManager cwjManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cwjManager.getActiveNetworkInfo() != null) {
			flag = cwjManager.getActiveNetworkInfo().isAvailable();
		}
		return flag;
	}

	/** 通知更新 */
	private final int NOTICE_UPDATE_FLAG = 10;

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The dialog cannot be dismissed by touching outside it; the handler closes it once
		// loading finishes.
		dialog.show();// 显示进度对话框
		dialog.setCanceledOnTouchOutside(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					loadData();
					
			    	// sendMessage queues the message onto the handler's looper. The handler reads
			    	// the datas field rather than msg.obj.
			    	Message msg = new Message();
			    	msg.what = 2;
			    	msg.obj = datas;
			    	noticeUpdatehandler.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	@Override
	public void onResume() {
		super.onResume();
		// mAdView is assigned only when list is non-empty, so this check also keeps the call off a
		// null view.
		if (list.size() > 0) {
			// 开始自动轮播
			mAdView.startImageCycle();
		}

		// Each resume scrolls back to the top of the page (no page without a network).
		if (scrollView != null) scrollView.smoothScrollTo(0, 0);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pauses the carousel so it does not advance while the fragment is hidden.
		if (list.size() > 0) {
			// 暂停轮播
			mAdView.pushImageCycle();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the carousel, then unregisters the receiver from the application context it was
		// registered on.
		if (list.size() > 0) {
			// 销毁轮播
			mAdView.pushImageCycle();
		}
		if (myBroadcastReciver_dingwei != null) {
			getActivity().getApplication().unregisterReceiver(myBroadcastReciver_dingwei);
		}
	}


	// 设置监听器
	public ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

		@Override
		public void onImageClick(IndexSpecial info, int position, View imageView) {

		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {
		}
	};

	// 关闭键盘方法

	public void CloseKeyBoard() {

		// Dropping focus first keeps the soft keyboard from reopening before the store list
		// starts.
		search_input.clearFocus(); // 失去焦点
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(search_input.getWindowToken(), 0);
	}

	/**
	 * 广播定位
	 */

	private class MyBroadcastReciver_dingwei extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Stores the "name" extra in the field. It calls handleMessage directly, not
			// sendMessage, so the message is handled at once on the thread delivering the
			// broadcast.
			if (intent.getAction().equals(
					"com.fenlavio.brand.postbroadcast.dingwei")) {
				name = (String)intent.getSerializableExtra("name");

				Message msg = new Message();
				msg.what = dingwei;
				msg.obj = name; // 存入地区参数
				noticeUpdatehandler.handleMessage(msg);
			}
		}
	}

}
