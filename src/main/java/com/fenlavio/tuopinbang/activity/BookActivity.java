/*
 * Shows a list of presale books fetched from a remote service and opens a detail screen when one
 * is tapped. On creation, if a network is present, a worker thread fills the shared list through
 * loadData, which parses the service's JSON. The worker then posts a numeric message to the
 * handler, which builds the adapter on the main thread. Pull-to-refresh repeats the same path with
 * its own progress dialog and message code. The list is written by worker threads and read by the
 * handler and the click listener.
 */
package com.fenlavio.tuopinbang.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.SysApplication;
import com.fenlavio.tuopinbang.adapter.BookAdapter;
import com.fenlavio.tuopinbang.bean.Book;
import com.fenlavio.tuopinbang.maxwin.view.XListView;
import com.fenlavio.tuopinbang.service.CommonService;
import com.fenlavio.tuopinbang.service.NetworkStateService;
import com.fenlavio.tuopinbang.utils.MyDialog1;
import com.fenlavio.tuopinbang.utils.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    private XListView xlistView;
    private ImageView top_view_back;
    private ImageView goodDetailShoppingCart;
    private TextView top_view_text;
    private Resources resource;
    private BookAdapter adapter;
    private View null_pager;
    /**
     * Shared by the worker threads that fill it and the main thread that binds and reads it; it is
     * created in initView, so it stays null if the network check in onCreate fails.
     */
    private List<Book> goodsInfo_list = null;	//商品列表
    /**
     * Each dialog belongs to one flow: dialog to the first load, dialog3 to refresh, dialog4 to
     * the codes 4 and 6; the handler dismisses the one matching the code it receives.
     */
    private MyProgressDialog dialog, dialog3, dialog4;
    private MyDialog1 myDialog;

    private final int NOTICE_UPDATE_FLAG = 10;
    /**
     * Runs on the thread that built the activity, so adapter and view changes made here happen on
     * the UI thread, not on the workers that post the codes.
     */
    private Handler noticeUpdatehandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d("msg.what","msg.what<<<<<<<<<<<<<>>"+msg.what);
            // Sent by initData once the first load has produced at least one book; a fresh adapter
            // wraps the current list.
            if (msg.what == 2) {
                if (goodsInfo_list.size() > 0) {
                    adapter = new BookAdapter(BookActivity.this, goodsInfo_list);
                    xlistView.setAdapter(adapter);
                }
                dialog.dismiss();
            }
            // Sent by both the first load and refresh when parsing leaves the list empty, so it
            // dismisses both of their dialogs.
            if (msg.what == 22) {
                Toast.makeText(getApplicationContext(), "对不起，没有数据!", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                dialog3.dismiss();
            }
            // Refresh result; mirrors code 2 but closes the refresh dialog instead.
            if (msg.what == 3) {
                if (goodsInfo_list.size() > 0) {
                    adapter = new BookAdapter(BookActivity.this, goodsInfo_list);
                    xlistView.setAdapter(adapter);

                }
                dialog3.dismiss();
            }
            // Rebinds the existing adapter without rebuilding it.
            if (msg.what == 4) {
                xlistView.setAdapter(adapter);
                dialog4.dismiss();
            }
            if (msg.what == 6) {
                Toast.makeText(getApplicationContext(), "数据全局加载完毕..", Toast.LENGTH_SHORT).show();
                dialog4.dismiss();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list);
        SysApplication.getInstance().addActivity(BookActivity.this);
        // Without a network only a toast is shown; no views are bound and no dialogs are created,
        // so the list stays null.
        if (!NetworkStateService.isHaveNetwork(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "请检查网络！", Toast.LENGTH_SHORT).show();
        } else {
            resource = getResources();
            // Logs disk and network access made on the main thread; the load itself runs on a
            // worker thread.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites()
                    .detectNetwork().penaltyLog().build());
            // penaltyDeath makes any leaked SQLite or closable object terminate the process, not
            // just log it.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                    .detectLeakedClosableObjects().penaltyLog().penaltyDeath().build());
            dialog = new MyProgressDialog(this, resource.getString(R.string.hold_on));
            dialog3 = new MyProgressDialog(this, resource.getString(R.string.hold_on3));
            dialog4 = new MyProgressDialog(this, resource.getString(R.string.hold_on4));
            initView();
            initData();
        }

    }

    public void initView() {

        goodsInfo_list= new ArrayList<Book>();
        goodsInfo_list.clear();

        top_view_back = (ImageView) findViewById(R.id.top_view_back);
        top_view_text = (TextView) findViewById(R.id.top_view_text);
        top_view_text.setText("众筹预定");
        top_view_back.setOnClickListener(this);
        goodDetailShoppingCart = (ImageView) findViewById(R.id.good_list_shopping_cart);
        goodDetailShoppingCart.setOnClickListener(this);

        xlistView = (XListView) findViewById(R.id.goods_listview);
        // Pull-to-load-more is switched on, and refreshes are routed to onRefresh with the id 1.
        xlistView.setPullLoadEnable(true);
		/* 设置下拉刷新与加载更多监听 */
        xlistView.setRefreshTime();
        xlistView.setXListViewListener(this, 1);

        null_pager = findViewById(R.id.null_pager);
        xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Log.d("position","position<<<<<<<<<<<<<<1>>>>"+(position-1));
                Intent intent = new Intent(BookActivity.this,
                        GoodsDetailActivity.class);
                // Positions are offset by one, so tapping position 1 opens the first book in the
                // list.
                intent.putExtra("goods_id", goodsInfo_list.get(position - 1)
                        .getGoods_id());
                startActivity(intent);
            }
        });
    }

    public void loadData() {
        // Blocking network call; it must stay on a worker thread, which is how initData and
        // onRefresh call it.
        String result = CommonService.goods_presell();
        Log.d("result","result<<<<<<<<<<<<<<1>>>>"+result);
        JSONArray goods_list;
        try {
            // Books are appended to the existing list, so callers clear it first when they want a
            // full reload.
            JSONObject personObject = new JSONObject(result.toString());
            goods_list = personObject.getJSONArray("datas");
            // Each entry needs goods_id as an int and four string fields. If, say, the third of
            // three entries lacks goods_price, getString throws and the list keeps only the first
            // two books.
            if (goods_list.length() > 0) {
                for (int i = 0; i < goods_list.length(); i++) {
                    Book book = new Book();
                    book.setGoods_id(goods_list.getJSONObject(i).getInt("goods_id"));
                    book.setGoods_name(goods_list.getJSONObject(i).getString("goods_name"));
                    book.setGoods_image_url(goods_list.getJSONObject(i).getString("goods_image"));
                    book.setGoods_price(goods_list.getJSONObject(i).getString("goods_price"));
                    book.setGoods_marketprice(goods_list.getJSONObject(i).getString("goods_marketprice"));
                    goodsInfo_list.add(book);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                finish();
                break;
            case R.id.good_list_shopping_cart:
                Intent intent = new Intent(this, ShoppingCartActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * The dialog is shown before the thread starts, so it is visible until the handler dismisses
     * it for code 2 or 22.
     */
    private void initData() {
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    loadData();
                    // The emptiness check picks the code. Three parsed books send 2; an empty or
                    // unparsable response sends 22.
                    if (goodsInfo_list.size() > 0) {
                        Message msg = new Message();
                        msg.what = 2;
                        // The list is attached to the message, but the handler reads the field
                        // directly.
                        msg.obj = goodsInfo_list;
                        noticeUpdatehandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 22;
                        noticeUpdatehandler.sendMessage(msg);
                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }).start();

    }

    @SuppressLint("NewApi")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the push-up animation; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRefresh(int id) {
        // The list is taken from the view before the worker empties it.
        xlistView.setAdapter(null);
        dialog3.show();
        dialog3.setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Clearing first keeps loadData's append from doubling the list, e.g. 5 books
                // becoming 10 on each refresh.
                goodsInfo_list.clear();
                loadData();
                if (goodsInfo_list.size() > 0) {
                    Message msg = new Message();
                    msg.what = 3;
                    noticeUpdatehandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 22;
                    noticeUpdatehandler.sendMessage(msg);
                }

            }
        }).start();

    }

    @Override
    public void onLoadMore(int id) {

    }


}
