/*
 * Loads every photo of the list as a bitmap on a worker thread, prefixing the shop host to
 * relative URLs, and fills the pager only when all are loaded (message 2). BigPictureAdapter
 * inflates one scale_pic_item page per bitmap and removes it when the pager destroys it. Each
 * picture closes the screen when tapped, and without a network nothing is loaded.
 */
package com.fenlavio.tuopinbang.activity;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.SysApplication;
import com.fenlavio.tuopinbang.bean.PHOTO;
import com.fenlavio.tuopinbang.common.Commons;
import com.fenlavio.tuopinbang.service.CommonService;
import com.fenlavio.tuopinbang.service.NetworkStateService;
import com.fenlavio.tuopinbang.utils.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The goods photos full size, one a page, opened at the tapped one (extras int position and the
 * Serializable List of PHOTO from ProductPhotoAdapter). A tap on a picture closes the screen.
 */
public class ShowBigPictrueActivity extends BaseActivity {
	private ViewPager viewPager;
	private List<PHOTO> list;
	private int position;
	private List<Bitmap> bitmaps;
	private MyProgressDialog dialog;
	private Resources resource;

	/**
	 * Message 2: the pictures are loaded, the pager is filled and moved to position.
	 */
	private Handler noticeUpdatehandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				viewPager.setAdapter(new BigPictureAdapter());
				// The position is applied after the adapter is set, because before that there are
				// no pages to move to. ViewPager clamps a position past the last page to the last
				// one.
				viewPager.setCurrentItem(position);
				dialog.dismiss();
			}
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_big_pictrue);
		SysApplication.getInstance().addActivity(this);
		if (!NetworkStateService.isHaveNetwork(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "请检查网络！", Toast.LENGTH_SHORT).show();
		} else {
			resource = getResources();
			dialog = new MyProgressDialog(ShowBigPictrueActivity.this, resource.getString(R.string.hold_on));
			position = getIntent().getIntExtra("position", 0);
			list = (List<PHOTO>) getIntent().getSerializableExtra("list");
			// A missing list extra becomes an empty list, so the pager ends up with no pages
			// instead of failing on null.
			if (list == null) {
				list = new ArrayList<PHOTO>();
			}
			viewPager = (ViewPager) findViewById(R.id.viewPager_show_bigPic);
			initData();
		}
	}

	private void initData() {
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		new Thread(new Runnable() {
			public void run() {
				List<Bitmap> loaded = new ArrayList<Bitmap>();
				// The bitmaps are fetched one by one in list order, so bitmaps.get(i) belongs to
				// list.get(i). Nothing is shown until all of them are fetched.
				for (int i = 0; i < list.size(); i++) {
					// Same host rule as ProductPhotoAdapter.
					String url = list.get(i).getUrl();
					if (!Commons.HasHTTP(url)) {
						url = "http://www.shop.example" + url;
					}
					loaded.add(CommonService.returnBitMap(url));
				}
				bitmaps = loaded;
				Message msg = new Message();
				msg.what = 2;
				noticeUpdatehandler.sendMessage(msg);
			}
		}).start();
	}

	class BigPictureAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// bitmaps is set by the worker before message 2, and this adapter is created only in
			// that handler, so bitmaps is already filled here.
			return bitmaps.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(ShowBigPictrueActivity.this).inflate(R.layout.scale_pic_item, container, false);
			ImageView imageView = (ImageView) view.findViewById(R.id.scale_pic_item);
			imageView.setImageBitmap(bitmaps.get(position));
			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			// The inflated view is added to the container and also returned as the key, which is
			// what the identity check in isViewFromObject relies on.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	@SuppressLint("NewApi")
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
