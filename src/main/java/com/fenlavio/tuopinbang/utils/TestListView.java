/*
 * Overrides only measurement; scrolling, adapters and the constructors behave as in ListView.
 */
package com.fenlavio.tuopinbang.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that takes the full height of all its rows, so it shows every row inside a
 * ScrollView instead of scrolling itself.
 */
public class TestListView extends ListView {

	public TestListView(Context context) {
		super(context);
	}

	public TestListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TestListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A measure spec keeps its mode in the top two bits, so Integer.MAX_VALUE >> 2 is the
		// largest size it can carry; with AT_MOST the list measures every row and reports their
		// total height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
