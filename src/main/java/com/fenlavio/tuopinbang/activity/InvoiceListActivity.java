/*
 * Shows the user's saved invoices in a swipe list, where swiping a row reveals a delete button,
 * and opens InvoiceAddActivity from the add icon. initData loads invoice_list on a worker thread
 * and reports through noticeUpdatehandler with message 2 (rows) or 22 (none). A delete first asks
 * for confirmation and detaches the list from the view. It then runs the server delete and, on
 * success, a full reload on another worker thread before message 5 reattaches the rows.
 * invoice_list and datas are shared between these workers and the handler; the workers never touch
 * views, and all view changes happen on the main thread.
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
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.SysApplication;
import com.fenlavio.tuopinbang.adapter.InvoiceAdapter;
import com.fenlavio.tuopinbang.bean.Invoice;
import com.fenlavio.tuopinbang.maxwin.menuListview.SwipeMenu;
import com.fenlavio.tuopinbang.maxwin.menuListview.SwipeMenuItem;
import com.fenlavio.tuopinbang.service.CommonService;
import com.fenlavio.tuopinbang.service.NetworkStateService;
import com.fenlavio.tuopinbang.service.PreferencesService;
import com.fenlavio.tuopinbang.utils.MyDialog;
import com.fenlavio.tuopinbang.utils.MyProgressDialog;
import com.fenlavio.tuopinbang.maxwin.menuListview.SwipeMenuCreator;
import com.fenlavio.tuopinbang.maxwin.menuListview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceListActivity extends BaseActivity implements View.OnClickListener {

    public static Map member_share_prefs = null;

    private Resources resource;
    private MyProgressDialog dialog;
    private MyDialog myDialog;
    private PreferencesService service = null;  //本地存储

    //控件
    private TextView top_view_text;
    private ImageView top_view_back;
    private ImageView address_manage_add;
    private SwipeMenuListView listView;

    //请求结果
    private String datas;

    //活动信息
    private String key;

    //数据集合
    private List<Invoice> invoice_list=null;
    private InvoiceAdapter adapter;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_list);
        SysApplication.getInstance().addActivity(this); //在基类中获取整个应用程序对象

        //判断网络是否连接
        if (!NetworkStateService.isHaveNetwork(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "请检查网络！", Toast.LENGTH_SHORT).show();
        } else {
            resource = getResources();
            // The thread policy applies to the main thread only, so the server calls on the worker
            // threads go unreported; a leaked SQLite or closable object ends the process.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().penaltyDeath().build());
            dialog = new MyProgressDialog(InvoiceListActivity.this, resource.getString(R.string.hold_on));
            initView();
            initData();
        }
    }

    public void initView() {
        service = new PreferencesService(getApplicationContext());
        member_share_prefs = service.getPreferences();
        key=member_share_prefs.get("key").toString();
        invoice_list=new ArrayList<>();
        invoice_list.clear();

        top_view_back = (ImageView)findViewById(R.id.top_view_back);
        top_view_text=(TextView)findViewById(R.id.top_view_text);
        top_view_text.setText(resource.getString(R.string.invoice));
        top_view_back.setOnClickListener(this);

        address_manage_add=(ImageView)findViewById(R.id.address_manage_add);
        address_manage_add.setOnClickListener(this);

        listView = (SwipeMenuListView)findViewById(R.id.invocie_manage_list);
        // Every row gets the same menu with a single delete item, which sits at menu index 0 and
        // has a fixed background color and a 90 dp width converted to pixels.
        SwipeMenuCreator creator = new SwipeMenuCreator(){
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                deleteItem.setWidth(dp2px(90));
                deleteItem.setIcon(R.drawable.del_icon_normal);
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(creator);

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only item the creator adds, so it is the delete button; other
                // indexes do nothing.
                final Invoice item = invoice_list.get(position);
                switch (index) {
                    case 0:
                        delete(item);
                        break;
                }
                return false;
            }
        });
    }
    /**
     * Runs on worker threads, from initData and after a successful delete. The reply must hold a
     * datas object with invoice_list, each element an object with inv_id (an int), inv_title and
     * inv_content. Rows are appended, so the delete path clears the list before reloading. The
     * local datas hides the String field of the same name, so loading never changes the delete
     * result that message 5 reads. A JSONException is only printed, keeping rows appended so far.
     */
    public void loadData(String key){
        String result = CommonService.invoiceList(key);
        try {
            JSONObject jsonObject = new JSONObject(result.toString());
            JSONObject datas = jsonObject.getJSONObject("datas");

            JSONArray invoice = datas.getJSONArray("invoice_list");
            if (invoice.length() > 0) {
                for (int i = 0; i < invoice.length(); i++) {
                    Invoice item=new Invoice();
                    item.setInv_id(invoice.getJSONObject(i).getInt("inv_id"));
                    item.setInv_title(invoice.getJSONObject(i).getString("inv_title"));
                    item.setInv_content(invoice.getJSONObject(i).getString("inv_content"));
                    invoice_list.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 删除发票
     */
    private void delete(final Invoice item) {
        // All the work is wired to the dialog's positive button; the negative button only closes
        // the dialog and leaves the list untouched.
        myDialog = new MyDialog(this, "提示", "是否删除该发票");
        myDialog.show();
        myDialog.positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                // The list is taken from the view before the worker empties it.
                listView.setAdapter(null);
                dialog.show();
                dialog.setCanceledOnTouchOutside(false);
                // Runs only after the user confirms. The delete and, on success, the reload run on
                // this thread; message 5 handles the result on the main thread where the views can
                // be touched. datas keeps the server's reply ("" when there is none), and message 5
                // treats "1" as success and any other value as failure.
                new Thread(new Runnable() {
                    public void run() {
                        String result = CommonService.invoiceDelete(key,item.getInv_id());
                        try {
                            JSONObject jsonObject = new JSONObject(result.toString());
                            datas =jsonObject.getString("datas");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            datas = "";
                        }
                        // A success reloads the whole list from the server instead of removing the
                        // row locally, so the rows match the server; clear is needed because
                        // loadData appends.
                        if(datas.equals("1")){
                            invoice_list.clear();
                            loadData(key);
                        }
                        // Sent in both cases, so the progress dialog shown before the thread
                        // started is dismissed either way.
                        Message msg = new Message();
                        msg.what=5;
                        noticeUpdatehandler.sendMessage(msg);
                    }
                }).start(); // 线程启动
            }
        });
        myDialog.negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
    }
    /*dp 转 px*/
    private int dp2px(int dp) {
        // applyDimension scales by the screen density and the cast truncates: at density 2.0, 90
        // dp gives 180 px; at 1.5 it gives 135 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                this.finish();
                break;
            case R.id.address_manage_add:
                // This screen is finished after starting the add screen, so it does not stay
                // behind it in the back stack.
                Intent intent = new Intent(getApplicationContext(), InvoiceAddActivity.class);
                startActivity(intent);
                this.finish();
                break;
        }
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            // Consumes the back key after closing with the push-up animation pair, in place of the
            // default back handling.
            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //初始化页面内容
    private void initData(){
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (key!=null&&!key.equals("")) {
                        loadData(key);
                    }
                    // Reached whether or not loadData ran, so a missing key or a failed request
                    // ends in message 22 with the no-invoices toast.
                    if(invoice_list.size()>0){
                        Message msg = new Message();
                        msg.what=2;
                        msg.obj=invoice_list;
                        noticeUpdatehandler.sendMessage(msg);
                    }else{
                        Message msg = new Message();
                        msg.what=22;//没内容
                        noticeUpdatehandler.sendMessage(msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start(); //线程启动
    }

    /**
     *通知更新详细页面
     */
    private final int NOTICE_UPDATE_FLAG = 10;
    /**
     * Built with the activity on the main thread, so every branch here may touch the views; the
     * workers only send it messages.
     */
    private Handler noticeUpdatehandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            //更新
            if(msg.what==2)
            {
                // The adapter is built over invoice_list itself, which is why the swipe listener
                // can index that list by row position.
                if(invoice_list.size()>0){
                    adapter = new InvoiceAdapter(InvoiceListActivity.this,invoice_list);
                    listView.setAdapter(adapter);
                }
                dialog.dismiss();
            }
            if(msg.what==22){
                Toast.makeText(getApplicationContext(), "对不起,你还没有发票!", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
            //删除结果
            if(msg.what==5)
            {
                // On success the worker has fetched the list again; it is shown when it has rows.
                if(datas.equals("1")){
                    // The adapter is non-null in both branches, because delete is reachable only
                    // from a swiped row, and rows exist only after message 2 has set an adapter.
                    if(invoice_list.size()>0){
                        adapter = new InvoiceAdapter(InvoiceListActivity.this,invoice_list);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }else{
                        // the old adapter, off the view, holds the same, now empty, list
                        adapter.notifyDataSetChanged();
                    }
                    dialog.dismiss();
                    Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
                }else{
                    // nothing deleted: the rows go back to the view
                    listView.setAdapter(adapter);
                    dialog.dismiss();
                    Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        }
    };
}
