/*
 * Keeps every adapter row as a child and places the rows side by side, shifted left by mOffsetX.
 * mDataChanged, set by setAdapter and by the data observer, makes the next onMeasure or onLayout
 * rebuild all children. onMeasure sizes the children, and onLayout computes the scroll limit and
 * positions them. The gesture detector, fed from dispatchTouchEvent, changes the offset and
 * requests a new layout. Rows are never recycled, so a child's index always equals its adapter
 * position.
 */
package com.fenlavio.tuopinbang.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list laid out from left to right. It holds a view for every adapter row, scrolls sideways
 * by dragging, and a tap on a row calls the OnItemClickListener with the adapter position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Pixels the content is scrolled left, kept between 0 and mMaxOffsetX.
	 */
	private int mOffsetX = 0;
	/**
	 * Computed in onLayout; 0 when all rows fit.
	 */
	private int mMaxOffsetX = 0;
	private boolean mDataChanged = false;
	private GestureDetector mGesture;

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		init(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event lets the detector receive the rest of the gesture, so
				// scrolls and taps are seen.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Stops a parent, such as a vertical scroll container, from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				// distanceX is positive when the finger moves left, which raises the offset and
				// moves the rows left.
				scrollByOffset((int) distanceX);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// Hit rects are in this view's coordinates, the same as the event's, and the
					// child index i doubles as the adapter position.
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// A new adapter starts scrolled back to its first row.
		mOffsetX = 0;
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		// No selection is tracked, so there is never a selected view and setSelection does
		// nothing.
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/** Makes one child view for each adapter row. */
	private void fillViews() {
		// Children are rebuilt from scratch with a null convertView; the InLayout methods add them
		// without requesting another layout.
		removeAllViewsInLayout();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				}
				addViewInLayout(child, -1, params, true);
			}
		}
		mDataChanged = false;
	}

	private void measureItem(View child, int heightMeasureSpec) {
		LayoutParams params = child.getLayoutParams();
		// A fixed positive width is used exactly; wrap or match width lets the child take its
		// natural width, since there is no fixed width to fill.
		int widthSpec = params.width > 0
				? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// Height comes from the parent's spec minus vertical padding, combined with the child's
		// own height setting.
		int heightSpec = ViewGroup.getChildMeasureSpec(heightMeasureSpec,
				getPaddingTop() + getPaddingBottom(), params.height);
		child.measure(widthSpec, heightSpec);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			fillViews();
		}
		int height = 0;
		int width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureItem(child, heightMeasureSpec);
			// Tallest row and summed widths: rows 80, 100 and 60 pixels wide give 240 plus
			// padding.
			height = Math.max(height, child.getMeasuredHeight());
			width += child.getMeasuredWidth();
		}
		height += getPaddingTop() + getPaddingBottom();
		width += getPaddingLeft() + getPaddingRight();
		// An exact height overrides the tallest row, and any width limit, AT_MOST or EXACTLY, is
		// taken in full, so the list fills the width it is offered.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			width = MeasureSpec.getSize(widthMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The data can change between measure and layout, so rebuilt children are measured here
		// with the final height before being placed.
		if (mDataChanged) {
			fillViews();
			int heightSpec = MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY);
			for (int i = 0; i < getChildCount(); i++) {
				measureItem(getChildAt(i), heightSpec);
			}
		}
		int total = 0;
		for (int i = 0; i < getChildCount(); i++) {
			total += getChildAt(i).getMeasuredWidth();
		}
		// Content width minus the visible width: 600 pixels of rows in a 400-pixel space gives a
		// limit of 200, and narrower content gives 0.
		mMaxOffsetX = Math.max(0, total - (right - left - getPaddingLeft() - getPaddingRight()));
		// Pulls the offset back when the rows got narrower or the view got wider.
		if (mOffsetX > mMaxOffsetX) {
			mOffsetX = mMaxOffsetX;
		}
		// Starts left of the padding by the offset, so rows that have scrolled off lie at negative
		// x.
		int x = getPaddingLeft() - mOffsetX;
		int y = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	private void scrollByOffset(int distance) {
		// Clamped to the range found by the last layout; an unchanged offset requests no layout.
		int offset = mOffsetX + distance;
		if (offset < 0) {
			offset = 0;
		}
		if (offset > mMaxOffsetX) {
			offset = mMaxOffsetX;
		}
		if (offset != mOffsetX) {
			mOffsetX = offset;
			requestLayout();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event goes to the children first and then to the detector, so rows still get their
		// own touches while drags and taps also reach the gesture handler.
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}
}
