/*
 * Writes a bitmap as a quality-100 JPEG into the app's private files folder, replacing any file
 * with the same name, and returns its path.
 */
package com.fenlavio.tuopinbang.view;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves bitmaps as JPEG files in the app's files folder.
 */
public class FileUtil {

	/** Writes the bitmap to fileName and returns the file's path, or null when it fails. */
	public static String saveFile(Context context, String fileName, Bitmap bitmap) {
		File file = new File(context.getFilesDir(), fileName);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			// The path is returned before the finally block closes the stream; an error while
			// closing is only printed and does not change the result.
			return file.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
