/*
 * Builds the checkout list: each Buy_step1 item becomes one order_item_f container, filled with
 * one order_item block per store in its store cart list, and each store block holds one trade_body
 * row per goods. Every getView call inflates the row and all nested blocks anew without reusing
 * convertView, so nothing from an earlier position carries over. Store blocks show the store name,
 * the freight line, the goods total and their sum. Tapping a goods row opens GoodsDetailActivity
 * with that goods id.
 */
package com.fenlavio.tuopinbang.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.activity.GoodsDetailActivity;
import com.fenlavio.tuopinbang.bean.Buy_step1;
import com.fenlavio.tuopinbang.bean.Goods_list;
import com.fenlavio.tuopinbang.bean.Store_cart_list;
import com.fenlavio.tuopinbang.common.Commons;
import com.fenlavio.tuopinbang.service.CommonService;

import java.util.List;

public class CheckOutAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Source items, one list row each. This must not be null, since getCount and getView read it
	 * directly.
	 */
	private List<Buy_step1> listData;
	private Context context;

	public CheckOutAdapter(Context context, List<Buy_step1> listData) {
		this.context = context;
		this.listData = listData;
		this.inflater = LayoutInflater.from(context);

	}

	/**
	 * Returns the list size, so an empty list gives 0 rows.
	 */
	public int getCount() {
		return listData.size() == 0 ? 0 : listData.size();
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	public Object getItem(int position) {
		return listData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds the whole nested row for this position from listData alone, because the adapter keeps
	 * no per-row state. A Buy_step1 with an empty store list yields an empty container.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = new ViewHolder();
		convertView = inflater.inflate(R.layout.order_item_f, null);
		holder.order_item_f = (LinearLayout) convertView
				.findViewById(R.id.order_item_f);
		final List<Store_cart_list> store_cart_list = listData.get(position)
				.getStore_cart_list();
		if (store_cart_list.size() > 0) {
			// one block per store, each listing its goods
			for (int i = 0; i < store_cart_list.size(); i++) {
				final int tag = i;
				View itemView = LayoutInflater.from(context).inflate(
						R.layout.order_item, null);
				// Each store block and goods row carries its index as its tag. The click listener
				// uses the captured tagj instead of reading the tag back.
				itemView.setTag(tag);
				TextView store_name;
				LinearLayout freight_message_linearLayout;
				TextView freight_message;
				LinearLayout order_body_item;
				TextView order_item_fee;
				TextView amount_goods_total;
				TextView store_total;
				store_name = (TextView) itemView
						.findViewById(R.id.store_name);
				freight_message_linearLayout = (LinearLayout) itemView
						.findViewById(R.id.freight_message_linearLayout);
				freight_message = (TextView) itemView
						.findViewById(R.id.freight_message);
				order_body_item = (LinearLayout) itemView
						.findViewById(R.id.order_body_item);
				order_item_fee = (TextView) itemView
						.findViewById(R.id.order_item_fee);
				amount_goods_total = (TextView) itemView
						.findViewById(R.id.amount_goods_total);
				store_total = (TextView) itemView
						.findViewById(R.id.store_total);
				final List<Goods_list> goods_list = store_cart_list.get(i)
						.getGoods_list();
				if (goods_list.size() > 0) {
					for (int j = 0; j < goods_list.size(); j++) {
						// Captured by the click listener so that each row opens the goods at its
						// own index j.
						final int tagj = j;
						View view = LayoutInflater.from(context).inflate(
								R.layout.trade_body, null);
						view.setTag(tagj);
						ImageView image;
						TextView text;
						image = (ImageView) view
								.findViewById(R.id.trade_body_image);
						text = (TextView) view
								.findViewById(R.id.trade_body_text);
						final TextView total = (TextView) view
								.findViewById(R.id.trade_body_total);
						TextView num = (TextView) view
								.findViewById(R.id.trade_body_num);
						// Goods rows are appended to this store's order_body_item in list order,
						// so they appear in the same order as goods_list.
						order_body_item.addView(view);
						text.setText(goods_list.get(j).getGoods_name());
						total.setText(goods_list.get(j).getGoods_price()
								+ "");
						num.setText("X " + goods_list.get(j).getGoods_num()
								+ "");
						// When Commons.HasHTTP accepts the url, it is loaded as given. Otherwise
						// the shop host is put in front of it.
						if (Commons
								.HasHTTP(goods_list.get(j).getGoods_image_url())) {
							// The image view's tag holds the full url that its bitmap was
							// requested from.
							image.setTag(goods_list.get(j).getGoods_image_url());
							image.setImageBitmap(CommonService
									.returnBitMap(goods_list.get(j)
											.getGoods_image_url()));
						} else {
							image.setTag("http://www.shop.example"
									+ goods_list.get(j).getGoods_image_url());
							image.setImageBitmap(CommonService
									.returnBitMap("http://www.shop.example"
											+ goods_list.get(j)
													.getGoods_image_url()));
						}
						view.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(context,
										GoodsDetailActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("goods_id", goods_list
										.get(tagj).getGoods_id());
								intent.putExtras(bundle);
								// FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when context
								// is not an Activity.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
							}
						});
					}
				}
				// A freight value of 1 hides the freight message, and 0 shows it with its text.
				// Any other value leaves the block as it was inflated.
				if (store_cart_list.get(i).getFreight() == 1) {
					freight_message_linearLayout.setVisibility(View.GONE);
				} else if (store_cart_list.get(i).getFreight() == 0) {
					freight_message_linearLayout.setVisibility(View.VISIBLE);
					freight_message.setText(store_cart_list.get(i)
							.getFreight_message());
				}
				store_name.setText(store_cart_list.get(i).getStore_name());
				// Money is shown as ￥, then the value, then 元.
				order_item_fee.setText("￥"
						+ store_cart_list.get(i).getStore_freight() + "元");
				amount_goods_total.setText("￥"
						+ store_cart_list.get(i).getStore_goods_total() + "元");
				// The store total is the freight plus the goods total, held in a float, so it
				// prints with a decimal part: freight 10 and goods total 89 give "￥99.0元".
				float total = store_cart_list.get(i).getStore_freight()
						+ store_cart_list.get(i).getStore_goods_total();
				store_total.setText("￥" + total + "元");
				// Store blocks are added in store_cart_list order under the single container that
				// the holder keeps.
				holder.order_item_f.addView(itemView);
			}

		}
		return convertView;
	}

	/**
	 * Holds only the outer container for the current call. It is never stored as the view's tag.
	 */
	class ViewHolder {
		private LinearLayout order_item_f;
	}

}
