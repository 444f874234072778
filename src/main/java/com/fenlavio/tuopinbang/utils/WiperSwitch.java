/*
 * Keeps one boolean, flips it in performClick and draws from it in onDraw: a rounded track, green
 * when on and light grey when off, with a white knob at the right or left end. Both constructors
 * set the view clickable so that taps reach performClick.
 */
package com.fenlavio.tuopinbang.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a click flips it and tells the OnChangedListener the new state.
 */
public class WiperSwitch extends View {
	private boolean checkState = false;
	private OnChangedListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public interface OnChangedListener {
		void OnChanged(WiperSwitch wiperSwitch, boolean checkState);
	}

	public WiperSwitch(Context context) {
		super(context);
		setClickable(true);
	}

	public WiperSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		// The state flips before the listener is told, so the listener always receives the new
		// value.
		checkState = !checkState;
		invalidate();
		if (listener != null) {
			listener.OnChanged(this, checkState);
		}
		return super.performClick();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// Radius of the track's round ends and of the knob: in a 100 x 40 view it is 20, so the
		// knob centre is at x = 80 when on and x = 20 when off, drawn with radius 18 to leave a
		// 2-pixel rim.
		float radius = height / 2f;
		rect.set(0, 0, width, height);
		paint.setColor(checkState ? Color.rgb(76, 217, 100) : Color.LTGRAY);
		canvas.drawRoundRect(rect, radius, radius, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(checkState ? width - radius : radius, radius, radius - 2, paint);
	}
}
