/*
 * Shows a single, unpaged list of goods fetched from the address in the nav_url extra. initData
 * shows a dialog and runs loadData on a worker thread, and loadData appends each parsed goods
 * entry to goodsITEM3_list. The worker then posts message 2 or 22 to noticeUpdatehandler. On the
 * UI thread, the handler either builds an Item3Adapte over that list or shows a toast, and in both
 * cases dismisses the dialog. Pull-to-load-more is turned off for this screen.
 */
package com.fenlavio.tuopinbang.activity;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.SysApplication;
import com.fenlavio.tuopinbang.adapter.Item3Adapte;
import com.fenlavio.tuopinbang.bean.GoodsITEM3;
import com.fenlavio.tuopinbang.maxwin.view.XListView;
import com.fenlavio.tuopinbang.service.CommonService;
import com.fenlavio.tuopinbang.service.NetworkStateService;
import com.fenlavio.tuopinbang.utils.MyProgressDialog;
import com.fenlavio.tuopinbang.utils.TestListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Item3Activity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{
	private ImageView top_view_back;
	private TextView top_view_text;
	private String nav_url;
	private Resources resource;
	private MyProgressDialog dialog;
	private Item3Adapte item3Adapte;
	private XListView xlistView;
	private TestListView list;
	/**
	 * Goods parsed from the response; loadData fills it on the worker thread and message 2 hands
	 * it to the adapter.
	 */
	private List<GoodsITEM3> goodsITEM3_list;
	
	private final int NOTICE_UPDATE_FLAG = 10;


	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item3);

		SysApplication.getInstance().addActivity(this);

		// Without a network only a toast is shown; the dialog, the views and the load are set up
		// only otherwise.
		if (!NetworkStateService.isHaveNetwork(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "请检查网络！", Toast.LENGTH_SHORT).show();
		}else{
			resource = getResources();
			dialog = new MyProgressDialog(this, resource.getString(R.string.hold_on));

			initView();
			initData();
		}
	}

	protected void initView() {
		goodsITEM3_list = new ArrayList<GoodsITEM3>();
		goodsITEM3_list.clear();
		
		// The XListView is looked up under the mygridviewgoods id. Load-more is disabled because
		// all goods arrive in one request.
		xlistView = (XListView)findViewById(R.id.mygridviewgoods);
		
		xlistView.setPullLoadEnable(false);
		xlistView.setRefreshTime();
		xlistView.setXListViewListener(this, 1);
		
		top_view_back = (ImageView)findViewById(R.id.top_view_back);
		top_view_text = (TextView)findViewById(R.id.top_view_text);
		top_view_text.setText("酒都特色产品");
		top_view_back.setOnClickListener(this);
		
		list = (TestListView)findViewById(R.id.list);
		

		// Must be read before initData runs, since loadData passes it to CommonService.nav_url.
		nav_url = getIntent().getStringExtra("nav_url");
		Log.d("nav_url", "nav_url<<<<<<<<<<<<<>>"+nav_url);

	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;
		}

	}

	/**
	 * Back finishes with the push-up animation pair, while the top back button finishes with the
	 * default transition.
	 */
	@Override
	@SuppressLint("NewApi")
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Message 2 goes out only when at least one goods entry was parsed, otherwise 22; an exception
	 * in the worker is printed and no message is sent.
	 */
	private void initData(){
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					loadData();		
					if(goodsITEM3_list.size()>0){
						//通知UI线程显示加载的商品数据
						Message msg = new Message();
						msg.what = 2;
						msg.obj = goodsITEM3_list;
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

	/**
	 * The datas field is read with getString and parsed again as an object before goods_list is
	 * taken from it. getString turns either a nested object or a JSON string into text, so both
	 * forms parse.
	 */
	public void loadData() {
		String result = CommonService.nav_url(nav_url);
		Log.d("result", "result<<<<<<<<<<<<<>>"+result);
		JSONObject nav_url_s;
		try {
			nav_url_s = new JSONObject(result.toString());
			String datas_ = nav_url_s.getString("datas");
			JSONObject datas_1 = new JSONObject(datas_.toString());
			JSONArray list = datas_1.getJSONArray("goods_list");
			Log.d("list", "list<<<<<<<<<<<<<>>"+list);
			if(list.length()>0){
				// Every field is required. A missing key or a non-integer goods_id throws
				// JSONException, which ends the loop and keeps only the entries added before it.
				for (int i = 0 ; i < list.length(); i++) {
					GoodsITEM3 goodsITEM3 = new GoodsITEM3();
					goodsITEM3.setGoods_id(list.getJSONObject(i).getInt("goods_id"));
					goodsITEM3.setGoods_name(list.getJSONObject(i).getString("goods_name"));
					goodsITEM3.setGoods_jingle(list.getJSONObject(i).getString("goods_jingle"));
					goodsITEM3.setStore_name(list.getJSONObject(i).getString("store_name"));
					goodsITEM3.setGoods_price(list.getJSONObject(i).getString("goods_price"));
					goodsITEM3.setIs_own_shop(list.getJSONObject(i).getString("is_own_shop"));
					goodsITEM3.setGoods_marketprice(list.getJSONObject(i).getString("goods_marketprice"));
					goodsITEM3.setGoods_image(list.getJSONObject(i).getString("goods_image"));
					goodsITEM3.setGoods_salenum(list.getJSONObject(i).getString("goods_salenum"));
					goodsITEM3.setEvaluation_good_star(list.getJSONObject(i).getString("evaluation_good_star"));
					goodsITEM3.setEvaluation_count(list.getJSONObject(i).getString("evaluation_count"));
					goodsITEM3.setIs_virtual(list.getJSONObject(i).getString("is_virtual"));
					goodsITEM3.setIs_presell(list.getJSONObject(i).getString("is_presell"));
					goodsITEM3.setIs_fcode(list.getJSONObject(i).getString("is_fcode"));
					goodsITEM3.setHave_gift(list.getJSONObject(i).getString("have_gift"));
					goodsITEM3_list.add(goodsITEM3);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh(int id) {
		
	}

	/**
	 * Runs on the UI thread. Code 2 builds the adapter over goodsITEM3_list and code 22 shows a
	 * toast for an empty result; both dismiss the dialog.
	 */
	private Handler noticeUpdatehandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				
				item3Adapte = new Item3Adapte(Item3Activity.this, goodsITEM3_list);
				xlistView.setAdapter(item3Adapte);
				
				dialog.dismiss();
			}
			if (msg.what == 22) {
				Toast.makeText(getApplicationContext(), "网络异常,请检查！", Toast.LENGTH_LONG).show();
				dialog.dismiss();
			}
		
		}
	};
	
	@Override
	public void onLoadMore(int id) {
	
	}

}
