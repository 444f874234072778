/*
 * Lists gift goods from Collection records with image, name and a ￥-prefixed price, and gives each
 * row an add-to-cart button. A press calls CommonService.carAdd with the stored key, the row's
 * goods id and a quantity of 1. The reply is parsed as JSON and its datas string goes to the
 * owner's Handler, so the screen, not the adapter, reacts to the result.
 */
package com.fenlavio.tuopinbang.adapter;

import android.content.Context;
import android.os.Handler;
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
 * 我的赠品: image, name and price of each goods, with a button that adds one to the cart.
 */
public class MyGiftAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Collection> listData;
	private Context context;
	private String key;
	private Handler mHandler;

	/**
	 * key is sent with each add-to-cart request; the reply's "datas" goes to mHandler as message
	 * 66.
	 */
	public MyGiftAdapter(Context context, List<Collection> listData, Handler mHandler, String key) {
		this.context = context;
		this.listData = listData;
		this.mHandler = mHandler;
		this.key = key;
		this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return listData.size();
	}

	public Object getItem(int position) {
		return listData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_my_gift_list_itme, null);
			holder.imageGoodsPic = (ImageView) convertView.findViewById(R.id.imageGoodsPic);
			holder.goods_name = (TextView) convertView.findViewById(R.id.goods_name);
			holder.goods_price = (TextView) convertView.findViewById(R.id.goods_price);
			holder.add_car = (ImageView) convertView.findViewById(R.id.add_car);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the listener created below keeps this bind's Collection. The listener is reset
		// on every bind, so a recycled row adds the goods it now shows.
		final Collection collection = listData.get(position);
		holder.goods_name.setText(collection.getGoods_name());
		holder.goods_price.setText("￥" + collection.getGoods_price());
		if (Commons.HasHTTP(collection.getGoods_image_url())) {
			holder.imageGoodsPic.setImageBitmap(CommonService.returnBitMap(collection.getGoods_image_url()));
		} else {
			// An image value that Commons.HasHTTP rejects is appended to the mall host with no
			// separator added.
			holder.imageGoodsPic.setImageBitmap(CommonService.returnBitMap("http://www.mall.example" + collection.getGoods_image_url()));
		}
		holder.add_car.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String result = CommonService.carAdd(key, collection.getGoods_id(), 1);
				try {
					// If the reply is not JSON or has no datas key, the JSONException is printed
					// and no message is sent, so the owner gets nothing for that press.
					JSONObject jsonResult = new JSONObject(result.toString());
					String datas = jsonResult.getString("datas");
					mHandler.sendMessage(mHandler.obtainMessage(66, datas.toString()));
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
		private ImageView add_car;
	}
}
