/*
 * Loads a three-level goods category tree from CommonService and shows it as a category list
 * beside a grid of subcategories, with a keyword search that opens GoodsListActivity. Each
 * blocking request runs on a new worker thread, which parses the JSON into the shared lists and
 * then posts a numbered Message to noticeUpdatehandler. That handler runs on the main thread and
 * binds adapters, switches screens and dismisses the progress dialog. Tapping a category fetches
 * its children and then either opens the goods list for that category or fills the grid. The
 * worker always finishes writing fatherList, fatherListTwo and tiaozhuang before it posts, so the
 * handler reads them only after they are complete.
 */
package com.fenlavio.tuopinbang.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.activity.GoodsListActivity;
import com.fenlavio.tuopinbang.adapter.GridViewAdapter;
import com.fenlavio.tuopinbang.adapter.MyAdapterOenListview;
import com.fenlavio.tuopinbang.bean.GoodsClass;
import com.fenlavio.tuopinbang.bean.GoodsClass_item;
import com.fenlavio.tuopinbang.service.CommonService;
import com.fenlavio.tuopinbang.service.NetworkStateService;
import com.fenlavio.tuopinbang.utils.MyProgressDialog;
import com.fenlavio.tuopinbang.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类Fragment
 *
 */
public class ClassifyingFragment extends Fragment implements View.OnClickListener {

    /**
     * Shows fatherList through myAdapterOenListview, and each tap starts a child load for that
     * row.
     */
    private ListView listview_root;
    /**
     * Shows gridList through adapter once message 4 arrives.
     */
    public MyGridView child_girdview;

    /**
     * Created only when message 2 binds the top-level list, so the item click listener can rely on
     * it existing.
     */
    private MyAdapterOenListview myAdapterOenListview;
    public GridViewAdapter adapter;

    /**
     * Filled once by loadDataGoodsClass, and indexed by list row position both on the worker and
     * in the handler's message 3.
     */
    private List<GoodsClass> fatherList;//一级

    /**
     * Cleared on each tap, then refilled by loadDataGoodsClass_item1 with the tapped category's
     * children.
     */
    private List<GoodsClass> fatherListTwo;//二级
    /**
     * A copy of fatherListTwo as GoodsClass_item objects, rebuilt in message 3 and backing the
     * grid adapter.
     */
    public List<GoodsClass_item> gridList;//三级
    /**
     * Filled by loadDataGoodsClass_item2, and cleared on each tap together with fatherListTwo.
     */
    private List<GoodsClass_item> gridviewList;

    private View view;
    private ImageView top_view_back;
    private EditText search_input;//搜索关键字
    private Button search_filter;//过滤
    private String keyword;
    private Resources resource;
    private MyProgressDialog dialog;
    private LinearLayout linearLayout;

    /**
     * Written only when an active network exists, so otherwise isHaveNetwork returns whatever
     * value was stored before.
     */
    boolean flag = false;

