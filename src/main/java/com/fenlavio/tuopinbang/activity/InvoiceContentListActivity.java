/*
 * Lists the invoice content options the server returns for the stored user key, lets the user tick
 * them, and sends the chosen text back by broadcast. onCreate wires the views, and initData fills
 * invoiceContent_list on a worker thread. The worker reports to noticeUpdatehandler on the main
 * thread with message 2 (rows) or 22 (none). The handler is also passed to the adapter; messages
 * 10 and 11, which nothing in this class sends, carry the selected texts and the select-all state.
 * The confirm button works only after message 10 has filled name.
 */
package com.fenlavio.tuopinbang.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.SysApplication;
import com.fenlavio.tuopinbang.adapter.InvoiceContentAdapter;
import com.fenlavio.tuopinbang.bean.InvoiceContent;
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

public class InvoiceContentListActivity extends BaseActivity implements
		View.OnClickListener {
	public static Map member_share_prefs = null;

	private Resources resource;
	private MyProgressDialog dialog;
	private PreferencesService service = null; // 本地存储

	//活动信息
	private String name;
	private String key;

	//控件
	private TextView top_view_text;// 标题
	private ImageView top_view_back;// 返回
	private ListView listView;
	private CheckBox all;//全选改变的checkbox实例
	private TextView sure;//确定

	/**
	 * Value selectedAll writes for every row; because it starts true, a tap on the select-all box
	 * before any message 11 ticks every row.
	 */
	boolean flag=true;

	// 数据集合
	private List<InvoiceContent> invoiceContent_list = null;
	private InvoiceContentAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invoice_content_list);
		SysApplication.getInstance().addActivity(this); // 在基类中获取整个应用程序对象

	//判断网络是否连接
		if (!NetworkStateService
				.isHaveNetwork(getApplicationContext())) {
			// Without a network nothing below runs: dialog and the views stay unset and no data is
			// requested.
			Toast.makeText(getApplicationContext(), "请检查网络！", Toast.LENGTH_SHORT).show();
		} else {
			resource = getResources();

			// The thread policy covers only the calling main thread, so the requests made on
			// initData's worker thread are not reported; the VM policy ends the process on a
			// leaked SQLite or closable object.
			StrictMode
					.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
							.detectDiskReads()
							.detectDiskWrites()
							.detectNetwork()
							.penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects()
					.detectLeakedClosableObjects().penaltyLog()
					.penaltyDeath().build());
			dialog = new MyProgressDialog(this, resource.getString(R.string.hold_on));
			initView();
			initData();
		}
	}

	public void initView() {
		//获取本地存储的用户key
		service = new PreferencesService(getApplicationContext());
		member_share_prefs = service.getPreferences();
		key=member_share_prefs.get("key").toString();

		// 数组集合
		invoiceContent_list = new ArrayList<InvoiceContent>();
		invoiceContent_list.clear();

		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_text = (TextView) findViewById(R.id.top_view_text);
		top_view_text.setText(resource.getString(R.string.invoice_content));
		top_view_back.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.list);

		all = (CheckBox) findViewById(R.id.all);
		all.setOnClickListener(this);

		sure = (TextView) findViewById(R.id.sure);
		sure.setOnClickListener(this);
	}
	/**
	 * Runs on the worker thread. The reply's datas value is read as a string and parsed again as
	 * an object whose invoice_content_list is an array of plain strings. Each string becomes an
	 * unticked InvoiceContent appended to invoiceContent_list. On a JSONException the error is
	 * only printed, and entries already appended stay.
	 */
	public void loadData(String key){
		String result = CommonService.invoiceContentList(key);
		try {
			JSONObject jsonObject = new JSONObject(result.toString());
			String datas = jsonObject.getString("datas");

			JSONObject invoice = new JSONObject(datas.toString());
			JSONArray invoice_array = invoice.getJSONArray("invoice_content_list");

			if (invoice_array.length() > 0) {
				for (int i = 0; i < invoice_array.length(); i++) {
					InvoiceContent invoiceContent = new InvoiceContent();
					invoiceContent.setContent(invoice_array.getString(i));
					invoiceContent.setChoosed(false);
					invoiceContent_list.add(invoiceContent);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 全选和反全选
	private void selectedAll() {
		// Writes flag into the adapter's static selection map by row index: three rows and flag
		// true set entries 0, 1 and 2 to true. Without an adapter only the map changes.
		for (int j = 0; j < invoiceContent_list.size(); j++) {
			InvoiceContentAdapter.getIsSelected().put(j, flag);
		}
		//更新数据集合
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_view_back:
				this.finish();
				break;

			//处理全选和反全选的结果
			case R.id.all:
				selectedAll();
				break;

			case R.id.sure:
				// name is set only by message 10, so before it arrives, or when all entries were
				// null, the tap shows the at-least-one toast instead of sending.
				if (name != null && !name.equals("")) {
					Intent intent = new Intent();
					intent.setAction("com.fenlavio.beijixiong.activity.invoiceAddActivity.postbroadcastname");
					intent.putExtra("name", name);
					getApplicationContext().sendBroadcast(intent);
					this.finish();
				} else {
					Toast.makeText(getApplicationContext(), "发票内容至少选择一项", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
	}

	@Override
	@SuppressLint("NewApi")
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 初始化页面内容
	private void initData() {
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		new Thread(new Runnable() {
			public void run() {
				try {
					if (key!=null&&!key.equals("")) {
						loadData(key);
					}
					// Runs whether or not loadData was called, so a missing key or a failed
					// request leaves the list empty and ends in message 22.
					if (invoiceContent_list.size() > 0) {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = invoiceContent_list;
						noticeUpdatehandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 22;// 没内容
						noticeUpdatehandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start(); // 线程启动
	}

	/**
	 * 通知更新详细页面
	 */
	private final int NOTICE_UPDATE_FLAG = 10;
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch the
	 * views.
	 */
	private Handler noticeUpdatehandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 更新
			if (msg.what == 2) {
				if (invoiceContent_list.size() > 0) {
					adapter = new InvoiceContentAdapter(InvoiceContentListActivity.this, invoiceContent_list,noticeUpdatehandler);
					listView.setAdapter(adapter);
				}
				dialog.dismiss();
			}

			if(msg.what==22){
				Toast.makeText(getApplicationContext(), "没有内容", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
			// Joins the non-null entries of the String[] in msg.obj with commas: {"A", null, "B"}
			// gives "A,B," and then "A,B" once the last comma is cut; all-null or empty input
			// gives "".
			if(msg.what==NOTICE_UPDATE_FLAG)
			{
				name="";
				String[]name_array= (String[])msg.obj;

				String Content="";
				for(int i=0;i<name_array.length;i++){
					if(name_array[i]!=null){
						Content+=name_array[i]+",";
					}
					else{
						name="";
					}
				}
				if(Content.length()>0){
					name=Content.substring(0,Content.length()-1);
				}
				else{
					name="";
				}
			}
			if(msg.what==11)
			{
				// msg.obj is the reported select-all state: true ticks the box and sets flag to
				// false, so the next tap clears every row.
				flag=!((Boolean) msg.obj);
				all.setChecked((Boolean) msg.obj);
			}
		}
	};
}
