/*
 * Shows the shops returned for a guarantee id and amount, which are read from the launching
 * Intent. When NetworkStateService.isHaveNetwork reports a network, onCreate builds the progress
 * dialogs and the views, then starts a worker thread. That thread calls CommonService.guaran and
 * parses the reply into the header fields and a list of RecommendShop entries. It then posts a
 * code to a main-thread Handler: 2 when entries were found, 22 when none were. The handler fills
 * the title views and the list adapter, or shows a toast, and dismisses the dialog. Tapping a row
 * opens ShopActivity with that row's store id.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.SysApplication;
import com.fenlavio.tuopinbang.adapter.BBBAdapter;
import com.fenlavio.tuopinbang.bean.RecommendShop;
import com.fenlavio.tuopinbang.maxwin.view.XListView;
import com.fenlavio.tuopinbang.service.CommonService;
import com.fenlavio.tuopinbang.service.NetworkStateService;
import com.fenlavio.tuopinbang.utils.MyDialog1;
import com.fenlavio.tuopinbang.utils.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBBActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{

	private TextView top_view_text,top_view_text11;
	private ImageView top_view_back;	

   // 显示数据
	private XListView xlistView;
	private BBBAdapter adapter;
	/**
	 * Written by the worker thread in loadData and read by the handler and the row-click listener,
	 * so it is shared between threads; it holds one entry per element of store_list.
	 */
	private List<RecommendShop> recommendShop_list_info = null;
	
	/**
	 * guaran_id and guaran_amount are the request values taken from the Intent; guaran_ids and
	 * guaran_amounts are the values echoed back in the reply's datas object and shown in the
	 * title.
	 */
	private String guaran_id; 
	private String guaran_amount; 
	private String guaran_ids; 
	private String guaran_amounts; 
	
	private MyProgressDialog dialog;
	/**
	 * dialog3 and dialog4 are only dismissed, by the handler for codes 3, 4 and 6; this class
	 * never shows them.
	 */
	private MyProgressDialog dialog3; // 进度条提示框
	private MyProgressDialog dialog4; // 进度条提示框

	private MyDialog1 myDialog;
	
	private Resources resource;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbb_list);
		SysApplication.getInstance().addActivity(this);
		
		// Without a network only the toast appears: no views are bound and no load starts, so the
		// dialog and list fields stay null.
		if (!NetworkStateService.isHaveNetwork(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "请检查网络！", Toast.LENGTH_SHORT).show();
		}else{
			resource = this.getResources();
			
			// These policies replace the ones BaseActivity.onCreate set; this VM policy also
			// detects unclosed Closeable objects, and penaltyDeath ends the process on a detected
			// leak.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
			StrictMode.setThreadPolicy(policy);

			StrictMode.VmPolicy vmp = new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().penaltyDeath().build();
			StrictMode.setVmPolicy(vmp);
			
			dialog = new MyProgressDialog(this, resource.getString(R.string.hold_on));
			dialog3 = new MyProgressDialog(this, resource.getString(R.string.hold_on3));
			dialog4 = new MyProgressDialog(this, resource.getString(R.string.hold_on4));

			// initView must run first, because the thread started by initData reads guaran_id and
			// appends to the list that initView creates.
			initView();
			initData();
		}
	}
	
	public void initView() {
		
		// A missing extra gives null, which is passed unchanged to CommonService.guaran.
		guaran_id = this.getIntent().getStringExtra("guaran_id");
		guaran_amount =  this.getIntent().getStringExtra("guaran_amount");
		recommendShop_list_info=new ArrayList<RecommendShop>();
		recommendShop_list_info.clear();

		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_text = (TextView) findViewById(R.id.top_view_text);
		top_view_text11 = (TextView) findViewById(R.id.top_view_text11);
	  
		top_view_back.setOnClickListener(this);

        xlistView=(XListView) this.findViewById(R.id.bbb_listview);
		xlistView.setPullLoadEnable(false);
		xlistView.setRefreshTime();
		// Pull-to-load is disabled above, and onRefresh and onLoadMore are empty, so pulling the
		// list triggers no reload.
		xlistView.setXListViewListener(this, 1);
		
		xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();     
				intent.setClass(BBBActivity.this, ShopActivity.class);
				
				Bundle bundle =new Bundle();
				// The position is shifted down by one before indexing, so position 1 opens the
				// first entry's store.
				bundle.putInt("store_id",recommendShop_list_info.get(position-1).getStore_id()) ;
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Runs on the worker thread and blocks on the service call; it expects {"datas": {"guaran_id",
	 * "guaran_amount", "store_list": [...]}}. It only appends, so calling it again adds to the
	 * earlier entries.
	 */
	public void loadData(String guaran_id,String guaran_amount){
		
		JSONObject datas = null;
		String json = CommonService.guaran(guaran_id,guaran_amount);
		Log.d("json>", "json>>>>>>>>>>>>>dfdfdd>>" + json);
		try {
			// If json is null, toString throws NullPointerException, which this catch does not
			// handle; it reaches initData's catch and no message is posted.
			String item = new JSONObject(json.toString()).getString("datas");
			datas = new JSONObject(item.toString());
			
			guaran_ids = datas.getString("guaran_id");
			guaran_amounts = datas.getString("guaran_amount");
			
			JSONArray goods_commend_list = datas.getJSONArray("store_list");
			// An empty store_list adds nothing, which initData then reports with code 22.
			if(goods_commend_list.length() > 0){
				for(int i=0; i < goods_commend_list.length(); i++){
					RecommendShop recommendShop = new RecommendShop();
					// A missing key throws JSONException and ends the loop; entries added before
					// that stay in the list.
					recommendShop.setStore_id(goods_commend_list.getJSONObject(i).getInt("store_id"));
					recommendShop.setStore_name(goods_commend_list.getJSONObject(i).getString("store_name"));
					recommendShop.setMember_id(goods_commend_list.getJSONObject(i).getString("member_id"));
					recommendShop.setMember_name(goods_commend_list.getJSONObject(i).getString("member_name"));
					recommendShop.setStore_avatar(goods_commend_list.getJSONObject(i).getString("store_avatar"));
					recommendShop.setGuaran_name(goods_commend_list.getJSONObject(i).getString("guaran_name"));
                    
					recommendShop.setGuaran_name(goods_commend_list.getJSONObject(i).getString("guaran_name"));
					recommendShop.setStore_avatar(goods_commend_list.getJSONObject(i).getString("store_avatar"));
					
                    recommendShop_list_info.add(recommendShop);
				}
			}
            Log.d("recommendShop_list_info>", "recommendShop_list_info>>>>>>>>>>>>>dfdfdd>>" + recommendShop_list_info.size());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// Only the back image registers this listener, so that id is the only case.
		switch (v.getId()) {
			case R.id.top_view_back:
				this.finish();
				break;
		}
	}
	
	
	/**
	 * The dialog is shown before the thread starts, and only the handler dismisses it; views are
	 * touched only on the main thread, through the handler.
	 */
	private void initData() {
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					loadData(guaran_id,guaran_amount);
					// For example, a store_list with three items gives code 2 with the list in
					// obj; an empty one gives code 22.
					if(recommendShop_list_info.size() >0){
						Message msg = new Message();
						msg.what = 2;
						msg.obj = recommendShop_list_info;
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
	

	private final int NOTICE_UPDATE_FLAG = 10;
	/**
	 * Built during construction on the main thread, so the no-argument Handler posts to the main
	 * looper and handleMessage runs there.
	 */
	private Handler noticeUpdatehandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			Log.d("msg.what", "msg.what<<<<<<<<<<<<<>>" + msg.what);
			
			// msg.obj is ignored; the size check and the adapter read the shared list field
			// directly.
			if (msg.what == 2) {
				if(recommendShop_list_info.size() > 0){
					top_view_text.setText(guaran_ids);
					top_view_text11.setText("积分:"+guaran_amounts);
					adapter = new BBBAdapter(BBBActivity.this,recommendShop_list_info);
					xlistView.setAdapter(adapter);	
					dialog.dismiss();
				}
				dialog.dismiss();
			}
			if (msg.what == 22) {
				Toast.makeText(getApplicationContext(), "对不起，没有数据!", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
			if (msg.what == 3) {
				if(recommendShop_list_info.size() > 0){
					adapter = new BBBAdapter(BBBActivity.this,recommendShop_list_info);
					xlistView.setAdapter(adapter);	
				}
				dialog3.dismiss();
			}
			if (msg.what == 4) {
				xlistView.setAdapter(adapter);	
				dialog4.dismiss();
			}
			if (msg.what == 6) {
				Toast.makeText(getApplicationContext(), "数据全局加载完毕..", Toast.LENGTH_SHORT).show();
				dialog4.dismiss();
			}
		}
			
	};
	
	@Override
	public void onRefresh(int id) {
	}

	@Override
	public void onLoadMore(int id) {
		
	}
	
	@SuppressLint("NewApi") 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the push-up animation; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out); //第一个参数是打开的动画，第二个是关闭的动画
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
