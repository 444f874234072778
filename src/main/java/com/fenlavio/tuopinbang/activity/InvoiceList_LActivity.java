/*
 * Shows the member's invoices in a single-choice list and broadcasts the one picked. onCreate sets
 * things up only when a network is present: it builds the progress dialog, then calls initView and
 * initData in that order. initView reads the stored "key" and wires the views. initData runs
 * loadData on a worker thread, which fills inv_info_list from the "datas.invoice_list" JSON array,
 * then posts message 2 or 22 to noticeUpdatehandler. The handler, on the main thread, attaches
 * MyAdapter or shows a toast, and closes the dialog. cur_pos is shared by the row click listener,
 * the adapter and the confirm button, so the highlighted row is the one the confirm button sends.
 */
package com.fenlavio.tuopinbang.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.SysApplication;
import com.fenlavio.tuopinbang.bean.Inv_info;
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

public class InvoiceList_LActivity extends BaseActivity implements View.OnClickListener {
	private TextView top_view_text;
	private ImageView top_view_back, address_manage_add;
	private ListView listView;
	private MyAdapter adapter;
	private MyProgressDialog dialog;
	/**
	 * Index of the selected row. It starts at 0, so the first invoice is preselected before any
	 * tap.
	 */
	private int cur_pos=0;
	private PreferencesService service = null;
	private String key;
	/**
	 * Filled in initView from PreferencesService; its "key" entry is sent with the invoice
	 * request.
	 */
	public static Map member_share_prefs = null;
	private Resources resource;
	private List<Inv_info> inv_info_list = null;
	private RelativeLayout determine_relativeLayout;

	private final int NOTICE_UPDATE_FLAG = 10;

