/*
 * Binds each KeyAndValueBItem's value into a single TextView row and colours the row from the
 * item's own picked flag. The adapter keeps no selection of its own, so the highlight changes only
 * when the items' flags change and the list is rebound.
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
import com.fenlavio.tuopinbang.bean.KeyAndValueBItem;

import java.util.List;

/**
 * The values of one spec group in the cart and buy-now windows. The picked value is highlighted.
 * getItem returns the KeyAndValueBItem, which the windows cast.
 */
public class Myitemadapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<KeyAndValueBItem> listData;
	private Context context;

	public Myitemadapter(List<KeyAndValueBItem> listData, Context context) {
		this.listData = listData;
		this.context = context;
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
			convertView = inflater.inflate(R.layout.item_single_select, null);
			holder.textview = (TextView) convertView.findViewById(R.id.textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		KeyAndValueBItem item = listData.get(position);
		holder.textview.setText(item.getValue());
		// Red with white text marks the picked value. The else branch resets both colours, so a
		// recycled view that last showed a picked value does not keep the highlight.
		if (item.getNameIsSelect()) {
			holder.textview.setBackgroundColor(Color.RED);
			holder.textview.setTextColor(Color.WHITE);
		} else {
			holder.textview.setBackgroundColor(Color.rgb(0xF0, 0xF0, 0xF0));
			holder.textview.setTextColor(Color.BLACK);
		}
		return convertView;
	}

	class ViewHolder {
		private TextView textview;
	}
}
