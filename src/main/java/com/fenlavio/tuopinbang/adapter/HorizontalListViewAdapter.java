/*
 * Backs the home page's horizontal list of guarantor units, one Sale per cell. Each cell shows the
 * unit's name, a labelled trade amount and an avatar bitmap. Child views are cached in a
 * ViewHolder tag on first inflation. The avatar is fetched again through
 * CommonService.returnBitMap on every bind, including when a cell is recycled.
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
import com.fenlavio.tuopinbang.bean.Sale;
import com.fenlavio.tuopinbang.common.Commons;
import com.fenlavio.tuopinbang.service.CommonService;

import java.util.List;

/**
 * 担保单位销售榜 on the home page, one cell per guarantor unit of the horizontal list: avatar, name
 * and trade amount.
 */
public class HorizontalListViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Sale> listData;
	private Context context;

	public HorizontalListViewAdapter(Context context, List<Sale> listData) {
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
			// layout params at this point.
			convertView = inflater.inflate(R.layout.horizontal_list_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.guaran_name = (TextView) convertView.findViewById(R.id.guaran_name);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Sale sale = listData.get(position);
		holder.guaran_name.setText(sale.getGuaran_name());
		holder.price.setText("交易额:" + sale.getOrder_amount());
		// A store_avatar that Commons.HasHTTP accepts is used as it is. Any other value is treated
		// as a path and put after the mall host and a slash, so img/a.png becomes the host, a
		// slash, then img/a.png.
		if (Commons.HasHTTP(sale.getStore_avatar())) {
			holder.image.setImageBitmap(CommonService.returnBitMap(sale.getStore_avatar()));
		} else {
			holder.image.setImageBitmap(CommonService.returnBitMap("http://www.mall.example/" + sale.getStore_avatar()));
		}
		return convertView;
	}

	class ViewHolder {
		private ImageView image;
		private TextView guaran_name;
		private TextView price;
	}
}
