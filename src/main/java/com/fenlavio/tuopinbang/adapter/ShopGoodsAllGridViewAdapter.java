/*
 * Gives a grid one cell per ShopGoodsAllInfo. Each cell is a plain empty View, so the grid
 * reserves a slot for every item but draws no content in it.
 */
package com.fenlavio.tuopinbang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenlavio.tuopinbang.bean.ShopGoodsAllInfo;

import java.util.List;

/**
 * 全部商品 of a store. ShopGoodsAllInfo carries no fields, so a cell shows nothing.
 */
public class ShopGoodsAllGridViewAdapter extends BaseAdapter {
	private Context context;
	private List<ShopGoodsAllInfo> listData;

	public ShopGoodsAllGridViewAdapter(Context context, List<ShopGoodsAllInfo> listData) {
		this.context = context;
		this.listData = listData;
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
		if (convertView == null) {
			// A new View is created only when there is nothing to recycle. A recycled cell is
			// returned unchanged because there is nothing to bind.
			convertView = new View(context);
		}
		return convertView;
	}
}
