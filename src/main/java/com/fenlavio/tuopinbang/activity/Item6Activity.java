/*
 * Shows a grid of goods that carry a points value, fetched from the URL in the intent's "nav_url"
 * extra. onCreate checks the network, initView binds the views and creates goodsInfo_list1, and
 * initData then starts a worker that fills the list through loadData. The worker posts code 2 or
 * 22 to noticeUpdatehandler on the main thread. The handler passes itself to
 * Adapter_Home_GridView1 along with the list, so any message the adapter posts arrives in the same
 * handleMessage. No item click listener is set on this grid.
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
import com.fenlavio.tuopinbang.adapter.Adapter_Home_GridView1;
import com.fenlavio.tuopinbang.bean.GoodsInfo1;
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
 * 积分中心
 * 
 */
public class Item6Activity extends BaseActivity implements View.OnClickListener {
	private ImageView top_view_back;
	private TextView top_view_text;
	private MyGridView mygridviewgoods;
	private String nav_url;
	private Adapter_Home_GridView1 adapter_Home_GridView1;
	/**
	 * Created in initView; after that, the worker thread appends to it in loadData and the handler
	 * reads it on the main thread.
	 */
	private List<GoodsInfo1> goodsInfo_list1;
	private Resources resource;
	private MyProgressDialog dialog;
	private final int NOTICE_UPDATE_FLAG = 10;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item6);
		SysApplication.getInstance().addActivity(this);
		// Without a network only the toast appears, and neither views nor data are set up.
		if (NetworkStateService.isHaveNetwork(getApplicationContext())) {
			resource = getResources();
			dialog = new MyProgressDialog(Item6Activity.this,
					resource.getString(R.string.hold_on));
			initView();
			initData();
		} else {
			Toast.makeText(getApplicationContext(), "请检查网络！", Toast.LENGTH_SHORT)
					.show();
		}
	}

	protected void initView() {
		goodsInfo_list1 = new ArrayList<GoodsInfo1>();
		goodsInfo_list1.clear();
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_text = (TextView) findViewById(R.id.top_view_text);
		top_view_text.setText("积分中心");
		top_view_back.setOnClickListener(this);
		mygridviewgoods = (MyGridView) findViewById(R.id.mygridviewgoods);
		nav_url = getIntent().getStringExtra("nav_url");
		Log.d("nav_url", "nav_url<<<<<<<<<<<<<>>" + nav_url);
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
		// Only the handler closes the dialog, when it receives code 2 or 22.
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					loadData();
					// Code 22 is sent both for an empty "datas" array and for a parse that failed
					// before the first item was added.
					if(goodsInfo_list1.size()>0){
						Message msg = new Message();
						msg.what = 2;
						msg.obj = goodsInfo_list1;
						noticeUpdatehandler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what = 22;
						noticeUpdatehandler.sendMessage(msg);
					}
					
				} catch (Exception e) {
					// Only printed; no message follows, so the handler never runs for this load.
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Bound to the main Looper because it is created during activity construction; message codes
	 * other than 2 and 22 fall through both checks with no effect.
	 */
	private Handler noticeUpdatehandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				adapter_Home_GridView1 = new Adapter_Home_GridView1(
						getApplicationContext(), goodsInfo_list1,noticeUpdatehandler);
				mygridviewgoods.setAdapter(adapter_Home_GridView1);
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
		// A missing key makes getInt or getString throw, which ends the loop and keeps the earlier
		// items. For example, if the first entry lacks "pgoods_price", it throws after its other
		// setters run but before add, so the list stays empty and the worker sends 22.
		try {
			JSONObject jsonObject = new JSONObject(result.toString());
			JSONArray goods_recommend = jsonObject.getJSONArray("datas");
			if (goods_recommend.length() > 0) {
				for (int i = 0; i < goods_recommend.length(); i++) {
					GoodsInfo1 goodsInfo1 = new GoodsInfo1();
					goodsInfo1.setPgoods_id(goods_recommend.getJSONObject(i)
							.getInt("pgoods_id"));
					goodsInfo1.setPgoods_name(goods_recommend.getJSONObject(i)
							.getString("pgoods_name"));
					goodsInfo1.setPgoods_image(goods_recommend
							.getJSONObject(i).getString("pgoods_image"));
					goodsInfo1.setPgoods_points(goods_recommend
							.getJSONObject(i).getString("pgoods_points"));
					goodsInfo1.setPgoods_price(goods_recommend.getJSONObject(i)
							.getString("pgoods_price"));
					goodsInfo_list1.add(goodsInfo1);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
