/*
 * Drives the member address screens, the region picker and the checkout address list through
 * Robolectric against a ShopServer whose tables the test reads and edits directly. Each test
 * builds an activity, waits with Screens helpers until the screen has loaded, acts on its views,
 * then checks both the toasts and the server rows. Every read or write of the server's tables sits
 * inside synchronized (server.data), the lock the app's worker threads also need, so holding it on
 * the test thread freezes any request in flight. Member 1 owns addresses 1 and 2, address 1 being
 * the default; address 3 belongs to another member.
 */
package com.fenlavio.tuopinbang;

import static com.fenlavio.tuopinbang.Screens.menuButton;
import static com.fenlavio.tuopinbang.Screens.pickRegion;
import static com.fenlavio.tuopinbang.Screens.rows;
import static com.fenlavio.tuopinbang.Screens.started;
import static com.fenlavio.tuopinbang.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlavio.tuopinbang.activity.AddressAddActivity;
import com.fenlavio.tuopinbang.activity.AddressListActivity;
import com.fenlavio.tuopinbang.activity.MemberAddressAddActivity;
import com.fenlavio.tuopinbang.activity.MemberAddressAddsActivity;
import com.fenlavio.tuopinbang.activity.MemberAddressListActivity;
import com.fenlavio.tuopinbang.activity.MemberAddressListEditActivity;
import com.fenlavio.tuopinbang.bean.Address_info;
import com.fenlavio.tuopinbang.utils.MyDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import shopstub.ShopServer;

