/*
 * Shows one store's page: a list header with the store's name, avatar and guarantor, three radio
 * tabs, and a list under them whose adapter is swapped for each tab. onCreateView inflates the
 * layout once, keeps it across calls and runs initView every time. initView reads store_id from
 * the arguments and the session key from preferences, wires the tabs and filter labels, and starts
 * a store load. initDate and initDate1 fetch the store on a new thread and post parsing and
 * display to handler, while initDate2 builds the dynamics list in memory. The field state decides
 * whether the five filter labels show, and shop_state decides which dynamics initDate2 builds.
 */
package com.fenlavio.tuopinbang.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.adapter.ShopGoodsAllGridViewAdapter;
import com.fenlavio.tuopinbang.adapter.ShopGoodsDynamicListAdapter;
import com.fenlavio.tuopinbang.adapter.ShopHomeAdapter;
import com.fenlavio.tuopinbang.bean.GoodsListCommend;
import com.fenlavio.tuopinbang.bean.Guaran_info;
import com.fenlavio.tuopinbang.bean.ShopGoodsAllInfo;
import com.fenlavio.tuopinbang.bean.ShopGoodsDynamic;
import com.fenlavio.tuopinbang.bean.ShopHomeGoods;
import com.fenlavio.tuopinbang.bean.ShopInfo;
import com.fenlavio.tuopinbang.maxwin.view.XListView;
import com.fenlavio.tuopinbang.service.CommonService;
import com.fenlavio.tuopinbang.service.NetworkStateService;
import com.fenlavio.tuopinbang.service.PreferencesService;
import com.fenlavio.tuopinbang.utils.ImageCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * NewApi lint checks are silenced for the whole class, so framework calls here are not flagged
 * against the project's minimum API level.
 */
