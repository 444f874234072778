/*
 * Shows the user's favourites list, titled "我的赠品", fetched page by page through
 * CommonService.favoritesList and displayed in a swipe-menu list with a delete action. Each fetch,
 * refresh, load-more and delete runs on a new worker thread. The workers parse the reply into the
 * shared collection_list and post an integer code to noticeUpdatehandler, which rebuilds the
 * adapter and closes the progress dialogs on the main thread. The workers and the handler share
 * curpage, page_count, suo and datas. initView must run before any load, because it reads the key
 * that every request sends.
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.SysApplication;
import com.fenlavio.tuopinbang.adapter.MyGiftAdapter;
import com.fenlavio.tuopinbang.bean.Collection;
import com.fenlavio.tuopinbang.maxwin.menuListview.SwipeMenu;
import com.fenlavio.tuopinbang.maxwin.menuListview.SwipeMenuCreator;
import com.fenlavio.tuopinbang.maxwin.menuListview.SwipeMenuItem;
import com.fenlavio.tuopinbang.maxwin.menuListview.SwipeMenuListView;
import com.fenlavio.tuopinbang.maxwin.menuListview.SwipeMenuListView.IXListViewListener;
import com.fenlavio.tuopinbang.service.CommonService;
import com.fenlavio.tuopinbang.service.NetworkStateService;
import com.fenlavio.tuopinbang.service.PreferencesService;
import com.fenlavio.tuopinbang.utils.MyDialog;
import com.fenlavio.tuopinbang.utils.MyDialog1;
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
 * Serves as the click listener for the back arrow, and as the list's pull-refresh and load-more
 * listener once message 2 registers it.
 */
public class MyGiftActivity extends BaseActivity implements OnClickListener, IXListViewListener {

	private ImageView top_view_back;
	private TextView top_view_text;
	private SwipeMenuListView swipeListView;
	private View null_pager;
	private List<Collection> collection_list;
	private Resources resource;
	private MyGiftAdapter myGiftAdapter;
	private PreferencesService service = null;
	private MyProgressDialog dialog, dialog3, dialog4;
	private MyDialog myDialog;
	private MyDialog1 myDialog1;
	/**
	 * Holds the preferences map read in initView; only its "key" entry is used here.
	 */
	public static Map member_share_prefs = null;

