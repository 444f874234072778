/*
 * Shows a store's goods grouped under headings: each row has a title and a nested MyGridView
 * holding that group's goods. getView builds a new ShopGridViewAdapter over the group's list. It
 * also sets a click listener that maps the tapped cell back to its goods_id and starts
 * GoodsDetailActivity with it.
 */
package com.fenlavio.tuopinbang.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.activity.GoodsDetailActivity;
import com.fenlavio.tuopinbang.bean.ShopHomeGoods;
import com.fenlavio.tuopinbang.widget.MyGridView;

import java.util.List;

public class ShopHomeAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	List<ShopHomeGoods> listData;
	/**
	 * Reassigned on each getView call, so it refers to the child adapter of the most recently
	 * bound row.
	 */
	ShopGridViewAdapter adapter;

	public ShopHomeAdapter(Context context, List<ShopHomeGoods> listData) {
		this.context = context;

		this.listData = listData;
		inflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		return listData.size() == 0 ? 0 : listData.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = inflater.inflate(R.layout.shop_item_girdview, null);
		ViewHolder handle = (ViewHolder) view.getTag();
		if (handle == null) {
			handle = new ViewHolder();
			handle.fathe_title = (TextView) view.findViewById(R.id.title);
			handle.child_girdview = (MyGridView) view
					.findViewById(R.id.gridView);
		}
		handle.fathe_title.setText(listData.get(position).getName());
		// Each row gets its own child adapter over that group's goods list.
		adapter = new ShopGridViewAdapter(context, listData.get(position)
				.getGrouplist());
		handle.child_girdview.setAdapter(adapter);
		final int pos= position;
		// The listener combines the outer row (pos) with the tapped cell index (postion) to find
		// the goods; e.g. row 2, cell 0 reads the first goods of the third group. The new-task
		// flag lets startActivity run from a non-Activity context.
		handle.child_girdview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int postion, long id) {
				Intent intent = new Intent();
				intent.setClass(context, GoodsDetailActivity.class);
				Bundle bundle = new Bundle();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Log.d(">>>>>","1>>>>>>>>>>>>>>>>>>>>>>"+listData.get(pos).getGrouplist().get(postion).getGoods_id());
				bundle.putInt("goods_id", listData.get(
						pos).getGrouplist().get(postion).getGoods_id());
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return view;
	}

	protected void resetViewHolder(ViewHolder viewHolder) {
		viewHolder.fathe_title.setText("");
	}

	static class ViewHolder {
		TextView fathe_title;
		MyGridView child_girdview;
	}

}
