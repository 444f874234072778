/*
 * Runs a checkout screen that previews the cart, lets the user pick an address, an invoice and a
 * payment way, and then places the order. Every server call runs on a plain worker thread, and the
 * results reach the views only through noticeUpdatehandler as numbered messages: 2 shows the
 * loaded preview, 22 a load error, 1 the freight for a new address, 5 a new invoice, 3 a toast and
 * 4 the next screen. The picked address and invoice come back from other screens as broadcasts.
 * The preview in buy_step1_list, the address and invoice items, the offpay hashes and
 * totalssString are shared between those threads and the submit step.
 */
package com.fenlavio.tuopinbang.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.SysApplication;
import com.fenlavio.tuopinbang.adapter.CheckOutAdapter;
import com.fenlavio.tuopinbang.bean.Address_info;
import com.fenlavio.tuopinbang.bean.Buy_step1;
import com.fenlavio.tuopinbang.bean.Goods_list;
import com.fenlavio.tuopinbang.bean.Inv_info;
import com.fenlavio.tuopinbang.bean.Pay_sn;
import com.fenlavio.tuopinbang.bean.Store_cart_list;
import com.fenlavio.tuopinbang.service.CommonService;
import com.fenlavio.tuopinbang.service.NetworkStateService;
import com.fenlavio.tuopinbang.utils.MyProgressDialog;
import com.fenlavio.tuopinbang.utils.WiperSwitch;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one order preview built by loadData, which appends a single Buy_step1, so the code reads
 * everything from index 0.
 */
