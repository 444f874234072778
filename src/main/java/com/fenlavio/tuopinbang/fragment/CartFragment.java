/*
 * Shows the signed-in user's shopping cart, where rows can be ticked, a row deleted, quantities
 * changed and the ticked rows checked out, with a running price total. onCreateView reads the
 * stored key: with no network it stops, with an empty key it opens the login screen, and otherwise
 * it builds the views and loads the cart. Every server call runs on a new worker thread that posts
 * a numbered Message to noticeUpdatehandler, which updates the views on the handler's thread.
 * cart_list, total, checkNum and suo are shared by the click listeners, selectedAll and the
 * handler, so each change to one must keep the others in step.
 */
package com.fenlavio.tuopinbang.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.activity.BuyCartActivity;
import com.fenlavio.tuopinbang.activity.LoginActivity;
import com.fenlavio.tuopinbang.adapter.ShoppingCartAdapter;
import com.fenlavio.tuopinbang.adapter.ShoppingCartAdapter.ViewHolder;
import com.fenlavio.tuopinbang.bean.CartGoods;
import com.fenlavio.tuopinbang.service.CommonService;
import com.fenlavio.tuopinbang.service.NetworkStateService;
import com.fenlavio.tuopinbang.service.PreferencesService;
import com.fenlavio.tuopinbang.utils.MyDialog;
import com.fenlavio.tuopinbang.utils.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartFragment extends Fragment {
	/**
	 * Static, so it is shared by every instance of this fragment and is replaced each time a view
	 * is created.
	 */
	public static Map member_share_prefs = null;
	private ShoppingCartAdapter shopCarAdapter;
	private ListView swipeListView;
	private TextView footer_total;
	private View view;
	private CheckBox checkBox_cart_all;
	private FrameLayout footer_balance;
	private FrameLayout shop_car_isnot;
	private LinearLayout out_pay_LinearLayout;
	/**
	 * Filled by loadData on worker threads and read and changed on the handler's thread; row
	 * positions in the list view are indexes into it.
	 */
	private List<CartGoods> cart_list = null;
	private TextView shopcarfooter_settleaccounts;
	private ImageView cart_icon;
	private Resources resource;
	private MyDialog myDialog;
	private MyProgressDialog dialog, dialog3, dialog4;
	/**
	 * Written by the delete worker and read by message 5, so it holds the last delete reply.
	 */
	private String datas;
	private String key;
	boolean flags = false;
	/**
	 * Select-all mode: 1 after everything was ticked, so the next select-all click clears; 0 means
	 * the next click ticks every row.
	 */
	private int suo = 0;
	/**
	 * Sum of price times quantity over ticked rows, e.g. 12.5 × 2 plus 4.0 × 1 gives 29.0.
	 */
	private float total = 0;
	/**
	 * Number of ticked rows; it is compared with cart_list.size() to decide the select-all box.
	 */
	private int checkNum = 0;
	private PreferencesService service = null;
	/**
	 * The code in obj of a quantity-change request handled by noticeUpdatehandler.
	 */
	private final int NOTICE_UPDATE_FLAG = 10;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.fragment_cart, null);
		service = new PreferencesService(getActivity().getApplicationContext());
		member_share_prefs = service.getPreferences();
		key = member_share_prefs.get("key").toString();
		// Without a network the layout is returned bare: no views are looked up and no listeners
		// are set.
		if (!NetworkStateService.isHaveNetwork(getActivity()
				.getApplicationContext())) {
			Toast.makeText(getActivity().getApplicationContext(), "请检查网络！", Toast.LENGTH_SHORT)
					.show();
			return view;
		}
		// A missing key sends the user to login, with a "jump" extra naming this fragment; the
		// cart views are left unset in that case too.
		if (key.equals("") || key == null) {
			Intent intent = new Intent(getActivity().getApplicationContext(),
					LoginActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("jump", "CartFragment");
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			resource = getResources();
			// The thread policy only logs disk and network use on this thread; the server calls
			// here run on worker threads.
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build());
			// penaltyDeath ends the process when a leaked SQLite or closable object is found, not
			// just logs it.
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
					.penaltyLog().penaltyDeath().build());
			// dialog is the one shown for every load, delete, checkout and quantity change in this
			// class.
			dialog = new MyProgressDialog(getActivity(),
					resource.getString(R.string.hold_on));
			dialog3 = new MyProgressDialog(getActivity(),
					resource.getString(R.string.hold_on3));
			dialog4 = new MyProgressDialog(getActivity(),
					resource.getString(R.string.hold_on4));
			initView(view);
			initData();
		}
		return view;
	}

	private void initView(View view) {
		// Starting at 0 makes the first select-all click tick every row.
		suo = 0;
		cart_list = new ArrayList<CartGoods>();// 购物车
		cart_list.clear();
		shop_car_isnot = (FrameLayout) view.findViewById(R.id.shop_car_isnot);
		swipeListView = (ListView) view.findViewById(R.id.swipeListView);
		footer_total = (TextView) view.findViewById(R.id.shop_car_footer_total);
		footer_balance = (FrameLayout) view
				.findViewById(R.id.shop_car_footer_balance);
		out_pay_LinearLayout = (LinearLayout) view
				.findViewById(R.id.out_pay_LinearLayout);
		// Hidden until message 2 or a successful delete shows it.
		out_pay_LinearLayout.setVisibility(View.GONE);
		cart_icon = (ImageView) view
				.findViewById(R.id.shop_car_footer_balance_cart_icon);
		shopcarfooter_settleaccounts = (TextView) view
				.findViewById(R.id.shopcarfooter_settleaccounts);
		checkBox_cart_all = (CheckBox) view
				.findViewById(R.id.checkBox_cart_all);
		checkBox_cart_all.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedAll();
			}
		});
		swipeListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row view's tag holds the adapter's ViewHolder, whose checkbox is flipped
				// here rather than by a direct touch.
				ViewHolder holder = (ViewHolder) view.getTag();
				holder.shop_check.toggle(); // 每次幫checkBox设置相反的状态
				if (holder.shop_check.isChecked()) {
					cart_list.get(position).setChoosed(true);
					checkNum++;
					// Only the clicked row matches, so this adds price times quantity for that
					// row, e.g. 12.5 × 2 adds 25.0.
					for (int i = 0; i < cart_list.size(); i++) {
						if (position == i) {
							total = total + cart_list.get(i).getGoods_price()
									* cart_list.get(i).getGoods_num();
						}
					}
				} else {
					cart_list.get(position).setChoosed(false);
					checkNum--;
					for (int i = 0; i < cart_list.size(); i++) {
						if (position == i) {
							total = total - cart_list.get(i).getGoods_price()
									* cart_list.get(i).getGoods_num();
						}
					}
				}
				footer_total.setText("￥" + total + "元");
				shopcarfooter_settleaccounts.setText("结算(" + checkNum + ")");
				// Ticking the last unticked row turns select-all on; unticking any row turns it
				// off.
				if (checkNum == cart_list.size()) {
					checkBox_cart_all.setChecked(true);
					suo = 1;
				} else {
					checkBox_cart_all.setChecked(false);
					suo = 0;
				}
			}
		});
		swipeListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				myDialog = new MyDialog(CartFragment.this.getActivity(), "提示",
						"是否删除该商品");
				myDialog.show();
				myDialog.positive.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.dismiss();
						// The list is taken from the view before the worker empties it.
						swipeListView.setAdapter(null);
						dialog.show();
						dialog.setCanceledOnTouchOutside(false);
						// The delete request and, on success, the reload run on the worker
						// thread, which then posts message 5. It reads datas, where "1" means
						// success ("" when there is no reply).
						new Thread(new Runnable() {
							@Override
							public void run() {
								String result = CommonService.carDelete(key,
										cart_list.get(position).getCart_id());
								try {
									JSONObject jsonObject = new JSONObject(
											result.toString());
									datas = jsonObject.getString("datas");
								} catch (JSONException e) {
									e.printStackTrace();
									datas = "";
								}
								if (datas.equals("1")) {
									cart_list.clear();
									loadData(key);
								}
								Message msg = new Message();
								msg.what = 5;
								noticeUpdatehandler.sendMessage(msg);
							}
						}).start();
					}
				});
				myDialog.negative.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.dismiss();
					}
				});
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
		footer_balance.setOnClickListener(new OnClickListener() {
			// 点击结算，跳转到订单付款页面
			@Override
			public void onClick(View v) {
				// Indexes of ticked rows, e.g. "0,2," for rows 0 and 2; empty when nothing is
				// ticked.
				final String shopIndex = CheckOutShop();
				Log.d("shopIndex", "><<<<>" + shopIndex);
				if (shopIndex.length() > 0) {
					// The stock is asked on a worker thread: message 7 shows the toast in obj,
					// message 8 starts the checkout in obj.
					dialog.show();
					dialog.setCanceledOnTouchOutside(false);
					new Thread(new Runnable() {
					@Override
					public void run() {
					String cart_id_stringString = "";
					// split drops the trailing empty piece, so "0,2," gives ["0", "2"].
					String cart[] = shopIndex.split(",");
					for (int i = 0; i < cart.length; i++) {
						for (int j = 0; j < cart_list.size(); j++) {
							if (Integer.parseInt(cart[i]) == j) {
								// 在购物车添加数据之后，判断商品的库存量，如果库存不足，将不能下单。
								String json = CommonService.goodsDetail(cart_list.get(j).getGoods_id());
								try {
									JSONObject jsonObject = new JSONObject(json.toString());
									String item = jsonObject.getString("datas");
									
									// The stock sits at datas → goods_info → goods_storage in the
									// reply.
									JSONObject object = new JSONObject(item.toString());
									JSONObject obj = new JSONObject(object.toString()).getJSONObject("goods_info");
									int goods_storage = obj.getInt("goods_storage");
									// One row over stock stops the whole checkout before any
									// intent is built.
									if(cart_list.get(j).getGoods_num() > goods_storage){
										Message msg = new Message();
										msg.what = 7;
										msg.obj = cart_list.get(j).getGoods_name()+"的库存不足";
										noticeUpdatehandler.sendMessage(msg);
										return;
									}
									// Each ticked row is put in front as cart_id|quantity, e.g.
									// cart 31 × 2 then cart 45 × 1 gives "45|1,31|2,".
									cart_id_stringString = cart_list.get(j).getCart_id() + "|"
											+ cart_list.get(j).getGoods_num() + "," + cart_id_stringString;
								} catch (JSONException e) {
									e.printStackTrace();
									// a goods whose stock cannot be read cancels the checkout too
									Message msg = new Message();
									msg.what = 7;
									msg.obj = cart_list.get(j).getGoods_name()+"的库存查询失败";
									noticeUpdatehandler.sendMessage(msg);
									return;
								}
							}
						}
					}
					// Stays empty when no index in shopIndex matched a row of cart_list.
					if (cart_id_stringString == null || cart_id_stringString.equals("")) {
						Message msg = new Message();
						msg.what = 7;
						msg.obj = "请选择你结算的商品";
						noticeUpdatehandler.sendMessage(msg);
						return;
					}
					// Drops the trailing comma, turning "45|1,31|2," into "45|1,31|2".
					String cart_id = cart_id_stringString.substring(0, cart_id_stringString.length()-1);
					Intent intent = new Intent(getActivity().getApplicationContext(),BuyCartActivity.class);
					int ifcart = 1;
					intent.putExtra("key", key);
					intent.putExtra("cart_id", cart_id);
					intent.putExtra("ifcart", ifcart);
					Message msg = new Message();
					msg.what = 8;
					// The intent is handed to the handler so that startActivity runs on the
					// handler's thread.
					msg.obj = intent;
					noticeUpdatehandler.sendMessage(msg);
					}
					}).start();
				} else {
					Toast.makeText(getActivity().getApplicationContext(),
							"请选择你结算的商品", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Returns flags, which is only updated when there is an active network, so without one it
	 * keeps its last value, false at first.
	 */
	protected Boolean isHaveNetwork(Context context) {
		ConnectivityManager cwjManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cwjManager.getActiveNetworkInfo() != null)
			flags = cwjManager.getActiveNetworkInfo().isAvailable();
		return flags;
	}

	/**
	 * Appends to cart_list without clearing it, so callers clear or replace the list first; it
	 * blocks on the network and is called from worker threads.
	 */
	public void loadData(String key) {
		String result = CommonService.carList(key);
		try {
			JSONObject jsonObject = new JSONObject(result.toString());
			String datas = jsonObject.getString("datas");
			JSONObject object=new JSONObject(datas.toString());
			JSONArray items = object.getJSONArray("cart_list");
			// Each row arrives unticked, so a reload clears all selection.
			if (items.length() > 0) {
				for (int j = 0; j < items.length(); j++) {
					CartGoods cart = new CartGoods();
					cart.setCart_id(items.getJSONObject(j).getInt("cart_id"));
					cart.setBuyer_id(items.getJSONObject(j).getInt("buyer_id"));
					cart.setStore_id(items.getJSONObject(j).getInt("store_id"));
					cart.setStore_name(items.getJSONObject(j).getString("store_name"));
					cart.setGoods_id(items.getJSONObject(j).getInt("goods_id"));
					cart.setGoods_name(items.getJSONObject(j).getString("goods_name"));
					// Price and sum come as strings in the reply and are parsed to floats.
					cart.setGoods_price(Float.parseFloat(items.getJSONObject(j).getString("goods_price")));
					cart.setGoods_sum(Float.parseFloat(items.getJSONObject(j).getString("goods_sum")));
					cart.setGoods_num(items.getJSONObject(j).getInt("goods_num"));
					cart.setGoods_image_url(items.getJSONObject(j).getString("goods_image_url"));
					cart.setChoosed(false);
					cart_list.add(cart);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A precondition is that shopCarAdapter has been set by message 2, as dataChanged uses it.
	 */
	@SuppressWarnings("deprecation")
	private void selectedAll() {
		// Total is rebuilt from zero, not added to, so repeated clicks never double-count.
		total = 0;
		if (suo == 0) {
			for (int i = 0; i < cart_list.size(); i++) {
				cart_list.get(i).setChoosed(true);
				// Price times quantity, as row clicks add, so that a changed quantity counts.
				total += cart_list.get(i).getGoods_price() * cart_list.get(i).getGoods_num();
			}
			// Every row is now ticked, whatever was ticked before, e.g. rows 10.0 × 2 and 5.5 × 1
			// give total 25.5 and checkNum 2.
			checkNum = cart_list.size();
			dataChanged();
			checkBox_cart_all.setChecked(true);
			suo = 1;
		} else if (suo == 1) {
			for (int i = 0; i < cart_list.size(); i++) {
				if (cart_list.get(i).isChoosed()) {
					cart_list.get(i).setChoosed(false);
					// Only ticked rows count down, so checkNum falls to zero when it matched the
					// number ticked.
					checkNum--;
				}
			}
			total = 0;
			dataChanged();
			// The box is set explicitly because its own click has already flipped it.
			checkBox_cart_all.setChecked(false);
			suo = 0;
		}
	}

	private void initData() {
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		// The load runs off the handler's thread; message 2 carries a non-empty list and message
		// 22 reports an empty cart.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (!key.equals("") && key != null) {
						loadData(key);
					}
					if (cart_list.size() > 0) {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = cart_list;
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

	/**
	 * Redraws the rows and the footer from total and checkNum as they stand; it does not recompute
	 * them.
	 */
	private void dataChanged() {
		shopCarAdapter.notifyDataSetChanged(); // 重载
		footer_total.setText("￥" + total + "元");
		shopcarfooter_settleaccounts.setText("结算(" + checkNum + ")");
	}

	/**
	 * Created with no looper argument, so it runs messages on the thread that built the fragment.
	 */
	@SuppressLint("HandlerLeak")
	private Handler noticeUpdatehandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			// A load that ends after the fragment left its activity has no screen to fill.
			if (getActivity() == null) {
				return;
			}
			if (msg.what == 2) {
				if (cart_list.size() > 0) {
					shop_car_isnot.setVisibility(View.VISIBLE);
					// The handler is passed to the adapter, which can then reach this handler as
					// well.
					shopCarAdapter = new ShoppingCartAdapter(getActivity(),
							cart_list, noticeUpdatehandler);
					swipeListView.setAdapter(shopCarAdapter);
				} else {
					shop_car_isnot.setVisibility(View.GONE);
					dialog.dismiss();
				}
				checkBox_cart_all.setChecked(false);
				out_pay_LinearLayout.setVisibility(View.VISIBLE);
				// The fresh rows are all unticked, so the count and total start again from zero.
				total = 0;
				checkNum = 0;
				dialog.dismiss();
			}
			if (msg.what == 22) {
				Toast.makeText(getActivity().getApplicationContext(), "你的购物车没有添加商品!", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
			if (msg.what == 5) {
				// On success the worker has reloaded the list.
				if (datas.equals("1")) {
					// The adapter is replaced only when rows remain; otherwise the old one, off the
					// view, which holds the same emptied list, is told.
					if (cart_list.size() > 0) {
						shopCarAdapter = new ShoppingCartAdapter(getActivity(),
								cart_list, noticeUpdatehandler);
						swipeListView.setAdapter(shopCarAdapter);
						shopCarAdapter.notifyDataSetChanged();
					} else {
						shopCarAdapter.notifyDataSetChanged();
					}
					// The reload leaves every row unticked, so selection and footer reset to zero.
					checkBox_cart_all.setChecked(false);
					out_pay_LinearLayout.setVisibility(View.VISIBLE);
					total = 0;
					checkNum = 0;
					dialog.dismiss();
					footer_total.setText("￥0元");
					shopcarfooter_settleaccounts.setText("结算(0)");
					Toast.makeText(getActivity().getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
				} else {
					// nothing deleted: the rows go back to the view
					swipeListView.setAdapter(shopCarAdapter);
					dialog.dismiss();
					Toast.makeText(getActivity().getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
				}
				dialog.dismiss();
			}
			// Closes dialog4 with a load-finished toast.
			if (msg.what == 6) {
				Toast.makeText(getActivity().getApplicationContext(), "数据全局加载完毕..", Toast.LENGTH_SHORT).show();
				dialog4.dismiss();
			}
			// Ends a checkout early and shows the reason in obj.
			if (msg.what == 7) {
				dialog.dismiss();
				Toast.makeText(getActivity().getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
			if (msg.what == 8) {
				dialog.dismiss();
				startActivity((Intent) msg.obj);
			}
			if (msg.what == NOTICE_UPDATE_FLAG) {
				// obj reads "quantity,row", e.g. "3,1" asks to set row 1 to quantity 3.
				String obj =(String) msg.obj;
				String[] num_position = obj.split(",");
				final int num = Integer.parseInt(num_position[0]);
				String tag = num_position[1];
				final int i = Integer.parseInt(tag);
				final int opened = msg.arg1;
				// The quantity is changed on the server by a worker thread, which hands the reply
				// on as message 11 with the row (arg2) and the quantity the dialog opened with
				// (arg1).
				dialog.show();
				dialog.setCanceledOnTouchOutside(false);
				new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = 11;
						msg.arg1 = opened;
						msg.arg2 = i;
						// The request and its reply stay on the worker; only the reply string is
						// handed back.
						msg.obj = CommonService.carEditQuantity(key, cart_list.get(i).getCart_id(), num);
						noticeUpdatehandler.sendMessage(msg);
					}
				}).start();
			}
			// Code 200 counts as success; a refused change puts back the quantity the dialog
			// opened with (arg1).
			if (msg.what == 11) {
				String result = (String) msg.obj;
				int i = msg.arg2;
				dialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(result.toString());
					if (jsonObject.getInt("code") == 200) {
						Toast.makeText(getActivity().getApplicationContext(), "数量修改成功！", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getActivity().getApplicationContext(), "数量修改失败！", Toast.LENGTH_SHORT).show();
						cart_list.get(i).setGoods_num(msg.arg1);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					// no reply: the quantity is not changed either
					Toast.makeText(getActivity().getApplicationContext(), "数量修改失败！", Toast.LENGTH_SHORT).show();
					cart_list.get(i).setGoods_num(msg.arg1);
				}
				// The footer is written before total is recomputed; the lines below overwrite it
				// with the new value.
				dataChanged();
				total = 0;
				// Recomputed over all ticked rows, since a ticked row's quantity may have changed,
				// e.g. 8.0 × 3 plus 2.5 × 2 gives 29.0.
				for (int j = 0; j < cart_list.size(); j++) {
					if (cart_list.get(j).isChoosed()) {
						total = total + (cart_list.get(j).getGoods_price())* (cart_list.get(j).getGoods_num());
					}
				}
				if (checkNum > 0) {
					footer_total.setText("￥" + total + "元");
					shopcarfooter_settleaccounts.setText("结算(" + checkNum+ ")");
				} else {
					footer_total.setText("￥0.0元");
					shopcarfooter_settleaccounts.setText("结算(0)");
					total = 0;
				}
			}
		}
	};

	// 检查选中的商品
	private String CheckOutShop() {
		// Each ticked row adds its index and a comma, e.g. "0,2,"; no ticked rows gives an empty
		// string.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < cart_list.size(); i++) {
			if (cart_list.get(i).isChoosed()) {
				sb.append(i);
				sb.append(",");
			}
		}
		Log.d("sb", "><<<<>" + sb.toString());
		return sb.toString();
	}
}
