/*
 * Inflates progress_view with the shared dialog style and puts the given message in its text view;
 * showing and dismissing are left to the caller.
 */
package com.fenlavio.tuopinbang.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.fenlavio.tuopinbang.R;

/**
 * Wait dialog showing a message while a request runs.
 */
public class MyProgressDialog extends Dialog {

	public MyProgressDialog(Context context, String message) {
		super(context, R.style.dialog);
		setContentView(R.layout.progress_view);
		TextView progress_message = (TextView) findViewById(R.id.progress_message);
		progress_message.setText(message);
	}
}
