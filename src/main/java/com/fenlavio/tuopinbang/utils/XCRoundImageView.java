/*
 * onDraw replaces ImageView's own drawing. It turns the current drawable into a bitmap, scales
 * that bitmap with a matrix so it covers the view, and paints a circle filled by a BitmapShader.
 * The paint and matrix are reused on every draw, but a new shader is built each time.
 */
package com.fenlavio.tuopinbang.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its bitmap cropped to a circle, centred and scaled to fill the view.
 */
public class XCRoundImageView extends ImageView {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Matrix matrix = new Matrix();

	public XCRoundImageView(Context context) {
		super(context);
	}

	public XCRoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XCRoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth();
		int height = getHeight();
		// Without a drawable or a size there is nothing to scale against, so nothing is drawn.
		if (drawable == null || width == 0 || height == 0) {
			return;
		}
		Bitmap bitmap = getBitmap(drawable);
		if (bitmap == null) {
			return;
		}
		float radius = Math.min(width, height) / 2f;
		// The larger ratio makes the bitmap cover both sides: a 200 x 100 bitmap in a 100 x 100
		// view gives max(0.5, 1) = 1.
		float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
		matrix.setScale(scale, scale);
		// Centres the scaled bitmap: in that example x shifts by (100 - 200) / 2 = -50 and y by 0,
		// so the middle of the image fills the circle.
		matrix.postTranslate((width - bitmap.getWidth() * scale) / 2f, (height - bitmap.getHeight() * scale) / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(width / 2f, height / 2f, radius, paint);
	}

	private Bitmap getBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Other drawables are drawn into a new ARGB bitmap at their intrinsic size; one without an
		// intrinsic size, such as a plain colour, gives null and nothing is drawn.
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		if (w <= 0 || h <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
