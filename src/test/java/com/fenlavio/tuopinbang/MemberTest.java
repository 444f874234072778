/*
 * Drives the member screens directly with Robolectric: login, register, the member tab, profile
 * editing and log-out, password change, settings and member level, plus the local checks and
 * unreadable replies. Screens are built with build, fields are filled through set and submitted by
 * clicking their buttons. Results are read from toasts, from the intent started next, from the
 * stored login in PreferencesService, and from server data read under its lock through member and
 * members. Blocks that hold the lock keep a request pending, so the test can see the progress
 * dialog showing before the reply is allowed through.
 */
package com.fenlavio.tuopinbang;

import static com.fenlavio.tuopinbang.Screens.started;
import static com.fenlavio.tuopinbang.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlavio.tuopinbang.activity.AboutUsActivity;
import com.fenlavio.tuopinbang.activity.CollectionListActivity;
import com.fenlavio.tuopinbang.activity.InvoiceListActivity;
import com.fenlavio.tuopinbang.activity.LoginActivity;
import com.fenlavio.tuopinbang.activity.MainActivity;
import com.fenlavio.tuopinbang.activity.MemberAddressAddsActivity;
import com.fenlavio.tuopinbang.activity.MemberEditInfoActivity;
import com.fenlavio.tuopinbang.activity.MemberEditPassActivity;
import com.fenlavio.tuopinbang.activity.MemberIntercalateActivity;
import com.fenlavio.tuopinbang.activity.MemberLevelActivity;
import com.fenlavio.tuopinbang.activity.MyGiftActivity;
import com.fenlavio.tuopinbang.activity.OrderList40Activity;
import com.fenlavio.tuopinbang.activity.OrderListActivity;
import com.fenlavio.tuopinbang.activity.RegisterActivity;
import com.fenlavio.tuopinbang.service.PreferencesService;
import com.fenlavio.tuopinbang.utils.MyDialog;
import com.fenlavio.tuopinbang.utils.MyDialog6;
import com.fenlavio.tuopinbang.utils.MyDialog7;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import shopstub.ShopServer;

