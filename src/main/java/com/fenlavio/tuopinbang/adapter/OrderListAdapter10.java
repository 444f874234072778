/*
 * Builds one ListView row per order group, nesting one order_item_100 block per order and, inside
 * each, one order_item_1000 block per goods item, all inflated fresh on every getView call.
 * Tapping a goods block opens GoodsDetailActivity with its goods_id. Each order's cancel button
 * opens a reason dialog and then calls CommonService.orderCancel with the key given at
 * construction. The row's pay button starts PayActivity with the group's pay_sn and pay_amount.
 * Both the cancel and pay paths report back by posting messages to the Handler given at
 * construction.
 */
package com.fenlavio.tuopinbang.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.fenlavio.tuopinbang.activity.PayActivity;
import com.fenlavio.tuopinbang.bean.Extend_order_goods;
import com.fenlavio.tuopinbang.bean.Order_group_list;
import com.fenlavio.tuopinbang.bean.Order_list;
import com.fenlavio.tuopinbang.bean.Pay_sn;
import com.fenlavio.tuopinbang.common.Commons;
import com.fenlavio.tuopinbang.service.CommonService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OrderListAdapter10 extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, so the caller can change this list and call notifyDataSetChanged;
	 * getCount and getView read it directly.
	 */
	public List<Order_group_list> listData;
	private LayoutInflater inflater;
	/**
	 * Passed unchanged to CommonService.orderCancel when a cancel is confirmed.
	 */
	private String key;
	/**
	 * Receives what 101 with the cancel response's datas text, and what 10 after payment starts; a
	 * null handler would throw on either click.
	 */
	private Handler mHandler;

	public OrderListAdapter10(Context context, List<Order_group_list> list,
			String key, Handler handler) {
		this.context = context;
		this.listData = list;
		this.inflater = LayoutInflater.from(context);
		this.key = key;
		this.mHandler = handler;
	}

	@Override
	public int getCount() {
		// Both branches give size(), so an empty list yields 0 rows; a null list throws here.
		return listData.size() == 0 ? 0 : listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they shift whenever listData changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new row is inflated on every call, so the nested views
		// added below never pile up on a recycled row.
		convertView = inflater.inflate(R.layout.order_item_10, null);
		// The holder lives only for this call and is never stored as a tag; it just groups the
		// three row views.
		ViewHolder10 holder = new ViewHolder10();
		holder.trade_item_total = (TextView) convertView
				.findViewById(R.id.trade_item_total);
		holder.order_item_all = (LinearLayout) convertView
				.findViewById(R.id.order_item_all);
		holder.ok = (Button) convertView.findViewById(R.id.trade_item_ok);
		// Each Order_list becomes one block in order_item_all; an empty list leaves that area
		// empty and the pay button without a click listener.
		final List<Order_list> order_list = listData.get(position)
				.getOrder_list_list();
		for (int i = 0; i < order_list.size(); i++) {
			// Copied to a final local so the cancel closure keeps this order's index, e.g. the
			// third order captures 2, after the loop has moved on.
			final int cancel = i;
			View order_item_100 = LayoutInflater.from(context).inflate(
					R.layout.order_item_100, null);
			TextView trade_item_sno = (TextView) order_item_100
					.findViewById(R.id.trade_item_sno);
			TextView trade_item_time = (TextView) order_item_100
					.findViewById(R.id.trade_item_time);
			TextView tstroe_name = (TextView) order_item_100
					.findViewById(R.id.tstroe_name);
			TextView trade_item_fee = (TextView) order_item_100
					.findViewById(R.id.trade_item_fee);
			TextView trade_item_total_2 = (TextView) order_item_100
					.findViewById(R.id.trade_item_total_2);
			final Button trade_item_cancel = (Button) order_item_100
					.findViewById(R.id.trade_item_cancel);
			final LinearLayout trade_item_body = (LinearLayout) order_item_100
					.findViewById(R.id.trade_item_body);
			trade_item_cancel.setTag(cancel);
			final List<Extend_order_goods> extend_order_goods_list = order_list
					.get(i).getExtend_order_goods_list();
			// Adds one goods view per item of this order to that order's trade_item_body.
			for (int j = 0; j < extend_order_goods_list.size(); j++) {
				// Captured by the click listener so each goods view opens its own item's goods_id.
				final int tag = j;
				View order_item_1000 = LayoutInflater.from(context).inflate(
						R.layout.order_item_1000, null);
				order_item_1000.setTag(tag);
				ImageView trade_body_image = (ImageView) order_item_1000
						.findViewById(R.id.trade_body_image);
				TextView trade_body_text = (TextView) order_item_1000
						.findViewById(R.id.trade_body_text);
				TextView trade_body_total = (TextView) order_item_1000
						.findViewById(R.id.trade_body_total);
				TextView trade_body_num = (TextView) order_item_1000
						.findViewById(R.id.trade_body_num);
				trade_item_body.addView(order_item_1000);
				// When Commons.HasHTTP returns true the URL is used as given. Otherwise the site
				// host is prepended. The tag always holds the same URL that was loaded.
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
				// Concatenating with an empty string hands setText a CharSequence whatever the
				// price's type.
				trade_body_total.setText(extend_order_goods_list.get(j)
						.getGoods_pay_price() + "");
				// A goods_num of 3 shows as X 3.
				trade_body_num.setText("X "
						+ extend_order_goods_list.get(j).getGoods_num());
				order_item_1000.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(context, GoodsDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("goods_id", extend_order_goods_list.get(
								tag).getGoods_id());
						intent.putExtras(bundle);
						// Required when context is not an Activity, since starting an activity
						// from another kind of context needs a new task.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});
			}

			trade_item_sno.setText(order_list.get(i).getOrder_sn() + "");
			trade_item_time.setText(order_list.get(i).getAdd_time());
			tstroe_name.setText(order_list.get(i).getStore_name());
			// A shipping fee whose text is 8.5 shows as ￥8.5元; the order total below uses the same
			// format.
			trade_item_fee.setText("￥" + order_list.get(i).getShipping_fee()
					+ "元");
			trade_item_total_2.setText("￥"
					+ order_list.get(i).getOrder_amount() + "元");
			holder.order_item_all.addView(order_item_100);

			trade_item_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setIcon(R.drawable.logo);
					builder.setTitle("请选择取消订单的理由");
					String[] vlaue = { "我不想买了", "信息填写错误,重新拍", "卖家缺货",
							"同城见面交易", "其他原因" };
					// The selection starts at index 0 and its listener does nothing, so
					// orderCancel receives only the key and the order id.
					builder.setSingleChoiceItems(vlaue, 0,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Uses cancel rather than i because this runs long after the
									// loop has finished.
									String result = CommonService.orderCancel(
											key, order_list.get(cancel)
													.getOrder_id());
									try {
										JSONObject Result = new JSONObject(
												result.toString());
										// Only the datas field is read; a null result, non-JSON
										// text or a missing datas key makes the catch end the
										// click with no redraw and no message.
										String message = Result
												.getString("datas");
										// listData is not changed here, so the redraw rebuilds the
										// rows from the same data and the cancelled order stays
										// until listData changes.
										notifyDataSetChanged();
										mHandler.sendMessage(mHandler
												.obtainMessage(101, message));
									} catch (Exception e) {
									}
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					builder.show();
				}
			});
			// Set again on every pass of the loop, so the listener from the last order wins and
			// that order's goods list supplies the subject.
			holder.ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Names the first goods item plus the goods count, e.g. first name A with 3
					// items gives A等3种商品; an empty goods list throws here.
					String subject = extend_order_goods_list.get(0).getGoods_name()
							+ "等" + extend_order_goods_list.size() + "种商品";
					Pay_sn pay_sn = new Pay_sn();
					// Payment uses the group's pay_sn and pay_amount, not the single order's
					// values, wrapped as a one-element list.
					pay_sn.setPay_sn(listData.get(position).getPay_sn());
					List<Pay_sn> aliPayGoodsList = new ArrayList<Pay_sn>();
					aliPayGoodsList.add(pay_sn);
					String totaoString = listData.get(position).getPay_amount()
							+ "";
					Intent intent = new Intent();
					intent.setClass(context, PayActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("totaoString", totaoString);
					bundle.putString("subject", subject);
					// The Bundle extras and this Serializable extra end up in the same intent
					// under the keys totaoString, subject and aliPayGoodsList.
					intent.putExtra("aliPayGoodsList", (Serializable) aliPayGoodsList);
					intent.putExtras(bundle);
					context.startActivity(intent);
					mHandler.sendMessage(mHandler.obtainMessage(10, "10"));
				}
			});
		}

		// The row total is the group's pay_amount, e.g. 25 shows as ￥25元, separate from the
		// per-order totals above.
		holder.trade_item_total.setText("￥"
				+ listData.get(position).getPay_amount() + "元");
		return convertView;
	}

	/**
	 * Groups the row's three views for one getView call; it is never reused.
	 */
	class ViewHolder10 {
		private TextView trade_item_total;
		private LinearLayout order_item_all;
		private Button ok;
	}

}
