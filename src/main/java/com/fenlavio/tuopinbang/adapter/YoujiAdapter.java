/*
 * Lists Youji records, binding title, time and goods name as text. Each row also loads two images
 * through CommonService.returnBitMap: the goods picture and the record picture. Both image values
 * go through imageUrl first, so a full address is kept and a bare path gets the mall host.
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
import com.fenlavio.tuopinbang.bean.Youji;
import com.fenlavio.tuopinbang.common.Commons;
import com.fenlavio.tuopinbang.service.CommonService;

import java.util.List;

/**
 * 有机追溯: one record per row, its title, time, goods name, goods picture and record picture.
 */
public class YoujiAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Youji> listData;
	private Context context;

	public YoujiAdapter(Context context, List<Youji> listData) {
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
			convertView = inflater.inflate(R.layout.activity_youji_list_itme, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.goods_name = (TextView) convertView.findViewById(R.id.goods_name);
			holder.imageGoodsPic = (ImageView) convertView.findViewById(R.id.imageGoodsPic);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Youji youji = listData.get(position);
		holder.title.setText(youji.getYouji_title());
		holder.time.setText(youji.getYouji_time());
		holder.goods_name.setText(youji.getGoods_name());
		// Two image loads per bind, and both run again whenever a recycled row is rebound.
		holder.imageGoodsPic.setImageBitmap(CommonService.returnBitMap(imageUrl(youji.getGoods_pic())));
		holder.image.setImageBitmap(CommonService.returnBitMap(imageUrl(youji.getYouji_img())));
		return convertView;
	}

	// A path without a host gets the mall host in front of it.
	private String imageUrl(String url) {
		// No separator is added, so /a.png yields the host followed by /a.png, while a.png is
		// joined straight onto the host.
		if (Commons.HasHTTP(url)) {
			return url;
		}
		return "http://www.mall.example" + url;
	}

	class ViewHolder {
		private TextView title;
		private TextView time;
		private TextView goods_name;
		private ImageView imageGoodsPic;
		private ImageView image;
	}
}
