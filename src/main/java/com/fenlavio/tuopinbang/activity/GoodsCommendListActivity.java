/*
 * Lists the products recommended for one item. A worker thread reads the detail JSON for goods_id,
 * appends one GoodsInfo per entry of its goods_commend_list array to goods_commend_list_info, and
 * posts a numeric code to noticeUpdatehandler. On the UI thread, the handler builds the adapter,
 * shows or hides the empty page and closes the matching progress dialog. The first load shows
 * dialog and a pull-to-refresh shows dialog3. The worker and UI threads share the list, so each
 * load starts from an empty list.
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
import com.fenlavio.tuopinbang.adapter.GoodsInfoCommendAdapter;
import com.fenlavio.tuopinbang.bean.GoodsInfo;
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

public class GoodsCommendListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	private XListView xlistView ;
	private int goods_id ;
	/**
	 * loadData only appends to this list, so a load that did not start from an empty list would
	 * repeat every entry; initView creates it and onRefresh clears it.
	 */
	private List<GoodsInfo> goods_commend_list_info = null;
	private GoodsInfoCommendAdapter adapter ;

	private int suo =0;
	private ImageView bg ;
	private MyProgressDialog dialog;
	/**
	 * dialog3 covers a pull-to-refresh. dialog4 is only ever dismissed, by codes 4 and 6, and this
	 * class never shows it.
	 */
	private MyProgressDialog dialog3; 
	private MyProgressDialog dialog4; 
	private Resources resource; 
	private MyDialog1 myDialog;  
	
	private ImageView top_view_back;
	private TextView top_view_text;
	private ImageView goodDetailShoppingCart;
	
	private View null_pager ;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_commend_list);
		SysApplication.getInstance().addActivity(this);
		// Without a network, only a toast is shown: no view gets a listener and neither load
		// starts.
		if(!NetworkStateService.isHaveNetwork(getApplicationContext())){
    		Toast.makeText(getApplicationContext(), "请检查网络！", Toast.LENGTH_SHORT).show();
		}else{
			resource=getResources();
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().penaltyDeath().build());
			dialog = new MyProgressDialog(GoodsCommendListActivity.this,resource.getString(R.string.hold_on));
			dialog3 = new MyProgressDialog(GoodsCommendListActivity.this,resource.getString(R.string.hold_on3));
			dialog4 = new MyProgressDialog(GoodsCommendListActivity.this,resource.getString(R.string.hold_on4));

			initView();
			initData();
		}
	}
	public void initView(){

		// Defaults to 0 when the intent has no "goods_id" extra.
		goods_id = getIntent().getIntExtra("goods_id", 0);
		goods_commend_list_info = new ArrayList<GoodsInfo>();
		goods_commend_list_info.clear();
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_text = (TextView) findViewById(R.id.top_view_text);
		top_view_text.setText(resource.getString(R.string.goods_commendt_list));
		top_view_back.setOnClickListener(this);
		goodDetailShoppingCart = (ImageView) findViewById(R.id.good_list_shopping_cart);
		goodDetailShoppingCart.setOnClickListener(this);
		xlistView = (XListView) findViewById(R.id.goods_listview);
		// Pull-to-load-more is off, which matches the empty onLoadMore; pull-to-refresh still
		// calls onRefresh.
		xlistView.setPullLoadEnable(false);
		xlistView.setRefreshTime();
		xlistView.setXListViewListener(this,1);

		bg = (ImageView) findViewById(R.id.goodslist_bg);
		null_pager = findViewById(R.id.null_pager);
		xlistView.setOnItemClickListener(new  AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Log.d("position", "position<<<<<<<<<<<<<<1>>>>"+(position-1));
				Intent intent = new Intent(GoodsCommendListActivity.this,GoodsDetailActivity.class);
				// Positions are offset by one: a tap reported as position 1 opens entry 0 of
				// goods_commend_list_info.
				intent.putExtra("goods_id", goods_commend_list_info.get(position-1).getGoods_id());//传递商品ID
				startActivity(intent);

			}
		});


	}
	/*获取数据并进行转换*/
	public void loadData(){
		// Must run on a worker thread because it fetches through CommonService.goodsDetail. The
		// response needs a "datas" member holding a "goods_commend_list" array, with goods_id,
		// goods_name, goods_image_url and goods_price in each entry. getString returns the JSON
		// text of "datas", which is then parsed again as an object.
		String json = CommonService.goodsDetail(goods_id);
		JSONObject jb;
		// A JSONException stops parsing and keeps the entries added so far. Other exceptions, such
		// as a null response failing at toString, pass to the caller.
		try {
			jb = new JSONObject(json.toString());
			String datas = jb.getString("datas");
			JSONObject json_obj = null;
			json_obj = new JSONObject(datas.toString());
			JSONArray goods_commend_list = json_obj.getJSONArray("goods_commend_list");
			if(goods_commend_list.length()>0){
				for(int i=0;i<goods_commend_list.length();i++){
					GoodsInfo goodsInfo = new GoodsInfo();
					goodsInfo.setGoods_id(goods_commend_list.getJSONObject(i).getInt("goods_id"));
					goodsInfo.setGoods_name(goods_commend_list.getJSONObject(i).getString("goods_name"));
					goodsInfo.setGoods_image_url(goods_commend_list.getJSONObject(i).getString("goods_image_url"));
					goodsInfo.setGoods_price(goods_commend_list.getJSONObject(i).getString("goods_price"));
					goods_commend_list_info.add(goodsInfo);	
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void listsize(){
		// bg is hidden in both branches; only null_pager depends on the list, and it is shown when
		// the list is empty.
		if(goods_commend_list_info.size()==0){
			bg.setVisibility(View.GONE);
			null_pager.setVisibility(View.VISIBLE);
		}
		else{
			bg.setVisibility(View.GONE);
			null_pager.setVisibility(View.GONE);
		}
	}
	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			this.finish();
			break;
		case R.id.good_list_shopping_cart:
			Intent intent = new Intent(this, ShoppingCartActivity.class);
			startActivity(intent);
		default:
			break;
		}
	}
	/*初始化数据*/
	private void initData() {
		// dialog stays up until the handler receives code 2 or 22. Any exception from loadData,
		// not only the JSON errors it catches itself, is reported as 22.
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		new Thread(new Runnable(){
			public void run() {
				try{
					loadData();
					if(goods_commend_list_info.size()>0){
						Message msg = new Message();
						msg.what = 2;
						// obj carries the list, but the handler reads the goods_commend_list_info
						// field directly.
						msg.obj = goods_commend_list_info;
						noticeUpdatehandler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what = 22;
						noticeUpdatehandler.sendMessage(msg);
					}

				}catch (Exception e) {
					e.printStackTrace();
					// A failed load closes its dialog like an empty one.
					Message msg = new Message();
					msg.what = 22;
					noticeUpdatehandler.sendMessage(msg);
				}
			}
		}).start();

	} 
	private final int NOTICE_UPDATE_FLAG = 10;
	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the UI
	 * thread and may touch views. Code 2 ends the first load, 3 ends a refresh, and 22 ends either
	 * one with no data. This class never posts 4, 6 or 66, but it also passes the handler to each
	 * GoodsInfoCommendAdapter.
	 */
	private Handler noticeUpdatehandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.d("msg.what", "msg.what<<<<<<<<<<<<<>>"+msg.what);
			if (msg.what==2){
				if(goods_commend_list_info.size()>0){
					adapter = new GoodsInfoCommendAdapter(GoodsCommendListActivity.this, goods_commend_list_info, goods_id, noticeUpdatehandler);
					xlistView.setAdapter(adapter);
				}

				listsize();
				dialog.dismiss();
			}
			if (msg.what == 22){
				Toast.makeText(getApplicationContext(), "对不起，没有数据!", Toast.LENGTH_SHORT).show();
				listsize();
				// Code 22 can end either kind of load, so both dialogs are dismissed; dismissing a
				// dialog that is not showing has no effect.
				dialog.dismiss(); 
				dialog3.dismiss();
			}
			if(msg.what==3){

				if(goods_commend_list_info.size()>0){
					adapter = new GoodsInfoCommendAdapter(GoodsCommendListActivity.this, goods_commend_list_info, goods_id, noticeUpdatehandler);
					xlistView.setAdapter(adapter);
				}
				listsize();
				dialog3.dismiss();


			}

			if(msg.what==4){
				// Reattaches the current adapter without rebuilding it from the list.
				xlistView.setAdapter(adapter);
				dialog4.dismiss();

			}
			if(msg.what==6){
				Toast.makeText(getApplicationContext(), "数据全局加载完毕..", Toast.LENGTH_SHORT).show();
				dialog4.dismiss(); 

			}



			if(msg.what==66){
				String datas =(String) msg.obj;
				// For code 66, obj is "1" when the item was added to the cart; any other text (the
				// server's error) is shown as the toast text.
				if(datas.equals("1")){ 

					myDialog = new MyDialog1(GoodsCommendListActivity.this,"温馨提示","已成功加入购物车");
					myDialog.show();
					// The positive button closes the dialog and opens the cart; the negative one
					// only closes it.
					myDialog.positive.setOnClickListener(new android.view.View.OnClickListener() {
						public void onClick(View view) {
							myDialog.dismiss();
							Intent intent = new Intent(GoodsCommendListActivity.this, ShoppingCartActivity.class);
							startActivity(intent);

						}
					});
					myDialog.negative.setOnClickListener(new android.view.View.OnClickListener() {
						public void onClick(View view) {
							myDialog.dismiss();
						} 
					});

				}else{
					Toast.makeText(getApplicationContext(), datas, Toast.LENGTH_SHORT).show();
				}
			}
		}     
	};
	@Override
	public void onRefresh(int id) {
		// The list is taken from the view before the worker empties it.
		xlistView.setAdapter(null);
		dialog3.show();
		dialog3.setCanceledOnTouchOutside(false);
		// The worker clears the list and resets suo before reloading, so a refresh shows only
		// fresh entries. It then posts 3 to rebuild the adapter, or 22 when nothing came back.
		new Thread(new Runnable(){
			public void run() {
				goods_commend_list_info.clear();
				suo=0;
				loadData();
				if(goods_commend_list_info.size()>0){
					Message msg = new Message();
					msg.what = 3;
					noticeUpdatehandler.sendMessage(msg);
				}else{
					Message msg = new Message();
					msg.what = 22;
					noticeUpdatehandler.sendMessage(msg);
				}
			}
		}).start();

	}

	@Override
	public void onLoadMore(int id) {
	}
	@SuppressLint("NewApi")
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity with the push_up animations and is consumed by returning
		// true.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			this.finish();
			this.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			return true;
		}
		// Keys other than Back get the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
