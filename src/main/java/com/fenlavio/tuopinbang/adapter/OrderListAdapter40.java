/*
 * Builds each list row as a group of orders: the row's order_item_all container receives one
 * inflated card per order, and each card's trade_item_body receives one inflated row per purchased
 * goods item. getView reads the group at the given position and fills each card with the order
 * number, time, store name, shipping fee and total. It loads every goods image through
 * CommonService.returnBitMap. Tapping a goods row starts GoodsDetailActivity with that item's
 * goods_id. A group with no orders collapses its row by hiding both containers.
 */
package com.fenlavio.tuopinbang.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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

public class OrderListAdapter40 extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	public List<Order_group_list> listData;
	private Handler mHandler;
	private String key;

	/**
	 * The context serves both for inflating views and for starting activities from the click
	 * listeners. The list is held by reference, so changes a caller makes to it appear on the next
	 * getView.
	 */
	public OrderListAdapter40(Context context, List<Order_group_list> listData,
			String key, Handler mHandler) {
		this.context = context;
		this.listData = listData;
		this.key = key;
		this.mHandler = mHandler;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Both branches give the list size, so an empty list yields no rows; the list must not be
		// null because size() is called on it.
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
	public int getItemViewType(int position) {
		return 1;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is not reused, so order_item_all
		// starts with no order cards before the loop below appends them.
		View view = inflater.inflate(R.layout.order_item_40, null);
		ViewHolder40 holder40 = new ViewHolder40();
		holder40.order_item_all = (LinearLayout) view
				.findViewById(R.id.order_item_all);
		holder40.linearLayout_1 = (LinearLayout) view
				.findViewById(R.id.linearLayout_1);

		final List<Order_list> order_list = listData.get(position)
				.getOrder_list_list();
		Log.d("json", "order_list.size()<<<<<>>>>" + order_list.size());
		// With one or more orders, one order_item_400 card is built per order and appended to
		// order_item_all in list order.
		if (order_list.size() > 0) {
			for (int i = 0; i < order_list.size(); i++) {
				final int cancel = i;
				View view1 = LayoutInflater.from(context).inflate(
						R.layout.order_item_400, null);
				TextView trade_item_sno = (TextView) view1
						.findViewById(R.id.trade_item_sno);// 订单号
				TextView trade_item_time = (TextView) view1
						.findViewById(R.id.trade_item_time);//生效时间

				TextView tstroe_name = (TextView) view1
						.findViewById(R.id.tstroe_name);
				TextView trade_item_fee = (TextView) view1
						.findViewById(R.id.trade_item_fee);//运费
				TextView trade_item_total_2 = (TextView) view1
						.findViewById(R.id.trade_item_total_2);
				Button trade_item_cancel = (Button) view1
						.findViewById(R.id.trade_item_cancel);// 取消订单
				LinearLayout trade_item_body = (LinearLayout) view1
						.findViewById(R.id.trade_item_body);
				// The cancel button's tag holds this order's index within the group.
				trade_item_cancel.setTag(cancel);
              
				// Goods rows for this order go into this card's own trade_item_body, so goods of
				// different orders never mix.
				final List<Extend_order_goods> extend_order_goods_list = order_list
						.get(i).getExtend_order_goods_list();
				for (int j = 0; j < extend_order_goods_list.size(); j++) {
					// The anonymous listener needs a final copy of j; this copy fixes which goods
					// entry the listener reads when it is tapped later.
					final int tag = j;
					View trade_body = LayoutInflater.from(context).inflate(
							R.layout.order_item_4000, null);
					trade_body.setTag(tag);
					ImageView image = (ImageView) trade_body
							.findViewById(R.id.trade_body_image);
					TextView text = (TextView) trade_body
							.findViewById(R.id.trade_body_text);
					TextView total = (TextView) trade_body
							.findViewById(R.id.trade_body_total);// 总金额
					TextView num = (TextView) trade_body
							.findViewById(R.id.trade_body_num);// 商品数量
					trade_item_body.addView(trade_body);
					// When Commons.HasHTTP returns true the URL is used unchanged, otherwise it is
					// prefixed with the shop host. The image tag always holds the exact URL passed
					// to returnBitMap.
					if (Commons.HasHTTP(extend_order_goods_list.get(j)
							.getGoods_image_url())) {
						image.setTag(extend_order_goods_list.get(j)
								.getGoods_image_url());
						image.setImageBitmap(CommonService
								.returnBitMap(extend_order_goods_list.get(j)
										.getGoods_image_url()));
					} else {
						image.setTag("http://www.shop.example"
								+ extend_order_goods_list.get(j)
										.getGoods_image_url());
						image.setImageBitmap(CommonService
								.returnBitMap("http://www.shop.example"
										+ extend_order_goods_list.get(j)
												.getGoods_image_url()));
					}
					text.setText(extend_order_goods_list.get(j).getGoods_name());
					total.setText(extend_order_goods_list.get(j)
							.getGoods_pay_price()+"");
					// Quantity is shown as "X " plus the count, e.g. a count of 3 reads "X 3".
					num.setText("X "
							+ extend_order_goods_list.get(j).getGoods_num());

					trade_body.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(context,
									GoodsDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("goods_id",
									extend_order_goods_list.get(tag)
											.getGoods_id());
							intent.putExtras(bundle);
							// FLAG_ACTIVITY_NEW_TASK lets startActivity run when context is not an
							// Activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}

					});

				}
				// Appending "" turns the value into a CharSequence, so setText never takes the int
				// overload that treats its argument as a string resource id.
				trade_item_sno.setText(order_list.get(i).getOrder_sn()+"");// 订单号
				trade_item_time.setText(order_list.get(i).getAdd_time());// 订单生效时间
				tstroe_name.setText(order_list.get(i).getStore_name());// 商店名
				// Fee and total are wrapped between ￥ and 元; a fee whose string form is "10" reads
				// ￥10元.
				trade_item_fee.setText("￥"// 运费
						+ order_list.get(i).getShipping_fee() + "元");

				trade_item_total_2.setText("￥"// 订单总额
						+ order_list.get(i).getOrder_amount() + "元");
				holder40.order_item_all.addView(view1);

				trade_item_cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
			}

		} else {
			// With no orders, both order_item_all and linearLayout_1 are set GONE so the row takes
			// no space.
			holder40.order_item_all.setVisibility(View.GONE);
			holder40.linearLayout_1.setVisibility(View.GONE);

		}

		return view;
	}

	class ViewHolder40 {
		private LinearLayout order_item_all;
		private LinearLayout linearLayout_1;
	}

}
