/*
 * Shows the details of a gift that can be bought with points, and sends a request to exchange a
 * chosen quantity of it. onCreate checks the network, then wires the views and starts a worker
 * thread. That thread fills goodsInfo1 through loadData and posts message 2 or 22. On the exchange
 * button a second worker runs getDh, which stores the reply's code and done in fields, and then
 * posts message 43. The main-thread handler reads these shared fields to fill the views, open
 * IntegrateCartActivity or report a failure.
 */
package com.fenlavio.tuopinbang.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.SysApplication;
import com.fenlavio.tuopinbang.bean.GoodsInfo1;
import com.fenlavio.tuopinbang.common.Commons;
import com.fenlavio.tuopinbang.service.CommonService;
import com.fenlavio.tuopinbang.service.NetworkStateService;
import com.fenlavio.tuopinbang.service.PreferencesService;
import com.fenlavio.tuopinbang.utils.ImageCache;
import com.fenlavio.tuopinbang.utils.MyProgressDialog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Item6DetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static, so it is shared by every instance of this class; it holds the map PreferencesService
	 * returns. initView needs a "key" entry in it, because that value is read with toString.
	 */
	public static Map member_share_prefs = null;
	private MyProgressDialog dialog;
	private TextView top_view_text;
	private ImageView top_view_back;
	private ImageView pgoods_image;
	private EditText quantity;
	private Button dl_loginButton;
	private TextView pgoods_name,pgoods_price,pgoods_points,pgoods_storage;
	private PreferencesService service = null;
    private Resources resource;
    /**
     * Filled by loadData on the worker thread, then read by the handler and by the quantity
     * watcher; a non-null storage marks a complete load.
     */
    private GoodsInfo1 goodsInfo1;
    /**
     * getDh sets these from the exchange reply and message 43 reads them. Each is overwritten only
     * when the reply carries a non-empty value, so otherwise it keeps the value from an earlier
     * click.
     */
    private String done,code;
    /**
     * Gift id taken from the "id" extra (0 when the extra is absent) and passed to loadData.
     */
    private int id;
    private String key;
    private final int NOTICE_UPDATE_FLAG = 10;
    private String msgs;
	//定义传送更新UI数据信息的HANDLER
    private Handler noticeUpdatehandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 2) {//判断是否为重新更新UI
            	pgoods_name.setText(goodsInfo1.getPgoods_name());
            	// When Commons.HasHTTP is true the image path is used as it is; otherwise it is
            	// prefixed with the shop host. The tag always holds the same string that is
            	// loaded, on ImageCache's thread.
            	if(Commons.HasHTTP(goodsInfo1.getPgoods_image())){
            	pgoods_image.setTag(goodsInfo1.getPgoods_image());
				new ImageCache(Item6DetailActivity.this, ImageCache.GetLruCache(Item6DetailActivity.this), pgoods_image, goodsInfo1.getPgoods_image(), "beijixiong", 800, 400);
            	}else{
            		pgoods_image.setTag("http://www.shop.example"+goodsInfo1.getPgoods_image());
    				new ImageCache(Item6DetailActivity.this, ImageCache.GetLruCache(Item6DetailActivity.this), pgoods_image, "http://www.shop.example"+goodsInfo1.getPgoods_image(), "beijixiong", 800, 400);
            	}
                pgoods_price.setText("原价:"+goodsInfo1.getPgoods_price());
                pgoods_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //添加横岗线
                pgoods_points.setText("所需积分:"+goodsInfo1.getPgoods_points()+"积分");
                pgoods_storage.setText("(剩余数量:"+goodsInfo1.getPgoods_storage()+")");
                dialog.dismiss();
            }
            if(msg.what == 22){//判断网络异常状态
				Toast.makeText(getApplicationContext(), "网络异常,请检查！" , Toast.LENGTH_LONG).show();
				dialog.dismiss();
			}
            // code "200" opens the cart whatever done holds. Otherwise done "true" opens the cart
            // and "false" shows a toast; any other done, such as null when no reply carried it,
            // only closes the dialog below. For example, code "400" with done "true" still opens
            // the cart.
            if(msg.what == 43){//判断兑换结果
            	Log.d("code", "code<<<<<<<<<<<<<<1>>>>" + code);
            	if(code!=null){
            		if(code.equals("200")){
            			Intent intent2=new Intent(getApplicationContext(),IntegrateCartActivity.class);
        	    		startActivity(intent2);
        	    		dialog.dismiss();
            		}else{
            			if("true".equals(done)){
        	    			Intent intent2=new Intent(getApplicationContext(),IntegrateCartActivity.class);
        	    			startActivity(intent2);
        	    			dialog.dismiss();
        	    		}else if("false".equals(done)){
        	    			Toast.makeText(Item6DetailActivity.this, "兑换失败", Toast.LENGTH_SHORT).show();
        	    			dialog.dismiss();
        	    		}
            		}
            	}else{
            		if("true".equals(done)){
            			Intent intent2=new Intent(getApplicationContext(),IntegrateCartActivity.class);
        	    		startActivity(intent2);
        	    		dialog.dismiss();
        	    	}else if("false".equals(done)){
        	    		Toast.makeText(Item6DetailActivity.this, "兑换失败", Toast.LENGTH_SHORT).show();
        	    		dialog.dismiss();
        	    	}
            	}
            	
            	// Reached on every 43 path, so the dialog is closed even when no branch above
            	// matched.
            	dialog.dismiss();
            }
        }
    };
    @SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item6_detail);
		SysApplication.getInstance().addActivity(this);
		// Without a network only the toast is shown: no views are wired and nothing is loaded.
		if(!NetworkStateService.isHaveNetwork(getApplicationContext())){
			Toast.makeText(getApplicationContext(), "请检查网络！", Toast.LENGTH_SHORT).show();
		}else{
		    resource = getResources();
		    // The dialog must exist before initData shows it.
		    dialog = new MyProgressDialog(this, resource.getString(R.string.hold_on));
		    initView();
		    initData();
		}
	}
	
	protected void initView() {
		 service = new PreferencesService(getApplicationContext());
		 member_share_prefs = service.getPreferences();
		 // The key is read once here; getDh checks it again on each exchange click.
		 key =member_share_prefs.get("key").toString();
		 goodsInfo1 = new GoodsInfo1();
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_text = (TextView) findViewById(R.id.top_view_text);
		top_view_text.setText("兑换礼品详情");
		top_view_back.setOnClickListener(this);
		id = getIntent().getIntExtra("id", 0);
		dl_loginButton = (Button) findViewById(R.id.dl_loginButton);
		dl_loginButton.setOnClickListener(this);
		pgoods_name = (TextView) findViewById(R.id.pgoods_name);
		pgoods_image = (ImageView) findViewById(R.id.pgoods_image);
		pgoods_price = (TextView) findViewById(R.id.pgoods_price);
		pgoods_points = (TextView) findViewById(R.id.pgoods_points);
		pgoods_storage = (TextView) findViewById(R.id.pgoods_storage);
		
		//商品的兑换数量
		quantity = (EditText) findViewById(R.id.quantity);
		quantity.addTextChangedListener(new TextWatcher() {	
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String text = quantity.getText().toString().trim();
				// Clearing the field fires this too, so empty text is skipped before parsing, and so
				// is any text while the storage is unknown (not loaded, or its reply unreadable).
				if(text.isEmpty() || goodsInfo1.getPgoods_storage()==null){
					return;
				}
				// The storage string is parsed on every edit, so it has to hold a plain integer.
				int num=Integer.parseInt(text);
				int numq=Integer.parseInt(goodsInfo1.getPgoods_storage());
				// More than the storage resets the field to 1: with storage "5", 6 goes back to 1
				// while 5 is kept. "1" itself is never reset (the server checks it), so the reset
				// cannot fire the watcher again.
				if(num>numq && num>1){
					Toast.makeText(getApplicationContext(), "不能大于剩余数量!", Toast.LENGTH_SHORT).show();
					quantity.setText("1");
					
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}		
		});
	}

    @SuppressLint("NewApi")
	@Override
    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;	
		case R.id.dl_loginButton:
			// The text is captured at click time in a final local, so the worker thread uses that
			// value even if the field changes afterwards.
			final String quantity1=quantity.getText().toString();
			if (quantity1.isEmpty()) {
				Toast.makeText(Item6DetailActivity.this, "兑换数量不能为空", Toast.LENGTH_SHORT).show();	
				quantity.requestFocus();
			} else {
				dialog.show();
				dialog.setCanceledOnTouchOutside(false);
				// Message 43 is sent once getDh returns, whether or not the request reached the
				// server.
				new Thread(new Runnable() {
					@Override
					public void run() {
						getDh(quantity1);
						Message msg = new Message();
						msg.what = 43;
						noticeUpdatehandler.sendMessage(msg);
					}
				}).start();
			}
			break;
		default:
			break;
		}
    }
    private void getDh(String quantity1) {
    	// With no stored key the login screen is opened from the worker thread. code and done stay
    	// untouched, so message 43 acts on their earlier values.
    	if(key.equals("")||key==null){ 	
    		Intent intent2=new Intent(getApplicationContext(),LoginActivity.class);
    		startActivity(intent2);	
    	}else{
    		// Sends the stored key, the loaded gift id as a string and the raw quantity text.
    		String result = CommonService.add_pointcart(key,goodsInfo1.getPgoods_id()+"", quantity1);
    		Log.d("result", "result<<<<<<<<<<<<<<1ddddd>>>>" + result);
    		// 将reponse信息解析成json对象
    		try {
    			JSONObject rootw = new JSONObject(result.toString());
    			String doness = rootw.optString("done");
    			Log.d("doness", "doness<<<<<<<<<<<<<<doness>>>>"+doness);
    			// optString gives "" for a missing name, so a reply without "done" leaves the
    			// field as it was; the same holds for "code" below.
    			if (!doness.equals("")) {
    				done = rootw.getString("done");
    			}
    			String codess = rootw.optString("code");
    			Log.d("codess", "codess<<<<<<<<<<<<<<doness>>>>"+codess);
    			if (!codess.equals("")) {
    			   code = rootw.getString("code");
    			}
    		} catch (Exception e) {
    			// a reply that can't be read is a failed exchange, not the answer to an earlier one
    			code = null;
    			done = "false";
    			e.printStackTrace();
    		}  		
    	}
    	
	}

	@SuppressLint("NewApi")
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen with the push-up animation and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
            return true;
        }
        // Keys other than back get the default handling.
        return super.onKeyDown(keyCode, event);
    }
	
	private void initData() {
		// The dialog stays up, and cannot be dismissed by touching outside it, until message 2 or
		// 22 closes it.
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					// loadData catches JSONException itself; a bad reply leaves the storage, the last
					// field it reads, unset, and message 22 then tells of the network error.
					loadData(id);
					Message msg = new Message();
					msg.what = goodsInfo1.getPgoods_storage()==null ? 22 : 2;
					msg.obj = goodsInfo1;
					noticeUpdatehandler.sendMessage(msg);	
				} catch(Exception e){
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * Expects a reply shaped like {"datas":{"prodinfo":{...}}}. Each level is read as a string
	 * (getString on a nested object gives its JSON text) and parsed again. The fields are set in
	 * order, so a failing field stops the rest; storage comes last and stays unset.
	 */
	public void loadData(int id) {
		String result=CommonService.pointprod(id);
		Log.d("result", "result<<<<<<<<<<<<<>>" + result);
		try {
			String datas = new JSONObject(result.toString()).getString("datas");
			String prodinfo = new JSONObject(datas.toString()).getString("prodinfo");
			JSONObject prodinfos= new JSONObject(prodinfo.toString());
			Log.d("prodinfos", "prodinfos<<<<<<<<<<<<<>>" + prodinfos);
			goodsInfo1.setPgoods_id(prodinfos.getInt("pgoods_id"));
			goodsInfo1.setPgoods_name(prodinfos.getString("pgoods_name"));
			goodsInfo1.setPgoods_image(prodinfos.getString("pgoods_image"));
			goodsInfo1.setPgoods_price(prodinfos.getString("pgoods_price"));
			goodsInfo1.setPgoods_points(prodinfos.getString("pgoods_points"));
			goodsInfo1.setPgoods_storage(prodinfos.getString("pgoods_storage"));
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}
}
