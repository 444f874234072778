/*
 * Hosts the app's four bottom tabs as fragments that take turns in one frame layout. On start it
 * checks the network and runs an update check only when the "count" preference is 0, then stores
 * 1. It then picks the first tab from the "jump" intent extra. Every tab click goes through
 * setTabSelection, which hides all held fragments, swaps the chosen tab's fragment for a new
 * instance and commits. Pressing Back twice within two seconds deletes the "count" preferences
 * file and ends the process, so the next launch checks for updates again.
 */
package com.fenlavio.tuopinbang.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.SysApplication;
import com.fenlavio.tuopinbang.fragment.CartFragment;
import com.fenlavio.tuopinbang.fragment.ClassifyingFragment;
import com.fenlavio.tuopinbang.fragment.HomeFragment;
import com.fenlavio.tuopinbang.fragment.MemberFragment;
import com.fenlavio.tuopinbang.utils.MyDialog2;
import com.fenlavio.tuopinbang.utils.UpdateManager;

import java.io.File;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
    private RadioButton tab_home, tab_classi_fying, tab_cart, tab_member;
    private RadioGroup group;
    private FragmentManager fragmentManager;
    private HomeFragment homefragment;
    private ClassifyingFragment classifyingFragment;
    private CartFragment cartFragment;
    private MemberFragment memberFragment;
    private UpdateManager updateManager;
    private MyDialog2 myDialog;
    /**
     * Time in milliseconds of the last Back press that showed the exit prompt; starting at 0 makes
     * the first press always prompt.
     */
    private long exitTime = 0;
    private String jump;
    /**
     * Written by isHaveNetwork; it starts false and is only assigned when an active network is
     * reported.
     */
    boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        SysApplication.getInstance().addActivity(this);
        // Without a network only the toast shows: no tab listeners are set and fragmentManager
        // stays null.
        if (!isHaveNetwork(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "请检查网络！", Toast.LENGTH_SHORT)
                    .show();
        } else {
            // 获取SharePreferences的对象
            SharedPreferences sp = getApplicationContext()
                    .getSharedPreferences("count", Context.MODE_WORLD_READABLE);
            // Reads 0 when the preferences file is absent, as on first launch or after onKeyDown
            // has deleted count.xml.
            int count = sp.getInt("count", 0);
            Log.d("count", "count<<<<<<<<<<<<<>>22>>>" + count);
            // Example: fresh install reads 0, so the update check runs and 1 is stored; later
            // launches read 1 and skip it until the file is deleted.
            if (0 == count) {
                updateManager = new UpdateManager(this);
                // 检查软件更新
                updateManager.checkUpdateInfo();
                // 用于存取数据
                SharedPreferences.Editor editor = sp.edit();
                count = count + 1;
                editor.putInt("count", count);
                // 提交
                editor.commit();
            }

            Log.d("count", "count<<<<<<<<<<<<<>>22>>>" + count);
            // From here all four fragment fields are non-null, so setTabSelection takes its
            // remove-and-recreate branch.
            initViews();
            tab_home = (RadioButton) findViewById(R.id.tab_home);
            tab_classi_fying = (RadioButton) findViewById(R.id.tab_classi_fying);
            tab_cart = (RadioButton) findViewById(R.id.tab_cart);
            tab_member = (RadioButton) findViewById(R.id.tab_member);
            tab_home.setOnClickListener(this);
            tab_classi_fying.setOnClickListener(this);
            tab_cart.setOnClickListener(this);
            tab_member.setOnClickListener(this);
            group = (RadioGroup) findViewById(R.id.main_tab_bar);
            // Must be set before the setTabSelection calls below, which begin transactions on it.
            fragmentManager = getSupportFragmentManager();
            jump = this.getIntent().getStringExtra("jump");
            Log.d("jump", "jump<<<<<<<<<<<<<>>" + jump);
            // "MainActivity" opens the member tab (4) and "CartFragment" the cart tab (3); any
            // other value, null included, opens home (0). The setChecked calls keep the radio
            // buttons in step, since setTabSelection never touches them.
            if ("MainActivity".equals(jump)) {
                setTabSelection(4);
                ((RadioButton) findViewById(R.id.tab_member)).setChecked(true);
            } else if ("CartFragment".equals(jump)) {
                setTabSelection(3);
                ((RadioButton) findViewById(R.id.tab_cart)).setChecked(true);
            } else if ("HomeFragment".equals(jump)) {
                setTabSelection(0);
                ((RadioButton) findViewById(R.id.tab_home)).setChecked(true);
            } else {
                setTabSelection(0);
                ((RadioButton) findViewById(R.id.tab_home)).setChecked(true);
            }
        }
    }

    /**
     * Creates the four fragment objects without adding them to the fragment manager.
     */
    private void initViews() {
        // 初始化四个Fragment对象
        homefragment = new HomeFragment();
        classifyingFragment = new ClassifyingFragment();
        cartFragment = new CartFragment();
        memberFragment = new MemberFragment();

    }

    /**
     * 该方法与底部选项相关
     */
    private void setTabSelection(int index) {
        // 开启一个Fragment事务
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 先隐藏掉所有的Fragment,以防止有多个Fragment显示在界面上的情况
        hideFragments(transaction);
        // Tab indexes are 0, 1, 3 and 4; for any other value, 2 included, the transaction only
        // hides fragments.
        switch (index) {
            case 0:
                if (homefragment == null) {
                    homefragment = new HomeFragment();
                    transaction.add(R.id.main_framelayout, homefragment);
                } else {
                    // The old instance is removed and a new one added in the same transaction, so
                    // a tab always shows in a fresh state rather than its earlier one.
                    transaction.remove(homefragment);
                    homefragment = null;
                    homefragment = new HomeFragment();
                    transaction.add(R.id.main_framelayout, homefragment);
                }
                break;
            case 1:
                if (classifyingFragment == null) {
                    classifyingFragment = new ClassifyingFragment();
                    transaction.add(R.id.main_framelayout, classifyingFragment);
                } else {
                    transaction.remove(classifyingFragment);
                    classifyingFragment = null;
                    classifyingFragment = new ClassifyingFragment();
                    transaction.add(R.id.main_framelayout, classifyingFragment);
                }
                break;
            case 3:
                if (cartFragment == null) {
                    cartFragment = new CartFragment();
                    transaction.add(R.id.main_framelayout, cartFragment);
                } else {
                    transaction.remove(cartFragment);
                    cartFragment = null;
                    cartFragment = new CartFragment();
                    transaction.add(R.id.main_framelayout, cartFragment);
                }
                break;
            case 4:
                if (memberFragment == null) {
                    memberFragment = new MemberFragment();
                    transaction.add(R.id.main_framelayout, memberFragment);
                } else {
                    transaction.remove(memberFragment);
                    memberFragment = null;
                    memberFragment = new MemberFragment();
                    transaction.add(R.id.main_framelayout, memberFragment);
                }
                break;
        }
        // The hides, remove and add take effect together when the committed transaction runs.
        transaction.commit();

    }

    @Override
    public void onClick(View v) {
        // Clicking the tab that is already selected still recreates its fragment.
        switch (v.getId()) {
            case R.id.tab_home:
                setTabSelection(0);
                break;
            case R.id.tab_classi_fying:
                setTabSelection(1);
                break;
            case R.id.tab_cart:
                setTabSelection(3);
                break;
            case R.id.tab_member:
                setTabSelection(4);
                break;
            default:
                break;
        }
    }

    @SuppressLint("NewApi")
    private void hideFragments(FragmentTransaction transaction) {
        if (homefragment != null) {
            transaction.hide(homefragment);
        }
        if (classifyingFragment != null) {
            transaction.hide(classifyingFragment);
        }
        if (cartFragment != null) {
            transaction.hide(cartFragment);
        }
        if (memberFragment != null) {
            transaction.hide(memberFragment);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This local shadows the field of the same name; it is the value returned to the
        // framework.
        boolean flag = true;

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a press at t=10000 with exitTime 0 shows the prompt and stores 10000; a
            // press at 11500 (1500 ≤ 2000) exits; a press at 12500 would prompt again.
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                // Deleting count.xml resets the first-run counter read in onCreate; the "安全退出"
                // toast only shows when the file existed.
                File fd = new File(getApplicationInfo().dataDir + "/shared_prefs/count.xml");
                if (fd.exists()) {
                    fd.delete();
                    Toast.makeText(getApplicationContext(), "安全退出", Toast.LENGTH_LONG).show();
                }
                // System.exit ends the whole process at once.
                System.exit(0);

            }
        } else {
            // Keys other than a Back press go to the default handling.
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * 获取系统网络状态
     *
     * @param context
     * @return
     */
    protected Boolean isHaveNetwork(Context context) {
        ConnectivityManager cwjManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info means there is no default network, so flag keeps its earlier
        // value.
        if (cwjManager.getActiveNetworkInfo() != null) {
            flag = cwjManager.getActiveNetworkInfo().isAvailable();
        }
        return flag;
    }

}
