/*
 * Shows the member's saved shipping addresses and lets them be refreshed, deleted or opened for
 * editing. The list is fetched with CommonService.MemberAddressList on a worker thread, parsed by
 * loadData into member_address_list, and a coded Message to noticeUpdatehandler makes the main
 * thread bind a new MemberAddressAdapter and close the matching progress dialog. Initial load
 * posts 2 (addresses found) or 22 (none or failed), pull-to-refresh posts 3, and a swipe delete
 * posts 5 once the worker has deleted and reloaded. member_address_list and datas are shared
 * between these worker threads and the handler, and the list is always taken off the view before a
 * worker refills it.
 */
package com.fenlavio.tuopinbang.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.SysApplication;
import com.fenlavio.tuopinbang.adapter.MemberAddressAdapter;
import com.fenlavio.tuopinbang.bean.MemberAddress;
import com.fenlavio.tuopinbang.maxwin.menuListview.SwipeMenu;
import com.fenlavio.tuopinbang.maxwin.menuListview.SwipeMenuCreator;
import com.fenlavio.tuopinbang.maxwin.menuListview.SwipeMenuItem;
import com.fenlavio.tuopinbang.maxwin.menuListview.SwipeMenuListView;
import com.fenlavio.tuopinbang.service.CommonService;
import com.fenlavio.tuopinbang.service.NetworkStateService;
import com.fenlavio.tuopinbang.service.PreferencesService;
import com.fenlavio.tuopinbang.utils.MyDialog;
import com.fenlavio.tuopinbang.utils.MyProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员中心--->管理收货地址列表
 */
public class MemberAddressListActivity extends BaseActivity implements View.OnClickListener, SwipeMenuListView.IXListViewListener {

	/**
	 * Filled by loadData, which only appends, so every reload clears it first; it is also the
	 * backing list of the adapter bound to the view.
	 */
	private List<MemberAddress> member_address_list;

	private SwipeMenuListView swipeListView;
	private SwipeMenuCreator creator;

	private PreferencesService service = null;
	/**
	 * Preference map read in initView; the "key" entry is required there, since toString is called
	 * on it.
	 */
	public static Map member_share_prefs = null;
	/**
	 * Session key sent with every list and delete request and passed on to the edit screen.
	 */
	private String key;
	private ImageView top_view_back;
	private TextView top_view_text;
	private Button memberaddress_add;
	private MemberAddressAdapter memberAddressAdapter;

