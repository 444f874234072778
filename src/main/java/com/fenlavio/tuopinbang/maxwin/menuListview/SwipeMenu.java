package com.fenlavio.tuopinbang.maxwin.menuListview;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

/**
 * The items shown behind one row of a SwipeMenuListView, in the order they were added.
 */
public class SwipeMenu {
	private Context mContext;
	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public SwipeMenu(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
