/*
 * Lists the stores found by a search, one RecommendStore per row with its name and avatar. Child
 * views are cached in a ViewHolder tag on first inflation. The avatar is loaded through
 * CommonService.returnBitMap on every bind, including when a row is recycled.
 */
package com.fenlavio.tuopinbang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.bean.RecommendStore;
import com.fenlavio.tuopinbang.common.Commons;
import com.fenlavio.tuopinbang.service.CommonService;

import java.util.List;

/**
 * 店铺搜索结果: the avatar and name of each store found.
 */
public class StoreAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<RecommendStore> listData;
	private Context context;

	public StoreAdapter(Context context, List<RecommendStore> listData) {
		this.context = context;
		this.listData = listData;
		this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return listData.size();
	}

	public Object getItem(int position) {
		return listData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the layout attributes on the row's XML root are not
			// applied as layout params here.
			convertView = inflater.inflate(R.layout.activity_store_list_itme, null);
			holder.imageGoodsPic = (ImageView) convertView.findViewById(R.id.imageGoodsPic);
			holder.goods_name = (TextView) convertView.findViewById(R.id.goods_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RecommendStore recommendStore = listData.get(position);
		holder.goods_name.setText(recommendStore.getStore_name());
		// An avatar that Commons.HasHTTP accepts loads directly. Any other value is joined
		// straight onto the mall host with no separator added, so the stored path is expected to
		// start with a slash.
		if (Commons.HasHTTP(recommendStore.getStore_avatar())) {
			holder.imageGoodsPic.setImageBitmap(CommonService.returnBitMap(recommendStore.getStore_avatar()));
		} else {
			holder.imageGoodsPic.setImageBitmap(CommonService.returnBitMap("http://www.mall.example" + recommendStore.getStore_avatar()));
		}
		return convertView;
	}

	class ViewHolder {
		private ImageView imageGoodsPic;
		private TextView goods_name;
	}
}
