/*
 * Lists the goods of a points exchange, one GoodsInfo2 per row. Each row shows the name, the
 * points cost wrapped in 积分 labels, the quantity as an x-prefixed count, and an image loaded
 * through CommonService.returnBitMap. A row is inflated once with its children cached in a
 * ViewHolder tag, so a recycled row is only rebound.
 */
package com.fenlavio.tuopinbang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.bean.GoodsInfo2;
import com.fenlavio.tuopinbang.common.Commons;
import com.fenlavio.tuopinbang.service.CommonService;

import java.util.List;

/**
 * 积分兑换确认: the points-cart lines, each with image, name, points and quantity.
 */
public class IntegrateAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<GoodsInfo2> listData;
	private Context context;

	public IntegrateAdapter(Context context, List<GoodsInfo2> listData) {
		this.context = context;
		this.listData = listData;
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
			convertView = inflater.inflate(R.layout.activity_integrate_list_itme, null);
			holder.pgoods_image = (ImageView) convertView.findViewById(R.id.pgoods_image);
			holder.pgoods_name = (TextView) convertView.findViewById(R.id.pgoods_name);
			holder.pgoods_points = (TextView) convertView.findViewById(R.id.pgoods_points);
			holder.quantity = (TextView) convertView.findViewById(R.id.quantity);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GoodsInfo2 goodsInfo2 = listData.get(position);
		holder.pgoods_name.setText(goodsInfo2.getPgoods_name());
		// For 200 points the label reads 积分:200积分, and a quantity of 3 shows as x3.
		holder.pgoods_points.setText("积分:" + goodsInfo2.getPgoods_points() + "积分");
		holder.quantity.setText("x" + goodsInfo2.getQuantity());
		// An image value that Commons.HasHTTP accepts loads directly. Any other value is appended
		// to the mall host with no separator inserted, so the stored path is expected to begin
		// with its own slash.
		if (Commons.HasHTTP(goodsInfo2.getPgoods_image())) {
			holder.pgoods_image.setImageBitmap(CommonService.returnBitMap(goodsInfo2.getPgoods_image()));
		} else {
			holder.pgoods_image.setImageBitmap(CommonService.returnBitMap("http://www.mall.example" + goodsInfo2.getPgoods_image()));
		}
		return convertView;
	}

	class ViewHolder {
		private ImageView pgoods_image;
		private TextView pgoods_name;
		private TextView pgoods_points;
		private TextView quantity;
	}
}
