/*
 * Shows the organic trace records for one goods item, whose id comes from the launching intent.
 * After a network check, onCreate sets up StrictMode and three progress dialogs, then binds the
 * views and calls initData. initData shows a dialog and fetches the records on a worker thread
 * through CommonService. The parsed records go into youji_listsss, and a message code tells the
 * handler whether to attach a YoujiAdapter (2) or show "no data" (22). The handler also has
 * branches for codes 3, 4 and 6, which refresh the adapter, reset the pull header and dismiss the
 * other two dialogs.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.SysApplication;
import com.fenlavio.tuopinbang.adapter.YoujiAdapter;
import com.fenlavio.tuopinbang.bean.Youji;
import com.fenlavio.tuopinbang.maxwin.menuListview.SwipeMenuListView;
import com.fenlavio.tuopinbang.service.CommonService;
import com.fenlavio.tuopinbang.service.NetworkStateService;
import com.fenlavio.tuopinbang.utils.MyProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 有机追溯列表
 */
public class YOUJListActivity extends BaseActivity implements View.OnClickListener,SwipeMenuListView.IXListViewListener {
	private ImageView top_view_back;
	private TextView top_view_text;

	/**
	 * Filled by loadData on the worker thread and read by the handler; the adapter is built over
	 * this same instance.
	 */
	private List<Youji> youji_listsss;// 有机追溯信息
	
	private YoujiAdapter youjiAdapter;
	private SwipeMenuListView swipeListView;
	
	private Resources resource;
	
	
	private MyProgressDialog dialog;
	/**
	 * dialog is the one initData shows; dialog3 is dismissed by message 3 and dialog4 by messages
	 * 4 and 6.
	 */
	private MyProgressDialog dialog3;
	private MyProgressDialog dialog4;
	
	private final int NOTICE_UPDATE_FLAG = 10;
	private View null_pager;
	
	private ImageView goodDetailShoppingCart;// 购物车图标
	
	private int goods_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_youji_list);
		SysApplication.getInstance().addActivity(this);
		// Without a network, neither initView nor initData runs, so the list stays unbound.
		if (!NetworkStateService.isHaveNetwork(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "请检查网络！", Toast.LENGTH_SHORT)
					.show();
		} else {
			resource = this.getResources(); // 获得res文件夹中的资源文件
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build());

			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects()
					.detectLeakedClosableObjects().penaltyLog().penaltyDeath()
					.build());
			dialog = new MyProgressDialog(YOUJListActivity.this,
					resource.getString(R.string.hold_on));
			dialog3 = new MyProgressDialog(YOUJListActivity.this,
					resource.getString(R.string.hold_on3));
			dialog4 = new MyProgressDialog(YOUJListActivity.this,
					resource.getString(R.string.hold_on4));
			initView();
			initData();

		}
	}

	
	public void initView() {
		// Defaults to 0 when the intent carries no goods_id, and that value is then sent in the
		// request.
		goods_id = getIntent().getIntExtra("goods_id", 0);
		youji_listsss = new ArrayList<Youji>();
		youji_listsss.clear();
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_text = (TextView) findViewById(R.id.top_view_text);
		top_view_text.setText("有机追溯");
		top_view_back.setOnClickListener(this);
		goodDetailShoppingCart = (ImageView) findViewById(R.id.good_list_shopping_cart);
		goodDetailShoppingCart.setOnClickListener(this);
		null_pager = findViewById(R.id.null_pager);
		swipeListView = (SwipeMenuListView) findViewById(R.id.swipeListView);
	}



	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;
		case R.id.good_list_shopping_cart:
			Intent intent = new Intent(this, ShoppingCartActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	
	
	/**
	 * Blocking call, run only on initData's thread. It expects an object whose datas array holds
	 * objects with string title, time, goods name, goods picture and image fields, and appends one
	 * Youji per object. On a JSONException the trace is printed and earlier entries stay in the
	 * list.
	 */
	public void loadData(int goods_id) {
		
		String result =CommonService.goodsyouji(goods_id);

		Log.d("result", "result>>>>>>>>>>>>>"+result);
	
		try {
			JSONArray youji_list = new JSONObject(result.toString())
					.getJSONArray("datas");

			if (youji_list.length() > 0) {
				for (int i = 0; i < youji_list.length(); i++) {
					Youji youji = new Youji();
					youji.setYouji_title(youji_list.getJSONObject(i).getString("youji_title"));
					youji.setYouji_time(youji_list.getJSONObject(i).getString("youji_time"));
					youji.setGoods_name(youji_list.getJSONObject(i).getString("goods_name"));
					youji.setGoods_pic(youji_list.getJSONObject(i).getString("goods_pic"));
					youji.setYouji_img(youji_list.getJSONObject(i).getString("youji_img"));
					youji_listsss.add(youji);
				}
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	

	
	/**
	 * The dialog is shown before the thread starts, and both codes the thread can send dismiss it.
	 */
	private void initData() {
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
			new Thread(new Runnable() {
				public void run() {
					// Any exception thrown while loading is caught and printed inside the thread.
					try {
						loadData(goods_id);
						if (youji_listsss.size() > 0) {
							Message msg = new Message();
							msg.what = 2;
							// The handler reads youji_listsss directly, not msg.obj.
							msg.obj = youji_listsss;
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

	private Handler noticeUpdatehandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.d("msg.what", "msg.what<<<<<<<<<<<<<>>"+msg.what);
			// Pull-to-refresh, load-more and the listener are enabled only once records exist.
			if (msg.what == 2) {
				Log.d("youji_listsss", "youji_listsss<<<<<<<<<<<<<>>"+youji_listsss.size());
				if (youji_listsss.size() > 0) {
					swipeListView.setPullLoadEnable(true);
					swipeListView.setPullRefreshEnable(true); 
					swipeListView.setXListViewListener(YOUJListActivity.this);
					youjiAdapter = new YoujiAdapter(YOUJListActivity.this,
							youji_listsss);
					swipeListView.setAdapter(youjiAdapter);
				}
				dialog.dismiss();
			}
			if (msg.what == 22) {
				Toast.makeText(getApplicationContext(), "对不起，没有数据!", Toast.LENGTH_SHORT)
						.show();
				dialog.dismiss();
			}
			// Code 3 rebuilds the adapter over the same list, then onLoad collapses the pull
			// header.
			if (msg.what == 3) {
				if (youji_listsss.size() > 0) {
					youjiAdapter = new YoujiAdapter(YOUJListActivity.this,
							youji_listsss);
					swipeListView.setAdapter(youjiAdapter);
					youjiAdapter.notifyDataSetChanged();
				}
				onLoad();
				dialog3.dismiss();
			}
			// Code 4 relies on an adapter already attached by message 2 or 3.
			if (msg.what == 4) {
				youjiAdapter.notifyDataSetChanged();
				dialog4.dismiss();
			}

			if (msg.what == 6) {
				Toast.makeText(getApplicationContext(), "数据全局加载完毕..", Toast.LENGTH_SHORT).show();
				dialog4.dismiss();
			}
		}
	};

	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity with the push_up animation pair; other keys get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			YOUJListActivity.this.finish();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onRefresh() {
	

		
	}


	@Override
	public void onLoadMore() {
		
		
	}
	/**
	 * Collapses the header, stops the refresh animation and shows the current time, formatted as
	 * yyyy-MM-dd HH:mm:ss with a 24-hour clock.
	 */
	private void onLoad() {
		swipeListView.resetHeaderHeight();
		swipeListView.stopRefresh();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		String t = sdf.format(date);
		// 设置更新时间
		swipeListView.setRefreshTime(t);
	}
}
