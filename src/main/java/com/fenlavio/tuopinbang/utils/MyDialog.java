/*
 * Inflates dialog_layout with the dialog style, fills in the title and message, and makes the yes
 * and no views public fields. No button behaviour is set here, so neither button closes the dialog
 * unless a listener added by the caller dismisses it.
 */
package com.fenlavio.tuopinbang.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenlavio.tuopinbang.R;

/**
 * Confirmation dialog with a title, a message and yes/no buttons. The caller sets the click
 * listeners of positive and negative after show().
 */
public class MyDialog extends Dialog {
	public View positive, negative;
	private TextView dialog_title, dialog_message;

	public MyDialog(Context context, String title, String message) {
		super(context, R.style.dialog);
		// Has to come first, because findViewById below searches this layout.
		setContentView(R.layout.dialog_layout);
		dialog_title = (TextView) findViewById(R.id.dialog_title);
		dialog_message = (TextView) findViewById(R.id.dialog_message);
		positive = findViewById(R.id.yes);
		negative = findViewById(R.id.no);
		dialog_title.setText(title);
		dialog_message.setText(message);
	}
}
