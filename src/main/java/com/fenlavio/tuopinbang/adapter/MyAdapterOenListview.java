/*
 * Shows the top goods categories, one GoodsClass name per row. The one row whose position equals
 * selectedPosition gets a white background and red text; all others get grey and black.
 * setSelectedPosition only stores the index, so the list must be refreshed before the change
 * shows.
 */
package com.fenlavio.tuopinbang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.bean.GoodsClass;

import java.util.List;

/**
 * 分类: the top categories, one name per row. The row at the selected position is highlighted.
 */
public class MyAdapterOenListview extends BaseAdapter {
	private LayoutInflater inflater;
	private List<GoodsClass> listData;
	private Context context;
	/**
	 * -1 matches no row, so nothing is highlighted until a position is set.
	 */
	private int selectedPosition = -1;// 选中的位置

	public MyAdapterOenListview(Context context, List<GoodsClass> listData) {
		this.context = context;
		this.listData = listData;
		this.inflater = LayoutInflater.from(context);
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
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
			convertView = inflater.inflate(R.layout.father_item, null);
			holder.fathe_title = (TextView) convertView.findViewById(R.id.fathe_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.fathe_title.setText(listData.get(position).getGc_name());
		// Both branches set both colours, so a recycled row that was highlighted loses its
		// highlight when it is rebound to another position.
		if (position == selectedPosition) {
			convertView.setBackgroundColor(Color.WHITE);
			holder.fathe_title.setTextColor(Color.RED);
		} else {
			convertView.setBackgroundColor(Color.rgb(0xF0, 0xF0, 0xF0));
			holder.fathe_title.setTextColor(Color.BLACK);
		}
		return convertView;
	}

	class ViewHolder {
		private TextView fathe_title;
	}
}
