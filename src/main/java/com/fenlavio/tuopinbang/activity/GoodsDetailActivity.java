/*
 * Shows one goods item whose id arrives as an int extra. onCreate checks the network, builds the
 * dialog and preferences, wires the views, then initData starts a worker thread that runs
 * loadData. Back on the main thread, the handler calls showGoods on message 2 or shows a no-data
 * toast on 22. The favourite, add-to-cart and buy-now taps read the stored key at each tap and
 * either open the login or go ahead, and add-to-cart and buy-now do nothing until goods is set.
 * The favourite request runs on its own thread and reports through message 3 and favorites_datas.
 */
package com.fenlavio.tuopinbang.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.SysApplication;
import com.fenlavio.tuopinbang.adapter.ProductPhotoAdapter;
import com.fenlavio.tuopinbang.bean.Goods;
import com.fenlavio.tuopinbang.bean.PHOTO;
import com.fenlavio.tuopinbang.service.CommonService;
import com.fenlavio.tuopinbang.service.NetworkStateService;
import com.fenlavio.tuopinbang.service.PreferencesService;
import com.fenlavio.tuopinbang.utils.BuyNowWindow;
import com.fenlavio.tuopinbang.utils.MyProgressDialog;
import com.fenlavio.tuopinbang.utils.PutInWindow;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Goods detail: photos, name, prices, sales and stock from goods_detail. It opens the photos,
 * the description page, the recommended goods, the traceability records and the cart, and adds
 * the goods to the cart, buys it now or adds it to the favourites (the last three need a member).
 */
