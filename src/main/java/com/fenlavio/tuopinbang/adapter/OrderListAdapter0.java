/*
 * Shows one list row per order group, and inside each row one block per order with its goods
 * nested underneath. getView inflates an order_item_0 row, then for each Order_list in the group
 * inflates an order_item_00 block with order number, time, store name, shipping fee and total. For
 * each Extend_order_goods it adds an order_item_000 line with image, name, pay price and quantity.
 * Tapping a goods line opens GoodsDetailActivity with that goods id in a Bundle under "goods_id".
 */
package com.fenlavio.tuopinbang.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.activity.GoodsDetailActivity;
import com.fenlavio.tuopinbang.bean.Extend_order_goods;
import com.fenlavio.tuopinbang.bean.Order_group_list;
import com.fenlavio.tuopinbang.bean.Order_list;
import com.fenlavio.tuopinbang.common.Commons;
import com.fenlavio.tuopinbang.service.CommonService;

import java.util.List;

public class OrderListAdapter0 extends BaseAdapter {

	private Context context;
	public List<Order_group_list> listData;
	private String key;
	private Handler mHandler;
	private LayoutInflater inflater;

	public OrderListAdapter0(Context context, List<Order_group_list> listData,
			String key, Handler mHandler) {
		this.context = context;
		this.listData = listData;
		this.key = key;
		this.mHandler = mHandler;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listData.size() == 0 ? 0 : listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The row is inflated anew on every call and convertView is overwritten, because order and
		// goods blocks are added with addView; reusing a row would keep the blocks from the group
		// it showed before.
		convertView = inflater.inflate(R.layout.order_item_0, null);
		final ViewHolder0 holder0 = new ViewHolder0();

		holder0.linearLayout_1 = (LinearLayout) convertView
				.findViewById(R.id.linearLayout_1);
		holder0.order_item_all = (LinearLayout) convertView
				.findViewById(R.id.order_item_all);


		// getOrder_list_list must not be null since size() is called on it; an empty list takes
		// the else branch and hides both containers.
		final List<Order_list> order_list = listData.get(position)
				.getOrder_list_list();
		if (order_list.size() > 0) {
			// One order_item_00 block per order in the group, filled with that order's goods lines
			// and then its header and totals.
			for (int i = 0; i < order_list.size(); i++) {
				
				LayoutInflater factory = LayoutInflater.from(context);  
				View order_item_00 = factory.inflate(R.layout.order_item_00, null);
				
				TextView trade_item_sno = (TextView)order_item_00.findViewById(R.id.trade_item_sno);
				TextView trade_item_time = (TextView)order_item_00.findViewById(R.id.trade_item_time);
				TextView tstroe_name = (TextView)order_item_00.findViewById(R.id.tstroe_name);
				TextView trade_item_fee = (TextView)order_item_00.findViewById(R.id.trade_item_fee);
				TextView trade_item_total_2 = (TextView)order_item_00.findViewById(R.id.trade_item_total_2);
              LinearLayout trade_item_body=(LinearLayout)order_item_00.findViewById(R.id.trade_item_body);
				final List<Extend_order_goods> extend_order_goods_list=order_list.get(i).getExtend_order_goods_list();
				for (int j = 0; j < extend_order_goods_list.size(); j++) {

					 // j is copied into a final local so the click listener can read it later; the
					 // third goods line gets tag 2, and its listener opens
					 // extend_order_goods_list.get(2).
					 final int tag = j;
					LayoutInflater factory1 = LayoutInflater.from(context);
					View order_item_000 = factory1.inflate(
							R.layout.order_item_000, null);
					order_item_000.setTag(tag);
					ImageView trade_body_image = (ImageView) order_item_000
							.findViewById(R.id.trade_body_image);
					TextView trade_body_text = (TextView) order_item_000
							.findViewById(R.id.trade_body_text);
					TextView trade_body_total = (TextView) order_item_000
							.findViewById(R.id.trade_body_total);
					TextView trade_body_num = (TextView) order_item_000
							.findViewById(R.id.trade_body_num);
					trade_item_body.addView(order_item_000);
					// Same image URL rule as in Item3Adapte: the path is used as it stands when
					// Commons.HasHTTP is true, otherwise the site host is put in front.
					if(Commons.HasHTTP(extend_order_goods_list.get(j).getGoods_image_url())){
						trade_body_image.setTag(extend_order_goods_list.get(j).getGoods_image_url());
						trade_body_image.setImageBitmap(CommonService.returnBitMap(extend_order_goods_list.get(j).getGoods_image_url()));
					}else{
						trade_body_image.setTag("http://www.mall.example"+extend_order_goods_list.get(j).getGoods_image_url());
						trade_body_image.setImageBitmap(CommonService.returnBitMap("http://www.mall.example"+extend_order_goods_list.get(j).getGoods_image_url()));
					}
					trade_body_text.setText(extend_order_goods_list.get(j).getGoods_name());
					// Pay price is shown as a bare number, unlike the order fee and total below,
					// which add the yuan sign and character.
					trade_body_total.setText(extend_order_goods_list.get(j).getGoods_pay_price()+"");
					// Quantity reads as "X " followed by the count, for example X 3.
					trade_body_num.setText("X "+extend_order_goods_list.get(j).getGoods_num());
					
					order_item_000.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(context, GoodsDetailActivity.class);
							Bundle bundle = new Bundle();
							// The id is stored with putInt as an int extra under "goods_id", the
							// same key Item3Adapte passes with putExtra.
							bundle.putInt(
									"goods_id",
									extend_order_goods_list.get(tag).getGoods_id());

							intent.putExtras(bundle);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);

						}
					});
				}
				trade_item_sno.setText(order_list.get(i).getOrder_sn()+"");
				trade_item_time.setText(order_list.get(i).getAdd_time());
				tstroe_name.setText(order_list.get(i).getStore_name());
				trade_item_fee.setText("￥"+order_list.get(i).getShipping_fee()+"元");
				trade_item_total_2.setText("￥"+order_list.get(i).getOrder_amount()+"元");
				// Each order block is appended after its goods lines and fields are set, so blocks
				// appear in the same order as order_list.
				holder0.order_item_all.addView(order_item_00);
				
			}
		} else {
			// GONE removes both containers from the layout, so a group with no orders takes no
			// visible space.
			holder0.order_item_all.setVisibility(View.GONE);
			holder0.linearLayout_1.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holds only the two containers found in the freshly inflated row; it is never stored as a tag
	 * because rows are not reused.
	 */
	public final class ViewHolder0 {
		private LinearLayout linearLayout_1;
		private LinearLayout order_item_all;
	}

}
