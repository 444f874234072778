package com.fenlavio.tuopinbang.maxwin.menuListview;

import java.util.List;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of a SwipeMenuListView: the adapter's row view, with the menu's buttons laid out
 * to its right, outside the row. Scrolling the row left by the menu's width shows the menu.
 */
public class SwipeMenuLayout extends ViewGroup {
	private View mContentView;
	private LinearLayout mMenuView;
	private SwipeMenu mMenu;
	private int mPosition;

	public SwipeMenuLayout(View contentView, SwipeMenu menu, final SwipeMenuListView listView) {
		super(contentView.getContext());
		mContentView = contentView;
		mMenu = menu;
		Context context = contentView.getContext();
		mMenuView = new LinearLayout(context);
		mMenuView.setOrientation(LinearLayout.HORIZONTAL);
		List<SwipeMenuItem> items = menu.getMenuItems();
		for (int i = 0; i < items.size(); i++) {
			SwipeMenuItem item = items.get(i);
			TextView button = new TextView(context);
			button.setGravity(Gravity.CENTER);
			if (item.getBackground() != null) {
				button.setBackgroundDrawable(item.getBackground());
			}
			if (item.getTitle() != null) {
				button.setText(item.getTitle());
				button.setTextColor(item.getTitleColor());
				if (item.getTitleSize() > 0) {
					button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
				}
			}
			if (item.getIcon() != 0) {
				button.setCompoundDrawablesWithIntrinsicBounds(0, item.getIcon(), 0, 0);
			}
			final int index = i;
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listView.onMenuButtonClick(SwipeMenuLayout.this, index);
				}
			});
			mMenuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
		addView(mContentView);
		addView(mMenuView);
	}

	public View getContentView() {
		return mContentView;
	}

	public SwipeMenu getMenu() {
		return mMenu;
	}

	public int getPosition() {
		return mPosition;
	}

	public void setPosition(int position) {
		mPosition = position;
	}

	public int getMenuWidth() {
		return mMenuView.getMeasuredWidth();
	}

	/** Moves the row left by distance pixels (0 = closed, menu width = open). */
	public void swipe(int distance) {
		if (distance < 0) {
			distance = 0;
		}
		if (distance > getMenuWidth()) {
			distance = getMenuWidth();
		}
		scrollTo(distance, 0);
	}

	public void open() {
		scrollTo(getMenuWidth(), 0);
	}

	public void close() {
		scrollTo(0, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
		int contentHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0, lp.height);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
			mContentView.measure(widthMeasureSpec, contentHeightSpec);
		} else {
			mContentView.measure(getChildMeasureSpec(widthMeasureSpec, 0, lp.width), contentHeightSpec);
		}
		int width = mContentView.getMeasuredWidth();
		int height = mContentView.getMeasuredHeight();
		mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		mContentView.layout(0, 0, width, height);
		mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), height);
	}
}