    /**
     * Set to 2 before a child load and reset to 0 when the top-level list is bound.
     */
    private int suo = 0;
    /**
     * Set by loadDataGoodsClass_item1 on the worker and read by message 3: 1 means the tapped
     * category has no children, 0 means it has.
     */
    private int tiaozhuang = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_classifying, null);
        // Without a network only the bare layout is returned; resource, dialog, the lists and the
        // listeners all stay unset.
        if (!NetworkStateService.isHaveNetwork(getActivity().getApplicationContext())) {
            Toast.makeText(getActivity().getApplicationContext(), "请检查网络！", Toast.LENGTH_SHORT).show();
        } else {
            resource = getResources();
            // The thread policy only logs disk or network access on the main thread, while the VM
            // policy kills the process on leaked SQLite or closeable objects.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork()
                    .penaltyLog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
                    .penaltyLog().penaltyDeath().build());

            // The dialog must exist before initView installs the tap listener and before initData
            // shows it.
            dialog = new MyProgressDialog(getActivity(), resource.getString(R.string.hold_on));
            // Views and lists must be set up before initData, because its handler writes to
            // listview_root and linearLayout.
            initView(view);
            //加载资源
            initData();


        }
        return view;

    }

    //初始化控件及事件
    private void initView(View view) {
        listview_root = view.findViewById(R.id.listview_root);
        child_girdview = view.findViewById(R.id.child_girdview);

        fatherList = new ArrayList<>();
        fatherList.clear();

        fatherListTwo = new ArrayList<>();
        fatherListTwo.clear();

        gridviewList = new ArrayList<>();
        gridviewList.clear();

        gridList = new ArrayList<>();
        gridList.clear();
        linearLayout = view.findViewById(R.id.linearLayout);
        // Stays hidden until message 2 shows it, so no half-built screen appears while the first
        // load runs.
        linearLayout.setVisibility(View.GONE);

        top_view_back = view.findViewById(R.id.top_view_back);
        top_view_back.setVisibility(View.GONE);
        search_input = view.findViewById(R.id.search_input);
        search_filter = view.findViewById(R.id.search_filter);
        search_filter.setOnClickListener(this);
        //给父类列表设置点击事件
        listview_root.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, final int position, long id) {
                // Marks the tapped row as selected and redraws it right away, before the child
                // load starts.
                myAdapterOenListview.setSelectedPosition(position);
                myAdapterOenListview.notifyDataSetChanged();

                // Clearing here keeps the previous tap's children from mixing with the new ones.
                fatherListTwo.clear();
                gridviewList.clear();

                // Dismissed by the message 3 branch in the handler.
                dialog.show();
                dialog.setCanceledOnTouchOutside(false);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            suo = 2;
                            // The blocking request runs on this worker, and position is final so
                            // the Runnable can capture it.
                            loadDataGoodsClass_item1(position);

                            Message msg = new Message();
                            msg.what = 3;
                            // The int is boxed to Integer, and message 3 casts it back to find the
                            // row again.
                            msg.obj = position;
                            noticeUpdatehandler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

            }

        });


    }


    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {
        // search_filter is the only view in this fragment whose click listener is this fragment.
        switch (v.getId()) {

            case R.id.search_filter:
                // The text is trimmed, so input made only of spaces counts as empty and shows the
                // toast.
                keyword = search_input.getText().toString().trim();
                CloseKeyBoard();
                if (!keyword.isEmpty()) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), GoodsListActivity.class);
                    Bundle bundle = new Bundle();//bundle用于传值
                    // The keyword travels under "autoString"; category taps reuse that key with
                    // "无" and add "gc_id".
                    bundle.putString("autoString", keyword);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "请输入关键字", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    /**
     * Reads the "datas" member as a string, parses it again as an object, then appends one
     * GoodsClass per "class_list" entry with gc_id, image and trimmed gc_name. A JSONException
     * stops the loop and keeps the entries added so far.
     */
    public void loadDataGoodsClass() {

        String json = CommonService.goods_class();
        Log.d("json", "json>>>>>>>>>>>>>>>>" + json);
        JSONObject jsonObject = null;
        String datas;
        JSONArray items;
        try {
            // A null response throws NullPointerException, which this catch does not handle, so it
            // reaches initData's catch and becomes message 22.
            jsonObject = new JSONObject(json.toString());
            datas = jsonObject.getString("datas");
            jsonObject = new JSONObject(datas.toString());

            items = jsonObject.getJSONArray("class_list");
            if (items.length() > 0) {
                for (int i = 0; i < items.length(); i++) {
                    GoodsClass goodsClass = new GoodsClass();
                    goodsClass.setGc_id(items.getJSONObject(i).getInt("gc_id"));
                    goodsClass.setImage(items.getJSONObject(i).getString("image"));
                    goodsClass.setGc_name(items.getJSONObject(i).getString("gc_name").trim());
                    fatherList.add(goodsClass);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches the children of fatherList[position], which must be a valid index. A class_list of
     * "0" becomes a jump to the goods list; otherwise each child is appended to fatherListTwo.
     */
    public void loadDataGoodsClass_item1(int position) {

        String json = CommonService.goods_class_(fatherList.get(position).getGc_id());
        Log.d("json", "json>>>>>>>>>>>>>>>>1>" + json);

        JSONObject jsonObject = null;
        String datas;
        JSONArray items;
        try {
            String class_list;
            // Reset before parsing, so a 1 left by an earlier tap cannot send a category that has
            // children to the goods list.
            tiaozhuang = 0;
            jsonObject = new JSONObject(json.toString());
            datas = jsonObject.getString("datas");
            jsonObject = new JSONObject(datas.toString());
            Log.d("datass", "datass>>>>>>>>>>>>>>>>1>" + jsonObject);
            // getString also returns an array as its JSON text, so this one read handles both the
            // "0" case and the array case.
            class_list = jsonObject.getString("class_list");
            Log.d("class_list", "class_list>>>>>>>>>>>>>>>>1>" + class_list);

            // "0" means no subcategories: open the goods list directly
            if (class_list.equals("0")) {
                tiaozhuang = 1;
            } else {

                items = jsonObject.getJSONArray("class_list");
                Log.d("items", "items>>>>>>>>>>>>>>>>1>" + items);
                if (items.length() > 0) {
                    for (int i = 0; i < items.length(); i++) {
                        GoodsClass goodsClass = new GoodsClass();
                        goodsClass.setGc_name(items.getJSONObject(i).getString("gc_name").trim());
                        goodsClass.setGc_id(items.getJSONObject(i).getInt("gc_id"));
                        fatherListTwo.add(goodsClass);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches the grandchildren of fatherListTwo[position] into gridviewList with the same datas
     * and class_list layout, and does nothing while fatherListTwo is empty.
     */
    public void loadDataGoodsClass_item2(int position) {


        if (fatherListTwo.size() > 0) {
            String jsons = CommonService.goods_class_(fatherListTwo.get(position).getGc_id());
            Log.d("jsons", "jsons>>>>>>>>>>>>>>>>2>>>" + jsons);
            JSONObject jsonObjects = null;
            String datassitem;
            JSONArray itemss;
            try {
                jsonObjects = new JSONObject(jsons.toString());
                datassitem = jsonObjects.getString("datas");
                jsonObjects = new JSONObject(datassitem.toString());

                itemss = jsonObjects.getJSONArray("class_list");
                if (itemss.length() > 0) {
                    for (int j = 0; j < itemss.length(); j++) {
                        GoodsClass_item goodsClass_item = new GoodsClass_item();
                        goodsClass_item.setGc_id(itemss.getJSONObject(j).getInt("gc_id"));
                        goodsClass_item.setGc_name(itemss.getJSONObject(j).getString("gc_name").trim());
                        gridviewList.add(goodsClass_item);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    protected Boolean isHaveNetwork(Context context) {
        // Returns the stored flag unchanged when getActiveNetworkInfo is null.
        ConnectivityManager cwjManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cwjManager.getActiveNetworkInfo() != null)
            flag = cwjManager.getActiveNetworkInfo().isAvailable();
        return flag;

    }

    private final int NOTICE_UPDATE_FLAG = 10;

    /**
     * Shows the dialog, then loads the top level on a worker thread and posts message 2 when at
     * least one category arrived, or message 22 otherwise.
     */
    private void initData() {

        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    loadDataGoodsClass();
                    if (fatherList.size() > 0) {
                        Message msg = new Message();
                        msg.what = 2;
                        // The handler reads the fatherList field directly; obj only carries the
                        // same reference.
                        msg.obj = fatherList;
                        noticeUpdatehandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 22;
                        noticeUpdatehandler.sendMessage(msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed load closes its dialog like an empty one.
                    Message msg = new Message();
                    msg.what = 22;
                    noticeUpdatehandler.sendMessage(msg);
                }

            }
        }).start();

    }

    /*主线程Handler,通知界面更新*/
    private Handler noticeUpdatehandler = new Handler() {

        // Each code is checked in its own if: 2 binds the top-level list, 3 handles a tap result,
        // 4 binds the grid, and 22 and 6 show a toast; every branch dismisses the dialog.
        public void handleMessage(Message msg) {
            Log.d("msg.what", "msg.what<<<<<<<<<<<<<>>" + msg.what);
            // A load that ends after the fragment left its activity has no screen to fill.
            if (getActivity() == null) {
                return;
            }
            if (msg.what == 2) {
                linearLayout.setVisibility(View.VISIBLE);
                if (fatherList.size() > 0) {
                    myAdapterOenListview = new MyAdapterOenListview(getActivity().getApplicationContext(), fatherList);
                    listview_root.setAdapter(myAdapterOenListview);
                    suo = 0;
                    dialog.dismiss();
                }
                // Dismisses the dialog even when fatherList is empty; dismissing a dialog that is
                // already closed does nothing.
                dialog.dismiss();

            }
            if (msg.what == 3) {
                Log.d("tiaozhuang", "tiaozhuang<<<<<<<<<<<<<>>" + tiaozhuang);
                if (tiaozhuang == 1) {
                    // For example, a tap on row 3 whose class_list was "0" gives position 3, and
                    // the intent then carries fatherList.get(3)'s gc_id.
                    Integer position = (Integer) msg.obj;
                    Log.d("position", "position<<<<<<<<<<<<<>>" + position);
                    Intent intent = new Intent();
                    intent.setClass(getActivity().getApplicationContext(), GoodsListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("gc_id", fatherList.get(position).getGc_id());
                    bundle.putString("autoString", "无");
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    dialog.dismiss();
                } else {
                    // The tapped category has children: they fill the grid beside the list.
                    gridList.clear();
                    // GridViewAdapter takes GoodsClass_item objects, so each child's id and name
                    // are copied across.
                    for (GoodsClass goodsClass : fatherListTwo) {
                        GoodsClass_item goodsClass_item = new GoodsClass_item();
                        goodsClass_item.setGc_id(goodsClass.getGc_id());
                        goodsClass_item.setGc_name(goodsClass.getGc_name());
                        gridList.add(goodsClass_item);
                    }
                    // Grid binding runs as message 4, which the handler processes after the
                    // current message.
                    noticeUpdatehandler.sendEmptyMessage(4);
                }
                dialog.dismiss();
            }
            if (msg.what == 4) {
                // With no children no new adapter is set, and the grid keeps its current adapter.
                if (gridList.size() > 0) {
                    adapter = new GridViewAdapter(getActivity().getApplicationContext(), gridList);
                    child_girdview.setAdapter(adapter);
                }
                dialog.dismiss();
            }
            if (msg.what == 22) {
                Toast.makeText(getActivity().getApplicationContext(), "没有数据", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
            if (msg.what == 6) {
                Toast.makeText(getActivity().getApplicationContext(), "数据全局加载完毕..", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        }
    };

    /**
     * 收起软键盘
     */

    public void CloseKeyBoard() {
        // Focus is cleared first so the field does not keep the caret once the keyboard is hidden.
        search_input.clearFocus();
        // getActivity must be non-null here; this is reached only from a click while the fragment
        // is attached.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(search_input.getWindowToken(), 0);
    }

}
