package com.fenlavio.tuopinbang.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.activity.CollectionListActivity;
import com.fenlavio.tuopinbang.activity.InvoiceListActivity;
import com.fenlavio.tuopinbang.activity.LoginActivity;
import com.fenlavio.tuopinbang.activity.MemberEditInfoActivity;
import com.fenlavio.tuopinbang.activity.MemberIntercalateActivity;
import com.fenlavio.tuopinbang.activity.MemberLevelActivity;
import com.fenlavio.tuopinbang.activity.MyGiftActivity;
import com.fenlavio.tuopinbang.activity.OrderList40Activity;
import com.fenlavio.tuopinbang.activity.OrderListActivity;
import com.fenlavio.tuopinbang.bean.MemberInfoLogin;
import com.fenlavio.tuopinbang.service.CommonService;
import com.fenlavio.tuopinbang.service.NetworkStateService;
import com.fenlavio.tuopinbang.service.PreferencesService;
import com.fenlavio.tuopinbang.utils.MyProgressDialog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The member tab: the member from member_index (name, avatar, points, balances, order counts)
 * and the way to the member screens. Without a stored key it opens the login, which comes back
 * to this tab (jump "MainActivity").
 */
public class MemberFragment extends Fragment implements OnClickListener {
	public static Map member_share_prefs = null;
	private View view;
	private ImageView member_photo;
	private TextView member_head_name, member_level;
	private TextView title1, title2, title3, title4, title5, textView1;
	private LinearLayout personal_linearLayout, order_linearLayout, order_linearLayout01,
			order_linearLayout02, order_linearLayout03, order_linearLayout04,
			collection_linearLayout, vouche_linearLayout, balance_invoice, right_linearLayout;
	private PreferencesService service = null;
	private Resources resource;
	private MyProgressDialog dialog;
	private String key;
	private MemberInfoLogin memberInfoLogin;
	private Bitmap avatar;

