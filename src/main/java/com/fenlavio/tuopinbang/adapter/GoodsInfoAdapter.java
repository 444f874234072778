/*
 * Lays out a goods list two to a row: row p shows goods 2p and, when it exists, goods 2p+1, each
 * with a picture, name, price and add-to-cart button. The constructor reads the saved login key
 * from PreferencesService once. The add-to-cart buttons branch on that key: with none they open
 * LoginActivity, and otherwise they send the cart request on a new thread and report the result to
 * mHandler. Images are fetched through ImageCache into the row's image views, and row views are
 * recycled with a ViewHolder stored as the view's tag.
 */
package com.fenlavio.tuopinbang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.activity.GoodsDetailActivity;
import com.fenlavio.tuopinbang.activity.LoginActivity;
import com.fenlavio.tuopinbang.bean.GoodsInfo;
import com.fenlavio.tuopinbang.common.Commons;
import com.fenlavio.tuopinbang.service.CommonService;
import com.fenlavio.tuopinbang.service.PreferencesService;
import com.fenlavio.tuopinbang.utils.ImageCache;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品列表
 * 
 */
public class GoodsInfoAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	public List<GoodsInfo> listData = null;
	private Context context;
	private PreferencesService service = null;
	/**
	 * Static, so every instance shares it. Each construction replaces it with the latest
	 * preferences map.
	 */
	public static Map member_share_prefs = null;
	private String key;
	/**
	 * The category id of this list, used only in the login intents.
	 */
	private int gc_id;
	private Handler mHandler;
	public GoodsInfoAdapter(Context context, List<GoodsInfo> listData,int gc_id,Handler mHandler) {
		this.context = context;
		this.listData = listData;
		this.gc_id = gc_id;
		this.mHandler = mHandler;
		this.inflater = LayoutInflater.from(context);
		service = new PreferencesService(context);
		member_share_prefs = service.getPreferences();
		// The preferences map must hold a "key" entry, or toString on the missing value throws.
		// The key is read only here, so a later login does not reach this adapter.
		key = member_share_prefs.get("key").toString();
	}

	/**
	 * The row count is size/2 rounded up. With 5 goods, 5 % 2 = 1, so 5 / 2 + 1 = 3 rows, and the
	 * last row holds only goods 4. With 4 goods there are 2 rows.
	 */
	public int getCount() {
		// two goods per row
		return listData.size() % 2 > 0 ? listData.size() / 2 + 1
				: listData.size() / 2;
	}

	public Object getItem(int position) {
		return listData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated only when no view is recycled. The views of both halves are looked up
		// once and kept in the holder tag.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.activity_goods_list_itme,
					null);
			holder.linearLayout1 = (LinearLayout) convertView
					.findViewById(R.id.linearLayout1);
			holder.image1 = (ImageView) convertView.findViewById(R.id.image1);
			holder.text1 = (TextView) convertView.findViewById(R.id.text1);
			holder.price1 = (TextView) convertView.findViewById(R.id.price1);
			holder.add_car1 = (ImageView) convertView.findViewById(R.id.add_car1);
			holder.linearLayout2 = (LinearLayout) convertView
					.findViewById(R.id.linearLayout2);
			holder.image2 = (ImageView) convertView.findViewById(R.id.image2);
			holder.text2 = (TextView) convertView.findViewById(R.id.text2);
			holder.price2 = (TextView) convertView.findViewById(R.id.price2);
			holder.add_car2 = (ImageView) convertView.findViewById(R.id.add_car2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// True when the row's second slot has goods. With 5 goods, row 1 checks 3 < 5 and shows
		// goods 2 and 3, while row 2 checks 5 < 5 and falls to the single-goods branch with goods
		// 4.
		if (position * 2 + 1 < listData.size()) {
			final GoodsInfo goodsInfo1 = listData.get(position * 2);
			final GoodsInfo goodsInfo2 = listData.get(position * 2 + 1);
			// A recycled row may come from an odd tail row whose second half was made invisible,
			// so it is shown again here, and both halves are enabled on every bind.
			holder.linearLayout2.setVisibility(View.VISIBLE);
			holder.linearLayout1.setEnabled(true);
			holder.linearLayout2.setEnabled(true);

			holder.text1.setText(goodsInfo1.getGoods_name());
			holder.text2.setText(goodsInfo2.getGoods_name());
			// The images load on ImageCache's thread and are set while the tag still names them; a
			// reused row is cleared first, so it never shows the images of the goods it held before.
			holder.image1.setImageBitmap(null);
			holder.image2.setImageBitmap(null);
			// Urls that Commons.HasHTTP rejects get the shop host put in front. ImageCache
			// receives the shared cache from GetLruCache, the target view and that full url, and
			// the tag is set before it starts.
			if (Commons.HasHTTP(goodsInfo1.getGoods_image_url())) {
				holder.image1.setTag(goodsInfo1.getGoods_image_url());
				new ImageCache(context, ImageCache.GetLruCache(context), holder.image1, goodsInfo1.getGoods_image_url(), "beijixiong", 800, 400);
			} else {
				holder.image1.setTag("http://www.shop.example"
						+ goodsInfo1.getGoods_image_url());
				new ImageCache(context, ImageCache.GetLruCache(context), holder.image1, "http://www.shop.example" + goodsInfo1.getGoods_image_url(), "beijixiong", 800, 400);
			}
			if (Commons.HasHTTP(goodsInfo2.getGoods_image_url())) {
				holder.image2.setTag(goodsInfo2.getGoods_image_url());
				new ImageCache(context, ImageCache.GetLruCache(context), holder.image2, goodsInfo2.getGoods_image_url(), "beijixiong", 800, 400);
			} else {
				holder.image2.setTag("http://www.shop.example"
						+ goodsInfo2.getGoods_image_url());
				new ImageCache(context, ImageCache.GetLruCache(context), holder.image2, "http://www.shop.example" + goodsInfo2.getGoods_image_url(), "beijixiong", 800, 400);
			}
			holder.price1.setText("￥" + goodsInfo1.getGoods_price() + "元");
			holder.price2.setText("￥" + goodsInfo2.getGoods_price() + "元");

			// Each detail listener is reattached on every bind, so it opens the goods now in that
			// slot, passed as the goods_id extra.
			holder.linearLayout1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					Intent intent = new Intent(context,
							GoodsDetailActivity.class);
					intent.putExtra("goods_id", goodsInfo1.getGoods_id());
					context.startActivity(intent);
				}
			});
			holder.linearLayout2.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					Intent intent = new Intent(context,
							GoodsDetailActivity.class);
					intent.putExtra("goods_id", goodsInfo2.getGoods_id());
					context.startActivity(intent);

				}
			});
			// Without a login key, this opens LoginActivity with jump "GoodsListActivity". It
			// passes the category id gc_id under the extra name "goods_id", and the list's autoString.
			holder.add_car1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty key counts as not logged in.
					if(key.equals("") || key==null){
		        		Intent intent = new Intent(context,LoginActivity.class);
		        		intent.putExtra("jump", "GoodsListActivity");
		        		intent.putExtra("goods_id", gc_id);
		        		// The context must be an Activity here, or the cast throws. The list's own
		        		// autoString extra is passed on unchanged.
		        		intent.putExtra("autoString", ((Activity) context).getIntent().getStringExtra("autoString"));
		        		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        		context.startActivity(intent);
		        	}else{
						// Adds one unit of the first goods on a worker thread. The reply's "datas"
						// ("1", or its error text) goes to mHandler as message 66. JSON errors are
						// only printed.
						new Thread(new Runnable() {
							public void run() {
								String result = CommonService.carAdd(key, goodsInfo1.getGoods_id(), 1);
								Log.d("result", "result<<<<<<<<<<<<<>>1>"+result);
								try {
									JSONObject jsonResult = new JSONObject(result.toString());
									  // optJSONObject returns null when datas is a plain value,
									  // and that value is sent. When datas is an object, its error
									  // field is sent instead. A missing datas or error key throws
									  // JSONException, which is only printed, and then no message
									  // reaches mHandler.
									  String datas = jsonResult.optJSONObject("datas") == null ? jsonResult.getString("datas")
											  : jsonResult.getJSONObject("datas").getString("error");
									   // obtainMessage puts 66 in what and the text in obj. The
									   // Handler delivers the message on its Looper's thread, not
									   // on this worker thread.
									   mHandler.sendMessage(mHandler.obtainMessage(66,
											   datas.toString()));
								} catch (JSONException e) {
									e.printStackTrace();
								}	
							}
						}).start();
		        	}
				}
			});
			// Makes the same login check and cart request as the first button, but for goodsInfo2.
			holder.add_car2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(key.equals("") || key==null){
		        		Intent intent = new Intent(context,LoginActivity.class);
		        		intent.putExtra("jump", "GoodsListActivity");
		        		intent.putExtra("goods_id", gc_id);
		        		intent.putExtra("autoString", ((Activity) context).getIntent().getStringExtra("autoString"));
		        		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        		context.startActivity(intent);
		        	}else{
						new Thread(new Runnable() {
							public void run() {
								String result = CommonService.carAdd(key, goodsInfo2.getGoods_id(), 1);
								Log.d("result", "result<<<<<<<<<<<<<>>1>"+result);
								try {
									JSONObject jsonResult = new JSONObject(result.toString());
									  String datas = jsonResult.optJSONObject("datas") == null ? jsonResult.getString("datas")
											  : jsonResult.getJSONObject("datas").getString("error");
									   mHandler.sendMessage(mHandler.obtainMessage(66,
											   datas.toString()));
								} catch (JSONException e) {
									e.printStackTrace();
								}	
							}
						}).start();
		        	}
				}
			});

		} else {
			// An odd tail row, where only goods 2p exists, for example index 4 of 5 goods.
			final GoodsInfo goodsInfo1 = listData.get(position * 2);
			// INVISIBLE keeps the second half's space, so the single card keeps the width it has
			// in full rows, and it hides whatever goods a recycled row held there.
			holder.linearLayout2.setVisibility(View.INVISIBLE);

			holder.linearLayout1.setEnabled(true);

			holder.text1.setText(goodsInfo1.getGoods_name());
			// Cleared before loading, as in the two-goods branch, so a reused row does not show an
			// old picture.
			holder.image1.setImageBitmap(null);
			if (Commons.HasHTTP(goodsInfo1.getGoods_image_url())) {
				holder.image1.setTag(goodsInfo1.getGoods_image_url());
				new ImageCache(context, ImageCache.GetLruCache(context), holder.image1, goodsInfo1.getGoods_image_url(), "beijixiong", 800, 400);
			} else {
				holder.image1.setTag("http://www.shop.example"
						+ goodsInfo1.getGoods_image_url());
				new ImageCache(context, ImageCache.GetLruCache(context), holder.image1, "http://www.shop.example" + goodsInfo1.getGoods_image_url(), "beijixiong", 800, 400);
			}
			holder.price1.setText("￥" + goodsInfo1.getGoods_price() + "元");
			holder.linearLayout1.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(context,
							GoodsDetailActivity.class);
					intent.putExtra("goods_id", goodsInfo1.getGoods_id());
					context.startActivity(intent);

				}
			});
			// Works as the first button in full rows: it opens login when the key is empty, and
			// otherwise adds one unit of goodsInfo1 on a worker thread.
			holder.add_car1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(key.equals("") || key==null){
		        		Intent intent = new Intent(context,LoginActivity.class);
		        		intent.putExtra("jump", "GoodsListActivity");
		        		intent.putExtra("goods_id", gc_id);
		        		intent.putExtra("autoString", ((Activity) context).getIntent().getStringExtra("autoString"));
		        		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        		context.startActivity(intent);
		        	}else{
						new Thread(new Runnable() {
							public void run() {
								String result = CommonService.carAdd(key, goodsInfo1.getGoods_id(), 1);
								Log.d("result", "result<<<<<<<<<<<<<>>1>"+result);
								try {
									JSONObject jsonResult = new JSONObject(result.toString());
									  String datas = jsonResult.optJSONObject("datas") == null ? jsonResult.getString("datas")
											  : jsonResult.getJSONObject("datas").getString("error");
									   mHandler.sendMessage(mHandler.obtainMessage(66,
											   datas.toString()));
								} catch (JSONException e) {
									e.printStackTrace();
								}	
							}
						}).start();
		        	}
				}
			});
		}

		return convertView;
	}

	/**
	 * Holds the views of both halves, so a recycled row can be rebound without calling
	 * findViewById again.
	 */
	class ViewHolder {
		private LinearLayout linearLayout1;
		private ImageView image1;
		private TextView text1;
		private TextView price1;
		private ImageView add_car1;
		private LinearLayout linearLayout2;
		private ImageView image2;
		private TextView text2;
		private TextView price2;
		private ImageView add_car2;
	}
}
