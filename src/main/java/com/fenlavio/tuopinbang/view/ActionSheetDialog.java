/*
 * Builds a Dialog anchored to the bottom of the screen from view_actionsheet and adds one text row
 * per addSheetItem to its content layout, and every setter returns this so calls can chain.
 * builder() creates the dialog and finds the content layout, so it must run before any other
 * method, since all of them use those fields.
 */
package com.fenlavio.tuopinbang.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlavio.tuopinbang.R;

/**
 * A sheet of choices sliding up from the bottom of the screen, with a cancel row below them.
 * Usage: new ActionSheetDialog(context).builder().addSheetItem(...).show().
 */
public class ActionSheetDialog {
	private Context context;
	private Dialog dialog;
	private LinearLayout lLayout_content;
	/**
	 * Gives each row its number; it is never reset, so calling builder() again keeps counting from
	 * the old total.
	 */
	private int itemCount = 0;

	public enum SheetItemColor {
		/**
		 * The only colour; getName returns the hex string that addSheetItem passes to
		 * Color.parseColor.
		 */
		Blue("#037BFF");

		private String name;

		private SheetItemColor(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
		// Setting the minimum width to the screen's pixel width makes the sheet span the whole
		// screen.
		view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
		lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
		TextView txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
		txt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cancel row only dismisses and calls no item listener.
				dialog.dismiss();
			}
		});
		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/** Adds a row; its listener gets the row's number, counted from 1. */
	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, final OnSheetItemClickListener listener) {
		itemCount++;
		final int index = itemCount;
		TextView textView = new TextView(context);
		textView.setText(strItem);
		textView.setTextSize(18);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(Color.parseColor(color.getName()));
		float scale = context.getResources().getDisplayMetrics().density;
		// Converts 45 dp to pixels and rounds: at density 2 this is 45 * 2 + 0.5 = 90.5, cast to
		// 90.
		textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (45 * scale + 0.5f)));
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before the dialog closes and gets the number fixed when the
				// row was added; a null listener fails here on click.
				listener.onClick(index);
				dialog.dismiss();
			}
		});
		lLayout_content.addView(textView);
		return this;
	}

	public void show() {
		dialog.show();
	}
}
