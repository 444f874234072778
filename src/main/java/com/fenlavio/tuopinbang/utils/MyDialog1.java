/*
 * Adds nothing of its own: it passes the title and message straight to MyDialog, so it looks and
 * behaves the same.
 */
package com.fenlavio.tuopinbang.utils;

import android.content.Context;

/**
 * Notice dialog, e.g. after goods were added to the cart: the same title, message and yes/no
 * buttons as MyDialog.
 */
public class MyDialog1 extends MyDialog {

	public MyDialog1(Context context, String title, String message) {
		super(context, title, message);
	}
}
