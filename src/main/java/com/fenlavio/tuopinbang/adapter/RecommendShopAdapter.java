/*
 * Backs the home page's horizontal list of recommended stores, one RecommendShop per cell. Each
 * cell shows the store name, the guarantor name and an avatar. Child views are cached in a
 * ViewHolder tag on first inflation. The avatar is loaded again through CommonService.returnBitMap
 * on every bind, including when a cell is recycled.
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
import com.fenlavio.tuopinbang.bean.RecommendShop;
import com.fenlavio.tuopinbang.common.Commons;
import com.fenlavio.tuopinbang.service.CommonService;

import java.util.List;

/**
 * 推荐店铺 on the home page, one cell per store of the horizontal list: avatar, store name and
 * guarantor.
 */
public class RecommendShopAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<RecommendShop> listData;
	private Context context;

	public RecommendShopAdapter(Context context, List<RecommendShop> listData) {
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
			// With a null parent, the layout attributes on the cell's XML root are not turned into
			// layout params here.
			convertView = inflater.inflate(R.layout.re_orizontal_list_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.store_name = (TextView) convertView.findViewById(R.id.store_name);
			holder.guaran_name = (TextView) convertView.findViewById(R.id.guaran_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RecommendShop recommendShop = listData.get(position);
		holder.store_name.setText(recommendShop.getStore_name());
		holder.guaran_name.setText(recommendShop.getGuaran_name());
		// An avatar that Commons.HasHTTP accepts is used as it is. Any other value is joined
		// straight onto the mall host with no separator inserted, so a path of /s/1.png gives the
		// host followed by /s/1.png.
		if (Commons.HasHTTP(recommendShop.getStore_avatar())) {
			holder.image.setImageBitmap(CommonService.returnBitMap(recommendShop.getStore_avatar()));
		} else {
			holder.image.setImageBitmap(CommonService.returnBitMap("http://www.mall.example" + recommendShop.getStore_avatar()));
		}
		return convertView;
	}

	class ViewHolder {
		private ImageView image;
		private TextView store_name;
		private TextView guaran_name;
	}
}
