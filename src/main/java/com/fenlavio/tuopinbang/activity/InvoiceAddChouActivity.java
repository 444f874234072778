/*
 * Adds an invoice through the same form and flow as InvoiceAddActivity: a title type, a typed
 * title and a content picked on InvoiceContentListActivity, whose choice comes back as a
 * broadcast. The request runs on a worker thread, which stores the reply code in a field and posts
 * message 2 for the main-thread handler. On success this screen opens InvoiceList_LActivity
 * instead of InvoiceListActivity. The receiver, the dialog and all listeners are set up only when
 * onCreate finds a network.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.SysApplication;
import com.fenlavio.tuopinbang.service.CommonService;
import com.fenlavio.tuopinbang.service.NetworkStateService;
import com.fenlavio.tuopinbang.service.PreferencesService;
import com.fenlavio.tuopinbang.utils.MyProgressDialog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceAddChouActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Static, so the same map is seen by every instance of this class; each initView call replaces
	 * it, and only "key" is read from it.
	 */
	public static Map member_share_prefs = null;

	private PreferencesService service = null;

	private ImageView   top_view_back;
	private TextView   top_view_text,inv_add_inv_content;
	private LinearLayout  linearLayout2,linearLayout3;
	private RelativeLayout  inv_add_relativeLayout;
	private RadioGroup mMainRadioGroup;
	private EditText inv_add_inv_title;
	private MyProgressDialog dialog;  
	/**
	 * The title type defaults to "person"; the title and content strings are copied at submit and
	 * then read by the worker thread.
	 */
	private String inv_title_select="person",inv_add_inv_titlesString,inv_add_inv_contentsString,key;
	private String name;
	/**
	 * Reply code shared between the worker thread (InvoiceAdd) and the handler; 200 is treated as
	 * success.
	 */
	private int code;
	private Resources resource;
	private MyBroadcastReciver myBroadcastReciver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the layout of InvoiceAddActivity, so both screens look up the same view ids.
		this.setContentView(R.layout.activity_invoice_add);

		SysApplication.getInstance().addActivity(this);

		// Without a network the screen shows only a toast: the fields stay null, initView is
		// skipped and nothing is clickable.
		if (!NetworkStateService.isHaveNetwork(getApplicationContext())) {
			Toast.makeText(this.getApplicationContext(), "请检查网络！",
					Toast.LENGTH_SHORT).show();
		}else {
			resource = this.getResources();
			// Logs main-thread disk and network access; the VM policy ends the process on a leaked
			// SQLite or closable object, through penaltyDeath.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build();
			StrictMode.setThreadPolicy(policy);
			StrictMode.setVmPolicy(new StrictMode.VmPolicy
					.Builder()
					.detectLeakedSqlLiteObjects()
					.detectLeakedClosableObjects()
					.penaltyLog()
					.penaltyDeath()
					.build());

			IntentFilter myIntentFilter = new IntentFilter();
			// Uses the same action string as InvoiceAddActivity, so a content broadcast reaches
			// the receivers of both screens that are registered. It is registered on the
			// application context and kept, so that onDestroy unregisters it.
			myIntentFilter.addAction("com.fenlavio.beijixiong.activity.invoiceAddActivity.postbroadcastname");
			// 注册广播   
			myBroadcastReciver = new MyBroadcastReciver();
			getApplication().registerReceiver(myBroadcastReciver, myIntentFilter);  

			dialog = new MyProgressDialog(InvoiceAddChouActivity.this,resource.getString(R.string.hold_on));
			initView();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// null when the screen opened without a network
		if (myBroadcastReciver != null) {
			getApplication().unregisterReceiver(myBroadcastReciver);
		}
	}

	/**
	 * Handler code for the content name from the broadcast; the submit result uses 2.
	 */
	private final int NOTICE_UPDATE_FLAG = 10;

	public void initView() {
		service = new PreferencesService(this.getApplicationContext());
		member_share_prefs = service.getPreferences();

		// The session key from preferences goes into every add request.
		key = member_share_prefs.get("key").toString();

		linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
		// Hidden at start; the radio listener shows it for company and hides it again for person.
		linearLayout2.setVisibility(View.GONE);

		inv_add_inv_content = (TextView) findViewById(R.id.inv_add_inv_content);
		inv_add_inv_title = (EditText) findViewById(R.id.inv_add_inv_title);
		inv_add_relativeLayout = (RelativeLayout) findViewById(R.id.inv_add_relativeLayout);
		mMainRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);

		// 给RadioGroup设置一个改变监听器
		mMainRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@SuppressLint("NewApi") @Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.person:
					inv_title_select = "person";
					// The fixed personal text also makes the title non-empty, so it passes the
					// submit check.
					inv_add_inv_title.setText("个人");
					linearLayout2.setVisibility(View.GONE);
					break;
				case R.id.company:
					inv_title_select = "company";
					// Only shows the company section; the title text is left as it was.
					linearLayout2.setVisibility(View.VISIBLE);
					break;
				}

			}
		});

		top_view_back = (ImageView) this.findViewById(R.id.top_view_back);
		top_view_text = (TextView) this.findViewById(R.id.top_view_text);
		top_view_text.setText(resource.getString(R.string.invoice_add));
		top_view_back.setOnClickListener(this);

		linearLayout3 = (LinearLayout) this.findViewById(R.id.linearLayout3);
		linearLayout3.setOnClickListener(this);
		inv_add_relativeLayout.setOnClickListener(this);

	}

	@SuppressLint("NewApi") 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back: // 返回
			finish();
			break;
		case R.id.linearLayout3: // 选择发票内容
			// The chosen content arrives later through the broadcast receiver, not as an activity
			// result.
			Intent intent = new Intent(getApplicationContext(),InvoiceContentListActivity.class);  
			startActivity(intent);
			break;
		case R.id.inv_add_relativeLayout: // 确定添加
			try{
				inv_add_inv_titlesString = inv_add_inv_title.getText().toString();
				inv_add_inv_contentsString = inv_add_inv_content.getText().toString();
				// Stops with a toast when the title is empty, or when the content still shows the
				// placeholder, meaning no item was picked; for example, a blank title fails the
				// first check before the content is looked at.
				if(inv_add_inv_titlesString==null||inv_add_inv_titlesString.equals("")){
					Toast.makeText(getApplicationContext(), "发票抬头不能为空", Toast.LENGTH_SHORT)
					.show();
				}else if(inv_add_inv_contentsString.equals("请单击发票内容")){
					Toast.makeText(getApplicationContext(), "请单击发票内容", Toast.LENGTH_SHORT)
					.show();
				}else{
					dialog.show();
					// Touching outside cannot close the dialog, so it stays until the handler
					// dismisses it on message 2.
					dialog.setCanceledOnTouchOutside(false);
					// The request runs off the UI thread. Its outcome is passed on in the field
					// code, and message 2 lets the handler read it on the main thread. If
					// InvoiceAdd throws, message 2 still follows, and code (not 200) reports the
					// failure.
					new Thread(new Runnable() {
						public void run() {
							try {
								InvoiceAdd(key,inv_title_select,inv_add_inv_titlesString,inv_add_inv_contentsString);
								Message msg = new Message();
								msg.what = 2;
								noticeUpdatehandler.sendMessage(msg);
							} catch (Exception e) {
								e.printStackTrace();
								Message msg = new Message();
								msg.what = 2;
								noticeUpdatehandler.sendMessage(msg);
							}
						}
					}).start();
				}


			}catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		}
	}
	@SuppressLint("NewApi") 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen, using the push_up animation; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out); 
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 添加发票
	 */
	private void InvoiceAdd(String key,String inv_title_select,String inv_add_inv_titlesString, String inv_add_inv_contentsString) {
		// Runs on the worker thread and blocks on the request; a reply like {"code":200} sets code
		// to 200, and a non-JSON reply is caught and logged, leaving code unchanged.
		String result = CommonService.invoiceAdd(key, inv_title_select, inv_add_inv_titlesString, inv_add_inv_contentsString);
		try {
			JSONObject jsonObject = new JSONObject(result.toString());
			code = jsonObject.getInt("code");


		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	// 写一个broadcast内部类(私有)
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.fenlavio.beijixiong.activity.invoiceAddActivity.postbroadcastname")){  
				name = "";
				// Called directly instead of sent, so the text update happens right away on the
				// thread running onReceive.
				name = intent.getStringExtra("name");
				Message msg = new Message();
				msg.what = NOTICE_UPDATE_FLAG;
				// onReceive runs on the main thread for a receiver registered without a handler,
				// so this direct call updates the TextView on the UI thread.
				noticeUpdatehandler.handleMessage(msg);
			}  
		}
	}

	/**
	 * Created with the no-argument constructor on the thread that builds the activity, the main
	 * thread, so messages sent from the worker thread run here on the UI thread.
	 */
	private Handler noticeUpdatehandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == NOTICE_UPDATE_FLAG) {
				inv_add_inv_content.setText(name);
			}

			if (msg.what == 2) {
				// On 200 the screen shows a toast, opens InvoiceList_LActivity and finishes;
				// otherwise it shows the failure toast and leaves the form open for another try.
				if (code==200) {
					Toast.makeText(getApplicationContext(), "添加成功!", Toast.LENGTH_SHORT)
					.show();
					Intent intent = new Intent(getApplicationContext(),InvoiceList_LActivity.class);  
					startActivity(intent);
					finish();

					dialog.dismiss();
				} else {
					Toast.makeText(getApplicationContext(), "添加失败!", Toast.LENGTH_SHORT)
					.show();	
					dialog.dismiss();
				}
				dialog.dismiss();
			} 
			if (msg.what == 22) {
				Toast.makeText(getApplicationContext(), "对不起,你还没有发票!", Toast.LENGTH_SHORT)
				.show();	
				dialog.dismiss();
			} 


		}
	};

}
