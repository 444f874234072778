/*
 * Shows the member's saved goods in a swipe list, fetched page by page with
 * CommonService.favoritesList on worker threads and turned into Collection rows by loadData. Each
 * worker (first load, pull-to-refresh, load-more and delete) ends by posting a numbered message to
 * noticeUpdatehandler. The handler builds or updates the CollectionAdapter, shows the empty page
 * when no rows remain and dismisses the matching progress dialog. Workers and handler share
 * collection_list, curpage, page_count, suo and datas, and the handler reads what the worker wrote
 * before posting. initView must run before initData, because it reads the member key that every
 * request sends.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.SysApplication;
import com.fenlavio.tuopinbang.adapter.CollectionAdapter;
import com.fenlavio.tuopinbang.bean.Collection;
import com.fenlavio.tuopinbang.maxwin.menuListview.SwipeMenu;
import com.fenlavio.tuopinbang.maxwin.menuListview.SwipeMenuCreator;
import com.fenlavio.tuopinbang.maxwin.menuListview.SwipeMenuItem;
import com.fenlavio.tuopinbang.maxwin.menuListview.SwipeMenuListView;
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
 * 收藏列表
 */

public class CollectionListActivity extends BaseActivity implements View.OnClickListener,SwipeMenuListView.IXListViewListener{
    // 服务
    private PreferencesService service = null;
    /**
     * Filled from PreferencesService in initView; only its "key" entry is read in this class.
     */
    public static Map member_share_prefs = null;
    private CollectionAdapter collectionAdapter;
    // 资源文件
    private Resources resource;
    // 控件
    private ImageView top_view_back, goodDetailShoppingCart;
    // 进度条
    private MyProgressDialog dialog;
    private TextView top_view_text;
    private List<Collection> collection_list;// 所有商品
    /**
     * Reply value of the last delete, written by the delete worker and read by message 5; it is ""
     * when the reply could not be parsed.
     */
    private String datas;
    private View null_pager;
    private SwipeMenuListView swipeListView;
    /**
     * 提示对话框
     */
    private MyDialog myDialog;
    private MyDialog1 myDialog1;
    /**
     * Shown during pull-to-refresh and dismissed by message 3 or 22.
     */
    private MyProgressDialog dialog3;
    /**
     * Shown during load-more and dismissed by message 4, 6 or 22.
     */
    private MyProgressDialog dialog4;
    /**
     * Passed as the second argument of favoritesList on every fetch and never changed.
     */
    private int page = 5;
    /**
     * Number of the last page fetched: 1 after the first load or a refresh, raised by one on each
     * load-more, and left at the same value by the reload after a delete.
     */
    private int curpage = 1;
    /**
     * Page total from the server, read only while suo is 0; load-more stops once curpage reaches
     * it. It stays 0 if page_total was never read, and load-more then reports that everything is
     * loaded.
     */
    private int page_count = 0;
    /**
     * 0 means the next loadData reads page_total; loadData sets it to 1, and refresh and delete
     * put it back to 0.
     */
    private int suo = 0;
    private String key;
    private final int NOTICE_UPDATE_FLAG = 10;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_list);
        SysApplication.getInstance().addActivity(this);// 把当前的Activity加入到集合中
        // 检查网络
        if (!NetworkStateService.isHaveNetwork(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "请检查网络！", Toast.LENGTH_SHORT)
                    .show();
        } else {
            resource = this.getResources();
            // 设置严格模式策略
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads().detectDiskWrites().detectNetwork()
                    .penaltyLog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
                    .penaltyLog().penaltyDeath().build());
            dialog = new MyProgressDialog(this, resource.getString(R.string.hold_on));
            dialog3 =new MyProgressDialog(this, resource.getString(R.string.hold_on3));
            dialog4 =new MyProgressDialog(this, resource.getString(R.string.hold_on4));
            // initView must come first: it sets key and collection_list, which the load started by
            // initData uses.
            initView();
            initData();
        }
    }
    public void initView() {
        service = new PreferencesService(getApplicationContext());
        member_share_prefs = service.getPreferences();
        // The stored preferences must hold a "key" entry; its text goes with every list and delete
        // request and to each adapter.
        key=member_share_prefs.get("key").toString();
        collection_list = new ArrayList<Collection>();
        collection_list.clear();
        top_view_back = (ImageView) findViewById(R.id.top_view_back);
        top_view_text = (TextView) findViewById(R.id.top_view_text);
        top_view_text.setText(resource.getString(R.string.collection_list));
        top_view_back.setOnClickListener(this);
        goodDetailShoppingCart = (ImageView) findViewById(R.id.good_list_shopping_cart);
        goodDetailShoppingCart.setOnClickListener(this);
        // 为空显示的页面
        null_pager= findViewById(R.id.null_pager);
        swipeListView = (SwipeMenuListView)findViewById(R.id.swipeListView);
        /**
         * 侧滑监听事件
         */
        swipeListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // Index 0 is the single delete item that creator adds to each row.
                switch (index) {
                    case 0:
                        // 删除
                        myDialog = new MyDialog(CollectionListActivity.this, "提示","是否删除该商品");
                        myDialog.show();
                        myDialog.positive.setOnClickListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                myDialog.dismiss();
                                // Read before the worker starts, while collection_list still
                                // matches the rows shown.
                                final int fav_id = collection_list.get(position).getFav_id();
                                // The delete and the reload run on the worker, so the list is taken
                                // from the view first; message 5 puts it back.
                                swipeListView.setAdapter(null);
                                dialog.show();
                                dialog.setCanceledOnTouchOutside(false);
                                new Thread(new Runnable() {//添加主启线程
                                    @Override
                                    public void run() {
                                        // The server's "datas" value is kept so that message 5 can
                                        // test it against "1". An unreadable reply counts as a failure.
                                        String result = CommonService. favoritesDelete(key, fav_id);
                                        try {
                                            datas = new JSONObject(result.toString()).getString("datas");
                                        } catch (JSONException e) {
                                            datas = "";
                                            e.printStackTrace();
                                        }
                                        if (datas.equals("1")) {
                                            // Pages 1 to curpage are fetched again, so the rows
                                            // loaded so far stay and load-more goes on after them.
                                            collection_list.clear();
                                            suo = 0;
                                            // Example: with curpage 3 the loop fetches pages 1, 2
                                            // and 3 and leaves curpage at 3; because suo is 0, the
                                            // page 1 fetch reads page_total again.
                                            int pages = curpage;
                                            for (int i = 1; i <= pages; i++) {
                                                curpage = i;
                                                loadData();
                                            }
                                        }
                                        // Sent whether or not the delete succeeded; the handler
                                        // picks its toast from datas.
                                        Message msg = new Message();
                                        msg.what = 5;
                                        noticeUpdatehandler.sendMessage(msg);// 告诉主线程执行任务
                                    }
                                }).start();
                            }
                        });
                        myDialog.negative.setOnClickListener(new android.view.View.OnClickListener() {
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
        /**
         * 子项点击事件
         */
        swipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("position","position<<<<<<<<<<<<<<1>>>>"+(position-1));
                Intent intent = new Intent(CollectionListActivity.this, GoodsDetailActivity.class);
                // The list position is one above the index in collection_list, so a tap at
                // position 1 opens the goods of the first entry.
                intent.putExtra("goods_id", collection_list.get(position - 1).getGoods_id());
                startActivity(intent);
            }
        });


    }
    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                // 关闭页面
                this.finish();
                break;
            case R.id.good_list_shopping_cart:
                Intent intent = new Intent(CollectionListActivity.this,
                        ShoppingCartActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
    /**
     * Each row gets one red-titled delete item, 90 dp wide, which the menu listener sees as index
     * 0.
     */
    private SwipeMenuCreator creator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {

            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    getApplicationContext());
            // set item background
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
                    0xCE)));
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
    /**
     * Scales by screen density and truncates: 90 dp at density 2.0 gives 180 px, and at 1.5 gives
     * 135 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
    // 加载数据
    public void loadData() {
        // 获得商品
        String result = CommonService.favoritesList(key,page,curpage);
        Log.d("result","result>>>>>>>>>>>>>"+result);
        try {
            // Both the "datas" object and "page_total" are read from the top level of the same
            // reply.
            JSONObject datas = new JSONObject(result.toString()).getJSONObject("datas");
            JSONObject page_total = new JSONObject(result.toString());

            // If page_total is missing while suo is 0, getInt throws, suo stays 0 and none of this
            // page's rows are added.
            if(suo==0){
                page_count=page_total.getInt("page_total");
            }
            suo=1;

            JSONArray favorites_list = datas.getJSONArray("favorites_list");
            if (favorites_list.length() > 0) {
                // Rows are added one at a time, so a field missing in item n keeps items 0 to n-1
                // and drops the rest of the page.
                for (int i = 0; i < favorites_list.length(); i++) {
                    Collection collection=new Collection();
                    collection.setGoods_id(favorites_list.getJSONObject(i).getInt("goods_id"));
                    collection.setGoods_name(favorites_list.getJSONObject(i).getString("goods_name"));
                    collection.setGoods_image_url(favorites_list.getJSONObject(i).getString("goods_image_url"));
                    collection.setGoods_price(favorites_list.getJSONObject(i).getString("goods_price"));
                    collection.setGoods_price(favorites_list.getJSONObject(i).getString("goods_price"));
                    collection.setFav_id(favorites_list.getJSONObject(i).getInt("fav_id"));
                    collection_list.add(collection);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void initData() {
        // Dismissed by message 2 or 22.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        // 添加主启线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    loadData();
                    // Only page 1 is fetched here; later pages come from load-more.
                    if (collection_list.size() > 0) {
                        Message msg = new Message();
                        msg.what = 2;
                        // The handler reads collection_list directly and does not use obj.
                        msg.obj = collection_list;
                        noticeUpdatehandler.sendMessage(msg);// 告诉主线程执行任务
                    } else {
                        Message msg = new Message();
                        msg.what = 22;
                        noticeUpdatehandler.sendMessage(msg);// 告诉主线程执行任务
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * 返回键关闭页面
     */
    @SuppressLint("NewApi")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen with the push-up animation; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    // 主线程(UI线程)
    // 对于显示控件的界面,由于安卓规定只能在主线程中访问UI控件,所以更新UI控件必须在主线程中执行
    private Handler noticeUpdatehandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 通过msg传递过来的信息,更新UI
            Log.d("msg.what","msg.what<<<<<<<<<<<<<>>"+msg.what);
            // This code switches on pull-to-refresh, load-more, its listener and the swipe menu
            // only here, after a first load that returned rows.
            if (msg.what == 2) {
                if (collection_list.size() > 0) {
                    swipeListView.setPullLoadEnable(true);
                    swipeListView.setPullRefreshEnable(true);
                    swipeListView.setXListViewListener(CollectionListActivity.this);
                    swipeListView.setMenuCreator(creator);
                    collectionAdapter = new CollectionAdapter(CollectionListActivity.this, collection_list,noticeUpdatehandler,key);
                    swipeListView.setAdapter(collectionAdapter);
                }
                listsize();
                dialog.dismiss();
            }
            // An empty load shows the empty page and dismisses whichever dialog is up.
            if (msg.what == 22) {
                Toast.makeText(getApplicationContext(), "对不起，没有数据!",Toast.LENGTH_SHORT).show();
                listsize();
                dialog.dismiss();
                dialog3.dismiss();
                dialog4.dismiss();
            }
            // After a refresh the list holds page 1 alone, so a new adapter replaces the one
            // removed in onRefresh.
            if (msg.what == 3) {
                if (collection_list.size() > 0) {
                    collectionAdapter = new CollectionAdapter(CollectionListActivity.this, collection_list,noticeUpdatehandler,key);
                    swipeListView.setAdapter(collectionAdapter);
                    collectionAdapter.notifyDataSetChanged();
                }
                onLoad();
                listsize();// 判断列表是否为空
                dialog3.dismiss();
            }
            // Load-more appended to a copy of the list; the adapter takes the copy here, on the
            // main thread, and is told to redraw.
            if(msg.what==4){
                // Without this the adapter would go on drawing from the list it held before
                // onLoadMore made its copy.
                collectionAdapter.listData = collection_list;
                collectionAdapter.notifyDataSetChanged();
                dialog4.dismiss();
            }
            if(msg.what==5){
                // datas is the field the delete worker wrote before sending message 5.
                if(datas.equals("1")){
                    // The worker has fetched the pages shown again.
                    if (collection_list.size() > 0) {
                        collectionAdapter = new CollectionAdapter(CollectionListActivity.this, collection_list,noticeUpdatehandler,key);
                        swipeListView.setAdapter(collectionAdapter);
                        collectionAdapter.notifyDataSetChanged();
                        onLoad();
                    }
                    onLoad();
                    listsize();// 判断列表是否为空
                    dialog.dismiss();
                    Toast.makeText(getApplicationContext(), "删除成功",
                            Toast.LENGTH_SHORT).show();
                }else{
                    // A failed delete leaves collection_list unchanged, so the earlier adapter
                    // goes back into the view that was emptied before the request.
                    swipeListView.setAdapter(collectionAdapter);
                    dialog.dismiss();
                    Toast.makeText(getApplicationContext(), "删除失败",
                            Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
            // Sent by onLoadMore when curpage has already reached page_count.
            if(msg.what==6){
                Toast.makeText(getApplicationContext(), "数据全局加载完毕..",
                        Toast.LENGTH_SHORT).show();
                dialog4.dismiss();
            }
            // The handler is also passed to each CollectionAdapter, and this case expects a String
            // in obj.
            if(msg.what==66){
                // This local hides the datas field, so the delete result read by message 5 is left
                // alone.
                String datas = (String) msg.obj;
                // obj is the server's result string. "1" means added, and any other value is shown
                // as the toast text.
                if(datas.equals("1")){
                    myDialog1 = new MyDialog1(CollectionListActivity.this,"温馨提示", "已成功加入购物车");
                    myDialog1.show();
                    myDialog1.positive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            myDialog1.dismiss();
                            Intent intent = new Intent(CollectionListActivity.this, ShoppingCartActivity.class);
                            startActivity(intent);
                        }
                    });
                    myDialog1.negative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            myDialog1.dismiss();
                        }
                    });
                }else{
                    Toast.makeText(getApplicationContext(), datas,Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
    @Override
    public void onRefresh() {
        // The list is taken from the view before the worker empties it.
        swipeListView.setAdapter(null);
        dialog3.show();
        dialog3.setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts over from page 1, and resetting suo makes loadData read page_total again.
                collection_list.clear();
                curpage = 1;// 第一页
                suo = 0;
                loadData();
                if (collection_list.size() > 0) {
                    Message msg = new Message();
                    msg.what = 3;
                    noticeUpdatehandler.sendMessage(msg);// 告诉主线程执行任务
                } else {
                    Message msg = new Message();
                    msg.what = 22;
                    noticeUpdatehandler.sendMessage(msg);// 告诉主线程执行任务
                }

            }
        }).start();
    }
    @Override
    public void onLoadMore() {
        // The worker appends to a copy; the rows keep their list until message 4 hands them the copy.
        collection_list = new ArrayList<Collection>(collection_list);
        dialog4.show();
        dialog4.setCanceledOnTouchOutside(false);
        // 添加主启线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Example: with page_count 3 and curpage 3 no request is made and message 6 is
                // sent; with curpage 2, page 3 is fetched and appended.
                if (curpage >= page_count) {
                    Message msg = new Message();
                    msg.what = 6;
                    noticeUpdatehandler.sendMessage(msg);// 告诉主线程执行任务
                } else {
                    curpage = curpage + 1;
                    loadData();
                    // The copy still holds the earlier rows, so this is true whenever rows were
                    // shown before.
                    if (collection_list.size() > 0) {
                        Message msg = new Message();
                        msg.what = 4;
                        noticeUpdatehandler.sendMessage(msg);// 告诉主线程执行任务
                    } else {
                        Message msg = new Message();
                        msg.what = 22;
                        noticeUpdatehandler.sendMessage(msg);// 告诉主线程执行任务
                    }
                }

            }
        }).start();
    }
    /**
     * Closes the pull header and stamps it with the current time as yyyy-MM-dd HH:mm:ss; called
     * after a refresh and after a successful delete.
     */
    private void onLoad() {
        swipeListView.resetHeaderHeight();//回复高度
        swipeListView.stopRefresh();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String t = sdf.format(date);
        swipeListView.setRefreshTime(t);
    }
    /**
     * Shows the empty page instead of the list when collection_list has no rows; messages 2, 3, 22
     * and a successful 5 call it.
     */
    public void listsize() {
        if (collection_list.size() == 0) {
            swipeListView.setVisibility(View.GONE);
            null_pager.setVisibility(View.VISIBLE);
        } else {
            swipeListView.setVisibility(View.VISIBLE);
            null_pager.setVisibility(View.GONE);
        }
    }
}