/** Log in, register, member centre, profile, password, settings, member level. */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {

	/**
	 * The server shared with Screens; its data object is the lock for every read of members and
	 * addresses.
	 */
	private ShopServer server;

	@Before
	public void setUp() {
		// Taken from Screens before each test, so the helpers member and members read the same
		// data the app is served.
		server = Screens.server();
	}

	// ---- jobs ----

	/** The login saves the member and goes where the jump says: the cart tab it came from, else the member tab. */
	@Test
	public void loginSavesTheMemberAndGoesWhereTheJumpSays() throws Exception {
		// MainActivity is built while logged out with the cart jump, and it opens the login
		// screen. That started intent is reused unchanged, so the login sees where it came from.
		Robolectric.buildActivity(MainActivity.class, main("CartFragment")).setup();
		Intent open = started(LoginActivity.class);
		// logIn waits for the login screen to finish and returns the intent it started next.
		Intent next = logIn(open, "test", "123456");
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("CartFragment", next.getStringExtra("jump"));
		// The stored login holds the name, the member id and a key that the server maps back to
		// member 1.
		assertEquals("test", prefs("userName"));
		assertEquals("1", prefs("member_id"));
		assertEquals(1, member(prefs("key")).getInt("member_id"));

		// A login opened with a bare intent carries no jump and falls back to "MainActivity", the
		// value that opens the member tab.
		assertEquals("MainActivity", logIn(new Intent(app(), LoginActivity.class), "test", "123456").getStringExtra("jump"));
	}

	/** Registering creates and logs in the member, then its first address is added. */
	@Test
	public void registerLogsInThenAddsTheFirstAddress() throws Exception {
		RegisterActivity reg = build(RegisterActivity.class, null);
		register(reg, "newbie", "newbie@example.com", "abc123", "abc123");
		// The toast is polled for because the register reply is handled asynchronously.
		Screens.waitFor(() -> "注册成功".equals(ShadowToast.getTextOfLatestToast()));
		Intent first = started(MemberAddressAddsActivity.class);
		// The server keeps the password exactly as typed, so it can be compared directly.
		JSONObject m = member(prefs("key"));
		assertEquals("newbie", m.getString("member_name"));
		assertEquals("abc123", m.getString("member_passwd"));

		// The address form is built from the intent that register started, so it gets whatever
		// extras register passed.
		Activity form = build(MemberAddressAddsActivity.class, first);
		// The region is picked through all four levels, from country down to district.
		Screens.pickRegion(form, R.id.add_address_area, "中国", "贵州省", "贵阳市", "南明区");
		set(form, R.id.add_address_name, "新会员");
		set(form, R.id.add_address_tel, "13912345678");
		set(form, R.id.add_address_email, "newbie@example.com");
		set(form, R.id.add_address_detail, "花果园1号");
		form.findViewById(R.id.memberaddress_add).performClick();
		Screens.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		// A saved first address goes on to MainActivity.
		started(MainActivity.class);
		synchronized (server.data) {
			// Exactly one address now belongs to the new member.
			assertEquals(1, server.where("addresses", "member_id", m.getInt("member_id")).size());
		}
	}

	/** The member tab shows the member's figures and opens each member screen. */
	@Test
	public void memberTabShowsTheMemberAndOpensItsScreens() {
		Screens.login();
		// The "MainActivity" jump opens the member tab. tab is the fragment container, so text
		// lookups stay inside the member page.
		View tab = Robolectric.buildActivity(MainActivity.class, main("MainActivity")).setup().get()
				.findViewById(R.id.main_framelayout);
		// The member info loads asynchronously; its name showing marks the page as filled.
		Screens.waitFor(() -> Screens.texts(tab).contains("测试会员"));
		assertTrue(Screens.texts(tab).containsAll(Arrays.asList("积分：500", "可用余额：￥100.00")));
		// The three order counts and the fourth figure come from the member reply.
		assertEquals(Arrays.asList("1", "1", "1", "7"), Arrays.asList(text(tab, R.id.title3), text(tab, R.id.title4),
				text(tab, R.id.title5), text(tab, R.id.textView1)));
		// rows and screens are parallel arrays. Only the first four rows, the order lists, are
		// also checked against states.
		int[] rows = { R.id.order_linearLayout, R.id.order_linearLayout01, R.id.order_linearLayout02,
				R.id.order_linearLayout03, R.id.order_linearLayout04, R.id.collection_linearLayout,
				R.id.vouche_linearLayout, R.id.balance_invoice, R.id.personal_linearLayout, R.id.member_level,
				R.id.right_linearLayout };
		Class<?>[] screens = { OrderListActivity.class, OrderListActivity.class, OrderListActivity.class,
				OrderListActivity.class, OrderList40Activity.class, CollectionListActivity.class, MyGiftActivity.class,
				InvoiceListActivity.class, MemberEditInfoActivity.class, MemberLevelActivity.class,
				MemberIntercalateActivity.class };
		// For example, rows[1] must open OrderListActivity with order_state_all_int 10. The -1
		// default makes a missing extra fail.
		int[] states = { 0, 10, 20, 30 };
		for (int i = 0; i < rows.length; i++) {
			tab.findViewById(rows[i]).performClick();
			Intent next = started(screens[i]);
			if (i < states.length) {
				assertEquals(states[i], next.getIntExtra("order_state_all_int", -1));
			}
		}
	}

	/** The profile edits nickname, sex, birthday and avatar (album, crop) and saves them. */
	@Test
	public void profileSavesNicknameSexBirthdayAndAvatar() throws Exception {
		Screens.login();
		// profile() waits for the loaded labels before anything is edited.
		MemberEditInfoActivity a = profile();
		assertEquals(Arrays.asList("测试会员", "保密", "1990-01-01"), labels(a));
		a.findViewById(R.id.nicheng_linearLayout).performClick();
		// The nickname dialog is a MyDialog6; its text goes in through nicheng_edittext and
		// positive confirms it.
		MyDialog6 nick = (MyDialog6) ShadowDialog.getLatestDialog();
		((TextView) nick.findViewById(R.id.nicheng_edittext)).setText("小测");
		nick.positive.performClick();
		a.findViewById(R.id.sex_linearLayout).performClick();
		((MyDialog7) ShadowDialog.getLatestDialog()).nv.performClick();
		a.findViewById(R.id.birthday_linearLayout).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 4 is May. The label then reads "1995-5-6",
		// without the zero padding of the loaded "1990-01-01".
		date.updateDate(1995, 4, 6);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the date dialog posted to the main looper before the next click.
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.switch_face_rl).performClick();
		// The avatar sheet's album option starts the picker; withText finds it by its exact text.
		withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择").performClick();
		ShadowActivity shadow = shadowOf(a);
		// The album pick is answered with a content uri, and the activity answers that by starting
		// the crop intent checked below.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result is an 8x8 bitmap in "data", which is what gets uploaded.
		shadow.receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));

		synchronized (server.data) { // the update waits on the server off the main thread
			// With the lock held the save request stays pending, so its progress dialog must still
			// be showing.
			a.findViewById(R.id.update_button).performClick();
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
		}
		// The save finishes the activity once the server has answered.
		Screens.waitFor(() -> a.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		JSONObject m = member(prefs("key"));
		// After the upload the server holds an avatar path for member 1 and non-empty image data.
		assertTrue(m.getString("member_avatar").endsWith("/avatar_1_1.jpg") && m.getString("avatar_jpeg").length() > 0);
		// A newly opened profile reloads from the server, proving the edits were saved there.
		assertEquals(Arrays.asList("小测", "女", "1995-5-6"), labels(profile()));
	}

	/** The profile's log-out ends the login here and the key at the server, then opens the login. */
	@Test
	public void profileLogOutEndsTheLogin() throws Exception {
		String key = Screens.login();
		MemberEditInfoActivity a;
		synchronized (server.data) { // opening and logging out wait on the server off the main thread
			// Building the profile under the lock keeps its load pending, so its dialog is seen
			// showing.
			a = build(MemberEditInfoActivity.class, null);
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
		}
		// loaded waits for the profile info once the lock is released, before log-out is tried.
		Screens.loaded();
		a.findViewById(R.id.out_info_button).performClick();
		synchronized (server.data) {
			((MyDialog) ShadowDialog.getLatestDialog()).positive.performClick();
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
		}
		Screens.waitFor(() -> a.isFinishing());
		assertEquals("安全退出", ShadowToast.getTextOfLatestToast());
		started(LoginActivity.class);
		// The stored key is cleared to "" locally, and the server no longer knows the old key.
		assertEquals("", prefs("key"));
		assertNull(member(key));
	}

	/** A wrong old password changes nothing; the right one changes it and logs the member out. */
	@Test
	public void passwordChangeChecksTheOldOneThenLogsOut() throws Exception {
		String key = Screens.login();
		MemberEditPassActivity a = build(MemberEditPassActivity.class, null);
		// A wrong old password is sent first: the server refuses and the stored password stays
		// "123456".
		changePassword(a, "654321", "abcdef");
		Screens.waitFor(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("123456", member(key).getString("member_passwd"));

		// The right old password changes it and ends the login here and at the server.
		changePassword(a, "123456", "abcdef");
		Screens.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		started(LoginActivity.class);
		assertEquals("", prefs("key"));
		assertNull(member(key));
		// The new password now logs in, and a jump-less login lands on MainActivity.
		assertEquals(MainActivity.class.getName(),
				logIn(new Intent(app(), LoginActivity.class), "test", "abcdef").getComponent().getClassName());
	}

	/** Settings open about us and log out; afterwards the screens see no member. */
	@Test
	public void settingsOpenAboutUsAndLogOut() throws Exception {
		String key = Screens.login();
		MemberIntercalateActivity a = build(MemberIntercalateActivity.class, null);
		a.findViewById(R.id.our_linearLayout).performClick();
		// AboutUsActivity is built from the intent settings just started, and its title is
		// checked.
		assertEquals("关于我们", text(build(AboutUsActivity.class, Screens.nextStarted()), R.id.top_view_text));
		a.findViewById(R.id.setting_exitLogin).performClick();
		synchronized (server.data) { // the logout waits on the server off the main thread
			((MyDialog) ShadowDialog.getLatestDialog()).positive.performClick();
			// The logout request is held pending, so its dialog is seen showing.
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
		}
		Screens.waitFor(() -> a.isFinishing());
		assertEquals("安全退出", ShadowToast.getTextOfLatestToast());
		started(MainActivity.class);
		// The server has dropped the old key.
		assertNull(member(key));

		// A settings screen built after log-out hides its log-out row.
		assertEquals(View.GONE, build(MemberIntercalateActivity.class, null).findViewById(R.id.setting_exitLogin)
				.getVisibility());
		Activity main = Robolectric.buildActivity(MainActivity.class, main("MainActivity")).setup().get();
		// The member tab shows the login prompt in place of a name.
		assertEquals("点击登录", text(main, R.id.member_head_name));
		// The logged-out member tab itself starts the login, passing "MainActivity" as its jump.
		Intent login = started(LoginActivity.class);
		assertEquals("MainActivity", login.getStringExtra("jump"));
	}

	/** The member level screen shows its title and closes from its back arrow. */
	@Test
	public void memberLevelShowsItsTitle() {
		Screens.login();
		MemberLevelActivity a = build(MemberLevelActivity.class, null);
		assertEquals("会员等级", text(a, R.id.top_view_text));
		// The back arrow finishes the screen.
		a.findViewById(R.id.top_view_back).performClick();
		assertTrue(a.isFinishing());
	}

	// ---- rules ----

	/** Empty fields are refused before any request; a wrong password shows the server's error and saves nothing. */
	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() {
		LoginActivity a = build(LoginActivity.class, null);
		// Empty name, then empty password: each is refused with a toast before any request.
		submit(a, "", "123456");
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		submit(a, "test", "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		// No dialog ever appeared, so neither empty case reached the server.
		assertNull(ShadowDialog.getLatestDialog());
		// A wrong password is sent to the server and answered with its error.
		submit(a, "test", "654321");
		Screens.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		// A refused login starts nothing next and stores no key.
		assertNull(Screens.nextStarted());
		assertEquals("", prefs("key"));
	}

	/** Register checks name length, e-mail, password length and the repeat locally; the server refuses a taken name. */
	@Test
	public void registerChecksItsFieldsAndATakenName() throws Exception {
		// The member count taken before the attempts; none of them may add a member.
		int members = members();
		RegisterActivity a = build(RegisterActivity.class, null);
		// Each case is name, e-mail, password, repeat and the expected toast. They test a 1-char
		// and a 21-char name, an e-mail without "@", a 5-char password and a repeat that differs.
		String[][] cases = { { "x", "ab@example.com", "abc123", "abc123", "用户名为为2-16位！" },
				{ "abcdefghijklmnopqrstu", "ab@example.com", "abc123", "abc123", "用户名为为2-16位！" },
				{ "newbie", "newbie.example.com", "abc123", "abc123", "邮箱格式不对！" },
				{ "newbie", "ab@example.com", "abc12", "abc12", "密码大小为6-16位！" },
				{ "newbie", "ab@example.com", "abc123", "abc124", "两次密码不相同！" } };
		for (String[] c : cases) {
			register(a, c[0], c[1], c[2], c[3]);
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		// No dialog means none of the five cases sent a request.
		assertNull(ShadowDialog.getLatestDialog());
		// "test" already exists, so only the server can refuse this one.
		register(a, "test", "tt@example.com", "abc123", "abc123");
		Screens.waitFor(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(Screens.nextStarted());
		assertEquals("", prefs("key"));
		// The refused registration left the member table as it was.
		assertEquals(members, members());
	}

	/** A reply that can't be read: login and register report the network, the profile still opens. */
	@Test
	public void anUnreadableReplyIsReported() throws Exception {
		Screens.login();
		Screens.cutOff();
		// With the server cut off the profile still opens, and its three labels stay empty.
		assertEquals(Arrays.asList("", "", ""), labels(profile()));
		submit(build(LoginActivity.class, null), "test", "123456");
		Screens.waitFor(() -> "网络异常,请检查！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Screens.noDialogUp());
		// Reset so that the register wait below cannot be met by the toast the login already
		// showed with the same text.
		ShadowToast.reset();
		register(build(RegisterActivity.class, null), "newbie", "newbie@example.com", "abc123", "abc123");
		Screens.waitFor(() -> "网络异常,请检查！".equals(ShadowToast.getTextOfLatestToast()));
		// noDialogUp shows each failed request also closed its progress dialog.
		assertTrue(Screens.noDialogUp());
	}

	// ---- helpers ----

	private static android.app.Application app() {
		// The Robolectric application, used as the context for intents and preferences.
		return RuntimeEnvironment.getApplication();
	}

	private static <T extends Activity> T build(Class<T> cls, Intent intent) {
		// Builds and sets up any activity class, with or without an intent.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The profile screen, once its member info is loaded. */
	private static MemberEditInfoActivity profile() {
		// Waits for the member info load so the labels hold the server's values.
		MemberEditInfoActivity a = build(MemberEditInfoActivity.class, null);
		Screens.loaded();
		return a;
	}

	private static Intent main(String jump) {
		// The jump extra is always put, so the null case of HomeTest's start is not reachable from
		// here.
		return new Intent(app(), MainActivity.class).putExtra("jump", jump);
	}

	/** The stored login's value ("" when logged out). */
	private static String prefs(String name) {
		// The stored value is read from the preferences map through toString. So "1" compares
		// equal whether the member id was stored as text or as a number.
		return new PreferencesService(app()).getPreferences().get(name).toString();
	}

	/** The member the stand-in knows by this key, or null. */
	private JSONObject member(String key) {
		// Reads under the lock; a null result means the server has no member for this key.
		synchronized (server.data) {
			return server.memberByKey(key);
		}
	}

	private int members() {
		synchronized (server.data) {
			// The number of rows in the server's members table.
			return server.rows("members").size();
		}
	}

	private static void submit(LoginActivity a, String name, String password) {
		set(a, R.id.dl_name, name);
		set(a, R.id.dl_password, password);
		// The click validates the fields first; only valid input goes on to a request.
		a.findViewById(R.id.dl_loginButton).performClick();
	}

	/** Logs in on the login screen opened with this intent; returns the screen it goes on to. */
	private static Intent logIn(Intent open, String name, String password) {
		LoginActivity a = build(LoginActivity.class, open);
		submit(a, name, password);
		// A successful login finishes the screen, and only after that is the next started intent
		// read.
		Screens.waitFor(() -> a.isFinishing());
		return Screens.nextStarted();
	}

	private static void register(RegisterActivity a, String name, String email, String password, String repeat) {
		set(a, R.id.zc_username, name);
		set(a, R.id.zc_emil, email);
		set(a, R.id.zc_password, password);
		set(a, R.id.zc_two_password, repeat);
		// Like login, the click runs the local checks before any request.
		a.findViewById(R.id.zc_register_button).performClick();
	}

	private static void changePassword(Activity a, String old, String password) {
		set(a, R.id.oid_password, old);
		set(a, R.id.new_password, password);
		set(a, R.id.new_password1, password);
		a.findViewById(R.id.edit_password_button).performClick();
	}

	/** The profile's nickname, sex and birthday labels. */
	private static java.util.List<String> labels(Activity a) {
		// Always nickname, sex, birthday, the order the tests compare against.
		return Arrays.asList(text(a, R.id.nicheng), text(a, R.id.sex), text(a, R.id.birthday));
	}

	private static void set(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The first view under root showing this text, or null. */
	private static View withText(View root, String text) {
		// Depth-first and children in order, matching the whole text exactly. The first hit is
		// returned, so a view earlier in the tree wins over a later one with the same text.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
