/*
 * Shows dialog_layout6 with a text field and public yes/no views that callers attach listeners to.
 * NiChengDialog is the step that copies the typed text into a label and closes the dialog.
 */
package com.fenlavio.tuopinbang.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlavio.tuopinbang.R;

/**
 * Dialog for entering a new nickname.
 */
public class MyDialog6 extends Dialog {
	public View positive, negative;
	private EditText nicheng_edittext;

	public MyDialog6(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.dialog_layout6);
		nicheng_edittext = (EditText) findViewById(R.id.nicheng_edittext);
		positive = findViewById(R.id.yes);
		negative = findViewById(R.id.no);
	}

	/** Copies the entered nickname into the label and closes the dialog. */
	public void NiChengDialog(TextView nicheng) {
		// Only leading and trailing spaces are removed; blank input sets an empty label.
		nicheng.setText(nicheng_edittext.getText().toString().trim());
		dismiss();
	}
}
