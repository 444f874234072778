/*
 * Binds shop goods activity entries to rows of a layout the caller picks, whose view ids are
 * passed in as an array. getView recycles convertView through a ViewHolder stored as its tag, and
 * it clears the text fields before rebinding. Each row shows a heading, goods name, image, price,
 * freight and time. The status label is coloured according to the entry's status code.
 */
package com.fenlavio.tuopinbang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.bean.ShopGoodsDynamic;
import com.fenlavio.tuopinbang.service.CommonService;

import java.util.List;

public class ShopGoodsDynamicListAdapter extends BaseAdapter{
	
	List<ShopGoodsDynamic> listData;
	int layoutId;
	Context context;
	 /**
	  * View ids in fixed order: head, status_value, goods_name, image, price, freight, addTime,
	  * shop_collection. At least eight entries are needed, or getView throws
	  * ArrayIndexOutOfBoundsException when it builds a new view.
	  */
	 int[] to;
	public ShopGoodsDynamicListAdapter(Context context, int layoutId,List<ShopGoodsDynamic> listData,
			int[] to) {
		this.context=context;
		this.layoutId=layoutId;
		this.listData=listData;
		this.to=to;
		
	}
	@Override
	public int getCount() {
		return listData.size()==0?0:listData.size();
	}
	@Override
	public Object getItem(int index) {
		return listData.get(index);
	}
	@Override
	public long getItemId(int index) {
		return index;
	}
	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a new view does the id lookups; later calls take the holder back from the view's
		// tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutId, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.head = (TextView) convertView.findViewById(to[0]);
			viewHolder.status_value = (TextView) convertView.findViewById(to[1]);
			viewHolder.goods_name = (TextView) convertView.findViewById(to[2]);
			viewHolder.goods_image_url = (ImageView) convertView.findViewById(to[3]);
			viewHolder.goods_price = (TextView) convertView.findViewById(to[4]);
			viewHolder.freight = (TextView) convertView.findViewById(to[5]);
			viewHolder.addTime = (TextView) convertView.findViewById(to[6]);
			viewHolder.shop_collection = (TextView) convertView.findViewById(to[7]);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// Clears the six text fields so a recycled row shows none of its previous entry's
			// text; the image needs no reset because it is always set below.
			resetViewHolder(viewHolder);
		}
		
		viewHolder.head.setText(listData.get(pos).getHead());
		viewHolder.goods_image_url.setImageBitmap(CommonService.returnBitMap(listData.get(pos).getGoods_image_url()));
		viewHolder.goods_name.setText(listData.get(pos).getGoods_name());
		// Price and freight are prefixed with "￥ ", so a price whose string form is "12.5" shows
		// as "￥ 12.5".
		viewHolder.goods_price.setText("￥ "+listData.get(pos).getGoods_price());
		viewHolder.freight.setText("￥ "+listData.get(pos).getFreight());
		viewHolder.addTime.setText(listData.get(pos).getAddTime());
		//根据STATUS的变化，设置STATUS_VALUE的值和背景色
		if(listData.get(pos).getStatus()==1){
			viewHolder.status_value.setText(listData.get(pos).getStatus_value());
			viewHolder.status_value.setBackgroundColor(context.getResources().getColor(R.color.shop_1));
			viewHolder.status_value.setTextColor(Color.parseColor("#ffffff"));
		}else if(listData.get(pos).getStatus()==2){
			viewHolder.status_value.setText(listData.get(pos).getStatus_value());
			viewHolder.status_value.setBackgroundColor(context.getResources().getColor(R.color.shop_2));
			viewHolder.status_value.setTextColor(Color.parseColor("#ffffff"));
		}else if(listData.get(pos).getStatus()==3){
			viewHolder.status_value.setText(listData.get(pos).getStatus_value());
			viewHolder.status_value.setBackgroundColor(context.getResources().getColor(R.color.shop_3));
			viewHolder.status_value.setTextColor(Color.parseColor("#ffffff"));
		}else if(listData.get(pos).getStatus()==4){
			viewHolder.status_value.setText(listData.get(pos).getStatus_value());
			viewHolder.status_value.setBackgroundColor(context.getResources().getColor(R.color.shop_4));
			viewHolder.status_value.setTextColor(Color.parseColor("#ffffff"));
		}
		return convertView;
	}
	/**
	 * Leaves the image, shop_collection and the status colours untouched.
	 */
	protected void resetViewHolder(ViewHolder viewHolder) {
		viewHolder.head.setText("");
		viewHolder.status_value.setText("");
		viewHolder.goods_name.setText("");
		viewHolder.goods_price.setText("");
		viewHolder.freight.setText("");
		viewHolder.addTime.setText("");
	}
	static class ViewHolder {
		TextView head;
		 TextView status_value;
		 TextView goods_name;
		 ImageView goods_image_url;
		 TextView goods_price;
		 TextView freight;
		 TextView addTime;
		 TextView shop_collection;
	}

}
