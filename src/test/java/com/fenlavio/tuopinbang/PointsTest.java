/*
 * Drives the points screens against ShopServer: each test starts from the reset seed with the
 * member logged in, builds a Robolectric activity, waits with Screens.waitFor while the app's
 * worker threads talk to the server, then checks the screen, the latest toast and the server's
 * tables. Server rows are only read or written inside synchronized (server.data), and some tests
 * hold that lock across a tap so that no answer can arrive until the in-between state has been
 * checked. The unreachable-shop cases call Screens.cutOff and always call ShopServer.start in a
 * finally, so later tests reach the shop again.
 */
package com.fenlavio.tuopinbang;

import static com.fenlavio.tuopinbang.Screens.noDialogUp;
import static com.fenlavio.tuopinbang.Screens.root;
import static com.fenlavio.tuopinbang.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlavio.tuopinbang.activity.IntegrateCartActivity;
import com.fenlavio.tuopinbang.activity.IntegrateOrderActivity;
import com.fenlavio.tuopinbang.activity.Item6Activity;
import com.fenlavio.tuopinbang.activity.Item6DetailActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import shopstub.ShopServer;

/** Points goods to the points cart, and the points checkout. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {

	/** The points checkout and its copy, which takes the same steps. */
	private static final List<Class<? extends Activity>> CHECKOUTS = Arrays.asList(IntegrateCartActivity.class,
			IntegrateOrderActivity.class);

	/**
	 * Replaced by a freshly reset server in setUp and again on each pass of the CHECKOUTS loops;
	 * its data object is the lock shared with the server's threads.
	 */
	private ShopServer server;

	@Before
	public void setUp() {
		// The server must be up and reset before login, which asks it for the member's key.
		server = Screens.server();
		Screens.login();
	}

	// The points goods of the home tile's nav_url, a gift's detail, and a quantity put into
	// the points cart, which then opens. The gift's image waits for the shop off the main thread; a
	// later tap that gets no answer says it failed and opens nothing.
	@Test
	public void pointsGoodsToDetailToPointsCart() throws Exception {
		// The list gets the nav_url that the server's nav row for this title holds, as the home
		// tile would pass it.
		Activity list = Robolectric.buildActivity(Item6Activity.class, new Intent(RuntimeEnvironment.getApplication(),
				Item6Activity.class).putExtra("nav_url", Screens.navUrl("积分中心"))).setup().get();
		// Waiting for no dialog as well makes sure the list's progress dialog has closed before
		// the screen is read.
		Screens.waitFor(() -> Screens.texts(root(list)).contains("定制帆布购物袋") && noDialogUp());
		assertTrue(Screens.texts(root(list)).contains("积分:100积分"));
		list.findViewById(R.id.linearLayout1).performClick();
		Intent detail = started(Item6DetailActivity.class);
		// The first row of the list is gift 1.
		assertEquals(1, detail.getIntExtra("id", 0));

		Activity a;
		// Building the screen under the lock means the detail request cannot be answered until the
		// block ends.
		synchronized (server.data) { // the stand-in answers its avatar folder under its lock
			server.find("points_goods", "pgoods_id", 1).put("pgoods_image",
					"http://www.mall.example/data/upload/shop/avatar/pgoods_1.png");
			a = Robolectric.buildActivity(Item6DetailActivity.class, detail).setup().get();
		}
		// The lock is released, so the detail answer arrives; this only waits until it is queued,
		// without running it.
		queued();
		// The lock is taken again before the queued answer runs, so the image request it starts
		// cannot be answered, yet the stock text must already show.
		synchronized (server.data) {
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(Screens.texts(root(a)).contains("(剩余数量:50)"));
		}
		ImageView image = a.findViewById(R.id.pgoods_image);
		// The image counts as loaded once it is a BitmapDrawable holding a bitmap, which can only
		// happen after the lock is released.
		Screens.waitFor(() -> noDialogUp() && image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
		assertTrue(Screens.texts(root(a)).containsAll(java.util.Arrays.asList("定制帆布购物袋", "所需积分:100积分")));
		((EditText) a.findViewById(R.id.quantity)).setText("2");
		a.findViewById(R.id.dl_loginButton).performClick();
		// The quantity is checked in the server's points_cart rows, not on the screen.
		Screens.waitFor(() -> noDialogUp() && cartQuantity(1) == 2);
		started(IntegrateCartActivity.class);

		// ShopServer.start in the finally restores the shop even if the wait times out.
		Screens.cutOff();
		try {
			a.findViewById(R.id.dl_loginButton).performClick();
			Screens.waitFor(() -> "兑换失败".equals(ShadowToast.getTextOfLatestToast()) && noDialogUp());
		} finally {
			ShopServer.start();
		}
		// started(...) above already took the cart screen's intent, so any intent here would come
		// from the failed tap.
		assertNull(Screens.nextStarted());
	}

	// The quantity may be the whole stock but not more; a gift with no stock neither loops nor gets
	// into the cart.
	@Test
	public void quantityUpToTheStockOnly() throws Exception {
		// Gift 4 has a stock of 10: typing 10 is kept, and 11 is reset to 1 with a toast.
		Activity a = detail(4);
		EditText quantity = a.findViewById(R.id.quantity);
		quantity.setText("10");
		assertEquals("10", quantity.getText().toString());
		quantity.setText("11");
		assertEquals("1", quantity.getText().toString());
		assertEquals("不能大于剩余数量!", ShadowToast.getTextOfLatestToast());

		// Gift 3 has no stock, so its exchange fails and its cart quantity stays 0.
		Activity none = detail(3);
		EditText one = none.findViewById(R.id.quantity);
		one.setText("1");
		assertEquals("1", one.getText().toString());
		none.findViewById(R.id.dl_loginButton).performClick();
		Screens.waitFor(() -> "兑换失败".equals(ShadowToast.getTextOfLatestToast()) && noDialogUp());
		assertEquals(0, cartQuantity(3));

		// A gift that could not be read says so, and a quantity typed then is kept.
		Screens.cutOff();
		try {
			// With the shop cut off the detail load fails, and a quantity of 2 is then kept, since
			// no stock was read to check it against.
			Activity unread = Robolectric.buildActivity(Item6DetailActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), Item6DetailActivity.class).putExtra("id", 1))
					.setup().get();
			Screens.waitFor(() -> "网络异常,请检查！".equals(ShadowToast.getTextOfLatestToast()) && noDialogUp());
			EditText typed = unread.findViewById(R.id.quantity);
			typed.setText("2");
			assertEquals("2", typed.getText().toString());
		} finally {
			ShopServer.start();
		}
	}

	// The points cart, the addresses with the default checked, the total; another address
	// picked; the exchange takes the points and the stock, empties the cart and keeps the address.
	@Test
	public void exchangeTakesPointsAndStockForThePickedAddress() throws Exception {
		// Writes 2 of gift 1 straight into the server's points cart, so the cart screen reads them
		// on load.
		putInCart(1, 2);
		Activity a = Robolectric.buildActivity(IntegrateCartActivity.class).setup().get();
		ListView addresses = a.findViewById(R.id.address_list);
		Screens.waitFor(() -> addresses.getChildCount() == 2 && noDialogUp());
		assertTrue(Screens.texts(a.findViewById(R.id.order_list)).containsAll(java.util.Arrays.asList("定制帆布购物袋", "x2")));
		// 2 units at 100 points each give a total of 200.
		assertEquals("200", ((TextView) a.findViewById(R.id.balance_total)).getText().toString());
		// The member's default address is the first row, so only row 0 starts checked.
		assertTrue(checked(addresses, 0) && !checked(addresses, 1));
		addresses.performItemClick(addresses.getChildAt(1), 1, 1);
		Screens.waitFor(() -> checked(addresses, 1) && !checked(addresses, 0));

		a.findViewById(R.id.balance_submit).performClick();
		Screens.waitFor(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()) && noDialogUp());
		synchronized (server.data) {
			JSONObject order = server.rows("points_orders").get(0);
			// The order uses address 2, picked above; the member's seeded 500 points drop by 200
			// to 300, and gift 1's stock of 50 drops by 2 to 48.
			assertEquals(2, order.getInt("address_id"));
			assertEquals(200, order.getInt("point_allpoint"));
			assertEquals(300, server.find("members", "member_id", 1).getInt("member_points"));
			assertEquals(48, server.find("points_goods", "pgoods_id", 1).getInt("pgoods_storage"));
		}
		// The exchange removes the gift from the cart.
		assertEquals(0, cartQuantity(1));
	}

	// Too few points: the exchange is refused and nothing is taken.
	@Test
	public void tooFewPointsAreRefused() throws Exception {
		// One unit of gift 4 costs 2000 points, more than the member's 500, so the exchange must
		// be refused.
		putInCart(4, 1);
		Activity a = Robolectric.buildActivity(IntegrateCartActivity.class).setup().get();
		Screens.waitFor(() -> "2000".equals(((TextView) a.findViewById(R.id.balance_total)).getText().toString())
				&& noDialogUp());
		a.findViewById(R.id.balance_submit).performClick();
		Screens.waitFor(() -> "兑换失败".equals(ShadowToast.getTextOfLatestToast()) && noDialogUp());
		synchronized (server.data) {
			assertEquals(500, server.find("members", "member_id", 1).getInt("member_points"));
			assertEquals(10, server.find("points_goods", "pgoods_id", 4).getInt("pgoods_storage"));
			assertTrue(server.rows("points_orders").isEmpty());
		}
		assertEquals(1, cartQuantity(4));
	}

	// A submit whose step2 gets no answer (the shop unreachable) says the exchange failed.
	@Test
	public void unansweredSubmitSaysFailed() throws Exception {
		putInCart(1, 1);
		Activity a = Robolectric.buildActivity(IntegrateCartActivity.class).setup().get();
		Screens.waitFor(() -> "100".equals(((TextView) a.findViewById(R.id.balance_total)).getText().toString())
				&& noDialogUp());
		Screens.cutOff();
		try {
			a.findViewById(R.id.balance_submit).performClick();
			Screens.waitFor(() -> "兑换失败".equals(ShadowToast.getTextOfLatestToast()) && noDialogUp());
		} finally {
			ShopServer.start();
		}
		// The failed submit leaves the cart as it was.
		assertEquals(1, cartQuantity(1));
	}

	// Step three asks the shop off the main thread while the dialog stays up, and the exchange counts
	// only when step three answers: a submit whose step two or step three gets no answer says it
	// failed, also after an exchange that succeeded (both points checkouts).
	@Test
	public void stepThreeAnswersTheExchange() throws Exception {
		// Each screen starts from a freshly reset server, a new login and no toast, so a toast
		// left by the previous screen cannot satisfy the waits or the assertNull.
		for (Class<? extends Activity> screen : CHECKOUTS) {
			server = Screens.server();
			Screens.login();
			ShadowToast.reset();
			putInCart(1, 1);
			Activity a = Robolectric.buildActivity(screen).setup().get();
			Screens.waitFor(() -> "100".equals(((TextView) a.findViewById(R.id.balance_total)).getText().toString())
					&& noDialogUp());
			submitThroughStepTwo(a);
			// Under the lock, running step two's answer starts step three, which cannot be
			// answered yet: the dialog must still be up and no toast shown.
			synchronized (server.data) {
				shadowOf(Looper.getMainLooper()).idle();
				assertFalse(noDialogUp());
				assertNull(ShadowToast.getTextOfLatestToast());
			}
			// After the lock is released, step three is answered and only then is success shown.
			Screens.waitFor(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()) && noDialogUp());

			// The first submit after the success fails at step two, because the shop is cut off.
			Screens.cutOff();
			try {
				a.findViewById(R.id.balance_submit).performClick();
				Screens.waitFor(() -> "兑换失败".equals(ShadowToast.getTextOfLatestToast()) && noDialogUp());
				// The shop is restored and the cart refilled; step two is answered, then the shop
				// is cut off before its queued answer runs, so step three gets no answer.
				ShopServer.start();
				ShadowToast.reset();
				putInCart(1, 1);
				submitThroughStepTwo(a);
				Screens.cutOff();
				Screens.waitFor(() -> "兑换失败".equals(ShadowToast.getTextOfLatestToast()) && noDialogUp());
			} finally {
				ShopServer.start();
			}
		}
	}

	// Goods but no address: a submit says so and closes its dialog (both points checkouts).
	@Test
	public void submitWithoutAddressSaysSo() throws Exception {
		for (Class<? extends Activity> screen : CHECKOUTS) {
			server = Screens.server();
			Screens.login();
			putInCart(1, 1);
			synchronized (server.data) {
				// Member 1's addresses are removed after the cart is filled and before the screen
				// loads, so the screen finds goods but no address.
				server.remove("addresses", "member_id", 1);
			}
			Activity a = Robolectric.buildActivity(screen).setup().get();
			Screens.waitFor(() -> "100".equals(((TextView) a.findViewById(R.id.balance_total)).getText().toString())
					&& noDialogUp());
			a.findViewById(R.id.balance_submit).performClick();
			Screens.waitFor(() -> "你还没有收货地址,请添加收货地址".equals(ShadowToast.getTextOfLatestToast()) && noDialogUp());
			// The refused submit leaves the cart untouched.
			assertEquals(1, cartQuantity(1));
		}
	}

	// ---- helpers ----

	/** Waits until a worker thread has queued a message for the main thread, without running it. */
	private static void queued() throws InterruptedException {
		// Polls isIdle every 20 ms for up to 10 s without idling the looper, so the queued message
		// stays unrun.
		long end = System.currentTimeMillis() + 10000;
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			if (System.currentTimeMillis() > end) {
				fail("nothing queued for the main thread");
			}
			Thread.sleep(20);
		}
	}

	/** Taps the submit and waits until step two's answer is queued for the main thread. */
	private void submitThroughStepTwo(Activity checkout) throws InterruptedException {
		// Holding the lock over the tap and the idle lets the looper run only what the tap posted,
		// while step two's request waits for an answer.
		synchronized (server.data) {
			checkout.findViewById(R.id.balance_submit).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		queued();
	}

	/**
	 * Opens a gift's detail and waits until its stock text is filled and the progress dialog has
	 * closed.
	 */
	private Activity detail(int id) {
		Activity a = Robolectric.buildActivity(Item6DetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), Item6DetailActivity.class).putExtra("id", id))
				.setup().get();
		Screens.waitFor(() -> ((TextView) a.findViewById(R.id.pgoods_storage)).length() > 0 && noDialogUp());
		return a;
	}

	/**
	 * Appends a row for member 1 with pcart_id equal to the gift id; it does not check for an
	 * existing row of the same gift.
	 */
	private void putInCart(int pgoodsId, int quantity) throws Exception {
		synchronized (server.data) {
			server.list("points_cart").put(new JSONObject().put("pcart_id", pgoodsId).put("member_id", 1)
					.put("pgoods_id", pgoodsId).put("quantity", quantity));
		}
	}

	/** The quantity of the gift in the seeded member's points cart (0 when absent). */
	private int cartQuantity(int pgoodsId) {
		synchronized (server.data) {
			// The first row for the gift decides the result; with no matching row the result is 0.
			for (JSONObject c : server.where("points_cart", "member_id", 1)) {
				if (c.optInt("pgoods_id") == pgoodsId) {
					return c.optInt("quantity");
				}
			}
			return 0;
		}
	}

	/**
	 * A row counts as checked when its image view has a background; a row not yet laid out has no
	 * child and counts as unchecked.
	 */
	private static boolean checked(ListView addresses, int row) {
		View child = addresses.getChildAt(row);
		return child != null && child.findViewById(R.id.list_imageView).getBackground() != null;
	}
}
