/*
 * Backs a two-column grid of points goods in the same row scheme: row n shows GoodsInfo1 entries
 * 2n and 2n+1, and an odd count leaves the last row with one cell. The constructor reads the
 * member preferences through PreferencesService, stores them in a static field and keeps their
 * "key" entry. getView binds names, points labels and images, with each bitmap taken from
 * CommonService.returnBitMap during the bind. Clicking a cell opens Item6DetailActivity with the
 * goods id passed under the extra "id".
 */
package com.fenlavio.tuopinbang.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.activity.Item6DetailActivity;
import com.fenlavio.tuopinbang.bean.GoodsInfo1;
import com.fenlavio.tuopinbang.common.Commons;
import com.fenlavio.tuopinbang.service.CommonService;
import com.fenlavio.tuopinbang.service.PreferencesService;

import java.util.List;
import java.util.Map;

public class Adapter_Home_GridView1 extends BaseAdapter{
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Static, so each new adapter replaces the map that every instance and any other reader of
	 * this field sees.
	 */
	public static  Map member_share_prefs =null;
	public List<GoodsInfo1> listData;
	private PreferencesService service = null;
	private String key;
	private Handler mHandler;
	public Adapter_Home_GridView1(Context context, List<GoodsInfo1> listData,Handler mHandler) {
		this.context = context;
		this.listData = listData;
		this.mHandler = mHandler;
		this.inflater = LayoutInflater.from(context);
		service = new PreferencesService(context);
		member_share_prefs = service.getPreferences(); 
		// toString is called on the "key" entry, so the preferences must hold that entry when the
		// adapter is built. If the entry is absent, get returns null and the constructor throws
		// NullPointerException.
		key = member_share_prefs.get("key").toString();
	}
	/**
	 * Counts rows, not goods. For example, 7 goods give 7/2 + 1 = 4 rows, and the last row holds
	 * index 6 alone.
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
		// The row layout is inflated and its children are looked up only for a new view; a
		// recycled view returns its holder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.e5_collect_cell1, null);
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
		// The pair branch runs only when index position*2+1 exists. With 3 goods, row 1 gives
		// 1*2+1 = 3, which is not < 3, so index 2 is shown alone.
		if(position*2+1 < listData.size()){
			final GoodsInfo1 goodsInfo1 = listData.get(position*2);
			final GoodsInfo1 goodsInfo2 = listData.get(position*2+1);
			// Visibility and enabled state are set again because the recycled row may last have
			// been bound as a single-cell row.
			holder.linearLayout2.setVisibility(View.VISIBLE);
			holder.linearLayout1.setEnabled(true);
			holder.linearLayout2.setEnabled(true);
			holder.text1.setText(goodsInfo1.getPgoods_name());
			holder.text2.setText(goodsInfo2.getPgoods_name());
			// The bitmap passed to setImageBitmap is whatever returnBitMap returns within this
			// call, so each image is set before getView returns. The tag records the URL that was
			// used.
			if(Commons.HasHTTP(goodsInfo1.getPgoods_image())){
				holder.image1.setTag(goodsInfo1.getPgoods_image());
				holder.image1.setImageBitmap(CommonService.returnBitMap(goodsInfo1.getPgoods_image()));	
			}else{
				holder.image1.setTag("http://www.mall.example" + goodsInfo1.getPgoods_image());
				holder.image1.setImageBitmap(CommonService.returnBitMap("http://www.mall.example" + goodsInfo1.getPgoods_image()));
			}
			if(Commons.HasHTTP(goodsInfo2.getPgoods_image())){
				holder.image2.setTag(goodsInfo2.getPgoods_image());
				holder.image2.setImageBitmap(CommonService.returnBitMap(goodsInfo2.getPgoods_image()));	
			}else{
				holder.image2.setTag("http://www.mall.example" + goodsInfo2.getPgoods_image());
				holder.image2.setImageBitmap(CommonService.returnBitMap("http://www.mall.example" + goodsInfo2.getPgoods_image()));
			}
			
			// The points label wraps the raw points value between "积分:" and "积分".
			holder.price1.setText("积分:"+goodsInfo1.getPgoods_points() + "积分");
			holder.price2.setText("积分:"+goodsInfo2.getPgoods_points() + "积分");
			holder.linearLayout1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				    // The detail screen receives the goods id under the extra "id", not
				    // "goods_id".
				    Intent i1 = new Intent(context, Item6DetailActivity.class);
					i1.putExtra("id", goodsInfo1.getPgoods_id());
					i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i1);
				}
			});
			holder.linearLayout2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i2 = new Intent(context, Item6DetailActivity.class);
					i2.putExtra("id", goodsInfo2.getPgoods_id());
					i2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i2);
				}
			});
		}else{
			final GoodsInfo1 goodsInfo1 = listData.get(position*2);
			// The right cell keeps its space but is hidden when the row has only one goods.
			holder.linearLayout2.setVisibility(View.INVISIBLE);
			holder.linearLayout1.setEnabled(true);
			holder.text1.setText(goodsInfo1.getPgoods_name());
			if(Commons.HasHTTP(goodsInfo1.getPgoods_image())){
				holder.image1.setTag(goodsInfo1.getPgoods_image());
				holder.image1.setImageBitmap(CommonService.returnBitMap(goodsInfo1.getPgoods_image()));	
			}else{
				holder.image1.setTag("http://www.mall.example" + goodsInfo1.getPgoods_image());
				holder.image1.setImageBitmap(CommonService.returnBitMap("http://www.mall.example" + goodsInfo1.getPgoods_image()));
			}
			holder.linearLayout1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i1 = new Intent(context, Item6DetailActivity.class);
					i1.putExtra("id", goodsInfo1.getPgoods_id());
					i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i1);
				}
			});
			holder.price1.setText("积分:"+goodsInfo1.getPgoods_points() + "积分");
		}
		return convertView;
	}
	/**
	 * Holds the child views of both cells in one row, filled once when the row is inflated.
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
