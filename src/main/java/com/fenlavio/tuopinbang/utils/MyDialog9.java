/*
 * Shows dialog_layout9 with a number field and public yes/no views for the caller's listeners;
 * TELDialog moves the typed text into a label and then closes the dialog.
 */
package com.fenlavio.tuopinbang.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlavio.tuopinbang.R;

/**
 * Dialog for entering a phone number.
 */
public class MyDialog9 extends Dialog {
	public View positive, negative;
	private EditText tel_edittext;

	public MyDialog9(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.dialog_layout9);
		tel_edittext = (EditText) findViewById(R.id.tel_edittext);
		positive = findViewById(R.id.yes);
		negative = findViewById(R.id.no);
	}

	/** Copies the entered number into the label and closes the dialog. */
	public void TELDialog(TextView tel) {
		// Only whitespace is trimmed; the text is not checked as a number, so any input, even
		// empty, is copied as it is.
		tel.setText(tel_edittext.getText().toString().trim());
		dismiss();
	}
}
