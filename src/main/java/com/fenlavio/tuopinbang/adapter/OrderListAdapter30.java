/*
 * Builds one ListView row per order group, with an order_item_300 block per order and an
 * order_item_3000 goods block per item, inflated fresh on every getView call. Each goods block
 * opens GoodsDetailActivity. Each order block has two buttons: trade_item_cancel starts
 * SearchDeliverActivity with the order_id, and trade_item_cancel_30 calls
 * CommonService.order_receive with the stored key. When that response's datas field is exactly 1,
 * the order is removed from the group's list, the adapter redraws, what 30 goes to the Handler and
 * a success toast appears; otherwise only a failure toast appears.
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
import android.widget.Toast;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.activity.GoodsDetailActivity;
import com.fenlavio.tuopinbang.activity.SearchDeliverActivity;
import com.fenlavio.tuopinbang.bean.Extend_order_goods;
import com.fenlavio.tuopinbang.bean.Order_group_list;
import com.fenlavio.tuopinbang.bean.Order_list;
import com.fenlavio.tuopinbang.common.Commons;
import com.fenlavio.tuopinbang.service.CommonService;

import java.util.List;

import org.json.JSONObject;

public class OrderListAdapter30 extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference; the receive handler removes orders from lists reached through it before
	 * redrawing.
	 */
	public List<Order_group_list> listData;
	private LayoutInflater inflater;
	/**
	 * Sent with every order_receive call.
	 */
	private String key;
	/**
	 * Gets what 30 with the text 30 after each successful receive.
	 */
	private Handler mHandler;

	public OrderListAdapter30(Context context, List<Order_group_list> list,
			String key, Handler handler) {
		this.context = context;
		this.listData = list;
		this.key = key;
		this.mHandler = handler;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Both branches return size(), so an empty list yields 0 rows.
		return listData.size() == 0 ? 0 : listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when orders or groups are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored; each call inflates a clean row, which also picks up any orders
		// removed since the last draw.
		convertView = inflater.inflate(R.layout.order_item_30, null);
		ViewHolder30 holder = new ViewHolder30();
		holder.order_item_all = (LinearLayout) convertView
				.findViewById(R.id.order_item_all);
		// Hidden along with the order area when a group has no orders.
		holder.linearLayout_1 = (LinearLayout) convertView
				.findViewById(R.id.linearLayout_1);
		final List<Order_list> order_list = listData.get(position)
				.getOrder_list_list();
		if (order_list.size() > 0) {
			for (int i = 0; i < order_list.size(); i++) {
				// Both buttons of this order capture this index, e.g. the second order captures 1.
				final int cancel = i;
				View order_item_300 = LayoutInflater.from(context).inflate(
						R.layout.order_item_300, null);
				TextView trade_item_sno = (TextView) order_item_300
						.findViewById(R.id.trade_item_sno);
				TextView trade_item_time = (TextView) order_item_300
						.findViewById(R.id.trade_item_time);
				TextView tstroe_name = (TextView) order_item_300
						.findViewById(R.id.tstroe_name);
				TextView trade_item_fee = (TextView) order_item_300
						.findViewById(R.id.trade_item_fee);
				TextView trade_item_total_2 = (TextView) order_item_300
						.findViewById(R.id.trade_item_total_2);
				final Button trade_item_cancel = (Button) order_item_300
						.findViewById(R.id.trade_item_cancel);
				final Button trade_item_cancel_30 = (Button) order_item_300
						.findViewById(R.id.trade_item_cancel_30);
				final LinearLayout trade_item_body = (LinearLayout) order_item_300
						.findViewById(R.id.trade_item_body);
				trade_item_cancel.setTag(cancel);
				trade_item_cancel_30.setTag(cancel);
				final List<Extend_order_goods> extend_order_goods_list = order_list
						.get(i).getExtend_order_goods_list();
				// One goods view per item is added to this order's trade_item_body.
				for (int j = 0; j < extend_order_goods_list.size(); j++) {
					// Captured so each goods view opens its own item's goods_id.
					final int tag = j;
					View order_item_3000 = LayoutInflater.from(context)
							.inflate(R.layout.order_item_3000, null);
					order_item_3000.setTag(tag);
					ImageView trade_body_image = (ImageView) order_item_3000
							.findViewById(R.id.trade_body_image);
					TextView trade_body_text = (TextView) order_item_3000
							.findViewById(R.id.trade_body_text);
					TextView trade_body_total = (TextView) order_item_3000
							.findViewById(R.id.trade_body_total);
					TextView trade_body_num = (TextView) order_item_3000
							.findViewById(R.id.trade_body_num);
					trade_item_body.addView(order_item_3000);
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
					// The empty string lets setText take the price whatever its type.
					trade_body_total.setText(extend_order_goods_list.get(j)
							.getGoods_pay_price() + "");
					trade_body_num.setText("X "
							+ extend_order_goods_list.get(j).getGoods_num());
					order_item_3000.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(context, GoodsDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("goods_id", extend_order_goods_list
									.get(tag).getGoods_id());
							intent.putExtras(bundle);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// Works because FLAG_ACTIVITY_NEW_TASK was added just above, so
							// context need not be an Activity.
							context.startActivity(intent);
						}
					});
				}
				trade_item_cancel_30.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// cancel is this order's position in order_list at the time the row was
						// built.
						String result = CommonService.order_receive(key,
								order_list.get(cancel).getOrder_id());
						try {
							JSONObject Result = new JSONObject(
									result.toString());
							// A null result, non-JSON text or a missing datas key makes the catch
							// end the click with no toast and no message.
							String message = Result.getString("datas");
							// Only the exact text 1 counts as success; any other value shows the
							// failure toast.
							if (message.equals("1")) {
								// The received order leaves this tab's list before the redraw.
								order_list.remove(cancel);
								// Right after the removal, the captured indices of later orders
								// are one too high; the redraw rebuilds the rows with fresh
								// indices.
								notifyDataSetChanged();
								mHandler.sendMessage(mHandler.obtainMessage(30,
										"30"));
								Toast.makeText(context, "收货成功",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, "收货失败",
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
						}
					}
				});
				// Unlike the goods clicks, this intent adds no FLAG_ACTIVITY_NEW_TASK, so it
				// relies on context being an Activity.
				trade_item_cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(context, SearchDeliverActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("order_id", order_list.get(cancel)
								.getOrder_id());
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				});

				trade_item_sno.setText(order_list.get(i).getOrder_sn() + "");
				trade_item_time.setText(order_list.get(i).getAdd_time());
				tstroe_name.setText(order_list.get(i).getStore_name());
				// A fee whose text is 10 shows as ￥10元; the order amount below uses the same
				// pattern.
				trade_item_fee.setText("￥"
						+ order_list.get(i).getShipping_fee() + "元");
				trade_item_total_2.setText("￥"
						+ order_list.get(i).getOrder_amount() + "元");
				holder.order_item_all.addView(order_item_300);
			}
		} else {
			// An empty group hides both its order area and linearLayout_1, leaving an empty row.
			holder.order_item_all.setVisibility(View.GONE);
			holder.linearLayout_1.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Groups the two containers for one getView call; it is never stored or reused.
	 */
	class ViewHolder30 {
		private LinearLayout order_item_all;
		private LinearLayout linearLayout_1;
	}

}
