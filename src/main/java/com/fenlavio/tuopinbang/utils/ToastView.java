/*
 * Inflates toast_view, writes the text into it and installs it as the view of a short Toast;
 * setGravity and show forward to that Toast, so set the position before show.
 */
package com.fenlavio.tuopinbang.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavio.tuopinbang.R;

/**
 * A short toast that shows its text in the toast_view layout.
 */
public class ToastView {
	private Toast toast;

	public ToastView(Context context, String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.toast_view, null);
		TextView toast_text = (TextView) view.findViewById(R.id.toast_text);
		toast_text.setText(text);
		// makeText builds the Toast with its default view, which setView then replaces with the
		// inflated layout.
		toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.setView(view);
	}

	public void setGravity(int gravity, int xOffset, int yOffset) {
		toast.setGravity(gravity, xOffset, yOffset);
	}

	public void show() {
		toast.show();
	}
}
