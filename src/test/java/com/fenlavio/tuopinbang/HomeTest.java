/*
 * Runs MainActivity under Robolectric against the ShopServer test server. It covers switching tabs
 * and the "jump" extra, the first-start version check and download, the home page built from the
 * index reply, the home tiles, and the no-network and unreadable-reply cases. start builds the
 * activity and settles it. home also waits until the goods grid has an adapter and the progress
 * dialog is closed, so later assertions see a loaded page. Every read or change of server.data
 * happens while holding its lock. Tests also hold that lock on purpose, to keep a request
 * unanswered while they act on the screen.
 */
package com.fenlavio.tuopinbang;

import static com.fenlavio.tuopinbang.Screens.navUrl;
import static com.fenlavio.tuopinbang.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.fenlavio.tuopinbang.activity.BBBActivity;
import com.fenlavio.tuopinbang.activity.BookActivity;
import com.fenlavio.tuopinbang.activity.GoodsDetailActivity;
import com.fenlavio.tuopinbang.activity.Item1Activity;
import com.fenlavio.tuopinbang.activity.Item2Activity;
import com.fenlavio.tuopinbang.activity.Item3Activity;
import com.fenlavio.tuopinbang.activity.Item4Activity;
import com.fenlavio.tuopinbang.activity.Item5Activity;
import com.fenlavio.tuopinbang.activity.Item6Activity;
import com.fenlavio.tuopinbang.activity.LoginActivity;
import com.fenlavio.tuopinbang.activity.MainActivity;
import com.fenlavio.tuopinbang.activity.ShopActivity;
import com.fenlavio.tuopinbang.activity.StoreListActivity;
import com.fenlavio.tuopinbang.fragment.CartFragment;
import com.fenlavio.tuopinbang.fragment.ClassifyingFragment;
import com.fenlavio.tuopinbang.fragment.HomeFragment;
import com.fenlavio.tuopinbang.fragment.MemberFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import shopstub.ShopServer;