	/**
	 * Each dialog belongs to one flow: dialog for the initial load and deletes, dialog3 for
	 * pull-to-refresh, dialog4 for messages 4 and 6; each is dismissed only by its own handler
	 * branch.
	 */
	private MyProgressDialog dialog;
	private MyProgressDialog dialog3;
	private MyProgressDialog dialog4;
	private int page =1;
	private int pagesize =10;
	private int page_total=0;
	private Resources resource;
	private final int NOTICE_UPDATE_FLAG = 10;
	private MyDialog myDialog;
	/**
	 * Holds the delete reply's "datas" value; "1" is the only value treated as success by message
	 * 5.
	 */
	private String datas;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_address_list);
		SysApplication.getInstance().addActivity(this);
		// Without a network only the toast runs, so no views are wired and no load starts.
		if(!NetworkStateService.isHaveNetwork(this.getApplicationContext())){
			Toast.makeText(this.getApplicationContext(), "请检查网络！", Toast.LENGTH_SHORT).show();
		}else{
			resource = this.getResources();
			// Logs disk and network access made on the main thread; the VM policy below kills the
			// process on any leaked SQLite or closable object.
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
			dialog3 = new MyProgressDialog(this,resource.getString(R.string.hold_on3));
			dialog4 = new MyProgressDialog(this,resource.getString(R.string.hold_on4));
			initView();
			initData();
		}
	}

	/**
	 * Must run before initData, because it creates the empty list and reads the key the worker
	 * uses.
	 */
	public void initView(){
		member_address_list = new ArrayList<MemberAddress>();
		member_address_list.clear();
		memberaddress_add = (Button) findViewById(R.id.memberaddress_add);
		memberaddress_add.setOnClickListener(this);
		service = new PreferencesService(this.getApplicationContext());
		member_share_prefs = service.getPreferences();
		key = member_share_prefs.get("key").toString();

		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_text = (TextView) findViewById(R.id.top_view_text);
		top_view_text.setText(resource.getString(R.string.mem_list));
		top_view_back.setOnClickListener(this);
		
		swipeListView = (SwipeMenuListView) findViewById(R.id.swipeListView);
		// step 1. create a MenuCreator
		creator = new SwipeMenuCreator() {

			// Builds the only swipe item, a 90 dp delete button, so menu index 0 is always delete.
			@Override
			public void create(SwipeMenu menu) {
				// create "open" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xC9,
						0xC9, 0xCE)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set item title
				deleteItem.setTitle("删除");
				// set item title fontsize
				deleteItem.setTitleSize(18);
				// set item title font color
				deleteItem.setTitleColor(Color.RED);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		
		// step 2. listener item click event
		swipeListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					myDialog=new MyDialog(MemberAddressListActivity.this, "提示", "是否删除该地址");
					myDialog.show();
					myDialog.positive.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							myDialog.dismiss();
							// The address id is read on the main thread at confirm time, before
							// the list is cleared by the worker.
							final int address_id = member_address_list.get(position).getAddress_id();
							// The delete and the reload run on the worker thread, so the list is
							// taken from the view first; message 5 puts it back.
							swipeListView.setAdapter(null);
							dialog.show();
							dialog.setCanceledOnTouchOutside(false);
							new Thread(new Runnable(){

								@Override
								public void run() {
									String result=CommonService.MemberAddressDelete(key, address_id);
									try {
										// datas is stored in the field before message 5 is posted,
										// because the handler reads it there. A reply without a
										// "datas" entry counts as a failed delete.
										datas = new JSONObject(result.toString()).getString("datas");
									} catch (JSONException e) {
										datas = "";
										e.printStackTrace();
									}
									// Only on success is the list reloaded, still on the worker,
									// so message 5 finds it ready.
									if("1".equals(datas)){
										member_address_list.clear();
										loadData(key);
									}
									Message msg= new Message();
									msg.what=5;
									noticeUpdatehandler.sendMessage(msg);
								}

							}).start();
						}
					});
					
					myDialog.negative.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							myDialog.dismiss();
						}
					});
					
					break;
				default:
					break;
				}
				return false;
			}
		});

		// step 3. listener item click event
		swipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position is shifted down by one before indexing, so position 1 opens
				// element 0.
				Log.d("position", "position<<<<<<<<<<<<<<1>>>>"+(position-1));
				Intent intent=new Intent();
				intent.setClass(getApplicationContext(), MemberAddressListEditActivity.class);				
				Bundle bundle = new Bundle();
				bundle.putString("address_id", String.valueOf(member_address_list.get(position-1).getAddress_id()));	
				bundle.putString("key", key);
				intent.putExtras(bundle);
				startActivity(intent);
				// This screen is closed after starting the editor.
				finish();
				
			}
		});

	}
	

	/**
	 * Blocking network call, run only from worker threads. It expects the top-level "datas" to be
	 * a JSON string holding an object with an "address_list" array.
	 */
	public void loadData(String key){
		String result=CommonService.MemberAddressList(key);
		Log.d("result", "result<<<<<<<<<<<<<>>"+result);
		try {
			// This local shadows the field, so a reload during a delete leaves the delete result
			// intact.
			String datas = new JSONObject(result.toString()).getString("datas");
			
			JSONArray items = new JSONObject(datas.toString()).getJSONArray("address_list");
			if(items.length()>0){
				for(int i=0;i<items.length();i++){
					MemberAddress memberAddress=new MemberAddress();
					
					// A missing or non-numeric field throws JSONException; addresses parsed before
					// that entry stay in the list, later ones are dropped.
					memberAddress.setCity_id(items.getJSONObject(i).getInt("city_id"));
					memberAddress.setArea_id(items.getJSONObject(i).getInt("area_id"));
					memberAddress.setAddress_id(items.getJSONObject(i).getInt("address_id"));
					memberAddress.setIs_default(items.getJSONObject(i).getInt("is_default"));
					memberAddress.setTrue_name(items.getJSONObject(i).getString("true_name"));
					memberAddress.setArea_info(items.getJSONObject(i).getString("area_info"));
					memberAddress.setAddress(items.getJSONObject(i).getString("address"));
					memberAddress.setTel_phone(items.getJSONObject(i).getString("tel_phone"));
					memberAddress.setMob_phone(items.getJSONObject(i).getString("mob_phone"));
					member_address_list.add(memberAddress);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.top_view_back:
			this.finish();
			break;
		// Opens the add screen and finishes this one.
		case R.id.memberaddress_add:
			intent = new Intent(getApplicationContext(), MemberAddressAddActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
	
	private Handler noticeUpdatehandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.d("msg.what", "msg.what<<<<<<<<<<<<<>>" + msg.what);
			// With addresses, pull-to-refresh and the swipe menu creator are set before the
			// adapter is bound; with none, only the dialog closes.
			if (msg.what == 2) {
				if(member_address_list.size()>0){
					swipeListView.setPullLoadEnable(true);
					swipeListView.setPullRefreshEnable(true);
					swipeListView.setXListViewListener(MemberAddressListActivity.this);
					swipeListView.setMenuCreator(creator);
					memberAddressAdapter=new MemberAddressAdapter(MemberAddressListActivity.this, member_address_list);
					swipeListView.setAdapter(memberAddressAdapter);
				}				
				dialog.dismiss();
			}
			if (msg.what == 22) {
				Toast.makeText(getApplicationContext(), "你还没有收货地址,请添加收货地址", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
			// Rebinds the refreshed list, then onLoad ends the refresh header.
			if (msg.what == 3) {
					memberAddressAdapter=new MemberAddressAdapter(MemberAddressListActivity.this, member_address_list);
					swipeListView.setAdapter(memberAddressAdapter);
					memberAddressAdapter.notifyDataSetChanged();
					onLoad();
				dialog3.dismiss();
			}
			if (msg.what == 4) {
				memberAddressAdapter.notifyDataSetChanged();
				dialog4.dismiss();
			}
			if (msg.what == 5) {
				// On success a fresh adapter is bound; otherwise the adapter bound before the
				// delete is put back, since the view was emptied when the delete started.
				if(datas.equals("1")){
					// The worker has reloaded the list.
					memberAddressAdapter=new MemberAddressAdapter(MemberAddressListActivity.this, member_address_list);
					swipeListView.setAdapter(memberAddressAdapter);
					memberAddressAdapter.notifyDataSetChanged();
					onLoad();
					dialog.dismiss();
					Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
				}else{
					swipeListView.setAdapter(memberAddressAdapter);
					dialog.dismiss();
					Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
				}
				dialog.dismiss();
			}
			// Shows an all-loaded notice and closes the load-more dialog.
			if (msg.what == 6) {
				Toast.makeText(getApplicationContext(), "数据全局加载完毕..",
						Toast.LENGTH_SHORT).show();
				dialog4.dismiss();
			}
		}
	};
	//使用ProgressDialog 异步加载数据
	private void initData() {
		
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
					try {
						// An empty key skips the request, so the list stays empty and message 22
						// follows.
						if (!key.equals("") && key != null) {
							loadData(key);
						}
						// Any exception, including a parse failure inside loadData's callees, ends
						// in message 22 so the dialog still closes.
						if (member_address_list.size() > 0) {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = member_address_list;
							noticeUpdatehandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 22;
							noticeUpdatehandler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// a failed load closes its dialog like an empty one
						Message msg = new Message();
						msg.what = 22;
						noticeUpdatehandler.sendMessage(msg);
					}
			}
		}).start();
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK closes the screen with the push-up animation; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK){    //如果返回键按下    
		this.finish();    
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Converts dp to pixels with the display density and truncates; for example 90 dp at density
	 * 2.0 gives 180 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	
	@Override
	public void onRefresh() {
		// 下拉刷新：列表先从视图上取下，工作线程重新加载地址，消息3换上新列表并结束刷新
		swipeListView.setAdapter(null);
		dialog3.show();
		dialog3.setCanceledOnTouchOutside(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Cleared on the worker just before reloading; the adapter was removed first so
				// the view never draws the half-filled list.
				member_address_list.clear();
				loadData(key);
				Message msg = new Message();
				msg.what = 3;
				noticeUpdatehandler.sendMessage(msg);
			}
		}).start();
	}
	
	@Override
	public void onLoadMore() {		
	}
	
	/**
	 * Ends the pull-to-refresh state and stamps the header with the current time as yyyy-MM-dd
	 * HH:mm:ss.
	 */
	private void onLoad() {
		swipeListView.resetHeaderHeight();
		swipeListView.stopRefresh();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		String t = sdf.format(date);
		swipeListView.setRefreshTime(t);
	}
}
