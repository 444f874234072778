/*
 * Shows a points-exchange checkout screen with the goods being exchanged, a points total and the
 * saved delivery addresses. On creation a worker thread calls CommonService.step1 with the stored
 * key to fill the goods and address lists. It then posts a message to a main-thread handler, which
 * binds both lists to their views. Tapping an address moves cur_pos, which the address adapter
 * uses to mark one row. Submitting sends the selected address id through step2 and then, on
 * success, sends the returned datas through step3. The threads and the handler share the lists,
 * code and datas, so each message is sent only after the worker has written the fields its branch
 * reads.
 */
package com.fenlavio.tuopinbang.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.SysApplication;
import com.fenlavio.tuopinbang.adapter.IntegrateAdapter;
import com.fenlavio.tuopinbang.bean.Address_info;
import com.fenlavio.tuopinbang.bean.GoodsInfo2;
import com.fenlavio.tuopinbang.service.CommonService;
import com.fenlavio.tuopinbang.service.NetworkStateService;
import com.fenlavio.tuopinbang.service.PreferencesService;
import com.fenlavio.tuopinbang.utils.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegrateOrderActivity extends BaseActivity implements View.OnClickListener {
	private ListView address_list;
	private MyAdapter myAdapter;

	/**
	 * Index into address_list_ of the address used on submit. It starts at 0 and changes on a row
	 * tap or, on message 2, moves to the last address whose is_default is 1.
	 */
	private int cur_pos;
	
	private ImageView top_view_back;
	private TextView top_view_text;

	private Resources resource;
	private MyProgressDialog dialog;
	private IntegrateAdapter integrateAdapter;

	private ListView order_list;
	private TextView balance_total;
	private FrameLayout balance_submit;
	
	/**
	 * Points total from step1, kept as text and shown unchanged in balance_total.
	 */
	private String pgoods_pointall;
	
	/**
	 * Static, so it outlives this instance and is shared by all instances; it is refilled from
	 * PreferencesService each time initView runs.
	 */
	public static Map member_share_prefs = null;
	private PreferencesService service = null;
	private String key;
	private List<Address_info> address_list_ = null;
	private List<GoodsInfo2> goodsInfo2_list_ = null;
	
	
	/**
	 * Written by loadData2 or loadData3 on a worker thread and read by the handler once the
	 * matching message arrives.
	 */
	private String code;
	/**
	 * Set only by loadData2, and used on message 222 both as the failure marker "0" and as the
	 * order id passed to step3.
	 */
	private String datas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integrate_cart);
		SysApplication.getInstance().addActivity(this);
		// Without a network only the toast runs, so neither initView nor initData is called. No
		// list is loaded, the submit and top-bar back listeners are never attached, and only the
		// hardware back key leaves.
		if (!NetworkStateService.isHaveNetwork(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "请检查网络！",
					Toast.LENGTH_SHORT).show();
		} else {
			resource = getResources();
			// Disk and network access on the main thread is logged, not blocked; loading still
			// goes through worker threads.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build();
			StrictMode.setThreadPolicy(policy);
			// penaltyDeath means a leaked SQLite or closable object ends the whole process, not
			// just this screen.
			StrictMode.VmPolicy vmpolicy = new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
					.penaltyLog().penaltyDeath().build();
			StrictMode.setVmPolicy(vmpolicy);
			dialog = new MyProgressDialog(this, resource
					.getString(R.string.hold_on));
			// initView must come first because it sets key, which initData's worker thread reads.
			initView();
			initData();
		}
	}

	private void initView() {
		service = new PreferencesService(getApplicationContext());
		member_share_prefs = service.getPreferences();
		// If the preference map has no "key" entry, get returns null here and toString throws, so
		// loading never starts.
		key = member_share_prefs.get("key").toString();

		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		top_view_text = (TextView) findViewById(R.id.top_view_text);
		top_view_text.setText("积分兑换");
		
		// Both lists are filled by loadData on a worker thread and read on the main thread by the
		// handler and adapters.
		address_list_ = new ArrayList<Address_info>();
		address_list_.clear();
		goodsInfo2_list_ = new ArrayList<GoodsInfo2>();
		goodsInfo2_list_.clear();
		
		order_list = (ListView) findViewById(R.id.order_list);
		address_list = (ListView) findViewById(R.id.address_list);
		
		balance_total = (TextView) findViewById(R.id.balance_total);
		balance_submit = (FrameLayout) findViewById(R.id.balance_submit);
		balance_submit.setOnClickListener(this);
		
		// A tap only moves cur_pos and redraws the rows so getView marks the new one. myAdapter is
		// created on message 2 only when addresses exist, and only then can a row be tapped.
		address_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {		
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				cur_pos = position;
				myAdapter.notifyDataSetChanged();
			}
		});
		
	}


	/**
	 * Called on a worker thread. It stores step3's code for message 333 (null when the reply can't
	 * be read).
	 */
	public void loadData3(String key,String order_id) {
		// 查询得到返回结果
		String json = CommonService.step3(key, order_id);
		Log.d("json>", "json>>>>>>>>>>>>>1>>" + json);
		try {
			code = new JSONObject(json.toString()).getString("code");
		} catch (JSONException e) {
			code = null;
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Called on a worker thread. It only stores code and datas for the handler to read later; a
	 * reply that can't be read clears code, so an earlier exchange's answer is not read as this one's.
	 */
	public void loadData2(String key,String address_options) {
		// 查询得到返回结果
		String json = CommonService.step2(key, address_options);
		Log.d("json>", "json>>>>>>>>>>>>>1>>" + json);
		try {
			JSONObject root = new JSONObject(json.toString());
			code = root.getString("code");
			datas = root.getString("datas");
			Log.d("code>", "code>>>>>>>>>>>>>1>>" + code);
			Log.d("datas>", "datas>>>>>>>>>>>>>1>>" + datas);
			
		} catch (JSONException e) {
			code = null;
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Fills goodsInfo2_list_, address_list_ and pgoods_pointall from step1's reply. The parsed
	 * values are only appended, so any earlier entries in the lists stay.
	 */
	public void loadData(String key) {
		// 查询得到返回结果
		String json = CommonService.step1(key);
		try {
			// The reply is nested as strings: datas holds an object whose pointprod_arr value is
			// read with getString and parsed again.
			JSONObject root = new JSONObject(json.toString());
			String datas = root.getString("datas");
			JSONObject datass = new JSONObject(datas.toString());
			String pointprod_arr = datass.getString("pointprod_arr");
			JSONObject pointprod_arr_ = new JSONObject(pointprod_arr.toString());
			pgoods_pointall = pointprod_arr_.getString("pgoods_pointall");
			
			// Any missing or mistyped field throws JSONException, which is caught below and leaves
			// the lists partly filled. For example, if the third goods entry lacks quantity, the
			// first two stay in goodsInfo2_list_ and no address is read.
			JSONArray pointprod_list = pointprod_arr_
					.getJSONArray("pointprod_list");
			int i;
			if (pointprod_list.length() > 0) {
				for (i = 0; i < pointprod_list.length(); i++) {
					GoodsInfo2 goodsInfo2 = new GoodsInfo2();
					goodsInfo2.setPgoods_id(pointprod_list.getJSONObject(i).getInt("pgoods_id"));
					goodsInfo2.setPgoods_name(pointprod_list.getJSONObject(i).getString("pgoods_name"));
					goodsInfo2.setPgoods_image(pointprod_list.getJSONObject(i).getString("pgoods_image"));
					goodsInfo2.setPgoods_price(pointprod_list.getJSONObject(i).getString("pgoods_price"));
					goodsInfo2.setPgoods_points(pointprod_list.getJSONObject(i).getString("pgoods_points"));
					goodsInfo2.setPgoods_storage(pointprod_list.getJSONObject(i).getString("pgoods_storage"));
					goodsInfo2.setQuantity(pointprod_list.getJSONObject(i).getString("quantity"));
					goodsInfo2.setOnepoints(pointprod_list.getJSONObject(i).getString("onepoints"));
					goodsInfo2_list_.add(goodsInfo2);
				}
			}
			// Addresses are read only after every goods entry has parsed.
			JSONArray items = datass.getJSONArray("address_list");
			if (items.length() > 0) {
				for (i = 0; i < items.length(); i++) {
					Address_info address = new Address_info();
					address.setCity_id(items.getJSONObject(i).getInt("city_id"));
					address.setArea_id(items.getJSONObject(i).getInt("area_id"));
					address.setAddress_id(items.getJSONObject(i).getInt("address_id"));
					address.setIs_default(items.getJSONObject(i).getInt("is_default"));
					address.setTrue_name(items.getJSONObject(i).getString("true_name"));
					address.setArea_info(items.getJSONObject(i).getString("area_info"));
					address.setAddress(items.getJSONObject(i).getString("address"));
					address.setTel_phone(items.getJSONObject(i).getString("tel_phone"));
					address.setMob_phone(items.getJSONObject(i).getString("mob_phone"));
					// The chosen flag is always false here; which row is marked depends on cur_pos
					// alone.
					address.setChoosed(false);
					address_list_.add(address);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;
		// The submit uses the address at cur_pos, so the list must already hold at least that many
		// entries. Without an address the worker sends 22, which says so and closes the dialog.
		case R.id.balance_submit:
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
			new Thread(new Runnable() {
				public void run() {
					try {
						// Message 222 is sent even when loadData2 failed to parse, because then
						// code is null and the handler reports failure.
						if (!key.equals("") && null != key) {
							loadData2(key,String.valueOf(address_list_.get(cur_pos).getAddress_id()));
							Message msg = new Message();
							msg.what = 222;
							msg.obj = goodsInfo2_list_;
							noticeUpdatehandler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 22;
						noticeUpdatehandler.sendMessage(msg);
					}
				}
			}).start();
			break;
		default:
			break;
		}
	}

	
	/**
	 * Shows the progress dialog and loads on a worker thread. The dialog is dismissed only by the
	 * handler on message 2 or 22.
	 */
	private void initData() {
		dialog.show();  
        dialog.setCanceledOnTouchOutside(false); 
		new Thread(new Runnable() {
			public void run() {
				try  
				{  
					if (!key.equals("") && null != key) {
						loadData(key);
					}
					// The choice depends on goods alone. With goods but no addresses, message 2
					// still binds the goods list and leaves the address list without an adapter.
					if (goodsInfo2_list_.size() > 0) {  
						Message msg = new Message();  
						msg.what = 2;  
						msg.obj = goodsInfo2_list_;  
						noticeUpdatehandler.sendMessage(msg); 
					} else {
						Message msg = new Message();  
						msg.what = 22;  
						noticeUpdatehandler.sendMessage(msg); 
					}
				}catch (Exception e) { 
					e.printStackTrace();
				}  
			}
		}).start();
	}
	
	@SuppressLint("HandlerLeak")
	private final int NOTICE_UPDATE_FLAG = 1;
	

	/**
	 * Runs on the main thread and dispatches on msg.what: 2 means the goods list has entries, 22
	 * means it came back empty or there is no address to submit, 222 means an exchange request
	 * finished and the code and datas fields hold its result, and 333 means step3 finished and
	 * code holds its result.
	 */
	private Handler noticeUpdatehandler = new Handler() {  
        // The handler is created while the activity is constructed on the main thread, so every
        // message here is handled on the main thread and can touch views.
        public void handleMessage(Message msg) {  
            if(msg.what == 2) {  
            	if(address_list_.size() > 0) {
            		myAdapter = new MyAdapter(IntegrateOrderActivity.this);
        			address_list.setAdapter(myAdapter);
        			address_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        			// Example: is_default values 0, 1, 0 give cur_pos 1; with none set to 1,
        			// cur_pos keeps its value, initially 0.
        			for (int i = 0; i < address_list_.size(); i++) {
        				if(address_list_.get(i).getIs_default() == 1) {
        					cur_pos = i;
        				}
        			}
            	}
				if (goodsInfo2_list_.size() > 0) {
					integrateAdapter = new IntegrateAdapter(IntegrateOrderActivity.this, goodsInfo2_list_);
					order_list.setAdapter(integrateAdapter);
				}
				balance_total.setText(pgoods_pointall);
				dialog.dismiss();  
            }  
            if(msg.what == 22) {
            	Toast.makeText(getApplicationContext(), "你还没有收货地址,请添加收货地址", Toast.LENGTH_SHORT).show();
            	dialog.dismiss();
            }
            // The worker thread assigns code and datas before sending 222, so they are set by the
            // time this branch reads them. If parsing failed, code is null and the exchange failed.
            if(msg.what == 222) {
            	if ("200".equals(code)) {
            		// A datas value of "0" counts as failure. Any other value is passed on to
            		// step3 as the order id, on a worker thread; the dialog stays up until 333.
            		if (datas.equals("0")) {
            			Toast.makeText(IntegrateOrderActivity.this, "兑换失败", Toast.LENGTH_SHORT).show();
            		} else {
            			new Thread(new Runnable() {
            				public void run() {
            					loadData3(key, datas);
            					Message msg = new Message();
            					msg.what = 333;
            					noticeUpdatehandler.sendMessage(msg);
            				}
            			}).start();
            			// Returning skips the dismiss calls below, so the dialog stays up until
            			// message 333.
            			return;
            		}
            		dialog.dismiss();
            	} else {
            		Toast.makeText(IntegrateOrderActivity.this, "兑换失败", Toast.LENGTH_SHORT).show();
            		dialog.dismiss();
            	}
            	dialog.dismiss();
            }
            // The exchange succeeded only when step3 answers code "200".
            if(msg.what == 333) {
            	if ("200".equals(code)) {
            		Toast.makeText(IntegrateOrderActivity.this, "兑换成功", Toast.LENGTH_SHORT).show();
            	} else {
            		Toast.makeText(IntegrateOrderActivity.this, "兑换失败", Toast.LENGTH_SHORT).show();
            	}
            	dialog.dismiss();
            }
        }  
    };


	/**
	 * Back finishes the activity with the push-up animation; other keys get the default handling.
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// Called after finish so the push-up animation is used for this exit.
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Binds address_list_ directly, so its rows reflect the list as it is at each redraw.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MyAdapter(Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return address_list_.size();
		}

		@Override
		public Object getItem(int position) {
			return address_list_.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position is used as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			final int position_ = position;
			
			// A new row is inflated on every call and convertView is not reused. Each row starts
			// from the layout's default image, and only the row at cur_pos gets the selected
			// drawable.
			View view = inflater.inflate(R.layout.activity_address_list_item, null, false);
            
			ViewHold viewHold = new ViewHold();  
            
            viewHold.imageView = (ImageView) view.findViewById(R.id.list_imageView);
            viewHold.name = (TextView) view.findViewById(R.id.name);
            viewHold.cellphone = (TextView) view.findViewById(R.id.cellphone);
            viewHold.address = (TextView) view.findViewById(R.id.address);
            
            
            viewHold.name.setText(address_list_.get(position_).getTrue_name());
            viewHold.cellphone.setText(address_list_.get(position_).getMob_phone());
            // Area info and street address are joined with one space into a single line.
            String addresss = address_list_.get(position_).getArea_info() + " " + address_list_.get(position_).getAddress();
            viewHold.address.setText(addresss);
            view.setTag(viewHold); 
            
            // mark the currently selected address
            if(position_==cur_pos){  
	            viewHold.imageView.setBackgroundResource(R.drawable.list_child_sel_chech);   	
	         }
            
            return view;
		}

		/**
		 * Holds the row's child views; an instance is attached to each row as its tag.
		 */
		class ViewHold {  
            private ImageView imageView;  
            private TextView name;  
            private TextView cellphone;  
            private TextView address;  
		}
	}
}
