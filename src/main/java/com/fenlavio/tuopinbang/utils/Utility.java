/*
 * Measures every adapter row and sets the ListView's layout height to the sum of the rows plus the
 * dividers between them, so the list shows all rows without scrolling itself; with no adapter it
 * changes nothing.
 */
package com.fenlavio.tuopinbang.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Sizes a ListView that sits inside a scrolling parent to the height of all its rows.
 */
public class Utility {

	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int count = listAdapter.getCount();
		int totalHeight = 0;
		for (int i = 0; i < count; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			// A spec of 0 means UNSPECIFIED, so each row reports its natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Only the gaps between rows get a divider: three 40-pixel rows with 1-pixel dividers give
		// 120 + 2 = 122, and an empty adapter gives 0.
		params.height = totalHeight + (count > 0 ? listView.getDividerHeight() * (count - 1) : 0);
		listView.setLayoutParams(params);
	}
}
