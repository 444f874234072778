/*
 * Adds a full-size ViewPager to this layout and fills it with one prebuilt ImageView per entry. A
 * Runnable that reposts itself on a main-thread Handler moves the pager forward. startImageCycle
 * and pushImageCycle only add that Runnable to the Handler queue or remove it, and the Runnable
 * moves the pager only after setImageResources has filled the view list. Worker threads return
 * loaded bitmaps through the same Handler, so every change to a view happens on the thread that
 * created it.
 */
package com.fenlavio.tuopinbang.utils;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenlavio.tuopinbang.bean.IndexSpecial;
import com.fenlavio.tuopinbang.service.CommonService;

/**
 * The home page banner: a ViewPager with one ImageView per IndexSpecial. Each image is fetched
 * with CommonService.returnBitMap on a worker thread. While cycling, the banner moves to the
 * next image every few seconds and starts again after the last one.
 */
public class ImageCycleView extends FrameLayout {

	/** Time each image stays before the next one, in milliseconds. */
	private static final long CYCLE_DELAY = 3000;

	private ViewPager mViewPager;
	private ArrayList<ImageView> mImageViews = new ArrayList<ImageView>();
	private ImageCycleViewListener mListener;
	/**
	 * Bound to the looper of the thread that constructs this view; both the cycle steps and the
	 * finished image loads are posted here.
	 */
	private Handler mHandler = new Handler();

	private Runnable mCycleRunnable = new Runnable() {
		@Override
		public void run() {
			// With no images the Runnable neither moves the pager nor reposts itself, so the chain
			// ends until startImageCycle runs again.
			if (mImageViews.size() > 0) {
				// Wraps past the last page: with 3 images and page 2 showing, next is (2 + 1) % 3
				// = 0.
				int next = (mViewPager.getCurrentItem() + 1) % mImageViews.size();
				// The jump back to page 0 is made without animation, so the pager does not scroll
				// back through every page; all other steps animate.
				mViewPager.setCurrentItem(next, next != 0);
				mHandler.postDelayed(mCycleRunnable, CYCLE_DELAY);
			}
		}
	};

	public interface ImageCycleViewListener {
		void onImageClick(IndexSpecial info, int position, View imageView);

		void displayImage(String imageURL, ImageView imageView);
	}

	public ImageCycleView(Context context) {
		super(context);
		init(context);
	}

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mViewPager = new ViewPager(context);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Shows one page for each entry of infos and starts loading their images. */
	public void setImageResources(ArrayList<IndexSpecial> infos, ImageCycleViewListener listener) {
		mListener = listener;
		// Old views are dropped and the adapter is replaced at the end, so a second call shows
		// only the new entries.
		mImageViews.clear();
		for (int i = 0; i < infos.size(); i++) {
			final int position = i;
			final IndexSpecial info = infos.get(i);
			final ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onImageClick(info, position, v);
					}
				}
			});
			mImageViews.add(imageView);
			// The listener may display the URL itself, and the worker thread below loads the same
			// URL too; whichever result is set last stays visible.
			if (mListener != null) {
				mListener.displayImage(info.getImage(), imageView);
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					final Bitmap bitmap = CommonService.returnBitMap(info.getImage());
					if (bitmap != null) {
						// Posted back because the ImageView may only be touched on the thread that
						// owns it; a null bitmap leaves the view unchanged.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								imageView.setImageBitmap(bitmap);
							}
						});
					}
				}
			}).start();
		}
		mViewPager.setAdapter(new ImageCycleAdapter());
	}

	/** Starts (or restarts) moving to the next image every few seconds. */
	public void startImageCycle() {
		// Removing first keeps repeated starts from queuing a second chain, which would advance
		// the pages twice as often.
		mHandler.removeCallbacks(mCycleRunnable);
		mHandler.postDelayed(mCycleRunnable, CYCLE_DELAY);
	}

	/** Stops the cycling. */
	public void pushImageCycle() {
		mHandler.removeCallbacks(mCycleRunnable);
	}

	/**
	 * Serves the prebuilt views from mImageViews, so a page removed by destroyItem is added again
	 * unchanged when the pager returns to it.
	 */
	private class ImageCycleAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity check is
			// enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = mImageViews.get(position);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
