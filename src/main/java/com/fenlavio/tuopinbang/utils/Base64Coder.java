/*
 * Wraps Android's Base64 with DEFAULT flags, which add line breaks and padding.
 */
package com.fenlavio.tuopinbang.utils;

import android.util.Base64;

/**
 * Base64 text for uploads.
 */
public class Base64Coder {

	/** Encodes the bytes as Base64 broken into lines of 76 characters. */
	public static String encodeLines(byte[] in) {
		return Base64.encodeToString(in, Base64.DEFAULT);
	}
}
