/*
 * Shows the signed-in user's server-side shopping cart, lets the user tick rows to see a running
 * total, delete a row by long press, change quantities and check out after a stock check. onCreate
 * reads the login key and binds the views in initView, and initData then loads the cart on a
 * worker thread. Every worker thread (load, delete, stock check, quantity edit) posts a numbered
 * message to noticeUpdatehandler, which updates the views on the activity's thread. cart_list,
 * total, checkNum, suo and datas are shared by the listeners, those threads and the handler.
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
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.SysApplication;
import com.fenlavio.tuopinbang.adapter.ShoppingCartAdapter;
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

/**
 * The selection lives in four fields that move together: each row's choosed flag, checkNum (number
 * of chosen rows), total (sum of price × quantity over chosen rows) and suo, which is 1 when every
 * row is chosen.
 */
public class ShoppingCartActivity extends BaseActivity {
	private TextView top_view_text;
	private ImageView top_view_back;
	/**
	 * The one list handed to the adapter and filled by loadData. loadData only appends, so a
	 * reload clears it first.
	 */
	private List<CartGoods> cart_list = null;
	private ListView swipeListView;
	private ShoppingCartAdapter shopCarAdapter;
	boolean flags = false;
	private FrameLayout shop_car_isnot;
	private LinearLayout out_pay_LinearLayout;
	/**
	 * 0 means the next select-all click selects every row, and 1 means it clears them. Row taps
	 * and selectedAll both set it.
	 */
	private int suo = 0;
	private FrameLayout footer_balance;
	private MyProgressDialog dialog;
	private MyProgressDialog dialog3;
	private MyProgressDialog dialog4; // 初始化加载数据
	/**
	 * Shown by string concatenation, so a total of 2 × 6.25 appears as "￥12.5元".
	 */
	private float total = 0;
	private TextView footer_total;
	private CheckBox checkBox_cart_all; // 全选/全不选checkBox
	private int checkNum = 0; // 记录选中的条目数量
	private ImageView cart_icon;  //购物车的图标
	private TextView shopcarfooter_settleaccounts;  //结算
	/**
	 * Filled in onCreate from the stored preferences. Its "key" entry is the login key passed to
	 * every CommonService call.
	 */
	public static Map member_share_prefs = null; // 包含登录信息
	private PreferencesService service = null; // SharedPreferences工具类
	private String key;
	/**
	 * Written by the delete worker and read by the handler on message 5. A value of "1" means the
	 * delete succeeded.
	 */
	private String datas;
	private Resources resource;
	private MyDialog myDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_cart_list);
		SysApplication.getInstance().addActivity(this);

		// Without a network, no views are bound and no listeners are set, so the screen stays as
		// the layout draws it.
		if (!NetworkStateService.isHaveNetwork(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "请检查网络！",
					Toast.LENGTH_SHORT).show();
		} else {
			service = new PreferencesService(ShoppingCartActivity.this);
			member_share_prefs = service.getPreferences(); // 获取SharedPreferences对象中的用户信息
			key = member_share_prefs.get("key").toString();

			// With an empty key the user is sent to login, with "jump" naming this activity, and
			// this screen closes.
			if (key.equals("") || key == null) {
				Intent intent = new Intent(ShoppingCartActivity.this,
						LoginActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("jump", "ShoppingCartActivity");
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			} else {
				resource = this.getResources();
				// The thread policy logs disk and network access on this thread. The VM policy
				// logs leaked SQLite and closable objects and, through penaltyDeath, ends the
				// process when one is found.
				StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
						.detectDiskReads().detectDiskWrites().detectNetwork()
						.penaltyLog().build());
				StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
						.detectLeakedSqlLiteObjects()
						.detectLeakedClosableObjects().penaltyLog().penaltyDeath()
						.build());
				// dialog is the progress dialog used for loading, deleting, checking out and
				// editing quantities. Each of those paths dismisses it in the handler.
				dialog = new MyProgressDialog(this, resource.getString(R.string.hold_on)); // 加载数据前显示进度条
				dialog3 = new MyProgressDialog(this,resource.getString(R.string.hold_on3));
				dialog4 = new MyProgressDialog(this,resource.getString(R.string.hold_on4)); // 初始化加载数据
				// initView must run first, because the handler that initData's thread posts to
				// uses the views bound there.
				initView();
				initData();
			}
		}
	}

	/* 初始化控件 */
	public void initView() {
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_text = (TextView) findViewById(R.id.top_view_text);
		top_view_text.setText(resource.getString(R.string.shop_car_list));
		top_view_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Starting at 0 makes the first select-all click select every row.
		suo = 0;
		cart_list = new ArrayList<CartGoods>();
		cart_list.clear();

		shop_car_isnot = (FrameLayout)findViewById(R.id.shop_car_isnot);
		swipeListView = (ListView) findViewById(R.id.swipeListView);
		footer_total = (TextView) findViewById(R.id.shop_car_footer_total);
		footer_balance = (FrameLayout) findViewById(R.id.shop_car_footer_balance);
		out_pay_LinearLayout = (LinearLayout) findViewById(R.id.out_pay_LinearLayout);
		out_pay_LinearLayout.setVisibility(View.GONE);
		cart_icon = (ImageView)findViewById(R.id.shop_car_footer_balance_cart_icon);
		shopcarfooter_settleaccounts = (TextView)findViewById(R.id.shopcarfooter_settleaccounts);
		checkBox_cart_all = (CheckBox) findViewById(R.id.checkBox_cart_all);
		checkBox_cart_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedAll();
			}
		});
		swipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
				ShoppingCartAdapter.ViewHolder holder = (ShoppingCartAdapter.ViewHolder) view.getTag(); // 取得ViewHolder对象，这样就省去了通过层层的findViewById去实例化我们需要的cb实例的步骤
				holder.shop_check.toggle(); // 反转CheckBox的选中状态
				if (holder.shop_check.isChecked()) { // 如果被选中
					cart_list.get(position).setChoosed(true); // 将list状态值改为true
					checkNum++; // 勾选的商品数+1
					// Only i == position matches, so this adds the tapped row's price × quantity.
					// For example, 12.5 × 2 adds 25.0.
					for (int i = 0; i < cart_list.size(); i++) {
						if (position == i) {
							total += cart_list.get(i).getGoods_price()* cart_list.get(i).getGoods_num();
						}
					}
				} else {
					cart_list.get(position).setChoosed(false); // 否则改为false
					checkNum = checkNum - 1; // 取消勾选，勾选的商品数-1
					for (int i = 0; i < cart_list.size(); i++) {
						if (position == i) {
							// Removes the same price × quantity the tap added, using the row's
							// current quantity.
							total -= cart_list.get(i).getGoods_price()* cart_list.get(i).getGoods_num();
						}
					}
				}

				footer_total.setText("￥"+total + "元");
				shopcarfooter_settleaccounts.setText("结算("+checkNum+")");

				// With every row chosen, the box is ticked and suo becomes 1, so the next
				// select-all click clears all rows.
				if (checkNum == cart_list.size()) { // 如果全部选中，将全选按钮赋为选中状态
					checkBox_cart_all.setChecked(true);
					suo = 1;
				} else {
					checkBox_cart_all.setChecked(false);
					suo = 0;
				}
			}
		});
		// A long press only opens a confirm dialog. The delete runs only from its positive button.
		swipeListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				myDialog = new MyDialog(ShoppingCartActivity.this, "提示", "是否删除该商品");
				myDialog.show();
				myDialog.positive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.dismiss();
						// The list is taken from the view before the worker empties it.
						swipeListView.setAdapter(null);
						dialog.show();
						dialog.setCanceledOnTouchOutside(false);
						// The delete request, the parsing of datas ("" when there is no reply) and,
						// on success, the reload happen on the worker thread before the message is
						// posted. The handler reads datas when it processes what 5.
						new Thread(new Runnable() {
							@Override
							public void run() {
								// position is the row that was long-pressed. Its cart_id is sent
								// to the server for deletion.
								String result = CommonService.carDelete(key,cart_list.get(position).getCart_id());
								try {
									JSONObject root = new JSONObject(result.toString());
									datas = root.getString("datas");
								} catch (JSONException e) {
									e.printStackTrace();
									datas = "";
								}
								// On success the list is cleared and reloaded on this thread, so
								// the handler receives the server's current cart.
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
				myDialog.negative.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.dismiss();
					}
				});
				// consumed, so no item click follows the long press
				return true;
			}
		});
		footer_balance.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The indexes of the chosen rows, each followed by a comma (for example "0,2,"),
				// or "" when no row is chosen.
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
					// split drops the trailing empty string, so "0,2," gives ["0", "2"].
					String[] cart = shopIndex.split(",");

					for (int i = 0; i < cart.length; i++) {
						// The inner loop matches only j equal to the index, so each chosen row
						// gets exactly one goodsDetail request.
						for (int j = 0; j < cart_list.size(); j++) {
							if (Integer.parseInt(cart[i]) == j) {
								String json = CommonService.goodsDetail(cart_list.get(j).getGoods_id());
								try {
									JSONObject root = new JSONObject(json.toString());
									String item = root.getString("datas");
									JSONObject items = new JSONObject(item.toString());
									JSONObject items2 = new JSONObject(items.toString()).getJSONObject("goods_info");
									// The stock count is read from datas.goods_info in the reply.
									int goods_storage = items2.getInt("goods_storage");
									// The first chosen row whose quantity exceeds its stock ends
									// the thread with message 7, and no checkout starts.
									if(cart_list.get(j).getGoods_num() > goods_storage){
										Message msg = new Message();
										msg.what = 7;
										msg.obj = cart_list.get(j).getGoods_name()+"的库存不足";
										noticeUpdatehandler.sendMessage(msg);
										return;
									}

									// Each row is prepended as "cart_id|num,". Rows 0 (id 11,
									// quantity 2) and 2 (id 15, quantity 1) give "15|1,11|2,", in
									// reverse row order.
									cart_id_stringString = cart_list.get(j).getCart_id()+ "|" + cart_list.get(j).getGoods_num()+ "," + cart_id_stringString;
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

					if(cart_id_stringString == null || cart_id_stringString.equals("")){
						Message msg = new Message();
						msg.what = 7;
						msg.obj = "请选择你结算的商品";
						noticeUpdatehandler.sendMessage(msg);
						return;
					}
					// Drops the trailing comma, so "15|1,11|2," becomes "15|1,11|2".
					String cart_id = cart_id_stringString.substring(0,cart_id_stringString.length()-1);

					// The intent is built here, and the handler starts it on message 8 from the
					// activity's thread. ifcart is passed as 1.
					Intent intent = new Intent(getApplicationContext(),BuyCartActivity.class);
					intent.putExtra("key", key);
					intent.putExtra("cart_id", cart_id);
					int ifcart = 1;
					intent.putExtra("ifcart", ifcart);
					Message msg = new Message();
					msg.what = 8;
					msg.obj = intent;
					noticeUpdatehandler.sendMessage(msg);
					}
					}).start();

				}else {
					Toast.makeText(getApplicationContext(), "请选择你结算的商品", Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	/* 为购物车添加数据 */
	public void loadData(String key) {
		// Runs on the caller's thread, which in this class is always a worker thread. It appends
		// parsed rows to cart_list without clearing it.
		String result = CommonService.carList(key); //加载商品列表

		try {
			// The reply is datas.cart_list. A JSONException ends parsing here and leaves the rows
			// added before it.
			JSONObject root = new JSONObject(result.toString());
			String datas = root.getString("datas");
			JSONObject items = new JSONObject(datas.toString());
			JSONArray cart_list2 = items.getJSONArray("cart_list");
			if(cart_list2.length()>0){
				for (int i = 0; i < cart_list2.length(); i++) {
					CartGoods cart = new CartGoods();
					cart.setCart_id(cart_list2.getJSONObject(i).getInt("cart_id"));
					cart.setBuyer_id(cart_list2.getJSONObject(i).getInt("buyer_id"));
					cart.setStore_id(cart_list2.getJSONObject(i).getInt("store_id"));
					cart.setStore_name(cart_list2.getJSONObject(i).getString("store_name"));
					cart.setGoods_id(cart_list2.getJSONObject(i).getInt("goods_id"));
					cart.setGoods_name(cart_list2.getJSONObject(i).getString("goods_name"));
					// Price and sum arrive as strings and are parsed to float.
					cart.setGoods_price(Float.parseFloat(cart_list2.getJSONObject(i).getString("goods_price")));
					cart.setGoods_sum(Float.parseFloat(cart_list2.getJSONObject(i).getString("goods_sum")));
					cart.setGoods_num(cart_list2.getJSONObject(i).getInt("goods_num"));
					cart.setGoods_image_url(cart_list2.getJSONObject(i).getString("goods_image_url"));
					// New rows start unchosen, matching the zero checkNum and total that the
					// handler sets after a load.
					cart.setChoosed(false); //设置默认为未选中状态
					cart_list.add(cart);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/* 全选和反选 */
	private void selectedAll() {
		// Switches on suo rather than on the box's own checked state, then sets the box explicitly
		// so the two agree. total is always rebuilt from zero.
		total = 0;

		if (suo == 0) { // 如果当前状态为未全选，点击之后为全选状态
			for (int i = 0; i < cart_list.size(); i++) {
				cart_list.get(i).setChoosed(true);
				// Price × num, as row taps and quantity edits add, so that a changed quantity
				// counts.
				total = total + cart_list.get(i).getGoods_price() * cart_list.get(i).getGoods_num();
			}

			// Every row now counts as chosen, whatever checkNum was before.
			checkNum = cart_list.size(); // 如果全选按钮状态为选中，将所有条目置为选中状态
			dataChanged(); // 刷新listview和TextView的显示
			checkBox_cart_all.setChecked(true);
			suo = 1;
		} else if (suo == 1) { // 如果当前状态为全选，点击之后为未全选状态
			// Counts down only the chosen rows, so a consistent checkNum reaches 0.
			for (int i = 0; i < cart_list.size(); i++) {
				if (cart_list.get(i).isChoosed()) {
					cart_list.get(i).setChoosed(false); // 否则，将所有条目置为未选中状态
					checkNum--; // 数量减1
				}
			}
			total = 0;
			dataChanged(); // 刷新listview和TextView的显示
			checkBox_cart_all.setChecked(false);
			suo = 0;
		}
	}

	/* 为listview加载数据 */
	private void initData() {
		// The dialog is shown before the thread starts. The handler dismisses it on message 2 or
		// 22.
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (!(key.equals("")) && key != null) {
						loadData(key); // 默认显示所有商品
					}
					// Message 2 carries the filled list, and message 22 reports an empty cart.
					if(cart_list.size()>0){
						Message msg = new Message();
						msg.what = 2;
						msg.obj = cart_list;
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

	/* 刷新listview和TextView的显示 */
	private void dataChanged() {
		// 通知listView刷新
		shopCarAdapter.notifyDataSetChanged();
		footer_total.setText("￥"+total + "元"); // 购买商品总价格
		shopcarfooter_settleaccounts.setText("结算("+checkNum+")");
	}

	/* 检查哪些店铺下面的有哪些商品被选中去结算，并返回下标字符串 */
	private String CheckOutShop() {
		// Collects the positions of the chosen rows in list order.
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

	/* 系统物理返回键处理函数 */
	@Override
	@SuppressLint("NewApi")
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the push-up animation; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The what code the adapter posts for a quantity change.
	 */
	private final int NOTICE_UPDATE_FLAG = 10;
	/**
	 * Runs on the thread that built the activity. The what codes are 2 for loaded items, 22 for an
	 * empty cart, 5 for a delete result, 6 to close dialog4, 7 and 8 for the checkout's stock check,
	 * and 10 and 11 for a quantity edit and its reply.
	 */
	private Handler noticeUpdatehandler = new Handler() { // 处理界面更新消息
		@Override
		public void handleMessage(Message msg) {
			// A fresh adapter is put over cart_list, and the selection counters are reset to match
			// the unchosen rows. The footer text is left as it was.
			if (msg.what == 2) {
				if(cart_list.size()>0){
					shop_car_isnot.setVisibility(View.VISIBLE);
					shopCarAdapter = new ShoppingCartAdapter(ShoppingCartActivity.this, cart_list, noticeUpdatehandler);
					swipeListView.setAdapter(shopCarAdapter);
				}else{
					shop_car_isnot.setVisibility(View.GONE);
					dialog.dismiss();
				}
				checkBox_cart_all.setChecked(false);
				// The pay footer, hidden in initView, appears only after a load that found items.
				out_pay_LinearLayout.setVisibility(View.VISIBLE);
				total = 0;
				checkNum = 0;
				dialog.dismiss();
			}
			// Empty cart: only a toast is shown, and the pay footer stays hidden.
			if (msg.what == 22) {
				Toast.makeText(getApplicationContext(), "你的购物车没有添加商品!", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
			if (msg.what == 5) {
				// A datas value of "1" counts as a successful delete. The list has then been
				// reloaded from the server and the selection, total and footer are reset.
				if (datas.equals("1")) {
					// The reloaded, non-empty list gets a new adapter on the view that the
					// long-press handler emptied.
					if (cart_list.size() > 0) {
						shopCarAdapter = new ShoppingCartAdapter(ShoppingCartActivity.this, cart_list, noticeUpdatehandler);
						swipeListView.setAdapter(shopCarAdapter);
						shopCarAdapter.notifyDataSetChanged();
					} else {
						// the old adapter, off the view, holds the same, now empty, list
						shopCarAdapter.notifyDataSetChanged();
					}
					checkBox_cart_all.setChecked(false);
					out_pay_LinearLayout.setVisibility(View.VISIBLE);
					total = 0;
					checkNum = 0;
					dialog.dismiss();

					// The footer is reset by hand, because dataChanged is not called on this path.
					footer_total.setText("￥0元");
					shopcarfooter_settleaccounts.setText("结算(0)");

					Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
				} else {
					// nothing deleted: the rows go back to the view
					swipeListView.setAdapter(shopCarAdapter);
					dialog.dismiss();
					Toast.makeText(getApplicationContext(), "删除失败",Toast.LENGTH_SHORT).show();
				}
				dialog.dismiss();
			}
			// Only closes dialog4 with a toast. Nothing else changes.
			if (msg.what == 6) {
				Toast.makeText(getApplicationContext(), "数据全局加载完毕..",Toast.LENGTH_SHORT).show();
				dialog4.dismiss();
			}
			if (msg.what == 7) {
				dialog.dismiss();
				Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
			// The checkout screen opens on top, and this activity stays beneath it.
			if (msg.what == 8) {
				dialog.dismiss();
				startActivity((Intent) msg.obj);
			}
			if (msg.what == NOTICE_UPDATE_FLAG) {
				// msg.obj is "num,index". For example, "3,1" sets the item at position 1 to
				// quantity 3. The adapter is given this handler so it can post this message.
				// The shop is asked on a worker thread, which hands its reply on as message 11
				// with the index (arg2) and the quantity the dialog opened with (arg1).
				String[] num_position = ((String) msg.obj).split(",");
				final int num = Integer.parseInt(num_position[0]);
				final String index = num_position[1];
				final int opened = msg.arg1;
				// The dialog stays up until message 11 arrives.
				dialog.show();
				dialog.setCanceledOnTouchOutside(false);
				new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = 11;
						msg.arg1 = opened;
						// The index is parsed again as the row position in cart_list.
						msg.arg2 = Integer.parseInt(index);
						msg.obj = CommonService.carEditQuantity(key,
								cart_list.get(Integer.parseInt(index)).getCart_id(),
								num);
						noticeUpdatehandler.sendMessage(msg);
					}
				}).start();
			}
			if (msg.what == 11) {
				String result = (String) msg.obj;
				dialog.dismiss();
				try {
					JSONObject root = new JSONObject(result.toString());
					// The code is compared as the string "200". Any other value, or a reply with
					// no code, counts as failure.
					String code = root.getInt("code")+"";
					if(code.equals("200")){
						Toast.makeText(getApplicationContext(), "数量修改成功！", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getApplicationContext(), "数量修改失败！", Toast.LENGTH_SHORT).show();
						// refused: back to the quantity the dialog opened with
						cart_list.get(msg.arg2).setGoods_num(msg.arg1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// no reply: the quantity is not changed either
					Toast.makeText(getApplicationContext(), "数量修改失败！", Toast.LENGTH_SHORT).show();
					cart_list.get(msg.arg2).setGoods_num(msg.arg1);
				}
				// Redraws the rows with their current quantities. The footer is written again
				// below, once total has been rebuilt.
				dataChanged();
				// total is recomputed over the chosen rows rather than adjusted. For example,
				// chosen rows 12.5 × 2 and 3.0 × 1 give 28.0.
				total = 0;
				for (int i = 0; i < cart_list.size(); i++) {
					if (cart_list.get(i).isChoosed()) {
						total += cart_list.get(i).getGoods_price()* cart_list.get(i).getGoods_num();
					}
				}
				// With no chosen rows, the footer shows zero whatever the loop summed.
				if(checkNum>0){
					footer_total.setText("￥"+total + "元");
					shopcarfooter_settleaccounts.setText("结算("+checkNum+")");
				}else{
					footer_total.setText("￥0.0元");
					shopcarfooter_settleaccounts.setText("结算(0)");
					total = 0;
				}
			}
		}
	};
}
