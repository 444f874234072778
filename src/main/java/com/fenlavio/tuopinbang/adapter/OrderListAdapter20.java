/*
 * Builds one ListView row per order group, nesting an order_item_200 block per order and an
 * order_item_2000 goods block per item, inflating everything fresh on each getView call. It works
 * like OrderListAdapter10 but offers no cancel or pay action. Goods blocks open
 * GoodsDetailActivity with their goods_id. The pay button's visibility follows the orders' payment
 * names, and a group with no orders hides its order area.
 */
package com.fenlavio.tuopinbang.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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

public class OrderListAdapter20 extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference; changes made by the caller show up after notifyDataSetChanged.
	 */
	public List<Order_group_list> listData;
	private LayoutInflater inflater;
	private String key;
	private Handler mHandler;

	public OrderListAdapter20(Context context, List<Order_group_list> list,
			String key, Handler handler) {
		this.context = context;
		this.listData = list;
		this.key = key;
		this.mHandler = handler;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Both branches give size(), so an empty list yields 0 rows and a null list throws.
		return listData.size() == 0 ? 0 : listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions and change when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call starts from an empty row and nested views never
		// accumulate.
		convertView = inflater.inflate(R.layout.order_item_20, null);
		ViewHolder20 holder = new ViewHolder20();
		holder.trade_item_total = (TextView) convertView
				.findViewById(R.id.trade_item_total);
		holder.order_item_all = (LinearLayout) convertView
				.findViewById(R.id.order_item_all);
		holder.ok = (Button) convertView.findViewById(R.id.trade_item_ok);
		// The pay button's tag records this row's position.
		holder.ok.setTag(position);
		final List<Order_list> order_list = listData.get(position)
				.getOrder_list_list();
		// With no orders the order area is hidden and the pay button keeps the visibility set in
		// the layout.
		if (order_list.size() > 0) {

			for (int i = 0; i < order_list.size(); i++) {
				View order_item_200 = LayoutInflater.from(context).inflate(
						R.layout.order_item_200, null);
				TextView trade_item_sno = (TextView) order_item_200
						.findViewById(R.id.trade_item_sno);
				TextView trade_item_time = (TextView) order_item_200
						.findViewById(R.id.trade_item_time);
				TextView tstroe_name = (TextView) order_item_200
						.findViewById(R.id.tstroe_name);
				TextView trade_item_fee = (TextView) order_item_200
						.findViewById(R.id.trade_item_fee);
				TextView trade_item_total_2 = (TextView) order_item_200
						.findViewById(R.id.trade_item_total_2);
				LinearLayout trade_item_body = (LinearLayout) order_item_200
						.findViewById(R.id.trade_item_body);
				// Final so the goods click listeners can read this order's goods list after the
				// loop ends.
				final List<Extend_order_goods> extend_order_goods_list = order_list
						.get(i).getExtend_order_goods_list();
				for (int j = 0; j < extend_order_goods_list.size(); j++) {
					// Copied per pass so each goods view opens its own item; the second item
					// captures 1.
					final int tag = j;
					View order_item_2000 = LayoutInflater.from(context)
							.inflate(R.layout.order_item_2000, null);
					order_item_2000.setTag(tag);
					ImageView trade_body_image = (ImageView) order_item_2000
							.findViewById(R.id.trade_body_image);
					TextView trade_body_text = (TextView) order_item_2000
							.findViewById(R.id.trade_body_text);
					TextView trade_body_total = (TextView) order_item_2000
							.findViewById(R.id.trade_body_total);
					TextView trade_body_num = (TextView) order_item_2000
							.findViewById(R.id.trade_body_num);
					trade_item_body.addView(order_item_2000);
					// When Commons.HasHTTP returns true the URL is used as given. Otherwise the
					// site host is prepended. The tag matches the loaded URL.
					if (Commons.HasHTTP(extend_order_goods_list.get(j)
							.getGoods_image_url())) {
						trade_body_image.setTag(extend_order_goods_list.get(j)
								.getGoods_image_url());
						trade_body_image.setImageBitmap(CommonService
								.returnBitMap(extend_order_goods_list.get(j)
										.getGoods_image_url()));

					} else {
						trade_body_image.setTag("http://www.shop.example"
								+ extend_order_goods_list.get(j)
										.getGoods_image_url());
						trade_body_image.setImageBitmap(CommonService
								.returnBitMap("http://www.shop.example"
										+ extend_order_goods_list.get(j)
												.getGoods_image_url()));
					}
					trade_body_text.setText(extend_order_goods_list.get(j)
							.getGoods_name());
					// The empty string makes the price a CharSequence for setText.
					trade_body_total.setText(extend_order_goods_list.get(j)
							.getGoods_pay_price() + "");
					// A goods_num of 2 shows as X 2.
					trade_body_num.setText("X "
							+ extend_order_goods_list.get(j).getGoods_num());

					order_item_2000.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(context, GoodsDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("goods_id", extend_order_goods_list
									.get(tag).getGoods_id());
							intent.putExtras(bundle);
							// Lets the start succeed when context is not an Activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					});
				}
				// Every order overwrites the button's visibility, so the group's last order
				// decides: a matching payment name hides it and any other shows it; a null payment
				// name throws.
				if (order_list.get(i).getPayment_name().equals("货到付款")) {
					holder.ok.setVisibility(View.GONE);
				} else {
					holder.ok.setVisibility(View.VISIBLE);
				}

				trade_item_sno.setText(order_list.get(i).getOrder_sn() + "");
				trade_item_time.setText(order_list.get(i).getAdd_time());
				tstroe_name.setText(order_list.get(i).getStore_name());
				// A fee whose text is 6 shows as ￥6元, and the order amount uses the same pattern.
				trade_item_fee.setText("￥"
						+ order_list.get(i).getShipping_fee() + "元");
				trade_item_total_2.setText("￥"
						+ order_list.get(i).getOrder_amount() + "元");
				// Appended after its fields are filled, so blocks appear in the same order as
				// order_list.
				holder.order_item_all.addView(order_item_200);
			}
		} else {
			holder.order_item_all.setVisibility(View.GONE);
		}
		holder.ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		return convertView;
	}

	/**
	 * Groups the three row views for one getView call only.
	 */
	class ViewHolder20 {
		private TextView trade_item_total;
		private LinearLayout order_item_all;
		private Button ok;
	}

}