	private String key;
	/**
	 * Sent, fixed at 5, with every favoritesList request alongside curpage.
	 */
	private int page = 5;
	/**
	 * The last 1-based page fetched. Load-more increments it before fetching, and refresh resets
	 * it to 1.
	 */
	private int curpage = 1;
	/**
	 * Taken from the reply's "page_total". Load-more stops requesting once curpage reaches it.
	 */
	private int page_count = 0;
	/**
	 * While 0, the next loadData reads page_total; loadData then sets it to 1. Refresh and a
	 * successful delete reset it to 0 so the total is read again.
	 */
	private int suo = 0;
	/**
	 * Written by the delete worker and read by message 5 on the main thread.
	 */
	private String datas;
	private final int NOTICE_UPDATE_FLAG = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_gift_list);
		SysApplication.getInstance().addActivity(this);
		// Without a network the screen stays unbound: no views are wired and nothing loads.
		if (!NetworkStateService.isHaveNetwork(getApplicationContext()))
		{
			Toast.makeText(getApplicationContext(), "请检查网络！", Toast.LENGTH_SHORT)
					.show();
		}
		else
		{
			resource = this.getResources();
			// Disk and network use on this thread is only logged, never thrown.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build();
			StrictMode.setThreadPolicy(policy);

			// Unlike the thread policy, a leaked SQLite or closable object here kills the process
			// (penaltyDeath).
			StrictMode.VmPolicy vmpolicy = new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects()
					.detectLeakedClosableObjects().penaltyLog()
					.penaltyDeath().build();
			StrictMode.setVmPolicy(vmpolicy);
			// dialog covers the first load and deletes, dialog3 covers refresh, and dialog4 covers
			// load-more. Each is dismissed by the handler message its worker sends.
			dialog = new MyProgressDialog(this, resource.getString(R.string.hold_on));
			dialog3 = new MyProgressDialog(this,resource.getString(R.string.hold_on3));
			dialog4 = new MyProgressDialog(this, resource.getString(R.string.hold_on4));
			initView();
			initData();
		}
	}

	public void initView()
	{
		service = new PreferencesService(getApplicationContext());
		member_share_prefs = service.getPreferences();
		// Requires a "key" entry in the preferences; the value is sent with every list and delete
		// request.
		key = member_share_prefs.get("key").toString();

		collection_list = new ArrayList<Collection>();
		collection_list.clear();

		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_text = (TextView) findViewById(R.id.top_view_text);
		top_view_text.setText("我的赠品");
		top_view_back.setOnClickListener(this);

		null_pager = findViewById(R.id.null_pager);
		swipeListView = (SwipeMenuListView) findViewById(R.id.swipeListView);
		swipeListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu, int index)
			{
				switch (index)
				{
					// Index 0 is the single delete item that creator adds.
					case 0:

						// 跳出对话框

						myDialog = new MyDialog(MyGiftActivity.this, "提示", "是否删除该商品");

						myDialog.show();
						myDialog.positive.setOnClickListener(new OnClickListener()
						{
							@Override
					    	public void onClick(View v) {
					    		myDialog.dismiss();
					    		// The id is captured here, before the worker clears
					    		// collection_list, so the tapped row's own id is sent.
					    		final int fav_id = collection_list.get(position).getFav_id();
					    		// The delete and the reload run on the worker, so the list is taken
					    		// from the view first; message 5 puts it back.
					    		swipeListView.setAdapter(null);
								dialog.show();
								dialog.setCanceledOnTouchOutside(false);
								new Thread(new Runnable()
								{
									@Override
									public void run()
									{
										// The delete request's "datas" string is kept in a field, and
										// message 5 reads that field to decide the outcome. An
										// unreadable reply counts as a failure.
										String json_delete = CommonService.favoritesDelete(key, fav_id);
										try {
											JSONObject data = new JSONObject(json_delete.toString());
											datas = data.getString("datas");
										} catch (JSONException e) {
											datas = "";
											e.printStackTrace();
										}
										if (datas.equals("1"))
										{
											// Pages 1 to curpage are fetched again, so the rows
											// loaded so far stay and load-more goes on after them.
											collection_list.clear();
											suo = 0;
											// The loop overwrites curpage, so its old value is
											// copied first. For example, with curpage 3 pages 1, 2
											// and 3 are fetched and curpage ends at 3 again.
											int pages = curpage;
											for (int i = 1; i <= pages; i++)
											{
												curpage = i;
												loadData();
											}
										}
										// Sent whether the delete succeeded or not; message 5
										// branches on datas.
										Message message = new Message();
										message.what = 5;
										noticeUpdatehandler.sendMessage(message);
									}
								}).start();

					    	}
					    });
					    //取消按钮的响应事件
					    myDialog.negative.setOnClickListener(new OnClickListener()
					    {
					    	@Override
					    	public void onClick(View v) {
					    		myDialog.dismiss();
					    	}
					    });

						break;
				}
				return false;
			}
		});
		swipeListView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id)
			{

				Log.d("position", "position<<<<<<<<<<<<<<1>>>>" + (position - 1));
				Intent intent = new Intent(MyGiftActivity.this,
						GoodsDetailActivity.class);
				// Positions are one ahead of collection_list, so the row at position 1 opens
				// element 0's goods_id.
				intent.putExtra("goods_id", collection_list.get(position - 1)
						.getGoods_id());
				startActivity(intent);
			}
		});


	}

	@SuppressLint("NewApi")
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.top_view_back:
				finish();
				break;
			// Opens the cart when a view with id good_list_shopping_cart is clicked.
			case R.id.good_list_shopping_cart:
				Intent intent = new Intent(this, ShoppingCartActivity.class);
				startActivity(intent);


				break;
			default:
				break;
		}
	}

	/**
	 * Builds one 90 dp delete item with a grey background and a red title. Being the first item,
	 * it arrives as index 0 in the menu click handler.
	 */
	private SwipeMenuCreator creator = new SwipeMenuCreator()
	{
		@Override
		public void create(SwipeMenu menu)
		{
			SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
			deleteItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
					0xCE)));
			// Converts dp to pixels for the screen density; for example, at density 2.0, 90 dp
			// gives 180 px.
			deleteItem.setWidth(dp2px(90));
			deleteItem.setTitle("删除");
			deleteItem.setTitleSize(18);
			deleteItem.setTitleColor(Color.RED);
			menu.addMenuItem(deleteItem);
		}
	};

	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs on the main thread. Code 2 is the first load, 22 an empty result, 3 a refresh, 4
	 * load-more, 5 a delete result, and 6 means no pages remain. Code 66 carries a String in obj;
	 * the handler is passed to MyGiftAdapter.
	 */
	private Handler noticeUpdatehandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			Log.d("msg.what", "msg.what<<<<<<<<<<<<<>>" + msg.what);
			if (msg.what == 2)
			{
				// Pull-refresh, load-more and the swipe menu are only enabled here, so an empty
				// first load leaves them off.
				if (collection_list.size() > 0)
				{
					swipeListView.setPullLoadEnable(true);
					swipeListView.setPullRefreshEnable(true);
					swipeListView.setXListViewListener(MyGiftActivity.this);
					swipeListView.setMenuCreator(creator);
					myGiftAdapter = new MyGiftAdapter(MyGiftActivity.this, collection_list,noticeUpdatehandler,key);
					swipeListView.setAdapter(myGiftAdapter);
				}
				listsize();
				dialog.dismiss();
			}

			if (msg.what == 22)
			{
				Toast.makeText(getApplicationContext(), "对不起，没有数据!",Toast.LENGTH_SHORT).show();
				listsize();
				dialog.dismiss();
				dialog3.dismiss();
				dialog4.dismiss();
			}
			if (msg.what == 3)
			{
				if (collection_list.size() > 0)
				{
					myGiftAdapter = new MyGiftAdapter(MyGiftActivity.this, collection_list,noticeUpdatehandler,key);
					swipeListView.setAdapter(myGiftAdapter);
					myGiftAdapter.notifyDataSetChanged();
				}
				// Ends the pull-refresh header state even when the refresh returned nothing.
				onLoad();
				listsize();
				dialog3.dismiss();
			}

			if (msg.what == 4)
			{
				// Load-more appended to a copy of the list; the rows take the copy here, on the main
				// thread, and keep their place.
				int first = swipeListView.getFirstVisiblePosition();
				myGiftAdapter = new MyGiftAdapter(MyGiftActivity.this, collection_list,noticeUpdatehandler,key);
				swipeListView.setAdapter(myGiftAdapter);
				swipeListView.setSelection(first);
				myGiftAdapter.notifyDataSetChanged();
				dialog4.dismiss();
			}
			if (msg.what == 5)
			{
				// "1" means the server deleted the item. The worker has then refilled the list with
				// the pages shown before the empty-page check runs.
				if(datas.equals("1")){
					if (collection_list.size() > 0)
					{
						myGiftAdapter = new MyGiftAdapter(MyGiftActivity.this, collection_list,noticeUpdatehandler,key);
						swipeListView.setAdapter(myGiftAdapter);
						myGiftAdapter.notifyDataSetChanged();
						onLoad();
					}
					onLoad();
					listsize();
					dialog.dismiss();
					Toast.makeText(getApplicationContext(), "删除成功",Toast.LENGTH_SHORT).show();
				}else{
					// On failure collection_list was not cleared, so the previous adapter is
					// reattached with its rows intact.
					swipeListView.setAdapter(myGiftAdapter);
					dialog.dismiss();
					Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
				}
				dialog.dismiss();

			}
			if (msg.what == 6)
			{
				Toast.makeText(getApplicationContext(), "数据全局加载完毕..",Toast.LENGTH_SHORT).show();
				dialog4.dismiss();
			}
			if (msg.what == 66) {
				String msgs = (String) msg.obj;
				// "1" means the item was added and offers a jump to the cart; any other string is
				// shown as the toast text.
				if (msgs.equals("1")) {
					myDialog1 = new MyDialog1(MyGiftActivity.this,"温馨提示","已成功加入购物车");
					myDialog1.show();
					myDialog1.positive.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v){
							myDialog1.dismiss();
							Intent intent = new Intent(MyGiftActivity.this, ShoppingCartActivity.class);
							startActivity(intent);
						}});
					myDialog1.negative.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v){
							myDialog1.dismiss();
						}});
				}else {
					Toast toast = Toast.makeText(getApplicationContext(), msgs, Toast.LENGTH_SHORT);

					toast.show();
				}
			}
		};
	};

	/**
	 * Makes a blocking request on the calling thread and appends the parsed rows to
	 * collection_list; callers clear the list first when reloading. Rows come from the
	 * "favorites_list" array inside "datas", and the total from the top-level "page_total". On a
	 * JSONException, rows parsed before the bad entry stay and the rest are skipped.
	 */
	public void loadData()
	{
		String resultdata = CommonService.favoritesList(key,page, curpage);
		Log.d("result", "result>>>>>>>>>>>>>" + resultdata);
		try {
			JSONObject datas = new JSONObject(resultdata.toString()).getJSONObject("datas");  //  建立一个数据对象
			JSONObject totalPage = new JSONObject(resultdata.toString());
			if(suo == 0){
				page_count = totalPage.getInt("page_total");
			}
			suo = 1;
			JSONArray array = datas.getJSONArray("favorites_list");
			// For example, a reply with 5 entries appends 5 Collection objects, each carrying
			// goods_id, name, image URL, price and fav_id.
			if (array.length() > 0)
			{
				for (int i = 0; i < array.length(); i++)
				{
					Collection collection = new Collection();
					collection.setGoods_id(array.getJSONObject(i).getInt("goods_id"));
					collection.setGoods_name(array.getJSONObject(i).getString("goods_name"));
					collection.setGoods_image_url(array.getJSONObject(i).getString("goods_image_url"));
					collection.setGoods_price(array.getJSONObject(i).getString("goods_price"));
					collection.setGoods_price(array.getJSONObject(i).getString("goods_price"));
					collection.setFav_id(array.getJSONObject(i).getInt("fav_id"));
					collection_list.add(collection);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the first page fetch on a worker thread and reports 2 if any rows arrived, otherwise
	 * 22.
	 */
	private void initData()
	{
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					loadData();
					if (collection_list.size() > 0)
					{
						Message msg = new Message();
						msg.what = 2;
						msg.obj = collection_list;
						noticeUpdatehandler.sendMessage(msg);
					}
					else
					{
						Message msg = new Message();
						msg.what = 22;
						noticeUpdatehandler.sendMessage(msg);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}

	@SuppressLint("NewApi")
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back finishes with the push-up animation and returns true, so the default back handling
		// does not also run.
		if (keyCode == (KeyEvent.KEYCODE_BACK))
		{
			finish();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			return true;
		}
		// Keys other than back get the default handling.
		return super.onKeyDown(keyCode, event);
	}

	private int dp2px(int dp)
	{
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}

	@Override
	public void onRefresh()
	{
		// The list is taken from the view before the worker empties it.
		swipeListView.setAdapter(null);
		dialog3.show();
		dialog3.setCanceledOnTouchOutside(false);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				collection_list.clear();
				curpage = 1;
				suo = 0;
				loadData();
				if (collection_list.size() > 0)
				{
					Message msg = new Message();
					msg.what = 3;
					noticeUpdatehandler.sendMessage(msg);
				}
				else
				{
					Message msg = new Message();
					msg.what = 22;
					noticeUpdatehandler.sendMessage(msg);
				}
			}
		}).start();
	}

	@Override
	public void onLoadMore()
	{
		// The worker appends to a copy; the rows keep their list until message 4 hands them the copy.
		collection_list = new ArrayList<Collection>(collection_list);
		dialog4.show();
		dialog4.setCanceledOnTouchOutside(false);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// For example, with page_count 3 and curpage 3, message 6 is sent and nothing is
				// fetched; with curpage 2, page 3 is fetched and appended.
				if (curpage >= page_count)
				{
					Message msg = new Message();
					msg.what = 6;
					noticeUpdatehandler.sendMessage(msg);
				}
				else
				{
					curpage = curpage + 1;
					loadData();
					if (collection_list.size() > 0)
					{
						Message msg = new Message();
						msg.what = 4;
						noticeUpdatehandler.sendMessage(msg);
					}
					else
					{
						Message msg = new Message();
						msg.what = 22;
						noticeUpdatehandler.sendMessage(msg);
					}
				}
			}
		}).start();

	}

	/**
	 * Collapses the pull header, stops the refresh animation and stamps the current time in
	 * yyyy-MM-dd HH:mm:ss form.
	 */
	private void onLoad()
	{
		swipeListView.resetHeaderHeight();
		swipeListView.stopRefresh();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		String t = sdf.format(date);
		swipeListView.setRefreshTime(t);
	}

	/**
	 * Shows null_pager in place of the list when collection_list is empty, and the list otherwise.
	 */
	public void listsize()
	{
		if (collection_list.size() == 0)
		{
			swipeListView.setVisibility(View.GONE);
			null_pager.setVisibility(View.VISIBLE);
		}
		else
		{
			swipeListView.setVisibility(View.VISIBLE);
			null_pager.setVisibility(View.GONE);
		}
	}

}
