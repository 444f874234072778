/*
 * Opens a blank screen: onCreate only calls the base method and sets no layout.
 */
package com.fenlavio.tuopinbang.activity;

import android.app.Activity;
import android.os.Bundle;

public class CommentActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }
}
