/*
 * Shows dialog_layout7 with three choice views exposed as public fields; each Sex...Dialog method
 * writes one fixed word into the label it is given.
 */
package com.fenlavio.tuopinbang.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenlavio.tuopinbang.R;

/**
 * Dialog for choosing the sex: 男, 女 or 保密.
 */
public class MyDialog7 extends Dialog {
	public View nan, nv, baomi;

	public MyDialog7(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.dialog_layout7);
		nan = findViewById(R.id.nan);
		nv = findViewById(R.id.nv);
		baomi = findViewById(R.id.baomi);
	}

	/**
	 * Only sets the text; unlike the nickname and phone dialogs, these methods never dismiss, so
	 * closing is left to the caller.
	 */
	public void SexNanDialog(TextView sex) {
		sex.setText("男");
	}

	public void SexNvDialog(TextView sex) {
		sex.setText("女");
	}

	public void SexBaomiDialog(TextView sex) {
		sex.setText("保密");
	}
}