/** The start with its tabs, the first-run update check, the home page and its tiles. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * The server shared with the Screens helpers; its data object is both the content the app is
	 * served and the lock taken around every read or change of it.
	 */
	private ShopServer server;

	@Before
	public void setUp() {
		// Taken from Screens before each test, so this class and the Screens helpers act on the
		// same server object.
		server = Screens.server();
	}

	private static MainActivity start(String jump) {
		// The jump extra is put only when non-null. So start(null) covers a start with no extra,
		// while start("CartFragment") or start("MainActivity") pick a tab.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		if (jump != null) {
			intent.putExtra("jump", jump);
		}
		// setup() drives the activity through create, start and resume. settle runs afterwards so
		// fragments and first loads have been kicked off before the caller looks.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		Screens.settle();
		return main;
	}

	/** Starts the app and waits for the home page's index reply to be shown. */
	private static MainActivity home() {
		final MainActivity main = start(null);
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// progress is dereferenced without a null check, so this condition expects the
				// page load to have shown a dialog.
				Dialog progress = ShadowDialog.getLatestDialog();
				// Both parts are needed. The adapter shows the index reply was bound, and the
				// dialog check shows the load has finished closing its progress dialog.
				return ((AdapterView<?>) main.findViewById(R.id.mygridviewgoods)).getAdapter() != null
						&& !progress.isShowing();
			}
		});
		return main;
	}

	/** The fragment the last tab selection put into the tab container. */
	private static Fragment shown(MainActivity main) {
		// Looks the fragment up by container id, so it returns whatever occupies main_framelayout,
		// hidden or not; callers that care check isHidden themselves.
		return main.getSupportFragmentManager().findFragmentById(R.id.main_framelayout);
	}

	private static void click(MainActivity main, int id) {
		// performClick runs the listener at once; settle then lets the work it posted, such as the
		// fragment change, run before the caller inspects shown().
		main.findViewById(id).performClick();
		Screens.settle();
	}

	// The four tabs open their fragments with their layouts; the jump extra picks the tab.
	@Test
	public void tabsOpenTheirFragmentsAndJumpPicksTheTab() {
		// Logged in first, so the member-only tabs open with a member present.
		Screens.login();
		MainActivity main = start(null);
		// Each tab is checked twice: by fragment class, and by one view id from that fragment's
		// layout, which shows the layout was actually inflated.
		assertTrue(shown(main) instanceof HomeFragment);
		assertNotNull(shown(main).getView().findViewById(R.id.mygridviewgoods));
		click(main, R.id.tab_classi_fying);
		assertTrue(shown(main) instanceof ClassifyingFragment);
		assertNotNull(shown(main).getView().findViewById(R.id.listview_root));
		click(main, R.id.tab_cart);
		assertTrue(shown(main) instanceof CartFragment);
		assertNotNull(shown(main).getView().findViewById(R.id.swipeListView));
		click(main, R.id.tab_member);
		assertTrue(shown(main) instanceof MemberFragment);
		assertNotNull(shown(main).getView().findViewById(R.id.member_head_name));
		click(main, R.id.tab_home);
		assertTrue(shown(main) instanceof HomeFragment && !shown(main).isHidden());
		// the home page that the tab replaced let go of its receiver; only the shown one's is left
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent("com.fenlavio.brand.postbroadcast.dingwei")).size());
		// a home page replaced while its index loads leaves the page to the new one
		synchronized (server.data) {
			// Two home clicks while the lock is held. The first home page's index request cannot
			// be answered, and the second click replaces that page before its reply can arrive.
			main.findViewById(R.id.tab_home).performClick();
			main.findViewById(R.id.tab_home).performClick();
			// idle() runs the main looper inside the block, so both tab changes happen while the
			// server is still held.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Once the lock is released the pending replies come in. The wait ends when the progress
		// dialog is gone, and the container must still hold a HomeFragment.
		Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(shown(main) instanceof HomeFragment);

		// The jump value "MainActivity" selects the member tab, not the home tab. The radio button
		// check shows the tab bar follows the jump as well as the fragment.
		main = start("MainActivity");
		assertTrue(shown(main) instanceof MemberFragment);
		assertTrue(((RadioButton) main.findViewById(R.id.tab_member)).isChecked());
		main = start("CartFragment");
		assertTrue(shown(main) instanceof CartFragment);
		assertTrue(((RadioButton) main.findViewById(R.id.tab_cart)).isChecked());
		main = start("HomeFragment");
		assertTrue(shown(main) instanceof HomeFragment);
	}

	// The first start finds a newer version, offers it, and on yes downloads the file the reply names.
	@Test
	public void firstStartOffersANewerVersionAndDownloadsIt() throws Exception {
		synchronized (server.data) {
			// Version 2 is what makes the check find a newer version. The url is built on
			// ShopServer.HOST, so the download goes to the same server.
			server.data.getJSONObject("app_version").put("version", 2)
					.put("url", ShopServer.HOST + "/data/upload/app/shop-2.0.apk");
		}
		MainActivity main = start(null);
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Any alert will do here, because the offer is the first alert the start shows.
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(offer).getMessage().toString().contains("发现新版本"));
		// The positive button accepts the offer and starts the download.
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The completion alert is matched by its message, not only by its presence,
				// because the offer dialog stays the latest alert until another one replaces it.
				return ShadowAlertDialog.getLatestAlertDialog() != null
						&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("下载完成");
			}
		});
		// A non-empty update.apk in the cache dir shows the downloaded bytes were written.
		assertTrue(new File(main.getCacheDir(), "update.apk").length() > 0);
	}

	// The update check's rules: an equal version offers nothing, and only the first start asks.
	@Test
	public void anEqualVersionOffersNothingAndOnlyTheFirstStartAsks() throws Exception {
		// First pass: the server's version is left as set up and no alert appears. Second pass:
		// the version is raised to 2, which the previous test shows is enough to trigger an offer,
		// yet this later start still shows none.
		start(null);
		Screens.settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		synchronized (server.data) {
			server.data.getJSONObject("app_version").put("version", 2);
		}
		start(null);
		Screens.settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	// The home page shows the index reply; a goods opens its detail, a store its shop.
	@Test
	public void homePageShowsTheIndexAndOpensGoodsAndStores() throws Exception {
		synchronized (server.data) { // the stand-in answers its avatar folder under its lock, as it does the shop
			server.where("goods", "goods_id", 1).get(0)
					.put("goods_image", ShopServer.HOST + "/data/upload/shop/avatar/goods_1.png");
		}
		// The texts below come from the index reply: a unit name, a store name, a goods name and
		// its formatted price.
		MainActivity main = home();
		List<String> texts = Screens.texts(main.getWindow().getDecorView());
		assertTrue(texts.contains("市农业农村局"));
		assertTrue(texts.contains("黔山生态果园"));
		assertTrue(texts.contains("高山生态红心猕猴桃"));
		assertTrue(texts.contains("￥35.90元"));
		// The banner is the ViewPager that ad_view holds as its first child; three pages are
		// expected from the reply.
		ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.ad_view)).getChildAt(0);
		assertEquals(3, banner.getAdapter().getCount());

		// Recommended goods: 1, 3, 4, 7, ... two to a row.
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.mygridviewgoods);
		// Declared outside the lock block so the lambda below can read it once the lock is
		// released.
		ImageView image;
		synchronized (server.data) { // a busy shop: the row is bound at once, its picture comes later
			// Row 0 is bound while the server is held, so its picture request cannot be answered
			// yet. The wait below then shows the bitmap arrives later and lands in the
			// already-bound ImageView.
			image = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.image1);
		}
		Screens.waitFor(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
		// Rows hold two goods each, so with the order 1, 3, 4, 7 row 0 is (1, 3) and row 1 is (4,
		// 7). linearLayout2 is the second cell of row 0, which opens goods 3.
		grid.getChildAt(0).findViewById(R.id.linearLayout2).performClick();
		assertEquals(3, started(GoodsDetailActivity.class).getIntExtra("goods_id", 0));
		// An item click on row 1 opens that row's first goods, 4.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals(4, started(GoodsDetailActivity.class).getIntExtra("goods_id", 0));

		AdapterView<?> stores = (AdapterView<?>) main.findViewById(R.id.horizon_listview_dp);
		// Store position 1 opens store_id 2.
		stores.performItemClick(stores.getChildAt(1), 1, 1);
		assertEquals(2, started(ShopActivity.class).getIntExtra("store_id", 0));
		AdapterView<?> units = (AdapterView<?>) main.findViewById(R.id.horizon_listview);
		// The unit click passes the unit's shown name as guaran_id, not a number.
		units.performItemClick(units.getChildAt(0), 0, 0);
		assertEquals("市农业农村局", started(BBBActivity.class).getStringExtra("guaran_id"));
	}

	// Each tile opens its screen with the nav entry's URL; the points tile wants a member.
	@Test
	public void tilesOpenTheirScreensWithTheirNavUrl() throws Exception {
		MainActivity main = home();
		// tiles, screens and titles are parallel arrays and must stay the same length and order.
		// navUrl(title) gives the nav entry URL each screen should receive.
		int[] tiles = { R.id.item21, R.id.item22, R.id.item23, R.id.item24, R.id.item25 };
		Class<?>[] screens = { Item1Activity.class, Item2Activity.class, Item3Activity.class, Item4Activity.class,
				Item5Activity.class };
		String[] titles = { "贫困户家庭微农场", "特色家庭微农场", "酒都特色产品", "精准扶贫帮扶中心", "单位采购" };
		for (int i = 0; i < tiles.length; i++) {
			main.findViewById(tiles[i]).performClick();
			assertEquals(navUrl(titles[i]), started(screens[i]).getStringExtra("nav_url"));
		}
		// item26 is kept out of the loop: with no member it opens LoginActivity instead of its
		// screen.
		main.findViewById(R.id.item26).performClick();
		started(LoginActivity.class);
		main.findViewById(R.id.imageView_linearLayout).performClick();
		started(BookActivity.class);
		main.findViewById(R.id.search_input).performClick();
		started(StoreListActivity.class);

		Screens.login();
		// A new home page is built after login, and the same tile now opens Item6Activity with the
		// points entry's URL.
		main = home();
		main.findViewById(R.id.item26).performClick();
		assertEquals(navUrl("积分中心"), started(Item6Activity.class).getStringExtra("nav_url"));
	}

	// HomeFragment without a network: the home tab shows the toast and nothing else (no crash on resume).
	@Test
	public void homeTabWithoutANetworkOnlyToasts() {
		MainActivity main = start(null);
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is removed only after start, so the first home page loaded normally. Only
		// the tab click meets the missing network.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(main, R.id.tab_home);
		assertTrue(shown(main) instanceof HomeFragment);
		// A null view means the HomeFragment built no layout at all; only the toast appears.
		assertNull(shown(main).getView());
		assertEquals("请检查网络！", ShadowToast.getTextOfLatestToast());
	}

	// An index reply that is no JSON (server unreachable) closes the progress dialog without a crash.
	@Test
	public void aReplyThatIsNoJsonEndsTheLoad() throws Exception {
		// cutOff is undone in finally, so the tests that follow find the server started again even
		// when an assertion here fails.
		Screens.cutOff();
		try {
			MainActivity main = start(null);
			Screens.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return !ShadowDialog.getLatestDialog().isShowing();
				}
			});
			// The activity is still alive after the bad reply, and the unit strip stays empty.
			assertFalse(main.isFinishing());
			assertEquals(0, ((AdapterView<?>) main.findViewById(R.id.horizon_listview)).getChildCount());
		} finally {
			ShopServer.start();
		}
	}
}
