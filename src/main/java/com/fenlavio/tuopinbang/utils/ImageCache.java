/*
 * Loads one image per instance. The constructor checks the LruCache it is given and either sets
 * the bitmap at once or starts a thread running load. load downloads the URL into a file under the
 * app's cache folder, decodes it scaled toward width by height, puts it in the memory cache and
 * posts it to the main thread. Callers must set the ImageView's tag to the URL first, because the
 * posted bitmap is dropped once the tag no longer matches, as happens when a reused row has been
 * given another URL.
 */
package com.fenlavio.tuopinbang.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads an image URL into an ImageView: from the memory cache, else from a file in the cache
 * folder, else from the network. The bitmap is set only while the view's tag is still this URL.
 */
public class ImageCache {
	/**
	 * Created on the first call to GetLruCache and kept for the life of the process.
	 */
	private static LruCache<String, Bitmap> lruCache;
	private Context context;
	private LruCache<String, Bitmap> cache;
	private ImageView imageView;
	private String url;
	private String cacheDir;
	private int width, height;
	private Handler handler = new Handler(Looper.getMainLooper());

	/** The memory cache shared by all loads: an eighth of the app's memory class. */
	public static LruCache<String, Bitmap> GetLruCache(Context context) {
		if (lruCache == null) {
			int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
			// The limit is in bytes. With a memory class of 64 MB it is 1024 * 1024 * 64 / 8 =
			// 8,388,608 bytes.
			lruCache = new LruCache<String, Bitmap>(1024 * 1024 * memClass / 8) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// Row bytes times rows weighs each bitmap in the same unit as the limit.
					return bitmap.getRowBytes() * bitmap.getHeight();
				}
			};
		}
		return lruCache;
	}

	public ImageCache(Context context, LruCache<String, Bitmap> cache, ImageView imageView, String url, String cacheDir, int width, int height) {
		this.context = context;
		this.cache = cache;
		this.imageView = imageView;
		this.url = url;
		this.cacheDir = cacheDir;
		this.width = width;
		this.height = height;
		// On a cache hit the view is set directly, so the constructor has to be called on the main
		// thread.
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					load();
				}
			}).start();
		}
	}

	private void load() {
		File dir = new File(context.getCacheDir(), cacheDir);
		dir.mkdirs();
		File file = new File(dir, Integer.toHexString(url.hashCode()));
		try {
			// A file already on disk is reused without contacting the network.
			if (!file.exists()) {
				download(url, file);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Deleting the file after a failure stops a partial download from being decoded as a
			// cached image later.
			file.delete();
			return;
		}
		final Bitmap bitmap = decode(file.getPath());
		// When the file cannot be decoded, the view is left unchanged.
		if (bitmap == null) {
			return;
		}
		cache.put(url, bitmap);
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The tag check runs on the main thread, where the tag is changed, so a view
				// reused for another URL keeps its new image.
				if (url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
	}

	/** Writes what the URL answers into the file; UpdateManager downloads the APK with it too. */
	static void download(String url, File file) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			conn.disconnect();
		}
	}

	/** Decodes the file, scaled down by a power of two while it stays above width x height. */
	private Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Only the size is read first. For a 1000x800 image and a 200x200 target, sample goes 1 to
		// 2 (500x400 still fits) to 4 (250x200 still fits), then stops because 1000/8 = 125 is
		// under 200, giving 250x200.
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
