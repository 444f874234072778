/*
 * Lets the user pick one delivery address from the member's saved list and sends the choice back
 * by broadcast. When a network is present, onCreate reads the member key from preferences, wires
 * the views and starts a worker thread that fetches and parses the list into address_list. That
 * thread then posts a message to noticeUpdatehandler, which on the main thread attaches MyAdapter
 * and moves cur_pos to the default address. Tapping a row moves cur_pos and redraws the list, and
 * the confirm area sends the row at cur_pos and closes. cur_pos is the single selection state
 * shared by the adapter, the handler and the click code.
 */
package com.fenlavio.tuopinbang.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.SysApplication;
import com.fenlavio.tuopinbang.bean.Address_info;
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

public class AddressListActivity extends BaseActivity implements View.OnClickListener{
	private ListView listView;
	private ImageView top_view_back;
	private ImageView address_manage_add;
	private MyAdapter adapter;
	private Resources resource;
	private PreferencesService service = null;
	/**
	 * Static, so the preferences map last read by any instance stays reachable from the class
	 * itself; initView fills it.
	 */
	public static Map member_share_prefs = null;
	private MyProgressDialog dialog;
	private String key;
	private TextView top_view_text;
	/**
	 * Index into address_list of the selected row; it starts at 0, so the first row is checked
	 * until the default address or a tap moves it.
	 */
	private int cur_pos;
	private RelativeLayout determine_relativeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_list);
		SysApplication.getInstance().addActivity(this); 
		// Without a network nothing below runs: no views are wired, no data is loaded, and the
		// screen shows only the toast.
		if (!NetworkStateService.isHaveNetwork(getApplicationContext())) {
				Toast.makeText(getApplicationContext(), "请检查网络！", Toast.LENGTH_SHORT).show();
		}else{
			resource = getResources();
			// The thread policy only logs disk and network access on this thread; the VM policy
			// below also ends the process when a leaked SQLite or closable object is found.
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads()
					.detectDiskWrites()
					.detectNetwork()
					.penaltyLog()
					.build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects()
					.detectLeakedClosableObjects()
					.penaltyLog()
					.penaltyDeath()
					.build());		
			dialog = new MyProgressDialog(this,resource.getString(R.string.hold_on));
			initView();
			initData();
		}
	 }
	public void initView(){

		service = new PreferencesService(getApplicationContext());
		member_share_prefs =  service.getPreferences();
		// Requires a stored "key" entry; it is the member token that loadData passes to the
		// address request.
		key = member_share_prefs.get("key").toString();
		address_list = new ArrayList<Address_info>();
		address_list.clear();
		
		top_view_back = (ImageView)findViewById(R.id.top_view_back);
		top_view_text=(TextView)findViewById(R.id.top_view_text);
		top_view_text.setText(resource.getString(R.string.address_list_chou));
		top_view_back.setOnClickListener(this);
		
		address_manage_add=(ImageView)findViewById(R.id.address_manage_add);
		address_manage_add.setOnClickListener(this);
		
		determine_relativeLayout=(RelativeLayout)findViewById(R.id.determine_relativeLayout);
		determine_relativeLayout.setOnClickListener(this);
		
		listView=(ListView)findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
					// Only cur_pos changes; notifyDataSetChanged makes getView rebuild the rows so
					// the check mark moves to this one.
					cur_pos=position;
					adapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Reads address_list directly, so it must only be created after the worker thread has filled
	 * the list, as the handler does.
	 */
	private class MyAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		public MyAdapter(Context context) {
			this.inflater = (LayoutInflater) context  
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		}
		@Override
		public int getCount() {
			return address_list.size();
		}
		@Override
		public Object getItem(int position) {
			return address_list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is ignored, so no row keeps
			// the check mark from an earlier selection; only the row at cur_pos gets it below.
			convertView = inflater.inflate(R.layout.activity_address_list_item, null, false);
			class ViewHold{
				private TextView name;
				private TextView cellphone;
				private TextView address;
				private ImageView imageView;
			}
			ViewHold viewHold = new ViewHold();
			viewHold.imageView = (ImageView) convertView.findViewById(R.id.list_imageView);
			viewHold.name = (TextView) convertView.findViewById(R.id.name);
			viewHold.cellphone = (TextView) convertView.findViewById(R.id.cellphone);
			viewHold.address = (TextView) convertView.findViewById(R.id.address);
			
			viewHold.name.setText(address_list.get(position).getTrue_name());
			viewHold.cellphone.setText(address_list.get(position).getMob_phone());
			// The row text joins region and street with one space, e.g. area_info "A B" and
			// address "No. 1" give "A B No. 1".
			String addresss = address_list.get(position).getArea_info()+" "+address_list.get(position).getAddress();
			viewHold.address.setText(addresss);
			convertView.setTag(viewHold);
			if (position==cur_pos) {
				viewHold.imageView.setBackgroundResource(R.drawable.list_child_sel_chech);
			}
			return convertView;
			
		}
		
	}
	
	/**
	 * Runs on the worker thread. The response's "datas" field is read as a string and parsed again
	 * as an object whose "address_list" array yields one Address_info per entry, appended to
	 * address_list. A missing field or non-numeric id throws JSONException, which stops the loop:
	 * entries already appended stay and the rest are dropped.
	 */
	public void loadData(String key){
		String result = CommonService.MemberAddressList(key);
		try {
			JSONObject jsonObject = new JSONObject(result.toString());
			String datas = jsonObject.getString("datas");
			JSONObject jsonObject2 = new JSONObject(datas.toString());
			JSONArray jsonArray = jsonObject2.getJSONArray("address_list");
			if (jsonArray.length()>0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					Address_info address_info = new Address_info();
				
					address_info.setCity_id(jsonArray.getJSONObject(i).getInt("city_id"));
					address_info.setArea_id(jsonArray.getJSONObject(i).getInt("area_id"));
					address_info.setAddress_id(jsonArray.getJSONObject(i).getInt("address_id"));
					address_info.setIs_default(jsonArray.getJSONObject(i).getInt("is_default"));
					address_info.setTrue_name(jsonArray.getJSONObject(i).getString("true_name"));
					address_info.setArea_info(jsonArray.getJSONObject(i).getString("area_info"));
					address_info.setAddress(jsonArray.getJSONObject(i).getString("address"));
					address_info.setTel_phone(jsonArray.getJSONObject(i).getString("tel_phone"));
					address_info.setMob_phone(jsonArray.getJSONObject(i).getString("mob_phone"));
					// Every parsed entry starts unchosen; selection is tracked by cur_pos, not by
					// this flag.
					address_info.setChoosed(false);
					address_list.add(address_info);
				}
			}
		} catch (JSONException e) {
				e.printStackTrace();
		}
	}
	/**
	 * Created in initView, filled by loadData on the worker thread, and read by the adapter and
	 * the click code on the main thread.
	 */
	private List<Address_info> address_list =null;
	@Override
	@SuppressLint("NewApi") public void onClick(View v) {
	  switch(v.getId()){
	               case R.id.determine_relativeLayout:
	            	   // nothing to confirm while the list is empty
	            	   if (cur_pos >= address_list.size()) {
	            		   break;
	            	   }
	            	   Intent intent = new Intent();
	   				   // The chosen address goes to this app's receivers of this action under the
	   				   // extra "address".
	   				   intent.setAction("com.fenlavio.beijixiong.activity.addressListActivity.postbroadcast");
	   				   intent.setPackage(getPackageName());
	   				   Address_info address_info = address_list.get(cur_pos);
	   				   Bundle bundle =new Bundle();
	   				   bundle.putSerializable("address", address_info);
	   				   intent.putExtras(bundle);
	   			       getApplicationContext().sendBroadcast(intent);
	   			       finish();
	            	   break;
	               case R.id.top_view_back:
	            	   finish();
	                   break;
	               case R.id.address_manage_add:
	            	   Intent intent1 = new Intent(getApplicationContext(),AddressAddActivity.class);
	    			   startActivity(intent1);
	    			   // The list screen is finished, so going back from the add screen does not
	    			   // return here.
	    			   finish();
						break;
						
	}
  }
	private final int NOTICE_UPDATE_FLAG=10;
	@Override
	@SuppressLint("NewApi") public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			// Called after finish so the closing uses the push-up animations instead of the
			// default transition.
			overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
			return true;
		}
		// Keys other than Back get the default handling.
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views; what 2 means
	 * rows were loaded and 22 means the list came back empty.
	 */
	private Handler noticeUpdatehandler = new Handler() {  	
    	public void handleMessage(android.os.Message msg) {
    		Log.d("msg.what", "msg.what<<<<<<<<<<<<<>>"+msg.what);
    		//地址加载完毕
    		if (msg.what==2) {
    			if (address_list.size()>0) {
    				adapter = new MyAdapter(AddressListActivity.this);
    				listView.setAdapter(adapter);
    				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);//设置为单选模式
    				//加载完毕后确定默认地址
    				for (int i = 0; i <address_list.size(); i++) {
    					if (address_list.get(i).getIs_default()==1) {
    						 cur_pos=i;
						}
					}
				}
    			   // Dismissed whether or not any entry is a default, since message 2 is only sent
    			   // with a non-empty list.
    			   dialog.dismiss();
    		}
    		if (msg.what==22) {
	   			   Toast.makeText(getApplicationContext(),"你还没有收货地址,请添加收货地址", Toast.LENGTH_SHORT).show();
	   			   dialog.dismiss();
    		}
    		if (msg.what==6) {
	   			   Toast.makeText(getApplicationContext(),"数据全局加载完毕..", Toast.LENGTH_SHORT).show();
	   			   dialog.dismiss();
    		}
    		
    	};
    };
    
    private void initData() {
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		// Network and parsing run off the main thread; the handler message is sent only after
		// loadData returns, so the main thread sees the finished list.
		new Thread(
				new Runnable() {
    				@Override
		          public void run() {
    					try {
    						//获取地址信息
    						loadData(key);
			  	   			if (address_list.size()>0) {
			  	   				 Message msg = new Message();
			  	   				 msg.what=2;
			  	   				 msg.obj=address_list;
			  	   				 noticeUpdatehandler.sendMessage(msg);
							}else {
								//无地址信息
								 Message msg = new Message();
								 msg.what=22;
				  	   			 noticeUpdatehandler.sendMessage(msg);
							}
			  	   		} catch (Exception e) {
			  	   			e.printStackTrace();
			  	   		}
				     }
				}).start(); 
	}
}
