/*
 * Runs a points-exchange checkout screen. On start, a worker thread runs step one: it fetches the
 * points goods, their total and the delivery addresses, fills the two lists and posts message 2,
 * or 22 when no goods came back. The main-thread handler then binds the lists, marks the default
 * address and closes the progress dialog. Submit starts another worker for step two, which sends
 * the chosen address and posts 222. If step two succeeds, the handler starts step three with the
 * returned order id and posts 333. Workers only write the shared fields (the lists, code, datas,
 * pgoods_pointall); views are touched only in the handler, and initView must run before initData
 * because the worker reads key.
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

public class IntegrateCartActivity extends BaseActivity implements View.OnClickListener
{

    /**
     * Preferences wrapper created in initView; its map is stored in the static member_share_prefs.
     */
    private PreferencesService service = null;

    /**
     * Static, so the preferences snapshot from the latest initView is shared by every instance of
     * this activity.
     */
    public static Map member_share_prefs = null;

    /**
     * Session value read from the "key" preference entry; it is passed to all three CommonService
     * steps.
     */
    private String key;

    private TextView top_view_text;// 标题

    private ImageView top_view_back;// 返回

    /**
     * Shown before each worker starts and dismissed by the handler branch that ends that exchange.
     */
    private MyProgressDialog dialog;

    /**
     * Filled once by loadData. MyAdapter reads it directly, and submit reads it at index cur_pos.
     */
    private List<Address_info> address_list_ = null;

    /**
     * Filled by loadData; whether it is empty decides between message 2 and message 22.
     */
    private List<GoodsInfo2> goodsInfo2_list_ = null;

    private ListView address_list;

    private ListView order_list;

    private TextView balance_total;// 合计

    private FrameLayout balance_submit;// 去结算

    private IntegrateAdapter integrateAdapter;

    private MyAdapter myAdapter;

    private Resources resource;

    /**
     * Written on worker threads and read by the handler. code and datas carry the latest step two
     * or step three answer, and pgoods_pointall is the total shown in balance_total.
     */
    private String code, datas, pgoods_pointall;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integrate_cart);
        SysApplication.getInstance().addActivity(this);
        // Without a network, only the toast is shown: views are not bound, listeners are not set
        // and nothing is loaded.
        if (NetworkStateService.isHaveNetwork(getApplicationContext()))
        {
            resource = getResources();
            // The thread policy logs disk reads, disk writes and network access on the main
            // thread. The VM policy logs leaked SQLite or closable objects and then kills the
            // process.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork()
                    .penaltyLog().build();
            StrictMode.setThreadPolicy(policy);
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog()
                    .penaltyDeath().build());
            // The dialog must exist before initData, because initData shows it at once.
            dialog = new MyProgressDialog(IntegrateCartActivity.this, resource.getString(R.string.hold_on));
            initView();
            initData();
        } else
        {
            Toast.makeText(getApplicationContext(), "请检查网络！", Toast.LENGTH_SHORT).show();
        }
    }

    private void initView()
    {
        service = new PreferencesService(getApplicationContext());
        member_share_prefs = service.getPreferences();
        // The worker started by initData reads this key, so initView has to run first.
        key = member_share_prefs.get("key").toString();
        top_view_back = (ImageView)findViewById(R.id.top_view_back);// 返回
        top_view_back.setOnClickListener(this);
        top_view_text = (TextView)findViewById(R.id.top_view_text);// 标题
        top_view_text.setText("积分兑换");
        address_list_ = new ArrayList<Address_info>();
        address_list_.clear();
        goodsInfo2_list_ = new ArrayList<GoodsInfo2>();
        goodsInfo2_list_.clear();
        order_list = (ListView)findViewById(R.id.order_list);
        address_list = (ListView)findViewById(R.id.address_list);
        balance_total = (TextView)findViewById(R.id.balance_total);
        balance_submit = (FrameLayout)findViewById(R.id.balance_submit);
        balance_submit.setOnClickListener(this);
        // A tap moves cur_pos and redraws the rows so the check mark follows the tap. That
        // position is the address that submit sends in step two.
        address_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView< ? > parent, View view, int position, long id)
            {
                cur_pos = position;
                myAdapter.notifyDataSetChanged();
            }
        });
    }

    // 第3步
    public void loadData3(String key, String order_id)
    {

        // The order id here is step two's datas, passed on by the 222 branch.
        String json = CommonService.step3(key, order_id);
        Log.d("json>", "json>>>>>>>>>>>>>1>>" + json);
        // code holds step three's answer for message 333; a reply that can't be read clears it.
        try
        {
            code = new JSONObject(json.toString()).getString("code");
        } catch (JSONException e)
        {
            code = null;
            e.printStackTrace();
        }

    }

    // 第2步
    public void loadData2(String key, String address_options)
    {

        // The address id arrives as a string built from the int, for example 15 becomes "15".
        String json = CommonService.step2(key, address_options);
        Log.d("json>", "json>>>>>>>>>>>>>1>>" + json);
        JSONObject root = null;
        try
        {
            // code and datas are fields read later by the 222 handler; a parse error clears code,
            // so an earlier exchange's answer is not read as this one's.
            root = new JSONObject(json.toString());

            code = root.getString("code");

            datas = root.getString("datas");

            Log.d("code>", "code>>>>>>>>>>>>>1>>" + code);
            Log.d("datas>", "datas>>>>>>>>>>>>>1>>" + datas);

        } catch (JSONException e)
        {
            code = null;
            e.printStackTrace();
        }
    }

    // 第一步
    public void loadData(String key)
    {

        // The reply is expected as root.datas holding pointprod_arr (with pgoods_pointall and the
        // pointprod_list array) and an address_list array; each nested level is read as a string
        // and parsed again.
        String json = CommonService.step1(key);

        JSONObject root = null;
        try
        {
            root = new JSONObject(json.toString());
            String datas = root.getString("datas");

            JSONObject datass = new JSONObject(datas.toString());
            String pointprod_arr = datass.getString("pointprod_arr");
            JSONObject pointprod_arr_ = new JSONObject(pointprod_arr.toString());
            // Saved in a field so the message 2 branch can show it as the total.
            pgoods_pointall = pointprod_arr_.getString("pgoods_pointall");
            JSONArray pointprod_list = pointprod_arr_.getJSONArray("pointprod_list");
            if (pointprod_list.length() > 0)
            {
                for (int i = 0; i < pointprod_list.length(); i++)
                {
                    GoodsInfo2 goodsInfo2 = new GoodsInfo2();
                    goodsInfo2.setPgoods_id(pointprod_list.getJSONObject(i).getInt("pgoods_id"));
                    goodsInfo2.setPgoods_name(pointprod_list.getJSONObject(i).getString("pgoods_name"));
                    goodsInfo2.setPgoods_image(pointprod_list.getJSONObject(i).getString("pgoods_image"));
                    goodsInfo2.setPgoods_price(pointprod_list.getJSONObject(i).getString("pgoods_price"));
                    goodsInfo2.setPgoods_points(pointprod_list.getJSONObject(i).getString("pgoods_points"));
                    goodsInfo2.setPgoods_storage(pointprod_list.getJSONObject(i).getString("pgoods_storage"));
                    goodsInfo2.setQuantity(pointprod_list.getJSONObject(i).getString("quantity"));
                    goodsInfo2.setOnepoints(pointprod_list.getJSONObject(i).getString("onepoints"));
                    // Items are appended to the list without clearing it, which holds only because
                    // initData calls this once.
                    goodsInfo2_list_.add(goodsInfo2);
                }
            }

            JSONArray address_list = datass.getJSONArray("address_list");
            if (address_list.length() > 0)
            {
                for (int i = 0; i < address_list.length(); i++)
                {
                    Address_info address_info = new Address_info();
                    address_info.setCity_id(address_list.getJSONObject(i).getInt("city_id"));
                    address_info.setArea_id(address_list.getJSONObject(i).getInt("area_id"));
                    address_info.setAddress_id(address_list.getJSONObject(i).getInt("address_id"));
                    address_info.setIs_default(address_list.getJSONObject(i).getInt("is_default"));
                    address_info.setTrue_name(address_list.getJSONObject(i).getString("true_name"));
                    address_info.setArea_info(address_list.getJSONObject(i).getString("area_info"));
                    address_info.setAddress(address_list.getJSONObject(i).getString("address"));
                    address_info.setTel_phone(address_list.getJSONObject(i).getString("tel_phone"));
                    address_info.setMob_phone(address_list.getJSONObject(i).getString("mob_phone"));
                    // Every address starts unchosen; the selection is tracked by cur_pos instead.
                    address_info.setChoosed(false);
                    address_list_.add(address_info);
                }
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.top_view_back:// 返回
                finish();
                break;
            case R.id.balance_submit:// 结算
                // Shown on the main thread before the worker starts; a handler branch dismisses it
                // later.
                dialog.show();
                dialog.setCanceledOnTouchOutside(false);
                new Thread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        try
                        {
                            if (!key.equals("") && key != null)
                            {
                                // 第2步,提交选中的收货地址
                                loadData2(key, address_list_.get(cur_pos).getAddress_id() + "");
                                Message msg = new Message();
                                msg.what = 222;
                                msg.obj = goodsInfo2_list_;
                                noticeUpdatehandler.sendMessage(msg);
                            }
                        } catch (Exception e)
                        {
                            // no address to send (address_list_ empty): message 22 says so and
                            // closes the dialog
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
                    // Runs on a worker so the network call stays off the main thread.
                    if (!key.equals("") && key != null)
                    {
                        // 3个步骤,第一步获取收货地址
                        loadData(key);
                    }
                    // An empty goods list, from an empty array or a failed parse, sends message 22
                    // and never message 2.
                    if (goodsInfo2_list_.size() > 0)
                    {
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = goodsInfo2_list_;
                        noticeUpdatehandler.sendMessage(msg);
                    } else
                    {
                        Message msg = new Message();
                        msg.what = 22;
                        noticeUpdatehandler.sendMessage(msg);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Index into address_list_ of the address to submit. It starts at 0 and is moved by the
     * default-address scan in message 2 and by taps.
     */
    private int cur_pos;

    private final int NOTICE_UPDATE_FLAG = 1;

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there.
     * Worker threads post results as what 2 or 22 (after step one; 22 also for a submit without an
     * address), 222 (after step two) and 333 (after step three) instead of touching views themselves.
     */
    private Handler noticeUpdatehandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 2)
            {
                // The address adapter is built only when there are addresses, so taps can reach
                // myAdapter only after this point.
                if (address_list_.size() > 0)
                {
                    myAdapter = new MyAdapter(IntegrateCartActivity.this);// 获取上下文Activity
                    address_list.setAdapter(myAdapter);

                    address_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    // The last address with is_default 1 wins. For example, flags [0,1,1] give
                    // cur_pos 2; with no default, cur_pos stays 0.
                    for (int i = 0; i < address_list_.size(); i++)
                    {
                        if (address_list_.get(i).getIs_default() == 1)
                        {
                            cur_pos = i;
                        }
                    }
                }
                if (goodsInfo2_list_.size() > 0)
                {
                    integrateAdapter = new IntegrateAdapter(IntegrateCartActivity.this, goodsInfo2_list_);
                    // The goods list is handed to IntegrateAdapter, which renders the order rows.
                    order_list.setAdapter(integrateAdapter);
                }
                balance_total.setText(pgoods_pointall);
                dialog.dismiss();
            }
            if (msg.what == 22)
            {
                // Ends both a failed step one and a submit with no address to send.
                Toast.makeText(getApplicationContext(), "你还没有收货地址,请添加收货地址", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
            if (msg.what == 222)
            {
                // Step two counts as success only when code is "200" and datas is not "0"; datas
                // is then passed to step three as the order id, and message 333 tells its result.
                if ("200".equals(code))
                {
                    // A datas of "0" with code "200" still counts as a failed exchange.
                    if (datas.equals("0"))
                    {
                        Toast.makeText(IntegrateCartActivity.this, "兑换失败", Toast.LENGTH_SHORT).show();
                    } else
                    {
                        // 第3步 runs on a worker thread; the dialog stays up until message 333.
                        new Thread(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                loadData3(key, datas);
                                Message msg = new Message();
                                msg.what = 333;
                                noticeUpdatehandler.sendMessage(msg);
                            }
                        }).start();
                        // Returning here skips the dismiss calls below, so the dialog stays up
                        // until message 333 closes it.
                        return;
                    }
                    dialog.dismiss();
                } else
                {
                    Toast.makeText(IntegrateCartActivity.this, "兑换失败", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
                dialog.dismiss();
            }
            if (msg.what == 333)
            {
                // The exchange succeeded only when step three answers code "200".
                if ("200".equals(code))
                {
                    Toast.makeText(IntegrateCartActivity.this, "兑换成功", Toast.LENGTH_SHORT).show();
                } else
                {
                    Toast.makeText(IntegrateCartActivity.this, "兑换失败", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        };

    };

    @SuppressLint("NewApi")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back closes the screen with the push-up animation, and returning true marks the key as
        // handled.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {

            finish();
            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
            return true;
        }
        // Keys other than back get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads address_list_ and cur_pos from the activity directly, so notifyDataSetChanged after a
     * tap redraws the rows from the current selection; item ids are the positions.
     */
    private class MyAdapter extends BaseAdapter
    {

        private LayoutInflater inflater;

        public MyAdapter(Context context)
        {
            super();
            this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 通过传递的Context取得系统对应的服务

        }

        public int getCount()
        {
            return address_list_.size();
        }

        public Object getItem(int position)
        {
            return address_list_.get(position);
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(final int pos, View convertView, ViewGroup parent)
        {
            // A new row is inflated on every call, so no earlier row's check background carries
            // over; only the row at cur_pos gets the selected drawable.
            View view = this.inflater.inflate(R.layout.activity_address_list_item, null, false);
            ViewHold viewHold = new ViewHold();
            viewHold.imageView = (ImageView)view.findViewById(R.id.list_imageView);
            viewHold.name = (TextView)view.findViewById(R.id.name);
            viewHold.cellphone = (TextView)view.findViewById(R.id.cellphone);
            viewHold.address = (TextView)view.findViewById(R.id.address);

            viewHold.name.setText(address_list_.get(pos).getTrue_name());
            viewHold.cellphone.setText(address_list_.get(pos).getMob_phone());
            // Shows area info and street address joined by one space, for example "A" and "B" give
            // "A B".
            String addresss = address_list_.get(pos).getArea_info() + " " + address_list_.get(pos).getAddress();
            viewHold.address.setText(addresss);
            view.setTag(viewHold);
            if (pos == cur_pos)
            {
                viewHold.imageView.setBackgroundResource(R.drawable.list_child_sel_chech);
            }
            return view;
        }

        /**
         * Holds the row's views; it is set as the row tag but is not read back in getView.
         */
        class ViewHold
        {
            private ImageView imageView;

            private TextView cellphone;

            private TextView name;

            private TextView address;
        }
    }
}
