/*
 * Backs a two-column grid of goods built as a list of rows: each row view holds two cells, and row
 * n shows listData entries 2n and 2n+1. getCount rounds the number of goods up to whole rows.
 * getView fills both cells of a row through a recycled ViewHolder, starts an ImageCache load for
 * each cell's image and sets each cell to open GoodsDetailActivity with that goods' id. When the
 * count is odd, the last row shows only its left cell and the right cell is hidden.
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
import com.fenlavio.tuopinbang.bean.GoodsInfo;
import com.fenlavio.tuopinbang.common.Commons;
import com.fenlavio.tuopinbang.utils.ImageCache;

import java.util.List;

public class Adapter_Home_GridView extends BaseAdapter{
	private LayoutInflater inflater;
	private Context context;
	/**
	 * The adapter keeps the caller's list reference itself, so changes the owner makes to that
	 * list are seen on the next getCount or getView call.
	 */
	public List<GoodsInfo> listData;
	public Adapter_Home_GridView(Context context, List<GoodsInfo> listData) {
		this.context = context;
		this.listData = listData;
		this.inflater = LayoutInflater.from(context);
	}
	/**
	 * Counts rows, not goods. For example, 5 goods give 5 % 2 = 1 > 0, so 5/2 + 1 = 3 rows; 4
	 * goods give 4/2 = 2 rows; an empty list gives 0 rows.
	 */
	@Override
	public int getCount() {
		// two goods per row
		return listData.size() % 2 > 0 ? listData.size()/2+1 : listData.size()/2;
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
		// A row layout is inflated only when no recycled view is offered. Its eight child views
		// are looked up once and kept in a ViewHolder stored as the view's tag, and a recycled
		// view hands that same holder back through getTag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.e5_collect_cell, null);
			holder.linearLayout1 = (LinearLayout) convertView.findViewById(R.id.linearLayout1);
			holder.image1 = (ImageView) convertView.findViewById(R.id.image1);
			holder.text1 = (TextView) convertView.findViewById(R.id.text1);
			holder.price1 = (TextView) convertView.findViewById(R.id.price1);
			holder.linearLayout2 = (LinearLayout) convertView.findViewById(R.id.linearLayout2);
			holder.image2 = (ImageView) convertView.findViewById(R.id.image2);
			holder.text2 = (TextView) convertView.findViewById(R.id.text2);
			holder.price2 = (TextView) convertView.findViewById(R.id.price2);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Row position covers indices position*2 and position*2+1, and the two-cell branch runs
		// only when the second index exists. With 5 goods, row 2 gives 2*2+1 = 5, which is not <
		// 5, so that row takes the single-cell branch and shows index 4 alone.
		if(position*2+1 < listData.size()){
			final GoodsInfo goodsInfo1 = listData.get(position*2);
			final GoodsInfo goodsInfo2 = listData.get(position*2+1);
			// Visibility and enabled state are set again on every bind because a recycled row may
			// come from the single-cell branch, which hid the right cell.
			holder.linearLayout2.setVisibility(View.VISIBLE);
			holder.linearLayout1.setEnabled(true);
			holder.linearLayout2.setEnabled(true);
			holder.text1.setText(goodsInfo1.getGoods_name());
			holder.text2.setText(goodsInfo2.getGoods_name());
			// ImageCache loads each URL on its thread and sets the bitmap only while the view's tag
			// still names it. A reused row is cleared first, so it never shows the goods it held before.
			holder.image1.setImageBitmap(null);
			holder.image2.setImageBitmap(null);
			// An image value that passes Commons.HasHTTP is used as given; otherwise the mall host
			// is prepended. The tag is set to the same string before ImageCache receives it.
			if(Commons.HasHTTP(goodsInfo1.getGoods_image_url())){
				holder.image1.setTag(goodsInfo1.getGoods_image_url());
				new ImageCache(context, ImageCache.GetLruCache(context), holder.image1, goodsInfo1.getGoods_image_url(), "beijixiong", 800, 400);	
			}else{
				holder.image1.setTag("http://www.mall.example" + goodsInfo1.getGoods_image_url());
				new ImageCache(context, ImageCache.GetLruCache(context), holder.image1, "http://www.mall.example" + goodsInfo1.getGoods_image_url(), "beijixiong", 800, 400);
			}
			if(Commons.HasHTTP(goodsInfo2.getGoods_image_url())){
				holder.image2.setTag(goodsInfo2.getGoods_image_url());
				new ImageCache(context, ImageCache.GetLruCache(context), holder.image2, goodsInfo2.getGoods_image_url(), "beijixiong", 800, 400);	
			}else{
				holder.image2.setTag("http://www.mall.example" + goodsInfo2.getGoods_image_url());
				new ImageCache(context, ImageCache.GetLruCache(context), holder.image2, "http://www.mall.example" + goodsInfo2.getGoods_image_url(), "beijixiong", 800, 400);
			}
			
			// The price is shown as its raw value between the yuan sign and the 元 suffix, with no
			// number formatting.
			holder.price1.setText("￥"+goodsInfo1.getGoods_price() + "元");
			holder.price2.setText("￥"+goodsInfo2.getGoods_price() + "元");
			// Each listener captures the final goods of this bind and is replaced on every bind. A
			// recycled row therefore opens the goods it shows now, not the goods it showed before.
			holder.linearLayout1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i1 = new Intent(context, GoodsDetailActivity.class);
					i1.putExtra("goods_id", goodsInfo1.getGoods_id());
					// FLAG_ACTIVITY_NEW_TASK lets startActivity work from the adapter's Context
					// even when that Context is not an Activity.
					i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i1);
				}
			});
			holder.linearLayout2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i2 = new Intent(context, GoodsDetailActivity.class);
					i2.putExtra("goods_id", goodsInfo2.getGoods_id());
					i2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i2);
				}
			});
		}else{
			final GoodsInfo goodsInfo1 = listData.get(position*2);
			// INVISIBLE, rather than GONE, keeps the empty right cell's space in the row layout.
			holder.linearLayout2.setVisibility(View.INVISIBLE);
			holder.linearLayout1.setEnabled(true);
			holder.text1.setText(goodsInfo1.getGoods_name());
			holder.image1.setImageBitmap(null);
			if(Commons.HasHTTP(goodsInfo1.getGoods_image_url())){
				holder.image1.setTag(goodsInfo1.getGoods_image_url());
				new ImageCache(context, ImageCache.GetLruCache(context), holder.image1, goodsInfo1.getGoods_image_url(), "beijixiong", 800, 400);	
			}else{
				holder.image1.setTag("http://www.mall.example" + goodsInfo1.getGoods_image_url());
				new ImageCache(context, ImageCache.GetLruCache(context), holder.image1, "http://www.mall.example" + goodsInfo1.getGoods_image_url(), "beijixiong", 800, 400);
			}
			holder.linearLayout1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i1 = new Intent(context, GoodsDetailActivity.class);
					i1.putExtra("goods_id", goodsInfo1.getGoods_id());
					i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i1);
				}
			});
			holder.price1.setText("￥"+goodsInfo1.getGoods_price() + "元");
		}
		return convertView;
	}
	/**
	 * Holds the child views of both cells in one row, so they are looked up only when the row is
	 * inflated.
	 */
	class ViewHolder {
		private ImageView image1;
		private TextView text1;
		private TextView price1;
		private LinearLayout linearLayout1;
		private LinearLayout linearLayout2;
		private ImageView image2;
		private TextView text2;
		private TextView price2;
	}
}
