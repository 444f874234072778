/*
 * Holds one menu entry's title, given directly or looked up from a string resource; the
 * Context-and-CharSequence constructor ignores the Context.
 */
package com.fenlavio.tuopinbang.bean;

import android.content.Context;

public class ActionItem {

    public CharSequence mTitle;
    public ActionItem(CharSequence title) {
        this.mTitle = title;
    }

    public ActionItem(Context context, int titleId) {
        this.mTitle = context.getResources().getText(titleId);
    }

    public ActionItem(Context context, CharSequence title) {
        this.mTitle = title;
    }

}