public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener {
	private ImageView top_view_back;
	private TextView top_view_text;
	private ImageView collection_button;
	private ImageView good_detail_shopping_cart;
	private Gallery myvp;
	private TextView goods_name, goods_jingle, goods_price, goods_marketprice, goods_salenum,
			storage, goods_click, evaluation_count;
	private LinearLayout good_basic_parameter, shop_recommended, linearLayout_11;
	private TextView add_to_cart, buy_now;
	private MyProgressDialog dialog;
	private Resources resource;
	private PreferencesService service = null;
	private int goods_id;
	/**
	 * Filled by loadData on the worker thread and handed to the popups.
	 */
	private Goods goods;
	private ArrayList<PHOTO> photo_list = null;
	private String name, jingle, marketprice;
	private int salenum, click, evaluation;
	private String favorites_datas;
	private ProductPhotoAdapter photoAdapter;
	private PutInWindow putInWindow;
	private BuyNowWindow buyNowWindow;

	/**
	 * Message 2 shows the loaded goods, 22 a failed load. 3 carries the favorites_add reply.
	 */
	private Handler noticeUpdatehandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.d("msg.what", "msg.what<<<<<<<<<<<<<>>" + msg.what);
			if (msg.what == 2) {
				showGoods();
				dialog.dismiss();
			}
			if (msg.what == 22) {
				Toast.makeText(getApplicationContext(), "对不起，没有数据!", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
			if (msg.what == 3) {
				dialog.dismiss();
				// favorites_datas is written on the worker thread before message 3 is sent. A
				// reply of "1" means added. Anything else is parsed for its error text, and when
				// that parse fails, as it does for the "" that addFavorites stores on a bad reply,
				// the toast keeps the default text.
				if (favorites_datas.equals("1")) {
					Toast.makeText(getApplicationContext(), resource.getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
				} else {
					String error = "收藏失败";
					try {
						error = new JSONObject(favorites_datas).getString("error");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_list_detail);
		SysApplication.getInstance().addActivity(this);
		// Without a network, resource, dialog and service are never set and initView never runs.
		// No button gets a listener and nothing is loaded, so the screen stays empty.
		if (!NetworkStateService.isHaveNetwork(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "请检查网络！", Toast.LENGTH_SHORT).show();
		} else {
			resource = getResources();
			// The thread policy only logs disk and network use on this thread. The VM policy ends
			// the process when it detects a leaked SQLite or closable object.
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().penaltyDeath().build());
			dialog = new MyProgressDialog(GoodsDetailActivity.this, resource.getString(R.string.hold_on));
			service = new PreferencesService(getApplicationContext());
			initView();
			// initView must run first because it reads goods_id, which loadData sends to
			// goods_detail.
			initData();
		}
	}

	private void initView() {
		// Every caller puts goods_id as an int.
		goods_id = getIntent().getIntExtra("goods_id", 0);
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_text = (TextView) findViewById(R.id.top_view_text);
		top_view_text.setText(resource.getString(R.string.gooddetail_product));
		top_view_back.setOnClickListener(this);
		collection_button = (ImageView) findViewById(R.id.collection_button);
		collection_button.setOnClickListener(this);
		good_detail_shopping_cart = (ImageView) findViewById(R.id.good_detail_shopping_cart);
		good_detail_shopping_cart.setOnClickListener(this);
		myvp = (Gallery) findViewById(R.id.myvp);
		goods_name = (TextView) findViewById(R.id.goods_name);
		goods_jingle = (TextView) findViewById(R.id.goods_jingle);
		goods_price = (TextView) findViewById(R.id.goods_price);
		goods_marketprice = (TextView) findViewById(R.id.goods_marketprice);
		// The strike-through flag is ORed into the current paint flags, so the market price is
		// drawn crossed out and the other flags are kept.
		goods_marketprice.setPaintFlags(goods_marketprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		goods_salenum = (TextView) findViewById(R.id.goods_salenum);
		storage = (TextView) findViewById(R.id.storage);
		goods_click = (TextView) findViewById(R.id.goods_click);
		evaluation_count = (TextView) findViewById(R.id.evaluation_count);
		good_basic_parameter = (LinearLayout) findViewById(R.id.good_basic_parameter);
		good_basic_parameter.setOnClickListener(this);
		shop_recommended = (LinearLayout) findViewById(R.id.shop_recommended);
		shop_recommended.setOnClickListener(this);
		linearLayout_11 = (LinearLayout) findViewById(R.id.linearLayout_11);
		linearLayout_11.setOnClickListener(this);
		add_to_cart = (TextView) findViewById(R.id.add_to_cart);
		add_to_cart.setOnClickListener(this);
		buy_now = (TextView) findViewById(R.id.buy_now);
		buy_now.setOnClickListener(this);
	}

	private void initData() {
		// The dialog cannot be dismissed by touching outside it, and only the handler's message 2
		// or 22 dismisses it. loadData catches JSON and number errors itself and returns false.
		// Any other exception reaches the catch below, which prints it and sends no message.
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		new Thread(new Runnable() {
			public void run() {
				try {
					if (loadData()) {
						Message msg = new Message();
						msg.what = 2;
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
	 * Reads goods_detail into goods (the keys PutInWindow and BuyNowWindow read back) and the
	 * photo list. Runs on the worker thread; true when goods_info was read.
	 */
	private boolean loadData() {
		String json = CommonService.goodsDetail(goods_id);
		// The results are built in locals and published to the fields only after every required
		// key has parsed. A failed parse leaves goods and photo_list as they were, which is null
		// on the first load, so the cart and buy buttons stay inert.
		Goods newGoods = new Goods();
		ArrayList<PHOTO> newPhotos = new ArrayList<PHOTO>();
		try {
			// datas is read as text and parsed again. This works whether datas is a nested object
			// or a string that holds JSON.
			JSONObject root = new JSONObject(json.toString());
			String item = root.getString("datas");
			JSONObject items = new JSONObject(item.toString());
			String goods_image = items.getString("goods_image");
			newGoods.setGoods_image(goods_image);
			// goods_image is split on commas and blank pieces are skipped. For example,
			// "a.jpg,,b.jpg " gives two photos, "a.jpg" and "b.jpg", and an empty value gives an
			// empty list.
			String[] ary = goods_image.split(",");
			for (int i = 0; i < ary.length; i++) {
				if (!ary[i].trim().equals("")) {
					PHOTO photo = new PHOTO();
					photo.setUrl(ary[i].trim());
					newPhotos.add(photo);
				}
			}
			// Absent spec_image / spec_list are left null, which the popups treat as no specs.
			if (!items.optString("spec_image").equals("")) {
				newGoods.setSpec_image(items.getString("spec_image"));
			}
			if (!items.optString("spec_list").equals("")) {
				newGoods.setSpec_list(items.getString("spec_list"));
			}
			// goods_info and each required key are read with get methods. A single missing key
			// throws JSONException and makes loadData return false.
			JSONObject goods_info = items.getJSONObject("goods_info");
			newGoods.setSpec_name(goods_info.getString("spec_name"));
			newGoods.setSpec_value(goods_info.getString("spec_value"));
			if (!goods_info.optString("goods_spec").equals("")) {
				newGoods.setGoods_spec(goods_info.getString("goods_spec"));
			}
			newGoods.setGoods_name(goods_info.getString("goods_name"));
			// The prices arrive as strings and are parsed to float. A non-numeric value throws
			// NumberFormatException, which is caught below and fails the load.
			newGoods.setGoods_price(Float.parseFloat(goods_info.getString("goods_price")));
			newGoods.setGoods_marketprice(Float.parseFloat(goods_info.getString("goods_marketprice")));
			newGoods.setGoods_salenum(goods_info.getInt("goods_salenum"));
			newGoods.setGoods_click(goods_info.getInt("goods_click"));
			newGoods.setGoods_storage(goods_info.getInt("goods_storage"));
			newGoods.setGoods_jingle(goods_info.getString("goods_jingle"));
			newGoods.setGoods_id(goods_info.getInt("goods_id"));
			// upper_limit is set only when present. When it is absent, the Goods keeps whatever
			// value it started with.
			if (!goods_info.optString("upper_limit").equals("")) {
				newGoods.setUpper_limit(goods_info.getInt("upper_limit"));
			}
			newGoods.setEvaluation_good_star(goods_info.getInt("evaluation_good_star"));
			newGoods.setEvaluation_count(goods_info.getInt("evaluation_count"));
			newGoods.setIs_fcode(goods_info.getInt("is_fcode"));
			newGoods.setIs_appoint(goods_info.getInt("is_appoint"));
			newGoods.setIs_presell(goods_info.getInt("is_presell"));
			newGoods.setHave_gift(goods_info.getInt("have_gift"));
			// 0 = ordinary goods, 1 = virtual goods; virtual_limit 0 = no limit.
			newGoods.setIs_virtual(goods_info.optInt("is_virtual", 0));
			newGoods.setVirtual_limit(goods_info.optInt("virtual_limit", 0));
			// name, jingle and marketprice keep the raw strings for showGoods. The market price is
			// shown exactly as sent, while goods_price is shown through the parsed float.
			name = goods_info.getString("goods_name");
			jingle = goods_info.getString("goods_jingle");
			marketprice = goods_info.getString("goods_marketprice");
			salenum = goods_info.getInt("goods_salenum");
			click = goods_info.getInt("goods_click");
			evaluation = goods_info.getInt("evaluation_count");
			// goods is assigned last, after every required key has parsed, so the popups are only
			// ever handed a fully read item.
			goods = newGoods;
			photo_list = newPhotos;
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return false;
	}

	private void showGoods() {
		goods_name.setText(name);
		// A jingle that is the literal text "null" is shown as blank.
		if (jingle.equals("null")) {
			goods_jingle.setText("");
		} else {
			goods_jingle.setText(jingle);
		}
		// The float goes through Float.toString, so a goods_price of "12.50" is shown as "￥12.5",
		// while the market price "12.50" stays as sent.
		goods_price.setText("￥" + goods.getGoods_price());
		goods_marketprice.setText("￥" + marketprice);
		goods_salenum.setText("已售" + salenum + "件");
		storage.setText("库存" + goods.getGoods_storage() + "件");
		goods_click.setText("浏览" + click + "次");
		evaluation_count.setText("评价(" + evaluation + ")");
		// Each successful load builds a new adapter over photo_list, which replaces the gallery's
		// photos.
		photoAdapter = new ProductPhotoAdapter(GoodsDetailActivity.this, photo_list);
		myvp.setAdapter(photoAdapter);
	}

	/**
	 * The stored key, "" when no member is logged in. Read at each tap, so a login made from
	 * this screen counts.
	 */
	private String getKey() {
		return service.getPreferences().get("key").toString();
	}

	/**
	 * Opens the login; after it LoginActivity reopens this goods (jump + int goods_id).
	 */
	private void toLogin() {
		Intent intent = new Intent(GoodsDetailActivity.this, LoginActivity.class);
		intent.putExtra("jump", "GoodsDetailActivity");
		intent.putExtra("goods_id", goods_id);
		startActivity(intent);
	}

	private void addFavorites(final String key) {
		// The request runs on its own thread. favorites_datas is always set before message 3 is
		// posted: to the datas text, or to "" when the reply does not parse.
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		new Thread(new Runnable() {
			public void run() {
				String result = CommonService.favoritesAdd(key, goods_id);
				try {
					JSONObject root = new JSONObject(result.toString());
					favorites_datas = root.getString("datas");
				} catch (JSONException e) {
					e.printStackTrace();
					favorites_datas = "";
				}
				Message msg = new Message();
				msg.what = 3;
				noticeUpdatehandler.sendMessage(msg);
			}
		}).start();
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		Intent intent;
		String key;
		// The cart, description, recommendation and YOUJListActivity screens open without a member
		// key. Only the favourite, add-to-cart and buy-now taps check it.
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;
		case R.id.good_detail_shopping_cart:
			intent = new Intent(GoodsDetailActivity.this, ShoppingCartActivity.class);
			startActivity(intent);
			break;
		case R.id.good_basic_parameter:
			intent = new Intent(GoodsDetailActivity.this, GoodsBodyActivity.class);
			intent.putExtra("goods_id", goods_id);
			startActivity(intent);
			break;
		case R.id.shop_recommended:
			intent = new Intent(GoodsDetailActivity.this, GoodsCommendListActivity.class);
			intent.putExtra("goods_id", goods_id);
			startActivity(intent);
			break;
		case R.id.linearLayout_11:
			intent = new Intent(GoodsDetailActivity.this, YOUJListActivity.class);
			intent.putExtra("goods_id", goods_id);
			startActivity(intent);
			break;
		case R.id.collection_button:
			key = getKey();
			// An empty key means no member is logged in, so the tap opens the login instead of
			// sending the request.
			if (key.equals("")) {
				toLogin();
			} else {
				addFavorites(key);
			}
			break;
		case R.id.add_to_cart:
			// The popups need the loaded goods.
			if (goods == null) {
				break;
			}
			key = getKey();
			if (key.equals("")) {
				toLogin();
			} else {
				// Each tap builds a new popup from the current key and goods, and its OK callback
				// here only logs the goods id.
				putInWindow = new PutInWindow(GoodsDetailActivity.this, key, goods);
				putInWindow.setOnItemClickListeners(new PutInWindow.OnItemClickListenerss() {
					public void onClickOKPop() {
						Log.d("PutInWindow", "add to cart, goods_id " + goods.getGoods_id());
					}
				});
				putInWindow.showAsDropDown(v);
			}
			break;
		case R.id.buy_now:
			if (goods == null) {
				break;
			}
			key = getKey();
			if (key.equals("")) {
				toLogin();
			} else {
				// As with the cart popup, each tap builds a new BuyNowWindow. Its OK callback
				// closes the popup.
				buyNowWindow = new BuyNowWindow(GoodsDetailActivity.this, key, goods);
				buyNowWindow.setOnItemClickListener(new BuyNowWindow.OnItemClickListeners() {
					public void onClickOKPop() {
						// BuyCartActivity opens next; the popup closes.
						buyNowWindow.dissmiss();
					}
				});
				buyNowWindow.showAsDropDown(v);
			}
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the push_up animations instead of the default transition. Returning
		// true consumes the key so the default handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			this.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
