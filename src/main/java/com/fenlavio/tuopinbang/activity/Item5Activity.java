/*
 * Shows a grid of goods fetched from the URL in the launching intent's "nav_url" extra, and opens
 * a goods detail screen when a row is tapped. onCreate checks the network, then initView binds the
 * views and creates the shared goodsInfo_list, and only then does initData show a progress dialog
 * and start a worker thread. The worker fills goodsInfo_list through loadData and posts message
 * code 2 or 22 to noticeUpdatehandler. On the main thread, the handler then either attaches the
 * adapter or shows an error toast, and closes the dialog in both cases. initView must run before
 * initData, because loadData reads nav_url and appends to the list that initView creates.
 */
package com.fenlavio.tuopinbang.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.SysApplication;
import com.fenlavio.tuopinbang.adapter.Adapter_Home_GridView;
import com.fenlavio.tuopinbang.bean.GoodsInfo;
import com.fenlavio.tuopinbang.service.CommonService;
import com.fenlavio.tuopinbang.service.NetworkStateService;
import com.fenlavio.tuopinbang.utils.MyProgressDialog;
import com.fenlavio.tuopinbang.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单位采购
 *
 */
public class Item5Activity extends BaseActivity implements View.OnClickListener {
	private ImageView top_view_back;
	private TextView top_view_text;
	private MyGridView mygridviewgoods;
	private String nav_url;
	private Adapter_Home_GridView adapter_Home_GridView;
	/**
	 * Stays null until initView runs. After that, the worker thread writes to it in loadData, and
	 * the handler and the click listener read it on the main thread.
	 */
	private List<GoodsInfo> goodsInfo_list = null;
	private Resources resource;
	private MyProgressDialog dialog;
	private final int NOTICE_UPDATE_FLAG = 10;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item5);
		SysApplication.getInstance().addActivity(this);
		// Without a network only the toast appears: no views are bound and no load starts.
		if (NetworkStateService.isHaveNetwork(getApplicationContext())) {
			resource = getResources();
			dialog = new MyProgressDialog(Item5Activity.this,
					resource.getString(R.string.hold_on));
			initView();
			initData();
		} else {
			Toast.makeText(getApplicationContext(), "请检查网络！", Toast.LENGTH_SHORT)
					.show();
		}
	}

	protected void initView() {
		goodsInfo_list = new ArrayList<GoodsInfo>();
		goodsInfo_list.clear();
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_text = (TextView) findViewById(R.id.top_view_text);
		top_view_text.setText("单位采购");
		top_view_back.setOnClickListener(this);
		mygridviewgoods = (MyGridView) findViewById(R.id.mygridviewgoods);
		nav_url = getIntent().getStringExtra("nav_url");
		Log.d("nav_url", "nav_url<<<<<<<<<<<<<>>" + nav_url);
		mygridviewgoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long arg3) {
				// Opens GoodsDetailActivity and passes the tapped goods' id under the key
				// "goods_id".
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(getApplicationContext(),
						GoodsDetailActivity.class);
				Bundle bundle = new Bundle();
				// Each grid row shows two entries of goodsInfo_list, the list handed to the
				// adapter, so row position starts at entry 2 * position.
				bundle.putInt("goods_id",
						goodsInfo_list.get(position * 2)
								.getGoods_id());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 按下的如果是BACK
			// overridePendingTransition must come right after finish so the push-up animation
			// replaces the default exit transition; returning true stops any further BACK
			// handling.
			finish();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			return true;
		}
		// Keys other than BACK get the default handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 网络请求，数据获取
	 */
	private void initData() {
		// Only the handler dismisses the dialog, when it receives code 2 or 22.
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					loadData();
					// Code 2 means at least one item was parsed. Code 22 covers both an empty
					// "datas" array and a response that failed to parse before any item was added.
					if(goodsInfo_list.size()>0){
						Message msg = new Message();
						msg.what = 2;
						msg.obj = goodsInfo_list;
						noticeUpdatehandler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what = 22;
						noticeUpdatehandler.sendMessage(msg);
					}
					
				} catch (Exception e) {
					// An exception here is only printed and no message is sent, so the handler is
					// not called for this load.
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Built while the activity is constructed on the main thread, so the Handler binds to the main
	 * Looper and handleMessage runs where views may be touched.
	 */
	private Handler noticeUpdatehandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				// The adapter reads the goodsInfo_list field directly; msg.obj holds the same list
				// but is not read.
				adapter_Home_GridView = new Adapter_Home_GridView(
						getApplicationContext(), goodsInfo_list);
				mygridviewgoods.setAdapter(adapter_Home_GridView);
				dialog.dismiss();
			}
			if (msg.what == 22) {
				Toast.makeText(getApplicationContext(), "网络异常,请检查！",
						Toast.LENGTH_LONG).show();
				dialog.dismiss();
			}
		}
	};

	public void loadData() {
		String result = CommonService.nav_url(nav_url);
		Log.d("result", "result<<<<<<<<<<<<<>>" + result);
		// A JSONException stops the loop partway and keeps the items already added. Example: with
		// three entries where the second lacks "goods_promotion_price", the first is added, the
		// second throws before its add, the third is never read, and the list ends with one item.
		try {
			JSONObject jsonObject = new JSONObject(result.toString());
			JSONArray goods_recommend = jsonObject.getJSONArray("datas");
			if (goods_recommend.length() > 0) {
				for (int i = 0; i < goods_recommend.length(); i++) {
					GoodsInfo goodsInfo = new GoodsInfo();
					goodsInfo.setGoods_id(goods_recommend.getJSONObject(i)
							.getInt("goods_id"));
					goodsInfo.setGoods_name(goods_recommend.getJSONObject(i)
							.getString("goods_name"));
					goodsInfo.setGoods_image_url(goods_recommend
							.getJSONObject(i).getString("goods_image"));
					goodsInfo.setGoods_price(goods_recommend.getJSONObject(i)
							.getString("goods_promotion_price"));
					goodsInfo_list.add(goodsInfo);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