	/**
	 * Runs on the main thread, where the activity and this field are created. Code 2 means the
	 * list loaded and 22 means no invoices; each branch closes the dialog that initData showed.
	 */
	private Handler noticeUpdatehandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.d("msg.what", "msg.what<<<<<<<<<<<<<>>" + msg.what); 
			if (msg.what== 2) {  
						//显示菜单信息
						if (inv_info_list.size() > 0) {
							adapter = new MyAdapter(InvoiceList_LActivity.this);
							listView.setAdapter(adapter);
							// The visible check mark comes from cur_pos in MyAdapter.getView, not
							// from the ListView's own checked state.
							listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
						}
						dialog.dismiss();
			}
			if (msg.what == 22) { 
				//没有发票时提示
				Toast.makeText(getApplicationContext(), "对不起,你还没有发票", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
			if (msg.what == 6) {
				Toast.makeText(getApplicationContext(), "数据全局加载完毕..", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.invoice_list_l);
		SysApplication.getInstance().addActivity(this);// 加入list，当程序退出时全部结束
		// With no network only a toast is shown: no dialog, listeners or data are set up.
		if (!NetworkStateService.isHaveNetwork(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "请检查网络！", Toast.LENGTH_SHORT).show();
		} else {
			resource = this.getResources();// 获取资源
			
			// Logs disk and network access made on the main thread.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build();
			StrictMode.setThreadPolicy(policy);
			// Logs leaked SQLite and closable objects, then ends the process because of
			// penaltyDeath.
			StrictMode.VmPolicy vmpolicy = new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
					.penaltyLog().penaltyDeath().build();
			StrictMode.setVmPolicy(vmpolicy);
			
			// Must exist before initData shows it and before the handler dismisses it.
			dialog = new MyProgressDialog(this, resource.getString(R.string.hold_on));
			initView();
			initData();
		}
	}

	public void initView() {
		service = new PreferencesService(getApplicationContext());
		member_share_prefs = service.getPreferences();
		// If the preferences hold no "key" entry, get returns null and toString throws a
		// NullPointerException.
		key = member_share_prefs.get("key").toString();// 获取key

		inv_info_list = new ArrayList<Inv_info>();
		inv_info_list.clear();

		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_text = (TextView) findViewById(R.id.top_view_text);
		top_view_text.setText("发票选择");
		top_view_back.setOnClickListener(this);
		
		address_manage_add = (ImageView)findViewById(R.id.address_manage_add);
		address_manage_add.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.list);
		determine_relativeLayout = (RelativeLayout)findViewById(R.id.determine_relativeLayout);
		determine_relativeLayout.setOnClickListener(this);

		// A tap only stores the position and redraws every row, so getView moves the highlight to
		// the new cur_pos.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				cur_pos = position;
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Called on the worker thread and appends to inv_info_list. A JSONException stops parsing but
	 * keeps the items already added; if the third item lacks "inv_title", the first two stay in
	 * the list.
	 */
	public void loadData(String key) {
		String result = CommonService.invoiceList(key);

		//把返回数据显示出来
		JSONObject object;
		try {
			object = new JSONObject(result.toString());
			JSONArray invoice_lists = object.getJSONObject("datas").getJSONArray("invoice_list");
			// An empty array adds nothing, so initData then sends message 22.
			if(invoice_lists.length() > 0){
			for(int i = 0; i < invoice_lists.length(); i++){
				Inv_info inv_info_item = new Inv_info();
				inv_info_item.setInv_id(invoice_lists.getJSONObject(i).getInt("inv_id"));
				inv_info_item.setInv_title(invoice_lists.getJSONObject(i).getString("inv_title"));
				inv_info_item.setInv_content(invoice_lists.getJSONObject(i).getString("inv_content"));
				inv_info_list.add(inv_info_item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.determine_relativeLayout:
			// nothing to confirm while the list is empty
			if (cur_pos >= inv_info_list.size()) {
				break;
			}
			//发送广播
			Intent intent = new Intent();
			// Receivers registered for this action get the chosen Inv_info under the "inv_info"
			// extra.
			intent.setAction("com.yuwang.brand.postbroadcast.invoiceList_LActivity.postbroadcast");
			//往intent中添加数据
			Inv_info inv_info = inv_info_list.get(cur_pos);
			Bundle bundle = new Bundle(); 
			bundle.putSerializable("inv_info", inv_info); 
			intent.putExtras(bundle);
			getApplicationContext().sendBroadcast(intent);
			// Closing here returns the user to the screen that opened the list.
			finish();
			break;

		case R.id.top_view_back:// 返回
			finish();
			break;
			
		case R.id.address_manage_add:
			// This list is closed as well, so leaving the add screen does not come back here.
			Intent intent1 = new Intent(getApplicationContext(), InvoiceAddChouActivity.class);
			startActivity(intent1);
			finish();
			break;

		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 捕捉返回事件按钮
		// Back is consumed here so the push_up animation plays on close.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			return true;
		}
		// Keys other than back get the default handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The dialog cannot be dismissed by an outside touch. The request and parsing run on a new
	 * thread, and the views are only touched through the handler on the main thread.
	 */
	private void initData() {
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					loadData(key);
					if (inv_info_list.size() > 0) {
						Message msg = new Message();
						msg.what= 2;
						// The handler reads inv_info_list directly, not this obj.
						msg.obj = inv_info_list;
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
	
	
	//数据适配器
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		public MyAdapter(Context context) {
			inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return inv_info_list.size();
		}

		@Override
		public Object getItem(int i) {
			return inv_info_list.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The position doubles as the row id.
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			View v;
			// A new row is inflated on every call, so the view passed in is not reused.
			v = inflater.inflate(R.layout.invoice_list_l_item, null, false);
			ViewHold viewHold = new ViewHold();
			viewHold.imageView = (ImageView)v.findViewById(R.id.list_imageView);
			viewHold.inv_title = (TextView)v.findViewById(R.id.inv_title);
			viewHold.inv_content = (TextView)v.findViewById(R.id.inv_content);
			
			viewHold.inv_title.setText(inv_info_list.get(i).getInv_title());
			viewHold.inv_content.setText(inv_info_list.get(i).getInv_content());
			
			v.setTag(viewHold);

			// Each row is freshly inflated, so only the row at cur_pos gets the selected drawable.
			// After tapping the second row, cur_pos is 1: row 1 gets the drawable and row 0 is
			// drawn without it.
			if(i == cur_pos){
				viewHold.imageView.setBackgroundResource(R.drawable.list_child_sel_chech);
			}
			
			return v;
		}
		class ViewHold {
			private ImageView imageView;
			private TextView inv_title;
			private TextView inv_content;
		}
	}
    
	
}
