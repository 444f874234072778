/*
 * Shows a fixed article page in a WebView with JavaScript on, under a title bar. The back button
 * and the back key both close the screen. The nav_url extra is read and logged, but the page that
 * loads does not depend on it.
 */
package com.fenlavio.tuopinbang.activity;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.SysApplication;
import com.fenlavio.tuopinbang.service.CommonService;
import com.fenlavio.tuopinbang.service.NetworkStateService;
import com.fenlavio.tuopinbang.utils.MyProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class Item4Activity extends BaseActivity implements View.OnClickListener{
	private ImageView top_view_back;
	private TextView top_view_text;
	private String nav_url;
	private Resources resource;
	private MyProgressDialog dialog;
	private WebView webView;
	
	private  String article_content_s;
	private String image;
	
	private final int NOTICE_UPDATE_FLAG = 10;


	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item4);

		SysApplication.getInstance().addActivity(this);

		// The WebView is set up and loaded only when a network is present; otherwise only a toast
		// is shown.
		if (!NetworkStateService.isHaveNetwork(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "请检查网络！", Toast.LENGTH_SHORT).show();
		}else{
			resource = getResources();
			dialog = new MyProgressDialog(this, resource.getString(R.string.hold_on));

			initView();
		}
	}

	protected void initView() {
		top_view_back = (ImageView)findViewById(R.id.top_view_back);
		top_view_text = (TextView)findViewById(R.id.top_view_text);
		top_view_text.setText("精准扶贫帮扶中心");
		top_view_back.setOnClickListener(this);

		// Only logged here; the WebView address below is fixed.
		nav_url = getIntent().getStringExtra("nav_url");
		Log.d("nav_url", "nav_url<<<<<<<<<<<<<>>"+nav_url);
		
		webView = (WebView) findViewById(R.id.webView);
		
		WebSettings wSet = webView.getSettings();
		// Enabled before loadUrl so that scripts on the first page run.
		wSet.setJavaScriptEnabled(true);
		
		webView.loadUrl("http://www.shop.example/mobile/member/index.php?act=article&op=article_edit&article_id=44");
		

		
		// Loading the URL in the same view and returning true keeps followed links inside this
		// WebView instead of passing them to another app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				view.loadUrl(url); 

				return true; 
			}
		});
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;
		}

	}

	/**
	 * Back closes the screen with the push-up animation; it does not step back through pages
	 * opened in the WebView.
	 */
	@Override
	@SuppressLint("NewApi")
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}



	public void loadData() {
		String result = CommonService.nav_url(nav_url);
		Log.d("result", "result<<<<<<<<<<<<<>>"+result);
		JSONObject nav_url_s;
		try {
			nav_url_s = new JSONObject(result.toString());
			String datas_a = nav_url_s.getString("datas");
			JSONObject datas_ = new JSONObject(datas_a.toString());
			Log.d("datas_", "datas_<<<<<<<<<<<<<>>"+datas_);
			article_content_s = datas_.getString("article_content");
			image = datas_.getString("image");
			Log.d("article_content_s", "article_content_s<<<<<<<<<<<<<>>"+article_content_s);
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