/** The member's addresses, the region picker, and the delivery address at checkout. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

	/**
	 * Set in setUp from Screens.server(); its data field is the lock held around every table
	 * access in this class.
	 */
	private ShopServer server;
	/**
	 * The login key, passed as the "key" extra wherever a test builds its own intent.
	 */
	private String key;

	/**
	 * Runs before every test, so each screen opens with member 1 logged in.
	 */
	@Before
	public void setUp() {
		server = Screens.server();
		key = Screens.login();
	}

	// ---- jobs ----

	/** The list shows the member's addresses with the default checked; the swipe menu deletes one. */
	@Test
	public void listShowsAddressesAndDeletesOne() throws Exception {
		Activity list = Robolectric.buildActivity(MemberAddressListActivity.class).setup().get();
		ListView view = (ListView) list.findViewById(R.id.swipeListView);
		// Waits until both of member 1's addresses have come back from the server.
		Screens.waitFor(() -> rows(view) == 2);
		assertTrue(Screens.texts(row(view, 0)).containsAll(java.util.Arrays.asList("张三", "13800000001", "中华北路100号")));
		// Only address 1, in row 0, is the default, so only its checkbox is ticked.
		assertTrue(((CheckBox) row(view, 0).findViewById(R.id.sz_checkboxMyAuto_address)).isChecked());
		assertFalse(((CheckBox) row(view, 1).findViewById(R.id.sz_checkboxMyAuto_address)).isChecked());

		// Row 1 is the non-default address; its swipe-menu button opens the MyDialog confirmation.
		menuButton(row(view, 1)).performClick();
		synchronized (server.data) { // the delete waits on the server off the main thread
			((MyDialog) ShadowDialog.getLatestDialog()).positive.performClick();
			// The test thread is the main thread, so a delete made there would re-enter this lock,
			// finish and close the dialog; the dialog still showing proves the call is blocked on
			// another thread.
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
		}
		Screens.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && rows(view) == 1);
		// Deleting the non-default address leaves member 1 one address, and that one is still the
		// default.
		assertEquals(1, addressesOf(1));
		assertEquals(1, address(1).getInt("is_default"));
		// Clears the toast so the next wait cannot be met by the first delete's message.
		ShadowToast.reset();
		menuButton(row(view, 0)).performClick();
		((MyDialog) ShadowDialog.getLatestDialog()).positive.performClick();
		Screens.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(Screens.texts(view).contains("张三")); // the last row goes too

		// The add button must start MemberAddressAddActivity.
		list.findViewById(R.id.memberaddress_add).performClick();
		started(MemberAddressAddActivity.class);
	}

	/** The region picker walks country, province, city, county; the new address is stored. */
	@Test
	public void addsAnAddressWithTheRegionPicker() throws Exception {
		Activity form = Robolectric.buildActivity(MemberAddressAddActivity.class).setup().get();
		// Four levels are picked, and their names come back joined by single spaces in the address
		// field.
		pickRegion(form, R.id.add_address_area, "中国", "贵州省", "遵义市", "汇川区");
		assertEquals("中国 贵州省 遵义市 汇川区", text(form, R.id.add_address_address));
		fill(form, "王五", "13912345678", "wangwu@example.com", "上海路1号");
		form.findViewById(R.id.memberaddress_add).performClick();
		Screens.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		started(MemberAddressListActivity.class);
		// Address 4 is the one this add creates, after the three seeded addresses.
		JSONObject a = address(4);
		assertEquals(1, a.getInt("member_id"));
		// The stored region ids follow the county picked, and is_default 0 shows that a new
		// address does not take over the default.
		assertEquals(404, a.getInt("city_id"));
		assertEquals(4042, a.getInt("area_id"));
		assertEquals("13912345678", a.getString("mob_phone"));
		assertEquals("wangwu@example.com", a.getString("tel_phone"));
		assertEquals(0, a.getInt("is_default"));
	}

	/** A row opens the edit screen; saving without re-picking keeps the region. */
	@Test
	public void editsAnAddressFromTheList() throws Exception {
		Activity list = Robolectric.buildActivity(MemberAddressListActivity.class).setup().get();
		ListView view = (ListView) list.findViewById(R.id.swipeListView);
		Screens.waitFor(() -> rows(view) == 2);
		// Position 1 is the first data row, because the XListView's header takes position 0.
		view.performItemClick(row(view, 0), 1, 0);
		Intent open = Screens.nextStarted();
		// The id travels as the string "1", not as an int extra.
		assertEquals("1", open.getStringExtra("address_id"));
		Activity edit = Robolectric.buildActivity(MemberAddressListEditActivity.class, open).setup().get();
		// The edit screen fills its fields from the server, so a filled detail field marks the end
		// of the load.
		Screens.waitFor(() -> "中华北路100号".equals(text(edit, R.id.add_address_detail_edit)));
		assertEquals("zhangsan@example.com", text(edit, R.id.add_address_email_edit));
		((TextView) edit.findViewById(R.id.add_address_detail_edit)).setText("中华北路200号");
		edit.findViewById(R.id.memberaddress_edit).performClick();
		Screens.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		started(MemberAddressListActivity.class);
		JSONObject a = address(1);
		assertEquals("中华北路200号", a.getString("address"));
		// The region was not picked again, so city_id and area_id keep their stored values, 403
		// and 4032.
		assertEquals(403, a.getInt("city_id"));
		assertEquals(4032, a.getInt("area_id"));
	}

	/** At checkout the picked address goes out by broadcast; the add button adds one from there. */
	@Test
	public void picksTheDeliveryAddressAtCheckout() throws Exception {
		Activity list = Robolectric.buildActivity(AddressListActivity.class).setup().get();
		ListView view = (ListView) list.findViewById(R.id.list);
		// This list has no header, so the adapter count is exactly the two addresses.
		Screens.waitFor(() -> view.getAdapter() != null && view.getAdapter().getCount() == 2);
		// Position 1 is the second address, address 2, which the confirm button then sends out.
		view.performItemClick(null, 1, 1);
		list.findViewById(R.id.determine_relativeLayout).performClick();
		Address_info picked = null;
		// Scans every broadcast the application sent; if none has this action, picked stays null
		// and the next assertion fails with a NullPointerException.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.fenlavio.beijixiong.activity.addressListActivity.postbroadcast".equals(i.getAction())) {
				picked = (Address_info) i.getSerializableExtra("address");
				assertEquals(list.getPackageName(), i.getPackage()); // for this app's receivers only
			}
		}
		assertEquals(2, picked.getAddress_id());
		assertEquals(385, picked.getCity_id());
		assertEquals(3852, picked.getArea_id());
		// Confirming the choice also closes the list.
		assertTrue(list.isFinishing());

		Activity again = Robolectric.buildActivity(AddressListActivity.class).setup().get();
		// The add button started from checkout opens AddressAddActivity, which is built from that
		// very intent.
		again.findViewById(R.id.address_manage_add).performClick();
		Activity form = Robolectric.buildActivity(AddressAddActivity.class, Screens.nextStarted()).setup().get();
		pickRegion(form, R.id.add_address_area, "中国", "四川省", "泸州市", "江阳区");
		fill(form, "王五", "13912345678", "wangwu@example.com", "江阳路8号");
		form.findViewById(R.id.memberaddress_add).performClick();
		Screens.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		// After the add, the checkout list is started again and member 1 now owns three addresses.
		started(AddressListActivity.class);
		assertEquals(3, addressesOf(1));
	}

	// ---- rules ----

	/** The form checks name, mobile, e-mail, region and detail in turn, and sends nothing until all hold. */
	@Test
	public void theFormChecksEachField() throws Exception {
		Activity form = Robolectric.buildActivity(MemberAddressAddActivity.class).setup().get();
		// Each row holds name, mobile, e-mail, detail and the expected toast; each row makes one
		// more field valid than the row before, so the toasts prove the check order: name, mobile,
		// its format, e-mail, its format, then the region.
		String[][] steps = {
				{ "", "", "", "", "收货人姓名不能为空!" },
				{ "王五", "", "", "", "电话号码不能为空!" },
				{ "王五", "23912345678", "", "", "电话号码格式不对!" },
				{ "王五", "13912345678", "", "", "邮箱不能为空!" },
				{ "王五", "13912345678", "wangwu", "", "邮箱格式不对!" },
				{ "王五", "13912345678", "wangwu@example.com", "上海路1号", "请选择地址！！！" } };
		for (String[] s : steps) {
			fill(form, s[0], s[1], s[2], s[3]);
			form.findViewById(R.id.memberaddress_add).performClick();
			assertEquals(s[4], ShadowToast.getTextOfLatestToast());
		}
		pickRegion(form, R.id.add_address_area, "中国", "贵州省", "贵阳市", "南明区");
		// A detail of one space is refused like an empty one.
		fill(form, "王五", "13912345678", "wangwu@example.com", " ");
		form.findViewById(R.id.memberaddress_add).performClick();
		assertEquals("详细地址不能为空！！！", ShadowToast.getTextOfLatestToast());
		// After the queue settles, member 1 still owns just its two seeded addresses, so no
		// refused step reached the server.
		Screens.settle();
		assertEquals(2, addressesOf(1));
	}

	/** A city without counties is chosen itself: the picker returns it and the address is stored. */
	@Test
	public void aCityWithoutCountiesCanBeChosen() throws Exception {
		Activity form = Robolectric.buildActivity(MemberAddressAddActivity.class).setup().get();
		// Only three levels are picked, and the city's name is repeated in the county's place.
		pickRegion(form, R.id.add_address_area, "中国", "广东省", "东莞市");
		assertEquals("中国 广东省 东莞市 东莞市", text(form, R.id.add_address_address));
		fill(form, "王五", "13912345678", "wangwu@example.com", "东城路1号");
		form.findViewById(R.id.memberaddress_add).performClick();
		Screens.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		// Both ids are 290: the city is stored as its own area.
		assertEquals(290, address(4).getInt("city_id"));
		assertEquals(290, address(4).getInt("area_id"));
	}

	/** Another member's address is neither shown nor changed, and the refused save says 修改失败. */
	@Test
	public void anotherMembersAddressIsRefused() throws Exception {
		// Built by hand with address_id "3", an address member 1 does not own.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), MemberAddressListEditActivity.class)
				.putExtra("address_id", "3").putExtra("key", key);
		Activity edit = Robolectric.buildActivity(MemberAddressListEditActivity.class, open).setup().get();
		// The loading dialog closing marks the end of the refused load, which fills no field.
		Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", text(edit, R.id.add_address_detail_edit));
		// Picking a region completes the form, so the save goes to the server instead of stopping
		// at a field check.
		pickRegion(edit, R.id.add_address_area_edit, "中国", "广东省", "广州市", "越秀区");
		((TextView) edit.findViewById(R.id.address_name_edit)).setText("张三");
		((TextView) edit.findViewById(R.id.add_address_tel_edit)).setText("13800000001");
		((TextView) edit.findViewById(R.id.add_address_email_edit)).setText("zhangsan@example.com");
		((TextView) edit.findViewById(R.id.add_address_detail_edit)).setText("别人的地址");
		edit.findViewById(R.id.memberaddress_edit).performClick();
		Screens.waitFor(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
		// The refused save leaves the screen open and address 3's stored row unchanged.
		assertFalse(edit.isFinishing());
		assertEquals("天河路385号", address(3).getString("address"));
		assertEquals(2891, address(3).getInt("area_id"));
	}

	/** Pulling the list down reloads it from the server and ends the refresh. */
	@Test
	public void pullToRefreshReloadsTheList() throws Exception {
		Activity list = Robolectric.buildActivity(MemberAddressListActivity.class).setup().get();
		ListView view = (ListView) list.findViewById(R.id.swipeListView);
		Screens.waitFor(() -> rows(view) == 2);
		synchronized (server.data) {
			// Removing address 2 behind the screen means only a reload can bring the list down to
			// one row.
			server.remove("addresses", "address_id", 2);
		}
		long t = SystemClock.uptimeMillis();
		synchronized (server.data) { // the reload waits on the server off the main thread
			// ACTION_DOWN near the top, then moves to y 200 and 600, pulls the list down 590
			// pixels before ACTION_UP; every event shares the down time t.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 600, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 600, 0));
			// As with the delete, the dialog still up shows the reload waits on another thread.
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
		}
		Screens.waitFor(() -> rows(view) == 1);
		// The header hint back at its normal text shows the refresh has ended.
		assertEquals(list.getString(R.string.xlistview_header_hint_normal),
				text(list, R.id.xlistview_header_hint_textview));
	}

	/** The forms that take the picked region let go of their receiver when they close. */
	@Test
	public void closedFormsKeepNoReceiver() {
		// The four screens that take the picked region by broadcast.
		List<Class<? extends Activity>> forms = Arrays.asList(AddressAddActivity.class, MemberAddressAddActivity.class,
				MemberAddressAddsActivity.class, MemberAddressListEditActivity.class);
		for (Class<? extends Activity> form : forms) {
			// Every screen gets the same address_id and key, the extras the edit screen loads
			// with.
			Intent open = new Intent(RuntimeEnvironment.getApplication(), form).putExtra("address_id", "1")
					.putExtra("key", key);
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(form, open).setup();
			// Waits for each screen's load before destroying it, so a receiver registered while
			// loading is covered too.
			Screens.loaded();
			screen.destroy();
		}
		// Once all four are destroyed, no receiver may remain for the region broadcast's action.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication())
				.hasReceiverForIntent(new Intent("com.fenlavio.beijixiong.address.add.postbroadcast")));
	}

	// ---- helpers ----

	private static void fill(Activity form, String name, String tel, String email, String detail) {
		((TextView) form.findViewById(R.id.add_address_name)).setText(name);
		((TextView) form.findViewById(R.id.add_address_tel)).setText(tel);
		((TextView) form.findViewById(R.id.add_address_email)).setText(email);
		((TextView) form.findViewById(R.id.add_address_detail)).setText(detail);
	}

	/** The view of data row i (after the XListView's header). */
	private static View row(ListView list, int i) {
		// Adds the header count so data row i maps to its adapter position; getView gets no view
		// to reuse, so a fresh one is built.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	/**
	 * Looks up one addresses row by id under the lock, to check what a screen stored.
	 */
	private JSONObject address(int id) {
		synchronized (server.data) {
			return server.find("addresses", "address_id", id);
		}
	}

	/**
	 * Counts the addresses rows whose member_id matches.
	 */
	private int addressesOf(int memberId) {
		synchronized (server.data) {
			return server.where("addresses", "member_id", memberId).size();
		}
	}
}
