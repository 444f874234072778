/*
 * Shows a product's description page: onCreate checks for a network, sets up a WebView and starts
 * ContentTask, which downloads the page for goods_id off the UI thread. The task gathers the HTML
 * of the page's body. Back on the UI thread it cleans that HTML with Jsoup's relaxed whitelist,
 * gives a fixed list of tag names an inline style of full width and automatic height, and loads
 * the result into the WebView. The activity and the task share webView and url, so the WebView has
 * to be configured before data() starts the task.
 */
package com.fenlavio.tuopinbang.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.utils.MyProgressDialog;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

/**
 * The back arrow and the hardware Back key both finish the activity; only the hardware key adds
 * the push-up transition.
 */
@SuppressLint("NewApi")
public class GoodsBodyActivity extends BaseActivity implements View.OnClickListener{
	private WebView webView;
	private ImageView top_view_back;
	private TextView top_view_text;
	private ArrayList<NameValuePair> nvps ;
	/**
	 * Request address for the description page. It is built from goods_id, rebuilt in data(), and
	 * is also the base URI for Jsoup and the base URL for the WebView.
	 */
	private String url ;
	private MyProgressDialog dialog ;

	private Resources resource; 
	/**
	 * Read from the "goods_id" intent extra. It is 0 when the extra is absent, and the request URL
	 * then ends in "goods_id=0".
	 */
	private int goods_id ;
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
     
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_body);
		// With no network, only a toast is shown. The layout is set, but no view gets a listener
		// and no load starts; hardware Back still works through onKeyDown.
		if(!isHaveNetwork(getApplicationContext())){
    		Toast.makeText(getApplicationContext(), "请检查网络！", Toast.LENGTH_SHORT).show();
		}else{
			resource=getResources();
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
			// penaltyDeath makes the VM policy end the process when it detects a leaked SQLite or
			// closable object, rather than only logging it.
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().penaltyDeath().build());

			dialog = new MyProgressDialog(GoodsBodyActivity.this,resource.getString(R.string.hold_on));
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
			goods_id = getIntent().getIntExtra("goods_id", 0);

			top_view_back = (ImageView) findViewById(R.id.top_view_back);

			top_view_text = (TextView) findViewById(R.id.top_view_text);
			top_view_text.setText(resource.getString(R.string.gooddetail_desc));
			top_view_back.setOnClickListener(this);

			// JavaScript, zoom, overview mode and single-column layout govern how ContentTask's
			// rewritten HTML is shown. They are set before data() because onPostExecute loads into
			// this same WebView.
			webView=(WebView)findViewById(R.id.help_web);
			webView.getSettings().setDefaultTextEncodingName("utf-8") ;
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			WebSettings settings = webView.getSettings();   
			settings.setJavaScriptEnabled(true);
			settings.setNeedInitialFocus(false); 
			settings.setSupportZoom(true);          //支持缩放  
			url = "http://www.shop.example/mobile/index.php?act=goods&op=goods_body&goods_id=&goods_id="+goods_id ;
			Log.d("url", "url>>>>>>>>>"+url);

			settings.setLoadWithOverviewMode(true);   
			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);   
			settings.setLoadsImagesAutomatically(true);  //支持自动加载图片  
			settings.setCacheMode(WebSettings.LOAD_DEFAULT); 
			
			// ContentTask runs asynchronously, so the dialog is closed as soon as the task has
			// started, not when the HTML reaches the WebView.
			data();
			dialog.dismiss();
		}

	}
	/**
	 * Builds the parameter list and the URL, passes both to a new ContentTask and starts it.
	 * AsyncTask.execute has to be called on the UI thread, which onCreate provides.
	 */
	private void data() {
		nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("aid", "1734"));
		url = "http://www.shop.example/mobile/index.php?act=goods&op=goods_body&goods_id=&goods_id="+goods_id ;
		ContentTask task = new ContentTask(GoodsBodyActivity.this,nvps,url);
		task.execute();
	}

	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			this.finish();
			break;
		default:
			break;
		}

	}
	@SuppressLint("NewApi")
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back, so the system does not handle it as well; the push_up
		// animations replace the default exit transition.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			this.finish();
			this.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			return true;
		}
		// Keys other than Back get the default handling.
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * The String result is always null and goes unused; imgString carries the gathered HTML from
	 * the background phase to the UI phase.
	 */
	class ContentTask extends AsyncTask<Void, Void, String> {
		Document doc ;
		private Context context ;
		private List<NameValuePair> nvps ;
		private String url ;
		private String imgString="";
		private String img="";
		public ContentTask(Context context, List<NameValuePair> params,String url) {
			this.context = context ;
			this.nvps = params ;
			this.url=url;
			Log.i("nvps", nvps.toString());
		}

		/**
		 * Runs off the UI thread. The page is read into doc with a 5000 ms timeout, fetched again
		 * through Jsoup.connect, and the outer HTML of each body element is appended to imgString.
		 * Any exception is printed and swallowed, which leaves imgString as it was (empty after a
		 * first failure), so onPostExecute then renders an empty body.
		 */
		protected String doInBackground(Void... arg0) {
			try{
		        doc = Jsoup.parse(new URL(url), 5000);
		        Jsoup.parse(doc.toString());
				Document doc2 =Jsoup.connect(url).get();
				Elements element = doc2.getElementsByTag("body");
				Log.d("element", "element>>>>>>>>>"+element.size());
				if(element.size()>0){
					for(Element links : element){
						// Reparsing a body's outer HTML wraps it in a new document, and that
						// document's body is selected, so each pass appends one body element's
						// HTML to imgString.
						Elements  img = Jsoup.parse(links.toString()).getElementsByTag("body");
						imgString+=img;
					}
				}	
			}catch(Exception e){e.printStackTrace();}
			return null;
		}

		/**
		 * Runs on the UI thread, which is what lets it touch webView.
		 */
		protected void onPostExecute(String result){
			// Jsoup.clean keeps only the tags and attributes the relaxed whitelist allows and
			// returns body HTML. url serves as the base URI, so relative href and src values can
			// be resolved. parse then wraps the result in a new html/head/body document. The
			// relaxed whitelist does not include the style attribute, so the loops below start
			// from elements with no style.
			Document doc_Dis =Jsoup.parse(Jsoup.clean(imgString, url, Whitelist.relaxed()));
			Elements body = doc_Dis.getElementsByTag("body");
			if(body.size()!=0){
				for(Element element : body){
					// Each block replaces the whole style attribute of every matching element with
					// full width and automatic height, so images and tables stretch to the
					// WebView's width; a tag with no matches is skipped.
					element.attr("style", "width:100%;height:auto");
				}

			}

			Elements div = doc_Dis.getElementsByTag("div");
			if(div.size()!=0){
				for(Element element : div){
					element.attr("style", "width:100%;height:auto");
				}
			}
			Elements img = doc_Dis.getElementsByTag("img");
			if(img.size()!=0){
				for(Element element : img){
					element.attr("style", "width:100%;height:auto");
				}
			}
			Elements ul = doc_Dis.getElementsByTag("ul");
			if(ul.size()!=0){
				for(Element element : ul){
					element.attr("style", "width:100%;height:auto");
				}
			}
			Elements table = doc_Dis.getElementsByTag("table");
			if(table.size()!=0){
				for(Element element : table){
					element.attr("style", "width:100%;height:auto");
				}
			}
			Elements tr = doc_Dis.getElementsByTag("tr");
			if(tr.size()!=0){
				for(Element element : tr){
					element.attr("style", "width:100%;height:auto");
				}
			}
			Elements td = doc_Dis.getElementsByTag("td");
			if(td.size()!=0){
				for(Element element : td){
					element.attr("style", "width:100%;height:auto");
				}
			}
			Elements p = doc_Dis.getElementsByTag("p");
			if(p.size()!=0){
				for(Element element : p){
					element.attr("style", "width:100%;height:auto");
				}
			}
			Elements a = doc_Dis.getElementsByTag("a");
			if(a.size()!=0){
				for(Element element : a){
					element.attr("style", "width:100%;height:auto");
				}
			}
			Elements span = doc_Dis.getElementsByTag("span");
			if(span.size()!=0){
				for(Element element : span){
					element.attr("style", "width:100%;height:auto");
				}
			}
			Elements li = doc_Dis.getElementsByTag("li");
			if(li.size()!=0){
				for(Element element : li){
					element.attr("style", "width:100%;height:auto");
				}
			}
			Elements title = doc_Dis.getElementsByTag("title");
			if(title.size()!=0){
				for(Element element : title){
					element.attr("style", "width:100%;height:auto");
				}
			}

			Elements dl = doc_Dis.getElementsByTag("dl");
			if(dl.size()!=0){
				for(Element element : dl){
					element.attr("style", "width:100%;height:auto");
				}
			}

			Elements dt = doc_Dis.getElementsByTag("dt");
			if(dt.size()!=0){
				for(Element element : dt){
					element.attr("style", "width:100%;height:auto");
				}
			}

			Elements head = doc_Dis.getElementsByTag("head");
			if(head.size()!=0){
				for(Element element : head){
					element.attr("style", "width:100%;height:auto");
				}
			}

			Elements h1 = doc_Dis.getElementsByTag("h1");
			if(h1.size()!=0){
				for(Element element : h1){
					element.attr("style", "width:100%;height:auto");
				}
			}
			Elements h2 = doc_Dis.getElementsByTag("h2");
			if(h2.size()!=0){
				for(Element element : h2){
					element.attr("style", "width:100%;height:auto");
				}
			}
			Elements h3 = doc_Dis.getElementsByTag("h3");
			if(h3.size()!=0){
				for(Element element : h3){
					element.attr("style", "width:100%;height:auto");
				}
			}

			Elements h4 = doc_Dis.getElementsByTag("h4");
			if(h4.size()!=0){
				for(Element element : h4){
					element.attr("style", "width:100%;height:auto");
				}
			}

			Elements h5 = doc_Dis.getElementsByTag("h5");
			if(h5.size()!=0){
				for(Element element : h5){
					element.attr("style", "width:100%;height:auto");
				}
			}

			Elements h6 = doc_Dis.getElementsByTag("h6");
			if(h6.size()!=0){
				for(Element element : h6){
					element.attr("style", "width:100%;height:auto");
				}
			}

			Elements hr = doc_Dis.getElementsByTag("hr");
			if(hr.size()!=0){
				for(Element element : hr){
					element.attr("style", "width:100%;height:auto");
				}
			}
			
			String newHtmlContent = doc_Dis.toString();
			// Using url as the base lets any relative resource left in the HTML resolve against
			// the shop page; the final null is the history URL.
			webView.loadDataWithBaseURL(url, newHtmlContent, "text/html", "utf-8",null);
		}
	}
}