@SuppressLint("NewApi")
public class ShopHomefragment extends Fragment implements
		XListView.IXListViewListener {

	/**
	 * Root view inflated on the first onCreateView and handed back on later calls, after it is
	 * detached from any earlier parent.
	 */
	private View view;
	/**
	 * Filled from the reply's store_info by initDate and initDate1; the header reads its name and
	 * avatar only after initDate has parsed into it.
	 */
	private ShopInfo shopInfo;
	/**
	 * Guarantor shown in the header's 担保人 and 单位 lines; set by initDate from the reply's
	 * guaran_info object.
	 */
	private Guaran_info guaran_info;
	private ImageView shop_imageView;
	private TextView shop_name, shop_name1, shop_name2,shop_all,shop_promotion,
			shop_new_product,shop_selling,shop_recommended;
	// 商品实体类集合
	private List<ShopHomeGoods> shopHomeGoodslist;
	

	/**
	 * Its buttons shop_one, shop_two and shop_three choose preview, all goods and dynamics; the
	 * listener is set at the end of initView.
	 */
	private RadioGroup mMainRadioGroup;// 主界面的RadioGroup
	/**
	 * The first three are the red-or-white bars under the radio tabs; the five *_view bars sit
	 * under the filter labels and turn black for the chosen filter, gray for the rest.
	 */
	private View shop_one_view, shop_two_view, shop_three_view,shop_all_view,shop_promotion_view,shop_new_product_view
	,shop_selling_view,shop_recommended_view;// 三个下方红色的条

	/**
	 * Row holding the five filter labels; hidden at start and shown by VisvleAndGone only while
	 * state is 1.
	 */
	private LinearLayout linearLayout;
	/**
	 * Title above the goods list, rewritten when the first or second tab is chosen; the third tab
	 * leaves the last text in place.
	 */
	private TextView texttext;
	/**
	 * One list shared by all three tabs; each load sets a new adapter on it instead of updating
	 * the old one.
	 */
	private XListView listView;
	/**
	 * Adapter for the grouped goods of initDate and initDate1, rebuilt on each reply.
	 */
	ShopHomeAdapter adapter;
	
	// 商品适配器
	ShopGoodsAllGridViewAdapter shopGoodsAllGridViewAdapter;
	
	//动态适配器
	ShopGoodsDynamicListAdapter shopGoodsDynamicListAdapter;
	
	// 商品实体类集合
	private List<ShopGoodsAllInfo> shopGoodsAllInfoList;
	
	//动态实体类集合
	private List<ShopGoodsDynamic> shopGoodsDynamicsList;
	
	private int store_id;
	private String key;
	private PreferencesService service = null;
	/**
	 * Static, so every instance of this fragment shares it, and each initView overwrites it with a
	 * fresh read of the preferences.
	 */
	public static Map member_share_prefs = null;
	boolean flag=false;
	/**
	 * Filter for initDate2: 100 builds all four kinds, 1 to 4 build one kind each. It starts at
	 * 100 and keeps the last chosen filter, since initView never resets it.
	 */
	int shop_state=100;
	/**
	 * 0 hides the filter row, 1 shows it; VisvleAndGone reads it right after the tab listener sets
	 * it.
	 */
	int state=0;
	private int page = 10;
	private int curpage = 1;
	/** Runs the parts of initDate and initDate1 that show a store_info reply, on the main thread. */
	private Handler handler = new Handler();
	/**
	 * Returns the one kept view, inflating it and setting StrictMode only on the first pass; every
	 * pass with network runs initView again, which reloads the store.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// With no network nothing is built or refreshed: the view kept from an earlier pass comes
		// back unchanged, and on the first pass that is null.
		if (!NetworkStateService.isHaveNetwork(getActivity()
				.getApplicationContext())) {
			Toast.makeText(getActivity().getApplicationContext(),
					"请检查网络！", Toast.LENGTH_SHORT).show();
			return view;
		}
		if (view == null) {

			// Inflated with no parent so the same view can be handed to a new container on a later
			// pass.
			view = inflater.inflate(R.layout.shop_fragment_home, null);

			// Logs disk and network access made on the calling thread, the main thread here; the
			// penalty is a log entry only.
			StrictMode
					.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
							.detectDiskReads().detectDiskWrites()
							.detectNetwork().penaltyLog().build());

			// Unlike the thread policy, this one ends the process when an unclosed SQLite or
			// Closeable object is detected.
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects()
					.detectLeakedClosableObjects().penaltyLog()
					.penaltyDeath().build());

			initView(view);
		} else {

			// A kept view is wired again too: initView swaps in a new header, new lists and fresh
			// listeners, and starts a new store load.
			initView(view);
		}

		// A kept view may still sit in the container of an earlier pass; a view that has a parent
		// cannot be added to another, so it is detached first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	/**
	 * Header of the latest initView pass, kept so the next pass can take it off the list before
	 * adding a fresh one.
	 */
	private View headView;

	/**
	 * Resets state to 0 with the filter row hidden, wires every header view and listener, then
	 * starts initDate before the radio listener is attached.
	 */
	private void initView(View view) {
		
		// Precondition: the arguments must hold an Integer under store_id; a missing key fails on
		// unboxing and another type fails the cast, before any view is wired.
		store_id=(Integer) getArguments().getSerializable("store_id");
		
		service = new PreferencesService(getActivity().getApplicationContext());
		member_share_prefs = service.getPreferences();
		// The session key must already be stored; a missing entry makes get return null and
		// toString throw.
		key = member_share_prefs.get("key").toString();

		listView = (XListView) view.findViewById(R.id.listView);
		// A view kept from an earlier pass still holds the header of that pass.
		if (headView != null) {
			listView.removeHeaderView(headView);
		}
		// A fresh header each pass, so every view looked up below belongs to it and not to the
		// root view.
		headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.simple_header, null);

		// On the first pass the header goes into the list before any adapter is set. Every data
		// load below replaces the adapter, and the header stays in place.
		listView.addHeaderView(headView);
		listView.setPullLoadEnable(true);
		listView.setRefreshTime();
		// Registers this fragment for the list's refresh and load-more callbacks, which arrive in
		// onRefresh and onLoadMore.
		listView.setXListViewListener(this, 1);
		// New empty holders each pass; the header texts are set from them only after initDate's
		// reply has been parsed.
		shopInfo = new ShopInfo();
		guaran_info=new Guaran_info();

		shop_name = (TextView) headView.findViewById(R.id.shop_name);
		shop_imageView = (ImageView) headView
				.findViewById(R.id.shop_imageView);
		shop_name1=(TextView) headView.findViewById(R.id.shop_name1);
		shop_name2=(TextView) headView.findViewById(R.id.shop_name2);

		// Fresh lists each pass; adapters from an earlier pass keep their old lists until the next
		// load replaces them.
		shopHomeGoodslist = new ArrayList<ShopHomeGoods>();
		shopGoodsDynamicsList = new ArrayList<ShopGoodsDynamic>();
		// 商品实体类集合
		shopGoodsAllInfoList = new ArrayList<ShopGoodsAllInfo>();

		
		shop_one_view = headView.findViewById(R.id.shop_one_view);
		shop_two_view = headView.findViewById(R.id.shop_two_view);
		shop_three_view = headView.findViewById(R.id.shop_three_view);
		mMainRadioGroup = (RadioGroup) headView.findViewById(R.id.radiogroup);
		linearLayout=(LinearLayout) headView.findViewById(R.id.linearLayout);
		// Hidden to match state 0, which is set on the next line.
		linearLayout.setVisibility(View.GONE);
		state=0;
		shop_all=(TextView) headView.findViewById(R.id.shop_all);
		shop_promotion=(TextView) headView.findViewById(R.id.shop_promotion);
		shop_new_product=(TextView) headView.findViewById(R.id.shop_new_product);
		shop_selling=(TextView) headView.findViewById(R.id.shop_selling);
		shop_recommended=(TextView) headView.findViewById(R.id.shop_recommended);
		
		shop_all_view=headView.findViewById(R.id.shop_all_view);
		shop_promotion_view=headView.findViewById(R.id.shop_promotion_view);
		shop_new_product_view=headView.findViewById(R.id.shop_new_product_view);
		shop_selling_view=headView.findViewById(R.id.shop_selling_view);
		shop_recommended_view=headView.findViewById(R.id.shop_recommended_view);
		
		texttext=(TextView) headView.findViewById(R.id.texttext);
		
		
		
		// Each of the five filter labels paints its own bar black and the other four gray, sets
		// shop_state and rebuilds the dynamics through initDate2; notifyDataSetChanged then
		// reaches the adapter initDate2 has just created and set.
		shop_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				shop_all_view.setBackgroundColor(getResources().getColor(R.color.bg_Black));
				shop_promotion_view.setBackgroundColor(getResources().getColor(R.color.bg_Gray));
				shop_new_product_view.setBackgroundColor(getResources().getColor(R.color.bg_Gray));
				shop_selling_view.setBackgroundColor(getResources().getColor(R.color.bg_Gray));
				shop_recommended_view.setBackgroundColor(getResources().getColor(R.color.bg_Gray));
				// 100 is the all-kinds value that initDate2 checks first.
				shop_state=100;
				shopGoodsDynamicsList.clear();
				initDate2();
				shopGoodsDynamicListAdapter.notifyDataSetChanged();
			}
		});

		shop_promotion.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				shop_promotion_view.setBackgroundColor(getResources().getColor(R.color.bg_Black));
				shop_all_view.setBackgroundColor(getResources().getColor(R.color.bg_Gray));
				shop_new_product_view.setBackgroundColor(getResources().getColor(R.color.bg_Gray));
				shop_selling_view.setBackgroundColor(getResources().getColor(R.color.bg_Gray));
				shop_recommended_view.setBackgroundColor(getResources().getColor(R.color.bg_Gray));
				// 1 makes initDate2 build only the 促销商品 entries.
				shop_state=1;
				shopGoodsDynamicsList.clear();
				initDate2();
				shopGoodsDynamicListAdapter.notifyDataSetChanged();
			}
		});

		shop_new_product.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				shop_new_product_view.setBackgroundColor(getResources().getColor(R.color.bg_Black));
				shop_all_view.setBackgroundColor(getResources().getColor(R.color.bg_Gray));
				shop_promotion_view.setBackgroundColor(getResources().getColor(R.color.bg_Gray));
				shop_selling_view.setBackgroundColor(getResources().getColor(R.color.bg_Gray));
				shop_recommended_view.setBackgroundColor(getResources().getColor(R.color.bg_Gray));
				// 2 makes initDate2 build only the 新品发布 entries.
				shop_state=2;
				shopGoodsDynamicsList.clear();
				initDate2();
				shopGoodsDynamicListAdapter.notifyDataSetChanged();
			}
		});
		
		shop_selling.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				shop_selling_view.setBackgroundColor(getResources().getColor(R.color.bg_Black));
				shop_all_view.setBackgroundColor(getResources().getColor(R.color.bg_Gray));
				shop_promotion_view.setBackgroundColor(getResources().getColor(R.color.bg_Gray));
				shop_new_product_view.setBackgroundColor(getResources().getColor(R.color.bg_Gray));
				shop_recommended_view.setBackgroundColor(getResources().getColor(R.color.bg_Gray));
				// 3 makes initDate2 build only the 热销商品 entries.
				shop_state=3;
				shopGoodsDynamicsList.clear();
				initDate2();
				shopGoodsDynamicListAdapter.notifyDataSetChanged();
			} 
		});
		
		shop_recommended.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				shop_recommended_view.setBackgroundColor(getResources().getColor(R.color.bg_Black));
				shop_all_view.setBackgroundColor(getResources().getColor(R.color.bg_Gray));
				shop_promotion_view.setBackgroundColor(getResources().getColor(R.color.bg_Gray));
				shop_new_product_view.setBackgroundColor(getResources().getColor(R.color.bg_Gray));
				shop_selling_view.setBackgroundColor(getResources().getColor(R.color.bg_Gray));
				// 4 makes initDate2 build only the 店主推荐 entries.
				shop_state=4;
				shopGoodsDynamicsList.clear();
				initDate2();
				shopGoodsDynamicListAdapter.notifyDataSetChanged();
			}
		});

		// initDate also sets the header texts once its reply has filled shopInfo and guaran_info.
		initDate();
		
		
		// Each tab marks its own bar red and the other two white, sets state, and lets
		// VisvleAndGone show or hide the filter row before loading. The first two tabs fetch from
		// the network; the third builds locally with the shop_state chosen last, 100 if no label
		// was tapped.
		mMainRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				
				switch (checkedId) {
				case R.id.shop_one:
				
					shop_one_view.setBackgroundColor(getResources()
							.getColor(R.color.shop_red));
					shop_two_view.setBackgroundColor(getResources()
							.getColor(R.color.white));
					shop_three_view.setBackgroundColor(getResources()
							.getColor(R.color.white));
					state=0;
					VisvleAndGone();
					texttext.setText("预    览   商   品");
					// Choosing preview runs initDate again, which also redraws the header from the
					// new reply.
					initDate();					
					
					break;

				case R.id.shop_two:
					
					shop_two_view.setBackgroundColor(getResources()
							.getColor(R.color.shop_red));
					shop_one_view.setBackgroundColor(getResources()
							.getColor(R.color.white));
					shop_three_view.setBackgroundColor(getResources()
							.getColor(R.color.white));
					state=0;
					VisvleAndGone();
					texttext.setText("全   部   商   品");
					// initDate1 reads goods_list instead of the recommended and new lists.
					initDate1();
					
					break;
					
				case R.id.shop_three:
					
					shop_three_view.setBackgroundColor(getResources()
							.getColor(R.color.shop_red));
					shop_one_view.setBackgroundColor(getResources()
							.getColor(R.color.white));
					shop_two_view.setBackgroundColor(getResources()
							.getColor(R.color.white));
					state=1;
					VisvleAndGone();
					// shop_state is not reset here, so coming back to this tab rebuilds the filter
					// chosen before.
					initDate2();
					
					break;
				}
			}
		});

	}
	
	//店铺商品详情
	private void initDate() {
		// The store is asked on a worker; its reply is read and shown on the main thread.
		new Thread(new Runnable() {
			public void run() {
				// A blocking call on the worker thread; only key and store_id are read here, and
				// the reply string is carried into the posted task.
				final String json = CommonService.store_info(key, store_id);
				// Parsing and every view change run in the posted task, so shopHomeGoodslist,
				// shopInfo and the list are touched on the main thread. Each reply sets the
				// adapter when it runs, so whichever posted task runs last decides what the list
				// shows.
				handler.post(new Runnable() {
					public void run() {
						// A reply that comes after the fragment left its activity has no screen to fill.
						if (getActivity() == null) {
							return;
						}
		// Cleared before parsing, so a failed parse leaves only the groups added before the
		// failure.
		shopHomeGoodslist.clear();
		Log.d("json", "json<<<<<<<<<<<<<<<<<<<<<<<>" + json);
		JSONObject jsonObject, jobject, json_data,json_data1;
		JSONArray jsonList;
		try {
			// Expected shape: datas holds guaran_info, store_info, rec_goods_list and
			// new_goods_list. A missing key throws JSONException, which skips the rest of parsing
			// but not the adapter and header steps after the catch.
			jsonObject = new JSONObject(json.toString());
			json_data = jsonObject.getJSONObject("datas");
			
			// json_data is parsed again from its text before each object lookup; the goods arrays
			// are still read from json_data itself.
			json_data1 = new JSONObject(json_data.toString());
			
			jobject = json_data1.getJSONObject("guaran_info");
			
			Log.d("guaran_infos", "guaran_infos<<<<<<<<<<<<<<<<<<<<<<<>" + jobject);
			
			guaran_info.setMember_name(jobject.getString("member_name"));
			guaran_info.setMember_avatar(jobject.getString("member_avatar"));
			guaran_info.setMember_mobile(jobject.getString("member_mobile"));
			guaran_info.setMember_dw(jobject.getString("member_dw"));
			json_data1 = new JSONObject(json_data.toString());
			jobject = json_data1.getJSONObject("store_info");
			shopInfo.setGoods_count(jobject.getString("goods_count"));
			shopInfo.setStore_id(jobject.getInt("store_id"));
			shopInfo.setStore_name(jobject.getString("store_name"));
			shopInfo.setStore_avatar(jobject.getString("store_avatar"));
			shopInfo.setStore_collect(jobject.getString("store_collect"));

			// Used for group 0; the loop swaps in new_goods_list for group 1.
			jsonList = json_data.getJSONArray("rec_goods_list");

			// Two groups: "推荐商品" from rec_goods_list and "新品" from new_goods_list.
			for (int i = 0; i < 2; i++) {

				// Example: 3 recommended and 0 new items give two groups of sizes 3 and 0, in that
				// order.
				ShopHomeGoods goodsGroup = new ShopHomeGoods();

				List<GoodsListCommend> gList = new ArrayList<GoodsListCommend>();

				if (i == 0) {

					goodsGroup.setName("推荐商品");
				} else if (i == 1) {
					goodsGroup.setName("新品");
					jsonList = json_data.getJSONArray("new_goods_list");
				}
				
				// An empty goods list still adds its group, with an empty item list.
				if (jsonList.length() > 0) {
					
					for (int j = 0; j < jsonList.length(); j++) {
						
						GoodsListCommend goodsListCommend = new GoodsListCommend();
						// Each item needs all seven keys, goods_id as an int; one bad item jumps
						// to the catch, so its group is never added while earlier groups stay.
						goodsListCommend.setGoods_id(jsonList.getJSONObject(j).getInt("goods_id"));
						goodsListCommend.setGoods_name(jsonList.getJSONObject(j).getString("goods_name"));
						goodsListCommend.setGoods_price(jsonList.getJSONObject(j).getString("goods_price"));
						goodsListCommend.setGoods_marketprice(jsonList.getJSONObject(j).getString("goods_marketprice"));
						goodsListCommend.setGoods_image(jsonList.getJSONObject(j).getString("goods_image"));
						goodsListCommend.setGoods_salenum(jsonList.getJSONObject(j).getString("goods_salenum"));
					    goodsListCommend.setGoods_image_url(jsonList.getJSONObject(j).getString("goods_image_url"));
						gList.add(goodsListCommend);
					}
				}

				goodsGroup.setGrouplist(gList);
				shopHomeGoodslist.add(goodsGroup);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		//填充整体列表的适配器
		adapter=new ShopHomeAdapter(getActivity().getApplicationContext(), shopHomeGoodslist);
		// Set even after a parse error, so the list then shows whatever groups were added before
		// it.
		listView.setAdapter(adapter);

		// If parsing failed, the header shows whatever shopInfo and guaran_info held before. The
		// avatar is fetched on ImageCache's thread and set while the view's tag still names it.
		shop_imageView.setTag(shopInfo.getStore_avatar());
		if (shopInfo.getStore_avatar() != null) {
			new ImageCache(getActivity(), ImageCache.GetLruCache(getActivity()), shop_imageView,
					shopInfo.getStore_avatar(), "beijixiong", 800, 400);
		}

		shop_name.setText(shopInfo.getStore_name());
		shop_name1.setText("担保人:"+guaran_info.getMember_name());
		shop_name2.setText("单    位:"+guaran_info.getMember_dw());
					}
				});
			}
		}).start();
	}
	
	//店铺动态
	private void initDate2() {
		// Runs on the caller's thread with no request: every entry is built in memory from fixed
		// text, five per kind.
		shopGoodsDynamicsList.clear();
		// Example for 100: four blocks of five give 20 entries with status 1, 2, 3, 4 in that
		// order; i runs 0 to 4, so prices read "1100" to "1104" and freight "100" to "104", by
		// joining strings, not by adding.
		if (shop_state==100) {
			for (int i = 0; i < 5; i++) {
				
				ShopGoodsDynamic shopGoodsDynamic = new ShopGoodsDynamic();
				shopGoodsDynamic.setHead("亲！本店促销商品，请随时关注，欢迎购买"+i);
				shopGoodsDynamic.setStatus(1);
				shopGoodsDynamic.setStatus_value("促销商品");
				shopGoodsDynamic.setGoods_name("澳大利亚进口 宝林宝勒 爱德华国王八世窖藏2011美乐红葡萄酒 750ml"+i);
				shopGoodsDynamic.setGoods_image_url("http://shop.example/data/upload/shop/store/goods/1/1_04418206625430066_360.jpg");
				shopGoodsDynamic.setGoods_price("110"+i);
				shopGoodsDynamic.setFreight("10"+i);
				shopGoodsDynamic.setAddTime("2015-0"+i+"-14 22:11");
				shopGoodsDynamicsList.add(shopGoodsDynamic);
			}
			for (int i = 0; i < 5; i++) {
				
				ShopGoodsDynamic shopGoodsDynamic = new ShopGoodsDynamic();
				shopGoodsDynamic.setHead("亲！本店又上新品了，请随时关注，欢迎购买"+i);
				shopGoodsDynamic.setStatus(2);
				shopGoodsDynamic.setStatus_value("新品发布");
				shopGoodsDynamic.setGoods_name("澳大利亚进口 宝林宝勒 爱德华国王八世窖藏2011美乐红葡萄酒 750ml"+i);
				shopGoodsDynamic.setGoods_image_url("http://shop.example/data/upload/shop/store/goods/1/1_04418206625430066_360.jpg");
				shopGoodsDynamic.setGoods_price("110"+i);
				shopGoodsDynamic.setFreight("10"+i);
				shopGoodsDynamic.setAddTime("2015-0"+i+"-14 22:11");
				shopGoodsDynamicsList.add(shopGoodsDynamic);
			}
			for (int i = 0; i < 5; i++) {
				
				ShopGoodsDynamic shopGoodsDynamic = new ShopGoodsDynamic();
				shopGoodsDynamic.setHead("亲！本店又上新品了，请随时关注，欢迎购买"+i);
				shopGoodsDynamic.setStatus(3);
				shopGoodsDynamic.setStatus_value("热销商品");
				shopGoodsDynamic.setGoods_name("澳大利亚进口 宝林宝勒 爱德华国王八世窖藏2011美乐红葡萄酒 750ml"+i);
				shopGoodsDynamic.setGoods_image_url("http://shop.example/data/upload/shop/store/goods/1/1_04418206625430066_360.jpg");
				shopGoodsDynamic.setGoods_price("110"+i);
				shopGoodsDynamic.setFreight("10"+i);
				shopGoodsDynamic.setAddTime("2015-0"+i+"-14 22:11");
				shopGoodsDynamicsList.add(shopGoodsDynamic);
			}

			for (int i = 0; i < 5; i++) {
				
				ShopGoodsDynamic shopGoodsDynamic = new ShopGoodsDynamic();
				shopGoodsDynamic.setHead("亲！本店又上新品了，请随时关注，欢迎购买"+i);
				shopGoodsDynamic.setStatus(4);
				shopGoodsDynamic.setStatus_value("店主推荐");
				shopGoodsDynamic.setGoods_name("澳大利亚进口 宝林宝勒 爱德华国王八世窖藏2011美乐红葡萄酒 750ml"+i);
				shopGoodsDynamic.setGoods_image_url("http://shop.example/data/upload/shop/store/goods/1/1_04418206625430066_360.jpg");
				shopGoodsDynamic.setGoods_price("110"+i);
				shopGoodsDynamic.setFreight("10"+i);
				shopGoodsDynamic.setAddTime("2015-0"+i+"-14 22:11");
				shopGoodsDynamicsList.add(shopGoodsDynamic);
			}
			
		}else if (shop_state==1) {

			// Values 1 to 4 each build only the five entries of their own status; a shop_state
			// outside 100 and 1 to 4 matches no branch and leaves the list empty.
			for (int i = 0; i < 5; i++) {
				
				ShopGoodsDynamic shopGoodsDynamic = new ShopGoodsDynamic();
				shopGoodsDynamic.setHead("亲！本店促销商品，请随时关注，欢迎购买"+i);
				shopGoodsDynamic.setStatus(1);
				shopGoodsDynamic.setStatus_value("促销商品");
				shopGoodsDynamic.setGoods_name("澳大利亚进口 宝林宝勒 爱德华国王八世窖藏2011美乐红葡萄酒 750ml"+i);
				shopGoodsDynamic.setGoods_image_url("http://shop.example/data/upload/shop/store/goods/1/1_04418206625430066_360.jpg");
				shopGoodsDynamic.setGoods_price("110"+i);
				shopGoodsDynamic.setFreight("10"+i);
				shopGoodsDynamic.setAddTime("2015-0"+i+"-14 22:11");
				shopGoodsDynamicsList.add(shopGoodsDynamic);
			}
		}else if (shop_state==2) {
			
			for (int i = 0; i < 5; i++) {
				
				ShopGoodsDynamic shopGoodsDynamic = new ShopGoodsDynamic();
				shopGoodsDynamic.setHead("亲！本店又上新品了，请随时关注，欢迎购买"+i);
				shopGoodsDynamic.setStatus(2);
				shopGoodsDynamic.setStatus_value("新品发布");
				shopGoodsDynamic.setGoods_name("澳大利亚进口 宝林宝勒 爱德华国王八世窖藏2011美乐红葡萄酒 750ml"+i);
				shopGoodsDynamic.setGoods_image_url("http://shop.example/data/upload/shop/store/goods/1/1_04418206625430066_360.jpg");
				shopGoodsDynamic.setGoods_price("110"+i);
				shopGoodsDynamic.setFreight("10"+i);
				shopGoodsDynamic.setAddTime("2015-0"+i+"-14 22:11");
				shopGoodsDynamicsList.add(shopGoodsDynamic);
			}
		}else if (shop_state==3) {
			
			for (int i = 0; i < 5; i++) {
				
				ShopGoodsDynamic shopGoodsDynamic = new ShopGoodsDynamic();
				shopGoodsDynamic.setHead("亲！本店又上新品了，请随时关注，欢迎购买"+i);
				shopGoodsDynamic.setStatus(3);
				shopGoodsDynamic.setStatus_value("热销商品");
				shopGoodsDynamic.setGoods_name("澳大利亚进口 宝林宝勒 爱德华国王八世窖藏2011美乐红葡萄酒 750ml"+i);
				shopGoodsDynamic.setGoods_image_url("http://shop.example/data/upload/shop/store/goods/1/1_04418206625430066_360.jpg");
				shopGoodsDynamic.setGoods_price("110"+i);
				shopGoodsDynamic.setFreight("10"+i);
				shopGoodsDynamic.setAddTime("2015-0"+i+"-14 22:11");
				shopGoodsDynamicsList.add(shopGoodsDynamic);
			}
		}else if (shop_state==4) {
			
			for (int i = 0; i < 5; i++) {
				
				ShopGoodsDynamic shopGoodsDynamic = new ShopGoodsDynamic();
				shopGoodsDynamic.setHead("亲！本店又上新品了，请随时关注，欢迎购买"+i);
				shopGoodsDynamic.setStatus(4);
				shopGoodsDynamic.setStatus_value("店主推荐");
				shopGoodsDynamic.setGoods_name("澳大利亚进口 宝林宝勒 爱德华国王八世窖藏2011美乐红葡萄酒 750ml"+i);
				shopGoodsDynamic.setGoods_image_url("http://shop.example/data/upload/shop/store/goods/1/1_04418206625430066_360.jpg");
				shopGoodsDynamic.setGoods_price("110"+i);
				shopGoodsDynamic.setFreight("10"+i);
				shopGoodsDynamic.setAddTime("2015-0"+i+"-14 22:11");
				shopGoodsDynamicsList.add(shopGoodsDynamic);
			}
		}
		// A new adapter on every call, taking the item layout and the eight view ids in this
		// order; callers then notify this adapter, not an older one.
		shopGoodsDynamicListAdapter = new ShopGoodsDynamicListAdapter(getActivity().getApplicationContext(), R.layout.fragment_shop_goods_dynamic_item, 
				shopGoodsDynamicsList, new int[] { 
				R.id.head, R.id.status_value,  R.id.goods_name,R.id.goods_image_url, R.id.goods_price, R.id.freight,R.id.addTime,R.id.shop_collection });
		
		// Replaces whatever adapter initDate or initDate1 had set; the header stays in the list.
		listView.setAdapter(shopGoodsDynamicListAdapter);
	}
	
	//全部商品
	private void initDate1() {
		// The store is asked on a worker; its reply is read and shown on the main thread.
		new Thread(new Runnable() {
			public void run() {
				// The same request as initDate; only how its reply is parsed and shown differs.
				final String json = CommonService.store_info(key, store_id);
				handler.post(new Runnable() {
					public void run() {
						// A reply that comes after the fragment left its activity has no screen to fill.
						if (getActivity() == null) {
							return;
						}
		shopHomeGoodslist.clear();

		JSONObject jsonObject, jobject, json_data;
		JSONArray jsonList;
		try {
			// Expected shape: datas holds store_info and goods_list; the recommended and new lists
			// are not read here.
			jsonObject = new JSONObject(json.toString());
			json_data = jsonObject.getJSONObject("datas");

			jobject = new JSONObject(json_data.toString());

			// jobject moves from the copy of datas to its store_info child.
			jobject = jobject.getJSONObject("store_info");
			shopInfo.setGoods_count(jobject.getString("goods_count"));
			shopInfo.setStore_id(jobject.getInt("store_id"));
			shopInfo.setStore_name(jobject.getString("store_name"));
			shopInfo.setStore_avatar(jobject.getString("store_avatar"));
			shopInfo.setStore_collect(jobject.getString("store_collect"));

			jsonList = json_data.getJSONArray("goods_list");

			// All goods are shown as a single unnamed group holding every item of goods_list.
			// Only shopInfo is refreshed here; guaran_info keeps its earlier values.
			ShopHomeGoods goodsGroup = new ShopHomeGoods();

			List<GoodsListCommend> gList = new ArrayList<GoodsListCommend>();

			// Example: 4 items give one group of 4; an empty goods_list still gives one group with
			// no items.
			if (jsonList.length() > 0) {
				for (int j = 0; j < jsonList.length(); j++) {
					
					GoodsListCommend goodsListCommend = new GoodsListCommend();
				
					goodsListCommend.setGoods_id(jsonList.getJSONObject(j).getInt("goods_id"));
					goodsListCommend.setGoods_name(jsonList.getJSONObject(j).getString("goods_name"));
					goodsListCommend.setGoods_price(jsonList.getJSONObject(j).getString("goods_price"));
					goodsListCommend.setGoods_marketprice(jsonList.getJSONObject(j).getString("goods_marketprice"));
					goodsListCommend.setGoods_image(jsonList.getJSONObject(j).getString("goods_image"));
					goodsListCommend.setGoods_salenum(jsonList.getJSONObject(j).getString("goods_salenum"));
					goodsListCommend.setGoods_image_url(jsonList.getJSONObject(j).getString("goods_image_url"));
					
				    gList.add(goodsListCommend);
				}
			}

			goodsGroup.setGrouplist(gList);
			shopHomeGoodslist.add(goodsGroup);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Set even after a parse error; then the list is empty, since shopHomeGoodslist was
		// cleared and the group is added only after every item parsed.
		adapter=new ShopHomeAdapter(getActivity().getApplicationContext(), shopHomeGoodslist);
		listView.setAdapter(adapter);
					}
				});
			}
		}).start();
	}
	
	/**
	 * Sets the filter row and its five labels and five bars together: state 0 hides them, 1 shows
	 * them, any other value changes nothing.
	 */
	private void VisvleAndGone() {
		if(state==0){
			linearLayout.setVisibility(View.GONE);
			shop_all.setVisibility(View.GONE);
			shop_promotion.setVisibility(View.GONE);
			shop_new_product.setVisibility(View.GONE);
			shop_selling.setVisibility(View.GONE);
			shop_recommended.setVisibility(View.GONE);
			shop_all_view.setVisibility(View.GONE);
			shop_promotion_view.setVisibility(View.GONE);
			shop_new_product_view.setVisibility(View.GONE);
			shop_selling_view.setVisibility(View.GONE);
			shop_recommended_view.setVisibility(View.GONE);
			
		}else if (state==1) {
			linearLayout.setVisibility(View.VISIBLE);
			shop_all.setVisibility(View.VISIBLE);
			shop_promotion.setVisibility(View.VISIBLE);
			shop_new_product.setVisibility(View.VISIBLE);
			shop_selling.setVisibility(View.VISIBLE);
			shop_recommended.setVisibility(View.VISIBLE);
			shop_all_view.setVisibility(View.VISIBLE);
			shop_promotion_view.setVisibility(View.VISIBLE);
			shop_new_product_view.setVisibility(View.VISIBLE);
			shop_selling_view.setVisibility(View.VISIBLE);
			shop_recommended_view.setVisibility(View.VISIBLE);
		}
		
	}


	/**
	 * Pull-to-refresh and load-more callbacks from the list land in these two methods, which leave
	 * the list and its data as they are.
	 */
	@Override
	public void onRefresh(int id) {
		
	}
	@Override
	public void onLoadMore(int id) {


	}

	
}
