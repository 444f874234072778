/*
 * Feeds a list with goods laid out two per row. Each list row shows a pair of items from listData,
 * or a single item in the last row when the count is odd. getCount turns the number of goods into
 * the number of rows, and getView maps row position p to goods indexes 2p and 2p+1, filling a
 * reused cell through a ViewHolder. Each filled half gets its name, price text, a bitmap loaded
 * from the image URL, and a click listener that opens GoodsDetailActivity with the goods id under
 * the "goods_id" extra.
 */
package com.fenlavio.tuopinbang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.activity.GoodsDetailActivity;
import com.fenlavio.tuopinbang.bean.GoodsITEM3;
import com.fenlavio.tuopinbang.common.Commons;
import com.fenlavio.tuopinbang.service.CommonService;

import java.util.List;

public class Item3Adapte extends BaseAdapter {

	private Context context;
	/**
	 * Public and read by index on every getView call; after its contents change, the list must be
	 * notified through the adapter so getCount is recomputed.
	 */
	public List<GoodsITEM3> listData;// 定义一个内部集合类对象
	private LayoutInflater inflater;

	public Item3Adapte(Context context, List<GoodsITEM3> listData) {
		this.context = context;
		this.listData = listData;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Rounds half the goods count up: 5 goods give 5 % 2 = 1, so 5 / 2 + 1 = 3 rows; 4 goods give
	 * 2 rows; an empty list gives 0.
	 */
	@Override
	public int getCount() {
		// two goods per row
		return listData.size() % 2 > 0 ? listData.size() / 2 + 1 : listData
				.size() / 2;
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
		ViewHolder holder;
		// Inflates the two-cell layout and looks up its views only when no recycled row is
		// offered; a recycled row carries its ViewHolder as its tag, so every field below must be
		// set again for the new position.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.e5_collect_cell, null);
			holder.linearLayout1 = (LinearLayout) convertView
					.findViewById(R.id.linearLayout1);
			holder.image1 = (ImageView) convertView.findViewById(R.id.image1);
			holder.text1 = (TextView) convertView.findViewById(R.id.text1);
			holder.price1 = (TextView) convertView.findViewById(R.id.price1);
			holder.linearLayout2 = (LinearLayout) convertView
					.findViewById(R.id.linearLayout2);
			holder.image2 = (ImageView) convertView.findViewById(R.id.image2);
			holder.text2 = (TextView) convertView.findViewById(R.id.text2);
			holder.price2 = (TextView) convertView.findViewById(R.id.price2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// True when the row has a second goods entry: with 5 goods, row 1 checks 3 < 5 and shows
		// indexes 2 and 3, while row 2 checks 5 < 5, fails, and falls to the single-item branch
		// with index 4.
		if (position * 2 + 1 < listData.size()) {

			final GoodsITEM3 goodsInfo1 = listData.get(position * 2);
			final GoodsITEM3 goodsInfo2 = listData.get(position * 2 + 1);
			// A recycled row may have hidden its right cell when it last showed the odd last item,
			// so it is made visible again here.
			holder.linearLayout2.setVisibility(View.VISIBLE);
			
			holder.linearLayout1.setEnabled(true);
			holder.linearLayout2.setEnabled(true);
			holder.text1.setText(goodsInfo1.getGoods_name());
			holder.text2.setText(goodsInfo2.getGoods_name());
			// When Commons.HasHTTP returns true the image path is used as it stands, otherwise the
			// site host is put in front of it. The tag always holds the same string that is
			// loaded.
			if (Commons.HasHTTP(goodsInfo1.getGoods_image())) {
				holder.image1.setTag(goodsInfo1.getGoods_image());
				holder.image1.setImageBitmap(CommonService
						.returnBitMap(goodsInfo1.getGoods_image()));
			} else {
				holder.image1.setTag("http://www.mall.example"
						+ goodsInfo1.getGoods_image());
				holder.image1.setImageBitmap(CommonService
						.returnBitMap("http://www.mall.example"
								+ goodsInfo1.getGoods_image()));
			}
			if (Commons.HasHTTP(goodsInfo2.getGoods_image())) {
				holder.image2.setTag(goodsInfo2.getGoods_image());
				holder.image2.setImageBitmap(CommonService
						.returnBitMap(goodsInfo2.getGoods_image()));
			} else {
				holder.image2.setTag("http://www.mall.example"
						+ goodsInfo2.getGoods_image());
				holder.image2.setImageBitmap(CommonService
						.returnBitMap("http://www.mall.example"
								+ goodsInfo2.getGoods_image()));
			}
			// Prices are shown with the yuan sign before and the yuan character after the value
			// from getGoods_price.
			holder.price1.setText("￥" + goodsInfo1.getGoods_price() + "元");
			holder.price2.setText("￥" + goodsInfo2.getGoods_price() + "元");
			// The listener captures goodsInfo1 from this call, so setting it again on every bind
			// keeps a recycled cell from opening the goods it showed before.
			holder.linearLayout1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(context,
							GoodsDetailActivity.class);

					intent.putExtra("goods_id", goodsInfo1.getGoods_id());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);

				}
			});

			holder.linearLayout2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(context,
							GoodsDetailActivity.class);

					intent.putExtra("goods_id", goodsInfo2.getGoods_id());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);

				}
			});
		} else {
			final GoodsITEM3 goodsInfo1 = listData.get(position * 2);
			// INVISIBLE, unlike GONE, still takes up the right cell's space in the layout while
			// hiding its stale contents.
			holder.linearLayout2.setVisibility(View.INVISIBLE);
			holder.linearLayout1.setEnabled(true);
			holder.text1.setText(goodsInfo1.getGoods_name());
			if (Commons.HasHTTP(goodsInfo1.getGoods_image())) {
				holder.image1.setTag(goodsInfo1.getGoods_image());
				holder.image1.setImageBitmap(CommonService
						.returnBitMap(goodsInfo1.getGoods_image()));
			} else {
				holder.image1.setTag("http://www.mall.example"
						+ goodsInfo1.getGoods_image());
				holder.image1.setImageBitmap(CommonService
						.returnBitMap("http://www.mall.example"
								+ goodsInfo1.getGoods_image()));
			}
			// Same detail-page launch as the two-item branch, with the only goods of this row.
			holder.linearLayout1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(context,
							GoodsDetailActivity.class);

					intent.putExtra("goods_id", goodsInfo1.getGoods_id());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);

				}
			});
			holder.price1.setText("￥" + goodsInfo1.getGoods_price() + "元");
		}
		return convertView;
	}

	/**
	 * Caches the views of both halves of a row so a reused row skips findViewById.
	 */
	class ViewHolder {
		private LinearLayout linearLayout1;
		private LinearLayout linearLayout2;
		private ImageView image1;
		private TextView text1;
		private TextView price1;
		private ImageView image2;
		private TextView text2;
		private TextView price2;

	}

}
