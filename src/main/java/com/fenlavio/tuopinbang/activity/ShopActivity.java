/*
 * Hosts a ShopHomefragment for one store. onCreate reads the store_id extra (0 if absent) and the
 * stored key, then adds the fragment to android.R.id.tabcontent with store_id in its arguments.
 * StrictMode first permits everything. Only when a network is found is that replaced by logging
 * thread checks and a VM policy that kills the process on leaked SQLite or closable objects.
 */
package com.fenlavio.tuopinbang.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.fragment.ShopHomefragment;
import com.fenlavio.tuopinbang.service.PreferencesService;

import java.util.Map;

/**
 * 展示商品列表
 */
public class ShopActivity extends FragmentActivity {
	private Resources resource;
	private FragmentTransaction transaction;
	private RadioGroup mMainRadioGroup;
	private ShopHomefragment mHomefragment;
	private long exitTime = 0;
	public View mMainView;
	public static Handler mMainHandler;
	boolean flag = false;
	public static Map member_share_prefs = null;
	private PreferencesService service = null;
	private String key;
	private int store_id;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_list);
		// 防止出现 NetworkOnMainThreadException，在主线程里面调用网络是不安全的
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		// Without a network nothing else is set up, and the permit-all thread policy stays in
		// place.
		if (!isHaveNetwork(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "请检查网络！", Toast.LENGTH_SHORT).show();
		} else {
			resource = this.getResources();
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites()
					.detectNetwork() // or .detectAll() for all detectable
										// problems
					.penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
					.detectLeakedClosableObjects().penaltyLog().penaltyDeath().build());
			store_id = getIntent().getIntExtra("store_id", 0);
			Log.d("store_id", "store_id<<<<<<<<<<<<<>>" + store_id);

			service = new PreferencesService(getApplicationContext());
			member_share_prefs = service.getPreferences();
			// Requires a stored "key" entry. Here it is only logged.
			key = member_share_prefs.get("key").toString();
			Log.d("key", "key<<<<<<<<<<<<<>>" + key);

			transaction = getFragmentManager().beginTransaction();
			mHomefragment = new ShopHomefragment();
			// replaceFragment swaps fragments in this same android.R.id.tabcontent container.
			// On recreation the fragment manager has already restored the fragments it held.
			if (savedInstanceState == null) transaction.add(android.R.id.tabcontent, mHomefragment);
			// 传递值
			Bundle bundle = new Bundle();
			// Set before the commit. On recreation this new fragment is not added, so its
			// arguments go unused.
			bundle.putSerializable("store_id", store_id);
			mHomefragment.setArguments(bundle);
			transaction.commit();

		}
	}

	@SuppressLint("NewApi")
	public void replaceFragment(Fragment fragment) {
		// A committed transaction can't be reused, so each call begins a new one.
		transaction = getFragmentManager().beginTransaction();
		transaction.replace(android.R.id.tabcontent, fragment);
		transaction.commit();
	}

	/**
	 * 检查网络
	 */
	protected Boolean isHaveNetwork(Context context) {
		ConnectivityManager cwjManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// flag is a field, not a local. When there is no active network it is left as it is, so
		// the result is the last stored value, which is false before any network was seen.
		if (cwjManager.getActiveNetworkInfo() != null) {
			flag = cwjManager.getActiveNetworkInfo().isAvailable();
		}
		return flag;
	}
}