	/**
	 * Message 2 shows the loaded member, 22 a failed load.
	 */
	private Handler noticeUpdatehandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.d("msg.what", "msg.what<<<<<<<<<<<<<>>" + msg.what);
			// A load that ends after the fragment left its activity has no screen to fill.
			if (getActivity() == null) {
				return;
			}
			if (msg.what == 2) {
				showMember();
				dialog.dismiss();
			}
			if (msg.what == 22) {
				Toast.makeText(getActivity().getApplicationContext(), "没有数据!", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		}
	};

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_member, null);
		service = new PreferencesService(getActivity().getApplicationContext());
		member_share_prefs = service.getPreferences();
		key = member_share_prefs.get("key").toString();
		if (!NetworkStateService.isHaveNetwork(getActivity().getApplicationContext())) {
			Toast.makeText(getActivity().getApplicationContext(), "请检查网络！", Toast.LENGTH_SHORT).show();
			return view;
		}
		resource = getResources();
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
				.penaltyLog().penaltyDeath().build());
		dialog = new MyProgressDialog(getActivity(), resource.getString(R.string.hold_on));
		initView(view);
		if (key.equals("")) {
			toLogin();
		} else {
			initData();
		}
		return view;
	}

	private void initView(View view) {
		memberInfoLogin = new MemberInfoLogin();
		member_photo = (ImageView) view.findViewById(R.id.member_photo);
		member_head_name = (TextView) view.findViewById(R.id.member_head_name);
		member_head_name.setOnClickListener(this);
		member_level = (TextView) view.findViewById(R.id.member_level);
		member_level.setOnClickListener(this);
		title1 = (TextView) view.findViewById(R.id.title1);
		title2 = (TextView) view.findViewById(R.id.title2);
		title3 = (TextView) view.findViewById(R.id.title3);
		title4 = (TextView) view.findViewById(R.id.title4);
		title5 = (TextView) view.findViewById(R.id.title5);
		textView1 = (TextView) view.findViewById(R.id.textView1);
		personal_linearLayout = (LinearLayout) view.findViewById(R.id.personal_linearLayout);
		personal_linearLayout.setOnClickListener(this);
		order_linearLayout = (LinearLayout) view.findViewById(R.id.order_linearLayout);
		order_linearLayout.setOnClickListener(this);
		order_linearLayout01 = (LinearLayout) view.findViewById(R.id.order_linearLayout01);
		order_linearLayout01.setOnClickListener(this);
		order_linearLayout02 = (LinearLayout) view.findViewById(R.id.order_linearLayout02);
		order_linearLayout02.setOnClickListener(this);
		order_linearLayout03 = (LinearLayout) view.findViewById(R.id.order_linearLayout03);
		order_linearLayout03.setOnClickListener(this);
		order_linearLayout04 = (LinearLayout) view.findViewById(R.id.order_linearLayout04);
		order_linearLayout04.setOnClickListener(this);
		collection_linearLayout = (LinearLayout) view.findViewById(R.id.collection_linearLayout);
		collection_linearLayout.setOnClickListener(this);
		vouche_linearLayout = (LinearLayout) view.findViewById(R.id.vouche_linearLayout);
		vouche_linearLayout.setOnClickListener(this);
		balance_invoice = (LinearLayout) view.findViewById(R.id.balance_invoice);
		balance_invoice.setOnClickListener(this);
		right_linearLayout = (LinearLayout) view.findViewById(R.id.right_linearLayout);
		right_linearLayout.setOnClickListener(this);
		if (key.equals("")) {
			member_head_name.setText("点击登录");
		}
	}

	private void initData() {
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		new Thread(new Runnable() {
			public void run() {
				try {
					if (loadData()) {
						Message msg = new Message();
						msg.what = 2;
						noticeUpdatehandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 22;
						noticeUpdatehandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * member_index (MemberNall): datas.member_info with the 14 keys MemberEditInfoActivity reads.
	 * Runs on the worker thread, avatar included.
	 */
	private boolean loadData() {
		String result = CommonService.MemberNall(key);
		Log.d("result", "result>>>>>>>>>>>>>>会员信息" + result);
		try {
			JSONObject root = new JSONObject(result.toString());
			JSONObject datas = root.getJSONObject("datas");
			JSONObject member_info = datas.getJSONObject("member_info");
			memberInfoLogin.setBirthday(member_info.getString("birthday"));
			memberInfoLogin.setPoint(member_info.getString("point"));
			memberInfoLogin.setUser_name(member_info.getString("user_name"));
			memberInfoLogin.setOrder_noreceipt_count(member_info.getString("order_noreceipt_count"));
			memberInfoLogin.setAvailable_rc_balance(member_info.getString("available_rc_balance"));
			memberInfoLogin.setOrder_noeval_count(member_info.getString("order_noeval_count"));
			memberInfoLogin.setEmail(member_info.getString("email"));
			memberInfoLogin.setFavorites_goods(member_info.getString("favorites_goods"));
			memberInfoLogin.setFavorites_store(member_info.getString("favorites_store"));
			memberInfoLogin.setPredepoit(member_info.getString("predepoit"));
			memberInfoLogin.setMember_sex(member_info.getString("member_sex"));
			memberInfoLogin.setAvatar(member_info.getString("avatar"));
			memberInfoLogin.setOrder_nopay_count(member_info.getString("order_nopay_count"));
			memberInfoLogin.setMember_id(member_info.getString("member_id"));
			avatar = CommonService.returnBitMap(memberInfoLogin.getAvatar());
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	private void showMember() {
		if (avatar != null) {
			member_photo.setImageBitmap(avatar);
		}
		member_head_name.setText(memberInfoLogin.getUser_name());
		member_level.setText("积分：" + memberInfoLogin.getPoint());
		title1.setText("可用余额：￥" + memberInfoLogin.getPredepoit());
		title2.setText("代金币：" + memberInfoLogin.getAvailable_rc_balance());
		title3.setText(memberInfoLogin.getOrder_nopay_count());
		title4.setText(memberInfoLogin.getOrder_noreceipt_count());
		title5.setText(memberInfoLogin.getOrder_noeval_count());
		textView1.setText(memberInfoLogin.getFavorites_goods());
	}

	private void toLogin() {
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		intent.putExtra("jump", "MainActivity");
		startActivity(intent);
	}

	/**
	 * Opens a member screen, or the login when no member is stored.
	 */
	private void open(Class<?> pClass, int order_state_all_int) {
		if (key.equals("")) {
			toLogin();
			return;
		}
		Intent intent = new Intent(getActivity(), pClass);
		if (order_state_all_int >= 0) {
			intent.putExtra("order_state_all_int", order_state_all_int);
		}
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.member_head_name:
		case R.id.personal_linearLayout:
			open(MemberEditInfoActivity.class, -1);
			break;
		case R.id.member_level:
			open(MemberLevelActivity.class, -1);
			break;
		case R.id.order_linearLayout:
			open(OrderListActivity.class, 0);
			break;
		case R.id.order_linearLayout01:
			open(OrderListActivity.class, 10);
			break;
		case R.id.order_linearLayout02:
			open(OrderListActivity.class, 20);
			break;
		case R.id.order_linearLayout03:
			open(OrderListActivity.class, 30);
			break;
		case R.id.order_linearLayout04:
			open(OrderList40Activity.class, -1);
			break;
		case R.id.collection_linearLayout:
			open(CollectionListActivity.class, -1);
			break;
		case R.id.vouche_linearLayout:
			open(MyGiftActivity.class, -1);
			break;
		case R.id.balance_invoice:
			open(InvoiceListActivity.class, -1);
			break;
		case R.id.right_linearLayout:
			// Settings work without a member too (about us); log out shows only to a member.
			startActivity(new Intent(getActivity(), MemberIntercalateActivity.class));
			break;
		default:
			break;
		}
	}
}
