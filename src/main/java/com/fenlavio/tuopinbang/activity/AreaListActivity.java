/*
 * Lets the user drill down from a country to a province, a prefecture and a county in a single
 * ListView, then broadcasts the chosen address and closes. One click listener branches on the
 * level field. Each click records the selected id and name, shows a progress dialog and starts a
 * worker thread. That thread calls CommonService, parses the JSON into the matching list field and
 * posts a message to noticeUpdatehandler. The handler runs on the main thread, swaps in the
 * adapter for the new list and only then advances level; the last step sends the collected ids and
 * names in a broadcast intent and finishes.
 */
package com.fenlavio.tuopinbang.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.SysApplication;
import com.fenlavio.tuopinbang.adapter.Areadapter;
import com.fenlavio.tuopinbang.adapter.Citydapter;
import com.fenlavio.tuopinbang.adapter.Countryapter;
import com.fenlavio.tuopinbang.bean.Area;
import com.fenlavio.tuopinbang.bean.City;
import com.fenlavio.tuopinbang.bean.Country;
import com.fenlavio.tuopinbang.bean.CountyLevel;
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

public class AreaListActivity extends BaseActivity {
	private Areadapter areadapter;
	private Citydapter cityAdapter;
	private CountyLeveladapter countyLeveladapter;
	private Countryapter countryapter;
	private int level=1;//当前列表级别，1国家2省级3地级4县级
	/**
	 * Ids start at 0 and names start empty; each pair is overwritten when a row of its level is
	 * clicked, and all of them are read when the broadcast is built, so a level never reached goes
	 * out as "0" or "".
	 */
	private int country_id=0;//国家
	private String country_name="";//国家
	private int area_id=0;//省级
	private String area_name="";//省级
	private int city_id=0;//地级
	private String city_name="";//地级
	private int county_level_id=0;//县级
	private String county_level_name="";//县级
    private PreferencesService service = null;  //偏好设置操作类
    private String key;
	/**
	 * Static, so it is shared by every instance of this activity and replaced each time initView
	 * runs.
	 */
	public static Map member_share_prefs = null;
	private TextView title;
	private ListView listView;
	/**
	 * The worker threads fill these lists while the click listener and handler read them on the
	 * main thread; CountyLeveladapter keeps a reference to the same list object rather than a
	 * copy.
	 */
	private List<Country> country_list=null;
	private List<Area> area_list=null;
	private List<City> city_list=null;
	private List<CountyLevel> county_level_list=null;
	private MyProgressDialog dialog;
	private Resources resource;
	private final int NOTICE_UPDATE_FLAG = 10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area_list);
		SysApplication.getInstance().addActivity(this);
		//判断有无网络
		boolean networkStatus = NetworkStateService.isHaveNetwork(getApplicationContext());
		// With no network, initView is skipped, so the list gets no adapter or click listener and
		// dialog stays null.
		if(networkStatus==false){
			Toast.makeText(getApplicationContext(), "请检查网络！",Toast.LENGTH_SHORT).show();
		}else{
			resource = this.getResources();
			// The thread policy only logs disk and network access made on the main thread, while
			// the VM policy logs leaked SQLite or closable objects and then kills the process.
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
			// The dialog must exist before initView installs the click listener, because every
			// branch of that listener shows it.
			dialog = new MyProgressDialog(this, resource.getString(R.string.hold_on)); //加载进度条dialog
			initView();
		}
	}
	
	public void initView() {
		country_list= new ArrayList<Country>();
		country_list.clear();
		area_list= new ArrayList<Area>();
		area_list.clear();
		city_list= new ArrayList<City>();
		city_list.clear();
		county_level_list= new ArrayList<CountyLevel>();
		county_level_list.clear();
		
	    service = new PreferencesService(getApplicationContext());
	    member_share_prefs = service.getPreferences();
	    // The request key is read once here and passed to every CommonService call made from the
	    // click listener.
	    key=member_share_prefs.get("key").toString();
		// The first level is built locally with a single entry, id 1, so no request is made for
		// countries and a level-1 click always has position 0.
		Country country = new Country();
		country.setCountry_id(1);
		country.setCountry_name("中国");
		country_list.add(country);
		title=(TextView)findViewById(R.id.address_title);
		listView=(ListView) findViewById(R.id.address_list);
	    Resources resource = getBaseContext().getResources();
		resource.getString(R.string.addressb_country);//国家
		final String spro = resource.getString(R.string.select_province);//省级
		final String scity = resource.getString(R.string.select_city);//市级
		final String sarea = resource.getString(R.string.select_area);//县级
		county_level_list= new ArrayList<CountyLevel>();//县级
		countryapter = new Countryapter(this, R.layout.activity_area_list_item, country_list,new int[] { R.id.name });
		listView.setAdapter(countryapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Only the country id and name are kept here; loadDataArea sends just the key, so
				// the province request does not depend on the chosen country.
				if(level==1){
					title.setText(spro);
					country_id=country_list.get(position).getCountry_id();//地区所属国家id
					country_name=country_list.get(position).getCountry_name();//地区所属国家name
					dialog.show();
					dialog.setCanceledOnTouchOutside(false); // 点击外部不可取消
					//获取省级列表
					new Thread(new Runnable() {
						public void run() {
							try {
								loadDataArea(key);
								// A size of 0 after loading, whether from an empty array or a JSON
								// error, posts 22, so the handler shows a toast and level stays at
								// 1.
								if(area_list.size()>0){
									Message msg = new Message();
									msg.what=2;
									msg.obj = area_list;
									noticeUpdatehandler.sendMessage(msg);
								}else{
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
				else if(level==2){
					title.setText(scity);
					// area_id is written to the field before the thread starts, and the thread
					// reads that field to request the cities of this province.
					area_id=area_list.get(position).getArea_id();//地区所属省份id
					area_name=area_list.get(position).getArea_name();//地区所属省份name
					dialog.show();
					dialog.setCanceledOnTouchOutside(false); // 点击外部不可取消
					//获取市级列表
					new Thread(new Runnable() {
						public void run() {
							try {
								loadDataCity(key,area_id);
								if(city_list.size()>0){
									Message msg = new Message();
									msg.what=3;
									msg.obj = city_list;
									noticeUpdatehandler.sendMessage(msg);
								}else{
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
				else if(level==3){
					// With a city list present, the click selects a city and asks for its
					// counties.
					if(city_list.size()>0){
						title.setText(sarea);
						city_id=city_list.get(position).getCity_id();//地区所属市id
						city_name=city_list.get(position).getCity_name();//地区所属市name
						dialog.show();
						dialog.setCanceledOnTouchOutside(false); // 点击外部不可取消
						//获取县级列表
						new Thread(new Runnable() {
							public void run() {
								try {
									loadDataCountyLevel(key,city_id);
									if(county_level_list.size()>0){
										Message msg = new Message();
										msg.what=4;
										msg.obj = county_level_list;
										noticeUpdatehandler.sendMessage(msg);
									}else{
										// Both outcomes post 4; the handler itself tells an empty
										// county list apart and then treats the city as the final
										// choice.
										Message msg = new Message();
										msg.what=4;
										noticeUpdatehandler.sendMessage(msg);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
					else{
						county_level_id=county_level_list.get(position).getCounty_level_id();//地区所属县id
						county_level_name=county_level_list.get(position).getCounty_level_name();//地区所属县name
						Intent intent = new Intent();
						intent.setAction("com.fenlavio.beijixiong.address.add.postbroadcast");
						intent.putExtra("country_id", country_id+"");//国家id
						intent.putExtra("country_name", country_name);//国家name
						intent.putExtra("area_id", county_level_id+"");//取县级id
						intent.putExtra("area_name", area_name);//省级name
						intent.putExtra("city_id", city_id+"");//地级id
						intent.putExtra("city_name", city_name+"");//地级name
						intent.putExtra("county_level_id", county_level_id+"");//县级id
						intent.putExtra("county_level_name",county_level_name);//县级name
						// sendBroadcast goes through the application context; finish only
						// schedules destruction, so the assignment below still runs in this call.
						getApplicationContext().sendBroadcast(intent);
						AreaListActivity.this.finish();
						// level is reset to 1 after finish, together with the broadcast that returns
						// the chosen address.
						level=1;
					}
				}else if(level==4){
					// The county adapter and level 4 are set together in the handler, so position
					// indexes county_level_list here.
					county_level_id=county_level_list.get(position).getCounty_level_id();//地区所属县id
					county_level_name=county_level_list.get(position).getCounty_level_name();//地区所属县name
					Intent intent = new Intent();
					intent.setAction("com.fenlavio.beijixiong.address.add.postbroadcast");
					intent.putExtra("country_id", country_id+"");//国家id
					intent.putExtra("country_name", country_name);//国家name
					intent.putExtra("area_id", county_level_id+"");//取县级id
					intent.putExtra("area_name", area_name);//省级name
					intent.putExtra("city_id", city_id+"");//地级id
					intent.putExtra("city_name", city_name+"");//地级name
					intent.putExtra("county_level_id", county_level_id+"");//县级id
					intent.putExtra("county_level_name",county_level_name);//县级name
					getApplicationContext().sendBroadcast(intent);
					AreaListActivity.this.finish();
					level=1;
				}
			}
		});
	}
	
	//更新界面的Handler
	private Handler noticeUpdatehandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d("msg.what", "msg.what<<<<<<<<<<<<<>>"+msg.what);
			// An adapter swap happens only for a non-empty list, while the dialog is dismissed in
			// either case.
			if (msg.what == 2) {
				if(area_list.size()>0){
					areadapter = new Areadapter(AreaListActivity.this, R.layout.activity_area_list_item, area_list, new int[] { R.id.name });
					listView.setAdapter(areadapter);
					// level advances only together with the adapter swap, so a click is always taken
					// to index the list being shown.
					level=2;
				}
				dialog.dismiss();
			}
			if (msg.what == 3) {
				if(city_list.size()>0){
					cityAdapter = new Citydapter(AreaListActivity.this, R.layout.activity_area_list_item, city_list, new int[] { R.id.name });
					listView.setAdapter(cityAdapter);
					level=3;
				}
				dialog.dismiss();
			}
			if (msg.what == 4) {
				if(county_level_list.size()>0){
					countyLeveladapter = new CountyLeveladapter(AreaListActivity.this, R.layout.activity_area_list_item, county_level_list, new int[] { R.id.name });
					listView.setAdapter(countyLeveladapter);
					level=4;
				}else{
					// With no counties, the city stands in for the county: for city id 321,
					// county_level_id, area_id and city_id all go out as "321", and the county
					// name is the city name.
					county_level_id=city_id;//县级id
					county_level_name=city_name;//县级name
					Intent intent = new Intent();
					intent.setAction("com.fenlavio.beijixiong.address.add.postbroadcast");
					intent.putExtra("country_id", country_id+"");//国家id
					intent.putExtra("country_name", country_name);//国家name
					intent.putExtra("area_id", county_level_id+"");//取县级id（此处为市）
					intent.putExtra("area_name", area_name);//省级name
					intent.putExtra("city_id", city_id+"");//地级id
					intent.putExtra("city_name", city_name+"");//地级name
					intent.putExtra("county_level_id", county_level_id+"");//县级id
					intent.putExtra("county_level_name",county_level_name);//县级name
					getApplicationContext().sendBroadcast(intent);
					AreaListActivity.this.finish();
					level=1;
				}
				dialog.dismiss();
			}
			// 22 is posted when the province or city list comes back empty.
			if (msg.what == 22) {
				Toast.makeText(getApplicationContext(), "你还没有收货地址,请添加收货地址", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
			if (msg.what == 6) {
				Toast.makeText(getApplicationContext(), "数据全局加载完毕..", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		}
	};
	
	/**
	 * 获取省级
	 */
	public void loadDataArea(String key) {
		// The response is expected to hold "datas", whose value has an "area_list" array of
		// objects with "area_id" and "area_name"; this runs on the worker thread and appends
		// straight to area_list.
		String result = CommonService.AreaList(key);
		Log.d("result", "result>>>>>>>>>>>>><省级》"+result);
		JSONObject object;
		try {
			object = new JSONObject(result.toString());
			// getString yields the nested object's JSON text, which is then parsed again into obj.
			String datas=object.getString("datas");
			JSONObject obj = new JSONObject(datas.toString());
			JSONArray items =obj.getJSONArray("area_list");
			if(items.length()>0){
				for (int i = 0;i<items.length();i++) {
					Area area = new Area();
					area.setArea_id(items.getJSONObject(i).getInt("area_id"));
					area.setArea_name(items.getJSONObject(i).getString("area_name"));
					area_list.add(area);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取市级
	 */
	public void loadDataCity(String key,int area_id) {
		// This has the same parsing as loadDataArea; the province id is sent as the parent, and
		// each item's area_id and area_name become a City.
		String result = CommonService.CityList(key, area_id);
		Log.d("result", "result>>>>>>>>>>>>><市级》"+result);
		JSONObject object;
		try {
			object = new JSONObject(result.toString());
			String datas=object.getString("datas");
			JSONObject obj = new JSONObject(datas.toString());
			JSONArray items =obj.getJSONArray("area_list");
			if(items.length()>0){
				for (int i = 0;i<items.length();i++) {
					City city = new City();
					city.setCity_id(items.getJSONObject(i).getInt("area_id"));
					city.setCity_name(items.getJSONObject(i).getString("area_name"));
					city_list.add(city);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取县级
	 */
	public void loadDataCountyLevel(String key,int city_id) {
		// It uses the same CityList request as the city level, passing the city id as the parent,
		// and reads the same area_id and area_name keys into CountyLevel items.
		String result = CommonService.CityList(key, city_id);
		Log.d("result", "result>>>>>>>>>>>>><县级》"+result);
		JSONObject object;
		try {
			object = new JSONObject(result.toString());
			String datas=object.getString("datas");
			JSONObject obj = new JSONObject(datas.toString());
			JSONArray items =obj.getJSONArray("area_list");
			if(items.length()>0){
				for (int i = 0;i<items.length();i++) {
					CountyLevel county_level = new CountyLevel();
					county_level.setCounty_level_id(items.getJSONObject(i).getInt("area_id"));
					county_level.setCounty_level_name(items.getJSONObject(i).getString("area_name"));
					county_level_list.add(county_level);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
    
    /**
	 * 县级
	 */
   public class CountyLeveladapter extends BaseAdapter {

		Context context;
		int layoutId;
		List<CountyLevel> listData;
		int[] to;

		/**
		 * The list is stored by reference, so getCount and getView reflect whatever the list holds
		 * when the ListView asks.
		 */
		public CountyLeveladapter(Context context, int layoutId,
				List<CountyLevel> listData, int[] to) {
			super();
			this.context = context;
			this.layoutId = layoutId;
			this.listData = listData;
			this.to = to;
		}

		@Override
		public int getCount() {
			return listData.size() == 0 ? 0 : listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id; the click listener indexes the lists by
			// position, not by this id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int pos = position;
			ViewHolder viewHolder = null;
			// A row view is inflated only when none is recycled; its holder is stored in the tag
			// so findViewById(to[0]) runs once per row view.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(layoutId, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.name=(TextView)convertView.findViewById(to[0]);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
				// A recycled row's text is cleared and then set again from listData just below.
				resetViewHolder(viewHolder);
			}
			viewHolder.name.setText(listData.get(pos).getCounty_level_name());
			return convertView;
		}
		
		/**
		 * Caches the name TextView of one row view so that recycled rows skip the lookup.
		 */
		class ViewHolder {
			TextView name;
		}

		protected void resetViewHolder(ViewHolder viewHolder) {
			viewHolder.name.setText("");
		}
	}
	
 
}
