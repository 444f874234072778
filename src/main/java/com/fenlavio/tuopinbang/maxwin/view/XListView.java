/*
 * Extends ListView with a header that grows as the user drags down at the top of the list, and a
 * clickable footer that asks for more items. onTouchEvent keeps the finger's last raw Y in mLastY
 * between events. While the first row is showing and the header is open or the finger moves down,
 * it passes the move, damped by OFFSET_RADIO, to updateHeaderHeight and keeps the event from the
 * list. On release it compares the header's height with getHeaderFullHeight to decide on
 * startRefresh, then folds the header back to 0. mPullRefreshing and mPullLoading decide which
 * hint texts and progress bars the start and stop methods show.
 */
package com.fenlavio.tuopinbang.maxwin.view;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlavio.tuopinbang.R;

/**
 * A ListView with a pull-to-refresh header (layout xlistview_header) and a load-more footer
 * (layout xlistview_footer). The header is always the list's first row, so item positions are
 * one ahead of the adapter's. Pulling the list down at its top grows the header; letting go
 * past the header's full height calls onRefresh. A click on the footer calls onLoadMore.
 * Callers never stop the view themselves, so both states end right after the listener is called.
 */
public class XListView extends ListView {

	/** Header height grows by the finger's move divided by this. */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * -1 means no gesture is being tracked, so onTouchEvent takes the current raw Y as the start
	 * point and the first move after a release gives a delta of 0.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;
	/**
	 * Passed back unchanged to both listener calls, so one listener can tell several lists apart.
	 */
	private int mListenerId;

	private View mHeaderContainer;
	private View mHeaderContent;
	private TextView mHeaderHintView;
	private TextView mHeaderTimeView;
	private ProgressBar mHeaderProgressBar;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	/**
	 * Set once a drag is taken over for the header, so ListView gets its cancel only once per
	 * gesture and the release is consumed.
	 */
	private boolean mPulling = false;

	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHintView;
	private ProgressBar mFooterProgressBar;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	public interface IXListViewListener {
		void onRefresh(int id);

		void onLoadMore(int id);
	}

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		// The header row holds the inflated header with height 0; pulling sets its height.
		LinearLayout headerView = new LinearLayout(context);
		mHeaderContainer = inflater.inflate(R.layout.xlistview_header, null);
		headerView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
		mHeaderHintView = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		mHeaderProgressBar = (ProgressBar) mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		// The header row has no data object and cannot be selected, and it is added in the
		// constructor, so it sits ahead of any adapter that is set later.
		addHeaderView(headerView, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		// Kept hidden until setPullLoadEnable(true), so the footer row takes no space.
		mFooterContent.setVisibility(View.GONE);
		addFooterView(mFooterView, null, false);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Folding the header on disable stops a half-pulled header from staying open, since
		// touches no longer resize it.
		if (!enable) {
			resetHeaderHeight();
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mFooterContent.setVisibility(View.VISIBLE);
			mFooterHintView.setText(R.string.xlistview_footer_hint_normal);
			mFooterHintView.setVisibility(View.VISIBLE);
			mFooterProgressBar.setVisibility(View.INVISIBLE);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
			// setOnClickListener makes a view clickable and clearing the listener does not undo
			// that, so clickable is switched off here as well.
			mFooterView.setClickable(false);
		}
	}

	public void setXListViewListener(IXListViewListener l, int id) {
		mListViewListener = l;
		mListenerId = id;
	}

	/** Shows the current time as the last refresh time in the header. */
	public void setRefreshTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		setRefreshTime(sdf.format(new Date()));
	}

	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
	}

	public void stopRefresh() {
		// The hint and progress bar are reset only while a refresh is running, but the header is
		// always folded.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
			mHeaderHintView.setText(R.string.xlistview_header_hint_normal);
		}
		resetHeaderHeight();
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgressBar.setVisibility(View.INVISIBLE);
			mFooterHintView.setVisibility(View.VISIBLE);
			mFooterHintView.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	/** Folds the header back to height 0. */
	public void resetHeaderHeight() {
		setHeaderVisibleHeight(0);
	}

	private int getHeaderVisibleHeight() {
		// The container's layout height is the visible height; it starts at 0 from the layout
		// params set in initWithContext.
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		// Clamping at 0 lets an upward drag of any size simply close the header.
		if (height < 0) {
			height = 0;
		}
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
	}

	/** The height the header must be pulled to for a refresh: its content's full height. */
	private int getHeaderFullHeight() {
		int height = mHeaderContent.getHeight();
		// Before layout the content measures 0, so 60dp is used instead; at density 2.0 that is
		// 120 px.
		if (height <= 0) {
			height = (int) (60 * getResources().getDisplayMetrics().density);
		}
		return height;
	}

	private void updateHeaderHeight(float delta) {
		// The cast drops the fraction, so small moves add nothing: a 1 px finger move becomes 1 /
		// 1.8 = 0.55 and adds 0 px.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		// While a refresh runs the hint keeps its loading text.
		if (!mPullRefreshing) {
			if (getHeaderVisibleHeight() > getHeaderFullHeight()) {
				mHeaderHintView.setText(R.string.xlistview_header_hint_ready);
			} else {
				mHeaderHintView.setText(R.string.xlistview_header_hint_normal);
			}
		}
		// Keeps the header row pinned at the top while it grows.
		setSelection(0);
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderHintView.setText(R.string.xlistview_header_hint_loading);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		if (mListViewListener != null) {
			mListViewListener.onRefresh(mListenerId);
		}
		stopRefresh();
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterHintView.setVisibility(View.INVISIBLE);
		mFooterProgressBar.setVisibility(View.VISIBLE);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore(mListenerId);
		}
		stopLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If no ACTION_DOWN was seen since the last release, the current position becomes the
		// start point.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header reacts only at the list top. Once it has any height, moves in either
			// direction resize it; while it is closed only a downward move opens it. For example,
			// a 90 px drag down grows it by 50 px.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				if (!mPulling) {
					// The list itself must not take this touch as a tap or a long press.
					mPulling = true;
					// The copy keeps the event's coordinates; it is recycled after ListView has
					// handled it.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				updateHeaderHeight(deltaY / OFFSET_RADIO);
				// Returning true without calling super keeps the list from scrolling during the
				// pull.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (getHeaderVisibleHeight() > 0) {
				// A refresh starts only past the full height; the header is folded on any release.
				if (mEnablePullRefresh && getHeaderVisibleHeight() > getHeaderFullHeight()) {
					startRefresh();
				}
				resetHeaderHeight();
			}
			if (mPulling) {
				mPulling = false;
				// Consuming the release stops it from ending as a click on a row.
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