public class BuyCartActivity extends BaseActivity implements
		View.OnClickListener, WiperSwitch.OnChangedListener {
	private ListView order_list;
	private TextView balance_total;
	private FrameLayout balance_submit;
	//返回
	private ImageView top_view_back;
	private TextView top_view_text;

	private TextView name;
	private TextView phoneNum;
	private TextView address;
	private LinearLayout user;
	private LinearLayout linearLayout;

	private LinearLayout friend_linearLayout;
	
	private RadioGroup mMainRadioGroup;
	private 	RadioButton online,offline;
	
	private LinearLayout invoice;
	private TextView invoice_message;
	

	private String key;
	private String cart_id;
	/**
	 * Taken from the launching intent and passed unchanged to both buyNowCart calls.
	 */
	private int ifcart;
	private List<Buy_step1> buy_step1_list;
	private Resources resource;
	//loading...
	private MyProgressDialog dialog;
	/**
	 * Order total as text, set by messages 1 and 2 and parsed again on submit to build the amount
	 * handed to PayActivity.
	 */
	private String totalssString;
	//支付方式
	private String pay_name="online";
	
	/**
	 * Server error text from loadData; message 22 shows it in a toast.
	 */
	private String error;//result
	
	/**
	 * Holds the pay_sn of the placed order, and is rebuilt on each submit so that only the last
	 * order goes to PayActivity.
	 */
	private List<Pay_sn> Pay_sn_list=new ArrayList<Pay_sn>();
	
	/**
	 * Filled by loadData and replaced by the address broadcast; its address_id goes with the order
	 * and its city and area ids go with the freight request.
	 */
	private Address_info address_info_item=new Address_info();
	/**
	 * An inv_id of 0 means no invoice, which picks the buyNowCart call that sends 0.
	 */
	private Inv_info inv_info_item=new Inv_info();
	
	/**
	 * Created only when a network is present; every UI change from the worker threads passes
	 * through it.
	 */
	private Handler noticeUpdatehandler;
	private final int NOTICE_UPDATE_FLAG = 1;
	private final int NOTICE_UPDATE_FLAG_inv_info_item = 5;
	
	private String state;
	private String allow_offpay;
	private String offpay_hash;
	/**
	 * Stays empty until a freight answer has been parsed, and submit refuses to place an order
	 * while it is empty.
	 */
	private String offpay_hash_batch="";
	/**
	 * Built on submit as "cart_id|goods_num," pairs, each new pair in front of the older ones.
	 */
	private String cart_id_stringString="";
	/**
	 * Order title for PayActivity: a goods name followed by the kind count.
	 */
	private String subject;
	//商品种类数
	private int kindCount=0;

	private EditText friend_name;
	private EditText friend_tel;
	// kept so that onDestroy unregisters them from the application
	private MyBroadcastReciver myBroadcastReciver;
	private MyBroadcastReciver_invoiceList myBroadcastReciver_invoiceList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_cart);
		SysApplication.getInstance().addActivity(this); // 在当前的activity中注入；
		// Without a network, none of the handler, receivers or views is set up, and the screen
		// only shows the toast.
		if (!NetworkStateService.isHaveNetwork(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "请检查网络！", Toast.LENGTH_SHORT)
					.show();
		} else {
			noticeUpdatehandler = new Handler() {
				@SuppressLint("NewApi")
				public void handleMessage(Message msg) {
					// The sent string is empty when there was no preview, so the JSON parse throws
					// into the catch and only the address lines are refreshed.
					if (msg.what == NOTICE_UPDATE_FLAG) {

						// the freight for the new address, asked by the receiver's worker thread
						String json = (String) msg.obj;
						
						Log.d("json>", "json>>>>>>>>>>>>>1地址>>" + json);
						try {
							JSONObject root = new JSONObject(json.toString());
							String datas = root.getString("datas");
							JSONObject datass = new JSONObject(datas.toString());
							state = datass.getString("state");
							allow_offpay = datass.getString("allow_offpay");
							offpay_hash = datass.getString("offpay_hash");
							offpay_hash_batch = datass.getString("offpay_hash_batch");
							String content = datass.getString("content");
							JSONObject contents= new JSONObject(content.toString());
							Iterator  contents_key=contents.keys();
							while (contents_key.hasNext()) {
								 String store_iddd = contents_key.next().toString();
								 // Each store key in content is matched against every store of
								 // every preview entry; for example content {"7":"10.00"} sets
								 // freight 10.0 on the store whose key is "7".
								 for (int i=0;i<buy_step1_list.size();i++) {
									 List<Store_cart_list> store_cart_list=buy_step1_list.get(i).getStore_cart_list();
									 for (int j=0;j<store_cart_list.size();j++) {
										 if (store_cart_list.get(j).getKey().equals(store_iddd)) {
											 buy_step1_list.get(i).getStore_cart_list().get(j).setStore_freight(Float.parseFloat(contents.getString(store_iddd)));
										}
									}
								 }
							}
							// adapter is created by message 2, so this assumes the preview has
							// already been shown.
							adapter.notifyDataSetChanged();

							// The total is goods plus freight of each store of the first entry;
							// stores at 100.0 + 8.0 and 20.0 + 0.0 give 128.0.
							float totals =0;
							List<Store_cart_list> store_cart_list= buy_step1_list.get(0).getStore_cart_list();
							for (int j = 0; j < store_cart_list.size(); j++) {
								float store_goods_total=store_cart_list.get(j).getStore_goods_total();
								float store_freight=store_cart_list.get(j).getStore_freight();
								totals =store_goods_total+store_freight+totals;
							}
							totalssString=totals+"";

							balance_total.setText("￥" + totals);
						} catch (Exception e) {

						}
						name.setText(address_info_item.getTrue_name());
						phoneNum.setText(address_info_item.getMob_phone());									
						address.setText(address_info_item.getArea_info() + " "+ address_info_item.getAddress());		
						// Closes the dialog that the address receiver opened before starting its
						// thread.
						dialog.dismiss();
					}
					
					if (msg.what == NOTICE_UPDATE_FLAG_inv_info_item) {
						Log.d("dd", ">>>>>>>>>>>>>><<<<<<<<<"+inv_info_item.getInv_content());
						invoice_message.setText(inv_info_item.getInv_content());
					}
					// 动态增加数据
					if (msg.what == 2) {	
						// An empty list means loadData built nothing; only the dismiss further
						// down then runs.
						if (buy_step1_list.size()>0) {							
							adapter = new CheckOutAdapter(BuyCartActivity.this,
									 buy_step1_list);
							order_list.setAdapter(adapter);

							// The cash on delivery choice appears only when the server sends
							// "true" for ifshow_offpay.
							if (buy_step1_list.get(0).getIfshow_offpay().equals("true")) {
								offline.setVisibility(View.VISIBLE);
							}else {
								offline.setVisibility(View.GONE);
							}
							
							name.setText(buy_step1_list.get(0).getAddress_info().getTrue_name());
							phoneNum.setText(buy_step1_list.get(0).getAddress_info().getMob_phone());
							address.setText(buy_step1_list.get(0).getAddress_info().getArea_info()+ " "+buy_step1_list.get(0).getAddress_info().getAddress());

							// The invoice line shows the content text even when no invoice is set.
							invoice_message.setText(buy_step1_list.get(0).getInv_info().getContent());
						
							float totals =0;
							List<Store_cart_list> store_cart_list= buy_step1_list.get(0).getStore_cart_list();
							for (int i = 0; i < store_cart_list.size(); i++) {
								float store_goods_total=store_cart_list.get(i).getStore_goods_total();
								float store_freight=store_cart_list.get(i).getStore_freight();
								totals =store_goods_total+store_freight+totals;
							}
							Log.d(">>>>>>>", "totals><>><><><><"+totals);
							// Float text with a "0" added still parses: 12.5 becomes "12.50", and
							// submit turns it back into 12.5 and then "12.50".
							totalssString=totals+"0";
							balance_total.setText("￥" + totals);
							linearLayout.setVisibility(View.VISIBLE);
							dialog.dismiss();
						}
						// Closes the dialog on the empty path as well.
						dialog.dismiss();
					}
					if (msg.what==22) {
						Toast.makeText(getApplicationContext(), error+",重新选择商品", Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}
					// A null obj only closes the dialog, which is what the failed buyNowCart paths
					// send.
					if (msg.what == 3) {
						dialog.dismiss();
						if (msg.obj != null) {
							Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
						}
					}
					// the order is placed: cash on delivery goes on to the order list, online to paying
					if (msg.what == 4) {
						dialog.dismiss();
						// With cash on delivery the screen is finished, and the order list held in
						// obj still opens; online payment opens PayActivity.
						if (pay_name.equals("offline")) {
							Toast.makeText(getApplicationContext(),"提交成功！", Toast.LENGTH_SHORT).show();
							finish();
						}
						startActivity((Intent) msg.obj);
					}
				}
			};
			resource = getResources();
			// The thread policy only logs, while the VM policy ends the process on a leaked
			// closable or SQLite object.
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
					.penaltyLog().penaltyDeath().build());
			dialog = new MyProgressDialog(BuyCartActivity.this,	resource.getString(R.string.hold_on));

			IntentFilter intentFilter = new IntentFilter();
			// This action is sent with an "address" extra holding an Address_info.
			intentFilter.addAction("com.fenlavio.beijixiong.activity.addressListActivity.postbroadcast");
			myBroadcastReciver = new MyBroadcastReciver();
			getApplication().registerReceiver(myBroadcastReciver, intentFilter);

			IntentFilter intentFilter_invoiceList = new IntentFilter();
			// This action is sent with an "inv_info" extra holding an Inv_info.
			intentFilter_invoiceList.addAction("com.yuwang.brand.postbroadcast.invoiceList_LActivity.postbroadcast");
			myBroadcastReciver_invoiceList = new MyBroadcastReciver_invoiceList();
			getApplication().registerReceiver(myBroadcastReciver_invoiceList, intentFilter_invoiceList);
			
			// initView reads the intent extras and finds the views before initData starts the load
			// that uses them.
			initView();
			initData();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// null when the screen opened without a network
		if (myBroadcastReciver != null) {
			getApplication().unregisterReceiver(myBroadcastReciver);
			getApplication().unregisterReceiver(myBroadcastReciver_invoiceList);
		}
	}
	/**
	 * Takes the picked address and asks the server again for freight and offpay hashes for its
	 * city and area.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.fenlavio.beijixiong.activity.addressListActivity.postbroadcast")) {
				address_info_item=(Address_info)intent.getSerializableExtra("address");
				// The shop is asked off the UI thread; without an order preview there is nothing to ask.
				dialog.show();
				dialog.setCanceledOnTouchOutside(false);
				new Thread(new Runnable() {
					public void run() {
						Message msg = new Message();
						msg.what = NOTICE_UPDATE_FLAG;
						// The freight_hash from the preview goes with the new city and area ids;
						// the reply is parsed by message 1.
						msg.obj = buy_step1_list.size()>0 ? CommonService.changeAddress(key,buy_step1_list.get(0).getFreight_hash(),address_info_item.getCity_id(),address_info_item.getArea_id()) : "";
						noticeUpdatehandler.sendMessage(msg);
					}
				}).start();
			}
		}
	}
	
	/**
	 * Takes the picked invoice and shows its inv_content.
	 */
	private class MyBroadcastReciver_invoiceList extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.yuwang.brand.postbroadcast.invoiceList_LActivity.postbroadcast")) {
				inv_info_item=(Inv_info)intent.getSerializableExtra("inv_info");
				Message msg = new Message();
				msg.what = NOTICE_UPDATE_FLAG_inv_info_item;
				// A receiver registered without a Handler runs onReceive on the main thread, so
				// the message is handled right away instead of being queued.
				noticeUpdatehandler.handleMessage(msg);
			}
		}
	}
	private void initView() {
		// A missing or empty key makes initData skip loadData, which leads to message 22.
		cart_id = getIntent().getStringExtra("cart_id");
		ifcart=getIntent().getIntExtra("ifcart", 0);
		key=getIntent().getStringExtra("key");
		
		buy_step1_list = new ArrayList<Buy_step1>();
		buy_step1_list.clear();

		top_view_back=(ImageView)findViewById(R.id.top_view_back);
		top_view_text = (TextView)findViewById(R.id.top_view_text);
		top_view_text.setText(resource.getString(R.string.shopcarfooter_settleaccounts));
		top_view_back.setOnClickListener(this);
		
		//联系人
		linearLayout=(LinearLayout)findViewById(R.id.linearLayout);
		// Holds the preview until message 2 makes it visible.
		linearLayout.setVisibility(View.GONE);
		user = (LinearLayout) findViewById(R.id.balance_user);
		name = (TextView) findViewById(R.id.balance_name);
		phoneNum = (TextView) findViewById(R.id.balance_phoneNum);
		address = (TextView) findViewById(R.id.balance_address);
		
		user.setVisibility(View.VISIBLE);

		friend_linearLayout=(LinearLayout)findViewById(R.id.friend_linearLayout);
		friend_name=(EditText)findViewById(R.id.friend_name);
		friend_tel=(EditText)findViewById(R.id.friend_tel);
		friend_linearLayout.setVisibility(View.GONE);
		
		mMainRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		online=(RadioButton)findViewById(R.id.online);
		offline=(RadioButton)findViewById(R.id.offline);
		// Hidden until message 2 reads ifshow_offpay.
		offline.setVisibility(View.GONE);
		mMainRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@SuppressLint("NewApi")
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// pay_name stays "online" until the user picks another button; it goes with the
				// order and decides the screen that follows.
				switch (checkedId) {
				case R.id.online:
					pay_name="online";
					break;
				case R.id.offline:
					pay_name="offline";
					break;
				default:
					break;
				}

			}

		});
				
		
		//发票
		invoice = (LinearLayout) findViewById(R.id.balance_invoice);
		invoice_message = (TextView) findViewById(R.id.balance_invoice_message);
		
		order_list = (ListView) findViewById(R.id.order_list);
		balance_total = (TextView) findViewById(R.id.balance_total);
		balance_submit = (FrameLayout) findViewById(R.id.balance_submit);
		
		user.setOnClickListener(this);		
		invoice.setOnClickListener(this);
		// The listener set below replaces this one, so the activity's onClick never gets this
		// view.
		balance_submit.setOnClickListener(this);

		balance_submit.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				//判断库存，超出无法提交
				if (buy_step1_list.size()>0) {
					// The stock checks and the order run on a worker thread: message 3 shows the
					// toast in obj (none when obj is null), message 4 opens the screen in obj.
					dialog.show();
					dialog.setCanceledOnTouchOutside(false);
					new Thread(new Runnable() {
					public void run() {
					// a new submit counts and sends the goods afresh
					kindCount=0;
					cart_id_stringString="";
					Pay_sn_list=new ArrayList<Pay_sn>();
					for (int i = 0; i < buy_step1_list.size(); i++) {
						 List<Store_cart_list> store_cart_list=buy_step1_list.get(i).getStore_cart_list();
						 for (int j=0;j<store_cart_list.size();j++) {
							 List<Goods_list> goods_list=store_cart_list.get(j).getGoods_list();
							 kindCount=goods_list.size()+kindCount;
							 // Overwritten for each store, so the title uses the first goods of
							 // the last store.
							 subject=goods_list.get(0).getGoods_name();
							 for (int k=0;k<goods_list.size();k++) {
								 int goods_num=goods_list.get(k).getGoods_num();
								 // A detail request for each goods line, so the current stock is
								 // read at submit time rather than taken from the preview.
								 String json = CommonService.goodsDetail(goods_list.get(k).getGoods_id());
									JSONObject root;
									try {
										root = new JSONObject(json.toString());
										String item = root.getString("datas");
										
										JSONObject items = new JSONObject(item.toString());
										items = new JSONObject(items.toString());
										JSONObject goods_info = items.getJSONObject("goods_info");
										int goods_storage=goods_info.getInt("goods_storage");
										//库存不足
										if (goods_num>goods_storage) {
											Message msg = new Message();
											msg.what = 3;
											msg.obj = goods_list.get(k).getGoods_name()+"的库存不足";
											noticeUpdatehandler.sendMessage(msg);
											return;
										}
										// Pairs go in front, so cart 11 × 2 and then cart 12 × 1
										// give "12|1,11|2,".
										cart_id_stringString=goods_list.get(k).getCart_id()+"|"+goods_list.get(k).getGoods_num()+","+cart_id_stringString;

									} catch (JSONException e) {
										e.printStackTrace();
										// a goods whose stock cannot be read stops the submit too
										Message msg = new Message();
										msg.what = 3;
										msg.obj = goods_list.get(k).getGoods_name()+"的库存查询失败";
										noticeUpdatehandler.sendMessage(msg);
										return;
									}
							
							 }
						 }
					 }
					// Two stores holding 2 and 1 goods give "<name>等3种商品".
					subject=subject+"等"+kindCount+"种商品";
					// Drops the trailing comma, for example "12|1,11|2," becomes "12|1,11|2".
					String cart_id=cart_id_stringString.substring(0, cart_id_stringString.length()-1);
					// Without a parsed freight answer the user is asked to choose an address, and
					// no order is placed.
					if (offpay_hash_batch.equals("")) {
						Message msg = new Message();
						msg.what = 3;
						msg.obj = "请选择地址";
						noticeUpdatehandler.sendMessage(msg);
					}else {
						//当有invoice信息，计算提交
						if (inv_info_item.getInv_id()!=0) {	
							// Same request as the no-invoice branch below except that the inv_id
							// is sent; the reply's datas.pay_sn names the order to pay.
							String jsonq=CommonService.buyNowCart(key, cart_id,ifcart,address_info_item.getAddress_id(),buy_step1_list.get(0).getVat_hash(),offpay_hash,offpay_hash_batch,pay_name,inv_info_item.getInv_id(),null,0,null,null);
							try {							
								JSONObject rootw = new JSONObject(jsonq.toString());
								String datas = rootw.getString("datas");
								JSONObject datass = new JSONObject(datas.toString());
								Pay_sn pay_sn=new Pay_sn();
								pay_sn.setPay_sn(datass.getString("pay_sn"));
								Pay_sn_list.add(pay_sn);
								// Brings the total to two decimals for PayActivity, for example
								// "128.0" becomes "128.00".
								float scale = Float.parseFloat(totalssString);
								DecimalFormat fnum = new DecimalFormat("##0.00");
								String dd = fnum.format(scale);
								String totaoString=dd;
								Message msg = new Message();
								msg.what = 4;
								if (pay_name.equals("offline")) {
									// Cash on delivery opens the order list with
									// order_state_all_int 20.
									Intent intent1 = new Intent(getApplicationContext(),OrderListActivity.class);
									intent1.putExtra("order_state_all_int", 20);	
									msg.obj = intent1;
								}else {
									Intent intent = new Intent();
									intent.setClass(getApplicationContext(), PayActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("totaoString", totaoString);
									bundle.putString("subject", subject);
									// The list is passed as Serializable, so PayActivity gets the
									// pay_sn collected above.
									intent.putExtra("aliPayGoodsList",(Serializable) Pay_sn_list);
									intent.putExtras(bundle);
									msg.obj = intent;
								}
								noticeUpdatehandler.sendMessage(msg);


							} catch (Exception e) {
								e.printStackTrace();
								// Any failure while reading the order reply only closes the
								// dialog.
								Message msg = new Message();
								msg.what = 3;
								noticeUpdatehandler.sendMessage(msg);
							}
						}else {//不需要发票
							// inv_id 0 marks an order without an invoice.
							String jsonq=CommonService.buyNowCart(key, cart_id,ifcart,address_info_item.getAddress_id(),buy_step1_list.get(0).getVat_hash(),offpay_hash,offpay_hash_batch,pay_name,0,null,0,null,null);
							try {							
								JSONObject rootw = new JSONObject(jsonq.toString());
								String datas = rootw.getString("datas");
								JSONObject datass = new JSONObject(datas.toString());
								Pay_sn pay_sn=new Pay_sn();
								pay_sn.setPay_sn(datass.getString("pay_sn"));
								Pay_sn_list.add(pay_sn);
								float scale = Float.parseFloat(totalssString);
								DecimalFormat fnum = new DecimalFormat("##0.00");
								String dd = fnum.format(scale);
								String totaoString=dd;
								Message msg = new Message();
								msg.what = 4;
								if (pay_name.equals("offline")) {
									Intent intent1 = new Intent(getApplicationContext(),OrderListActivity.class);
									intent1.putExtra("order_state_all_int", 20);	
									msg.obj = intent1;
								}else {
									Intent intent = new Intent();
									intent.setClass(getApplicationContext(), PayActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("totaoString", totaoString);
									bundle.putString("subject", subject);
									intent.putExtra("aliPayGoodsList",(Serializable) Pay_sn_list);
									intent.putExtras(bundle);
									msg.obj = intent;
								}
								noticeUpdatehandler.sendMessage(msg);


							} catch (Exception e) {
								e.printStackTrace();
								Message msg = new Message();
								msg.what = 3;
								noticeUpdatehandler.sendMessage(msg);
							}
						}
					}
					}
					}).start();
				}
			}
		});
	}

	private CheckOutAdapter adapter;

	/**
	 * Runs on initData's worker thread. It fills one Buy_step1 from the preview reply, fills
	 * address_info_item and inv_info_item, asks changeAddress once per store for that store's
	 * freight, and appends the entry only when every required field parsed.
	 */
	public void loadData(String key, String cart_id, int ifcart) {	
		Log.d("key>", "key>>>>>>>>>>>>>1>>" + key);
		Log.d("cart_id>", "cart_id>>>>>>>>>>>>>1>>" + cart_id);
		Log.d("ifcart>", "ifcart>>>>>>>>>>>>>1>>" + ifcart);
		
		String json = CommonService.buyNowCart(key, cart_id,ifcart);
		Log.d("json>", "json>>>>>>>>>>>>>1>>" + json);
		try {
			Buy_step1	buy_step1=new Buy_step1();
			JSONObject root = new JSONObject(json.toString());
			String datas = root.getString("datas");
			JSONObject datass = new JSONObject(datas.toString());
			// optString gives "" when there is no error key, which is the success test just below.
			error = datass.optString("error");
			Log.d("error", "error>>>>>>>>>>>>>>>>>>>>>" + error);
			if (error.equals("")) {						
				buy_step1.setFreight_hash(datass.getString("freight_hash"));
				buy_step1.setVat_hash(datass.getString("vat_hash"));
				buy_step1.setIfshow_offpay(datass.getString("ifshow_offpay"));
				buy_step1.setAvailable_predeposit(datass.getString("available_predeposit"));
				buy_step1.setAvailable_rc_balance(datass.getString("available_rc_balance"));

				String address_info = datass.getString("address_info");
				JSONObject address_infos = new JSONObject(address_info.toString());

				address_info_item.setAddress_id(address_infos.getInt("address_id"));
				address_info_item.setMember_id(address_infos.getInt("member_id"));
				address_info_item.setTrue_name(address_infos.getString("true_name"));
				address_info_item.setArea_id(address_infos.getInt("area_id"));
				address_info_item.setCity_id(address_infos.getInt("city_id"));
				address_info_item.setArea_info(address_infos.getString("area_info"));
				address_info_item.setAddress(address_infos.getString("address"));
				address_info_item.setTel_phone(address_infos.getString("tel_phone"));			
				address_info_item.setMob_phone(address_infos.getString("mob_phone"));		
				address_info_item.setIs_default(address_infos.getInt("is_default"));
				address_info_item.setDlyp_id(address_infos.getInt("dlyp_id"));
				
				buy_step1.setAddress_info(address_info_item);

				String inv_info = datass.getString("inv_info");
				JSONObject inv_infos = new JSONObject(inv_info.toString());
				// A new object, so an invoice picked earlier is dropped whenever the preview
				// reloads.
				inv_info_item=new Inv_info();
				//不需要发票
				if (!inv_infos.getString("content").equals("不需要发票")) {
					inv_info_item.setInv_id(inv_infos.getInt("inv_id"));
					inv_info_item.setMember_id(inv_infos.getInt("member_id"));
					inv_info_item.setInv_state(inv_infos.getInt("inv_state"));
					inv_info_item.setInv_title(inv_infos.getString("inv_title"));
					inv_info_item.setInv_content(inv_infos.getString("inv_content"));
					inv_info_item.setContent(inv_infos.getString("content"));
					inv_info_item.setInv_company(inv_infos.getString("inv_company"));
					inv_info_item.setInv_code(inv_infos.getString("inv_code"));
					inv_info_item.setInv_reg_addr(inv_infos.getString("inv_reg_addr"));
					inv_info_item.setInv_reg_phone(inv_infos.getString("inv_reg_phone"));
					inv_info_item.setInv_reg_bname(inv_infos.getString("inv_reg_bname"));
					inv_info_item.setInv_reg_baccount(inv_infos.getString("inv_reg_baccount"));
					inv_info_item.setInv_rec_name(inv_infos.getString("inv_rec_name"));
					inv_info_item.setInv_rec_mobphone(inv_infos.getString("inv_rec_mobphone"));
					inv_info_item.setInv_rec_province(inv_infos.getString("inv_rec_province"));
					inv_info_item.setInv_goto_addr(inv_infos.getString("inv_goto_addr"));					
				}else {
					inv_info_item.setContent(inv_infos.getString("content"));
				}
				buy_step1.setInv_info(inv_info_item);

				List<Store_cart_list> store_cart_list_list = new ArrayList<Store_cart_list>();

				String store_cart_list = datass.getString("store_cart_list");
				JSONObject store_cart_lists = new JSONObject(store_cart_list.toString());
				// Each key of store_cart_list is a store id and becomes the key that the freight
				// replies are matched against.
				Iterator  itt=store_cart_lists.keys();
				while(itt.hasNext()){
					//store_id
					String store_ids= itt.next().toString();
					Store_cart_list store_cart_list_item = new Store_cart_list();

					String store_cart=store_cart_lists.getString(store_ids);
					store_cart_list_item.setKey(store_ids);
					JSONObject store_car = new JSONObject(store_cart.toString());
					JSONObject goods_lists = new JSONObject(store_car.toString());
					store_cart_list_item.setStore_goods_total(Float.parseFloat((goods_lists.getString("store_goods_total"))));
					store_cart_list_item.setStore_name(goods_lists.getString("store_name"));
					// Freight 0 comes with a freight_message, while 1 does not; other values leave
					// the freight unset.
					if (goods_lists.getInt("freight")==0) {
						store_cart_list_item.setFreight(goods_lists.getInt("freight"));
						store_cart_list_item.setFreight_message(goods_lists.getString("freight_message"));
					}else if (goods_lists.getInt("freight")==1){
						store_cart_list_item.setFreight(goods_lists.getInt("freight"));

					}
					// The same address gives the same reply for every store, and each pass also
					// resets the offpay hashes from it.
					String jsons = CommonService.changeAddress(key,buy_step1.getFreight_hash(),buy_step1.getAddress_info().getCity_id(),buy_step1.getAddress_info().getArea_id());
					
					// A failed freight reply is swallowed, leaving this store's freight at its
					// default and the hashes as they were.
					try {
						JSONObject roots = new JSONObject(jsons.toString());
						String datase = roots.getString("datas");
						JSONObject datasse = new JSONObject(datase.toString());
						state = datasse.getString("state");
						allow_offpay = datasse.getString("allow_offpay");
						offpay_hash = datasse.getString("offpay_hash");
						offpay_hash_batch = datasse.getString("offpay_hash_batch");
						String content = datasse.getString("content");
						JSONObject contents= new JSONObject(content.toString());
						Iterator  contents_key=contents.keys();
						while (contents_key.hasNext()) {
						 String store_id = contents_key.next().toString();
						 // Only the entry for this store is applied; the others are set when their
						 // own store comes up.
						 if (store_ids.equals(store_id)) {
							 store_cart_list_item.setStore_freight(Float.parseFloat(contents.getString(store_id)));
						}
						}
				
					} catch (Exception e) {

					}									
					
					
					
					
					
					
					List<Goods_list> goods_list_list = new ArrayList<Goods_list>();
					JSONArray itemss = goods_lists.getJSONArray("goods_list");
					if (itemss.length() > 0) {
						for (int i = 0; i < itemss.length(); i++) {
							Goods_list goods_list = new Goods_list();
							goods_list.setCart_id(itemss.getJSONObject(i).getInt(
									"cart_id"));
							 String buyer_id= itemss.getJSONObject(i).optString(
										"buyer_id");
							// buyer_id is optional, and an absent one leaves the field unset.
							if (!buyer_id.equals("")) {
								goods_list.setBuyer_id(itemss.getJSONObject(i).getInt(
										"buyer_id"));
							}
							goods_list.setStore_id(itemss.getJSONObject(i).getInt(
									"store_id"));
							goods_list.setStore_name(itemss.getJSONObject(i).getString(
									"store_name"));
							goods_list.setGoods_id(itemss.getJSONObject(i).getInt(
									"goods_id"));
							goods_list.setGoods_name(itemss.getJSONObject(i).getString(
									"goods_name"));
							
							goods_list.setGoods_price(Float.parseFloat(itemss.getJSONObject(i).getString(
									"goods_price")));
							
							goods_list.setGoods_num(itemss.getJSONObject(i).getInt(
									"goods_num"));
							goods_list.setBl_id(itemss.getJSONObject(i).getInt(
									"bl_id"));
							goods_list.setState(itemss.getJSONObject(i).getString(
									"state"));
							goods_list.setStorage_state(itemss.getJSONObject(i).getString(
									"storage_state"));
							goods_list.setGoods_commonid(itemss.getJSONObject(i).getInt(
									"goods_commonid"));
							goods_list.setGc_id(itemss.getJSONObject(i).getInt(
									"gc_id"));
							goods_list.setTransport_id(itemss.getJSONObject(i).getInt(
									"transport_id"));
							
							goods_list.setGoods_freight(Float.parseFloat(itemss.getJSONObject(i).getString(
									"goods_freight")));
							
							goods_list.setGoods_vat(itemss.getJSONObject(i).getInt(
									"goods_vat"));
							goods_list.setGoods_storage(itemss.getJSONObject(i).getInt(
									"goods_storage"));
							goods_list.setGoods_storage_alarm(itemss.getJSONObject(i).getInt(
									"goods_storage_alarm"));
							goods_list.setIs_fcode(itemss.getJSONObject(i).getInt(
									"is_fcode"));
							goods_list.setHave_gift(itemss.getJSONObject(i).getInt(
									"have_gift"));
							goods_list.setGroupbuy_info(itemss.getJSONObject(i).getString(
									"groupbuy_info"));
							goods_list.setXianshi_info(itemss.getJSONObject(i).getString(
									"xianshi_info"));
							goods_list.setGoods_image_url(itemss.getJSONObject(i).getString(
									"goods_image_url"));
							goods_list.setGoods_total(Float.parseFloat(itemss.getJSONObject(i).getString(
									"goods_total")));
							
							goods_list_list.add(goods_list);
						}
					}
					store_cart_list_item.setGoods_list(goods_list_list);
					store_cart_list_list.add(store_cart_list_item);

				}
				buy_step1.setStore_cart_list(store_cart_list_list);
				
				// Reached only if the whole preview parsed; a JSONException leaves the list empty,
				// and initData then sends 22.
				buy_step1_list.add(buy_step1);	
			}else {
				// Reads the error again as a required string; the toast in message 22 shows it.
				error = datass.getString("error");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// The address and invoice screens send their choice back through the broadcasts registered
		// in onCreate.
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;		
		case R.id.balance_invoice:
			Intent intent = new Intent(getApplicationContext(),InvoiceList_LActivity.class);							
			startActivity(intent);
			break;	
		case R.id.balance_user:
			Intent intent1 = new Intent(getApplicationContext(),AddressListActivity.class);							
			startActivity(intent1);
			break;				
		}
	}

	/**
	 * Shows the dialog, loads the preview off the main thread, and then sends 2 with the list or
	 * 22 when it is empty.
	 */
	private void initData() {
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		new Thread(new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				try {
					if (key!=null && !key.equals("")) {
						loadData(key,cart_id,ifcart);						
					}
						
					// Also reached when the key was missing, so an empty list stands for both a
					// missing key and a server error.
					if (buy_step1_list.size()>0) {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = buy_step1_list;
						noticeUpdatehandler.sendMessage(msg);
						
					}else {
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

	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the push_up animation instead of the default transition.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			//动画特效
			overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
		// False swaps the user's own address block for the friend name and phone fields, and true
		// swaps them back.
		if (checkState==false) {
			user.setVisibility(View.GONE);
			friend_linearLayout.setVisibility(View.VISIBLE);
			
		}else if (checkState==true) {
			user.setVisibility(View.VISIBLE);
			friend_linearLayout.setVisibility(View.GONE);
		}
		
	}
}
