/*
 * Shows the tracking steps of a shipment, one SearchDeliver per row with a time line and a status
 * line. A recycled row reuses the two TextViews cached in its ViewHolder tag and only has its text
 * replaced.
 */
package com.fenlavio.tuopinbang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.bean.SearchDeliver;

import java.util.List;

/**
 * 物流信息: one tracking step per row, its time and its status.
 */
public class SearchDeliverAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<SearchDeliver> listData;
	private Context context;

	public SearchDeliverAdapter(Context context, List<SearchDeliver> listData) {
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
			convertView = inflater.inflate(R.layout.activity_search_deliver_list_item, null);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.search_deliver = (TextView) convertView.findViewById(R.id.search_deliver);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SearchDeliver searchDeliver = listData.get(position);
		// Both values are shown exactly as the bean holds them, with no formatting.
		holder.time.setText(searchDeliver.getTine());
		holder.search_deliver.setText(searchDeliver.getCearch_eliver());
		return convertView;
	}

	class ViewHolder {
		private TextView time;
		private TextView search_deliver;
	}
}
