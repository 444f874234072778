/*
 * Shows the collected goods, one row per Collection, each with its name, price, picture and an
 * add-to-cart button. Rows are recycled through a ViewHolder kept as the view's tag. Tapping the
 * button adds one unit through CommonService.carAdd with the stored key, and the reply's datas
 * text goes to mHandler as message 66.
 */
package com.fenlavio.tuopinbang.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.bean.Collection;
import com.fenlavio.tuopinbang.common.Commons;
import com.fenlavio.tuopinbang.service.CommonService;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏商品列表
 * 
 */
public class CollectionAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	public List<Collection> listData = null;
	private Context context;
	/**
	 * The key sent with every add-to-cart request.
	 */
	private String key;
	/**
	 * Receives each add-to-cart result as a message with what 66 and the datas string as obj.
	 */
	private Handler mHandler;
	public int flag;
	public CollectionAdapter(Context context, List<Collection> listData,Handler mHandler,String key) {
		this.context = context;
		this.listData = listData;
		this.key = key;
		this.mHandler = mHandler;
		this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {

		return listData.size() == 0 ? 0 : listData.size();
	}

	public Object getItem(int position) {
		return listData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row view is inflated only when there is none to reuse. Its holder then stays
		// attached as the tag for later binds.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(
					R.layout.activity_collection_list_itme, null);

			holder.imageGoodsPic = (ImageView) convertView
					.findViewById(R.id.imageGoodsPic);
			holder.goods_name = (TextView) convertView.findViewById(R.id.goods_name);
			holder.goods_price = (TextView) convertView.findViewById(R.id.goods_price);
			holder.goods_marketprice = (TextView) convertView
					.findViewById(R.id.goods_marketprice);
			// The strike-through flag is set once for each inflated view, while the market price
			// is hidden again on every bind below.
			holder.goods_marketprice.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			holder.add_car = (ImageView) convertView.findViewById(R.id.add_car);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Collection collection = listData.get(position);
		holder.goods_name.setText(collection.getGoods_name());
		holder.goods_price.setText("￥" + collection.getGoods_price());
		holder.goods_marketprice.setVisibility(View.GONE);
		if (Commons.HasHTTP(collection.getGoods_image_url())) {
			holder.imageGoodsPic.setTag(collection.getGoods_image_url());
			holder.imageGoodsPic.setImageBitmap(CommonService
					.returnBitMap(collection.getGoods_image_url()));
		} else {
			holder.imageGoodsPic.setTag("http://www.shop.example"+collection.getGoods_image_url());
			holder.imageGoodsPic.setImageBitmap(CommonService
					.returnBitMap("http://www.shop.example"+collection.getGoods_image_url()));
		}
		// The listener is replaced on every bind, so it captures the Collection now at this
		// position and not the one a recycled row showed before.
		holder.add_car.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// carAdd is called directly inside the click handler, and its reply is parsed once
				// it returns.
				String result = CommonService.carAdd(key, collection.getGoods_id(), 1);
				Log.d("result", "result<<<<<<<<<<<<<>>1>"+result);
				try {
					// A reply that is not valid JSON, or that has no datas, throws JSONException.
					// The exception is only printed, and no message is sent.
					JSONObject jsonResult = new JSONObject(result.toString());
					  String datas = jsonResult.getString("datas");
					   mHandler.sendMessage(mHandler.obtainMessage(66,
							   datas.toString()));
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			}
			
		});
		return convertView;
	}

	class ViewHolder {
		private ImageView imageGoodsPic;
		private TextView goods_name;
		private TextView goods_price;
		private TextView goods_marketprice;
		private ImageView add_car;
	}
}
