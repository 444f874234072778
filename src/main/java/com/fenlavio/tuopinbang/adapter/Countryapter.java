/*
 * Adapts a list of Country objects for a list view. The caller supplies the row layout, and a
 * recycled row keeps its name TextView cached in a ViewHolder tag, so a later bind skips the
 * lookup.
 */
package com.fenlavio.tuopinbang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenlavio.tuopinbang.bean.Country;

import java.util.List;

/**
 * Region picker: one country name per row. The row layout is layoutId and the name goes into the
 * TextView whose id is to[0].
 */
public class Countryapter extends BaseAdapter {

	Context context;
	int layoutId;
	List<Country> listData;
	/**
	 * Only to[0] is read. It must name a view inside the layoutId row: if the lookup finds
	 * nothing, the holder's TextView is null and setText throws, and an empty array throws on the
	 * index.
	 */
	int[] to;

	public Countryapter(Context context, int layoutId, List<Country> listData, int[] to) {
		super();
		this.context = context;
		this.layoutId = layoutId;
		this.listData = listData;
		this.to = to;
	}

	@Override
	public int getCount() {
		return listData.size();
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
		ViewHolder viewHolder = null;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflating against parent with attachToRoot false applies the parent's layout params
			// to the row without adding it; the list view adds the returned row itself.
			convertView = inflater.inflate(layoutId, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(to[0]);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.name.setText(listData.get(position).getCountry_name());
		return convertView;
	}

	class ViewHolder {
		TextView name;
	}
}
