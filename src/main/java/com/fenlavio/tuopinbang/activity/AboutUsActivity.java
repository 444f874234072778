/*
 * Shows a static about screen without a title bar. The header back arrow and the hardware back key
 * both close it, and only the key path also plays the push-up exit animation.
 */
package com.fenlavio.tuopinbang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlavio.tuopinbang.R;

public class AboutUsActivity extends Activity implements OnClickListener {
	// 定义组件
	private ImageView top_view_back;
	private TextView top_view_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features can no longer be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_us);
		initView();
	}

	// 初始化组件
	protected void initView() {
		// 头部
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_text = (TextView) findViewById(R.id.top_view_text);
		// This activity is the click listener, and onClick only reacts to the back arrow's id.
		top_view_back.setOnClickListener(this);
		top_view_text.setText("关于我们");
		
		
	}

	// 控件的点击事件
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.top_view_back:
			finish();
			break;

		}

	}
	//点击手机上的返回键 触发事件
	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// Called right after finish so that the closing transition uses these two animations
			// instead of the default one.
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);//前一个参数是进入的动画，后一个是退出的动画
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}

}
