/*
 * Pays one or more orders. onCreate reads the key from the preferences and reads the amount, the
 * subject and the pay_sn list from the intent. initData then fetches payment_list on a worker
 * thread, and the handler shows only the methods it names. A tap on a method calls pay, which
 * sends every pay_sn in turn, stores paid and error, and posts message 3, after which showResult
 * swaps the whole layout for the result page. The result button opens OrderListActivity with
 * order_state_all_int 20 when paid and 10 otherwise, then closes this screen.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.SysApplication;
import com.fenlavio.tuopinbang.bean.Pay_sn;
import com.fenlavio.tuopinbang.service.CommonService;
import com.fenlavio.tuopinbang.service.NetworkStateService;
import com.fenlavio.tuopinbang.service.PreferencesService;
import com.fenlavio.tuopinbang.utils.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays online orders: shows the amount (totaoString) and the subject, offers the payment
 * methods that payment_list names, and sends each pay_sn of aliPayGoodsList to pay with the
 * method tapped. The result page (pay_result) says whether the payment went through.
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {
	private ImageView top_view_back;
	private TextView top_view_text;
	private TextView order, pay_value;
	private LinearLayout pay_linearLayout, alipay, wxpay;
	private MyProgressDialog dialog;
	private Resources resource;
	private PreferencesService service = null;
	private String key;
	private String totaoString, subject;
	private List<Pay_sn> aliPayGoodsList;
	/**
	 * Payment codes from payment_list, e.g. "alipay", "wxpay".
	 */
	private List<String> payment_list;
	/**
	 * Set by pay(): true when every pay_sn was paid, else error holds the reason.
	 */
	private boolean paid = false;
	private String error = "";

	/**
	 * Message 2 shows the payment methods (22: none), message 3 the result of paying.
	 */
	private Handler noticeUpdatehandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.d("msg.what", "msg.what<<<<<<<<<<<<<>>" + msg.what);
			if (msg.what == 2) {
				pay_linearLayout.setVisibility(View.VISIBLE);
				// A method missing from payment_list is hidden. For example, a list of just
				// "wxpay" hides alipay and shows wxpay.
				alipay.setVisibility(payment_list.contains("alipay") ? View.VISIBLE : View.GONE);
				wxpay.setVisibility(payment_list.contains("wxpay") ? View.VISIBLE : View.GONE);
				dialog.dismiss();
			}
			if (msg.what == 22) {
				Toast.makeText(getApplicationContext(), "暂无可用的支付方式", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
			if (msg.what == 3) {
				dialog.dismiss();
				showResult();
			}
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		SysApplication.getInstance().addActivity(this);
		if (!NetworkStateService.isHaveNetwork(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "请检查网络！", Toast.LENGTH_SHORT).show();
		} else {
			resource = getResources();
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().penaltyDeath().build());
			dialog = new MyProgressDialog(PayActivity.this, resource.getString(R.string.hold_on));
			service = new PreferencesService(getApplicationContext());
			key = service.getPreferences().get("key").toString();
			// Both callers put the amount and subject in a Bundle and the pay_sn list as a
			// Serializable ArrayList<Pay_sn>.
			Bundle bundle = getIntent().getExtras();
			totaoString = bundle.getString("totaoString");
			subject = bundle.getString("subject");
			aliPayGoodsList = (List<Pay_sn>) getIntent().getSerializableExtra("aliPayGoodsList");
			initView();
			initData();
		}
	}

	private void initView() {
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_text = (TextView) findViewById(R.id.top_view_text);
		top_view_text.setText(resource.getString(R.string.pay));
		top_view_back.setOnClickListener(this);
		order = (TextView) findViewById(R.id.order);
		order.setText(subject);
		pay_value = (TextView) findViewById(R.id.pay_value);
		pay_value.setText("￥" + totaoString);
		pay_linearLayout = (LinearLayout) findViewById(R.id.pay_linearLayout);
		// The methods stay hidden until message 2 arrives, so no method can be tapped before the
		// list is known.
		pay_linearLayout.setVisibility(View.GONE);
		alipay = (LinearLayout) findViewById(R.id.alipay);
		alipay.setOnClickListener(this);
		wxpay = (LinearLayout) findViewById(R.id.wxpay);
		wxpay.setOnClickListener(this);
	}

	/**
	 * Loads the payment methods on a worker thread.
	 */
	private void initData() {
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		new Thread(new Runnable() {
			public void run() {
				// codes is published as built. A parse error stops the loop, leaving codes empty
				// or filled only up to the bad entry. An empty list sends 22, which keeps the
				// methods hidden.
				List<String> codes = new ArrayList<String>();
				String result = CommonService.paymentList(key);
				try {
					JSONObject datas = new JSONObject(result.toString()).getJSONObject("datas");
					JSONArray list = datas.getJSONArray("payment_list");
					for (int i = 0; i < list.length(); i++) {
						codes.add(list.getString(i));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				payment_list = codes;
				Message msg = new Message();
				msg.what = codes.size() > 0 ? 2 : 22;
				noticeUpdatehandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Sends every pay_sn to pay with payment_code on a worker thread. datas "1" means paid;
	 * anything else is {"error":...}, and the first error is kept.
	 */
	private void pay(final String payment_code) {
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		new Thread(new Runnable() {
			public void run() {
				// allPaid starts false for an empty list. With no pay_sn, the loop does nothing,
				// firstError stays "", and the result page shows only pay_failed.
				boolean allPaid = aliPayGoodsList.size() > 0;
				String firstError = "";
				for (int i = 0; i < aliPayGoodsList.size(); i++) {
					// Every pay_sn is sent separately with the same payment code. A failure does
					// not stop the loop, so the later ones are still tried.
					String result = CommonService.pay(key, aliPayGoodsList.get(i).getPay_sn(), payment_code);
					String datas = "";
					try {
						datas = new JSONObject(result.toString()).getString("datas");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// A reply that does not parse leaves datas as "", which counts as a failure.
					// Its error lookup also fails, so firstError stays "" and a later failure can
					// still fill it. For example, replies "1" then {"error":"x"} give paid false
					// and error "x".
					if (!datas.equals("1")) {
						allPaid = false;
						if (firstError.equals("")) {
							try {
								firstError = new JSONObject(datas).getString("error");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
				// paid and error are written before message 3 is posted, and showResult reads them
				// on the main thread.
				paid = allPaid;
				error = firstError;
				Message msg = new Message();
				msg.what = 3;
				noticeUpdatehandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * The result page: paid or not, and a button to the orders (paid ones wait for shipping,
	 * state 20; unpaid ones stay in state 10).
	 */
	private void showResult() {
		// setContentView replaces the pay layout, so the header views are looked up again in
		// pay_result. The new button's taps arrive in onClick as R.id.button.
		setContentView(R.layout.pay_result);
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_text = (TextView) findViewById(R.id.top_view_text);
		top_view_text.setText(resource.getString(R.string.pay_result_tip));
		top_view_back.setOnClickListener(this);
		TextView textView1 = (TextView) findViewById(R.id.textView1);
		if (paid) {
			textView1.setText(resource.getString(R.string.pay_success));
		} else if (error.equals("")) {
			textView1.setText(resource.getString(R.string.pay_failed));
		} else {
			// The reason is appended after a full-width colon, for example pay_failed followed by
			// "：" and the server's error text.
			textView1.setText(resource.getString(R.string.pay_failed) + "：" + error);
		}
		Button button = (Button) findViewById(R.id.button);
		button.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;
		case R.id.alipay:
			pay("alipay");
			break;
		case R.id.wxpay:
			pay("wxpay");
			break;
		case R.id.button:
			Intent intent = new Intent(PayActivity.this, OrderListActivity.class);
			intent.putExtra("order_state_all_int", paid ? 20 : 10);
			startActivity(intent);
			// This screen is closed after the order list opens, so Back from the list does not
			// return to a finished payment.
			finish();
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			this.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
