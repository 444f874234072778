/*
 * Tests the order list screens by state, order tracking, the orders to evaluate, favourites and my
 * gifts against the server's orders, favorites and cart data. setUp logs in before every test, so
 * each screen loads member 1's data. Tests change server data under its lock between loads. They
 * drive the lists with helper gestures: a footer click for the next page, pull for a refresh, the
 * swipe menu to delete. Results are read through groups, rows, Screens.texts, toasts and the empty
 * page null_pager. Holding the lock during a click keeps its request pending; loadMoreWhileBusy
 * and deleteFirstRow rely on this to check dialogs and busy behaviour.
 */
package com.fenlavio.tuopinbang;

import static com.fenlavio.tuopinbang.Screens.menuButton;
import static com.fenlavio.tuopinbang.Screens.noDialogUp;
import static com.fenlavio.tuopinbang.Screens.root;
import static com.fenlavio.tuopinbang.Screens.rows;
import static com.fenlavio.tuopinbang.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlavio.tuopinbang.activity.CollectionListActivity;
import com.fenlavio.tuopinbang.activity.GoodsDetailActivity;
import com.fenlavio.tuopinbang.activity.MyGiftActivity;
import com.fenlavio.tuopinbang.activity.OrderList40Activity;
import com.fenlavio.tuopinbang.activity.OrderListActivity;
import com.fenlavio.tuopinbang.activity.PayActivity;
import com.fenlavio.tuopinbang.activity.SearchDeliverActivity;
import com.fenlavio.tuopinbang.activity.ShoppingCartActivity;
import com.fenlavio.tuopinbang.bean.Pay_sn;
import com.fenlavio.tuopinbang.maxwin.menuListview.SwipeMenuLayout;
import com.fenlavio.tuopinbang.utils.MyDialog;
import com.fenlavio.tuopinbang.utils.MyDialog1;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import shopstub.ShopServer;

/** Orders by state, shipment tracking, orders to evaluate, favourites, my gifts. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	/**
	 * Shared with Screens; server.data is the lock taken around every read or change of orders and
	 * favourites here.
	 */
	private ShopServer server;

	@Before
	public void setUp() {
		server = Screens.server();
		// Logged in before every test, because each of these screens loads member data.
		Screens.login();
	}

	// An unpaid order is cancelled; the reload that finds none shows the empty page; the
	// tab "全部" lists every order, the cancelled one too.
	@Test
	public void unpaidOrderIsCancelled() throws Exception {
		// State 10 lists the unpaid orders.
		Activity a = orders(10);
		Screens.waitFor(() -> Screens.texts(root(a)).contains("8000000000001"));
		// The first visible cancel button belongs to order 1; the alert's positive button confirms
		// the cancel.
		views(root(a), R.id.trade_item_cancel).get(0).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The reload after the cancel finds no unpaid order, so the empty page shows.
		Screens.waitFor(() -> a.findViewById(R.id.null_pager).getVisibility() == View.VISIBLE && noDialogUp());
		// showedToast finds the toast among all shown, since the reload may show another toast
		// after it.
		assertTrue(ShadowToast.showedToast("订单取消成功"));
		assertEquals(0, order(1).getInt("order_state"));
		// The all-orders tab lists six groups, the cancelled order among them.
		a.findViewById(R.id.order_0_relativeLayout).performClick();
		Screens.waitFor(() -> groups(a.findViewById(R.id.goods_listview)) == 6 && noDialogUp());
	}

	// Paying opens PayActivity with the whole group's amount, its goods and its pay_sn.
	@Test
	public void payOpensPayActivityForTheGroup() throws Exception {
		synchronized (server.data) {
			// The copy goes through toString so that editing it leaves order 1 alone. Because it
			// keeps order 1's pay_sn, both orders fall into one group.
			JSONObject second = new JSONObject(order(1).toString()).put("order_id", 7).put("order_sn", "8000000000007")
					.put("order_amount", "10.20");
			server.list("orders").put(second);
		}
		Activity a = orders(10);
		Screens.waitFor(() -> Screens.texts(root(a)).contains("8000000000007"));
		views(root(a), R.id.trade_item_ok).get(0).performClick();
		Intent pay = started(PayActivity.class);
		// The amount is the whole group's, not the 10.20 of the added order alone.
		assertEquals("100.0", pay.getStringExtra("totaoString"));
		assertEquals("高山生态红心猕猴桃等1种商品", pay.getStringExtra("subject"));
		// The pay extra carries the group's shared pay_sn.
		assertEquals("7200000000001", ((List<Pay_sn>) pay.getSerializableExtra("aliPayGoodsList")).get(0).getPay_sn());
	}

	// A shipped order is tracked, its goods opened, and its receipt confirmed.
	@Test
	public void shippedOrderIsTrackedAndReceived() throws Exception {
		Activity a = orders(30);
		Screens.waitFor(() -> Screens.texts(root(a)).contains("8000000000003"));
		// In the shipped list this button opens tracking, not a cancel.
		views(root(a), R.id.trade_item_cancel).get(0).performClick();
		Intent track = started(SearchDeliverActivity.class);
		assertEquals(3, track.getIntExtra("order_id", 0));
		((View) views(root(a), R.id.trade_body_text).get(1).getParent()).performClick();
		Intent goods = started(GoodsDetailActivity.class);
		assertEquals(15, goods.getIntExtra("goods_id", 0));

		views(root(a), R.id.trade_item_cancel_30).get(0).performClick();
		// The receipt toast is already the latest when the click returns.
		assertEquals("收货成功", ShadowToast.getTextOfLatestToast());
		// The received order leaves the shipped list, and the server moves it to 40.
		Screens.waitFor(() -> !Screens.texts(root(a)).contains("8000000000003"));
		assertEquals(40, order(3).getInt("order_state"));
	}

	// Orders change state only from the state the button belongs to: an order paid, or received,
	// meanwhile is refused and stays as it is.
	@Test
	public void stateChangeFromAnotherStateIsRefused() throws Exception {
		Activity a = orders(10);
		Screens.waitFor(() -> Screens.texts(root(a)).contains("8000000000001"));
		synchronized (server.data) {
			// Order 1 is moved to paid after the list loaded, so the screen still shows it as
			// unpaid.
			order(1).put("order_state", 20);
		}
		views(root(a), R.id.trade_item_cancel).get(0).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.settle();
		// The server refuses the cancel from the wrong state, and the order keeps 20.
		assertEquals("订单取消失败", ShadowToast.getTextOfLatestToast());
		assertEquals(20, order(1).getInt("order_state"));

		a.findViewById(R.id.order_30_relativeLayout).performClick();
		Screens.waitFor(() -> Screens.texts(root(a)).contains("8000000000003") && noDialogUp());
		synchronized (server.data) {
			// Order 3 is received behind the screen's back before its receipt button is pressed.
			order(3).put("order_state", 40);
		}
		views(root(a), R.id.trade_item_cancel_30).get(0).performClick();
		assertEquals("收货失败", ShadowToast.getTextOfLatestToast());
		assertEquals(40, order(3).getInt("order_state"));
	}

	// Orders page by pay_sn group, ten at a time; a refresh that finds none leaves no dialog up.
	@Test
	public void ordersPageByGroupAndAnEmptyRefreshClosesItsDialog() throws Exception {
		synchronized (server.data) {
			// Eleven copies of order 2, each with its own pay_sn and a later add_time. Together
			// with order 2 that makes twelve groups: a page of ten, then two more.
			for (int i = 0; i < 11; i++) {
				server.list("orders").put(new JSONObject(order(2).toString()).put("order_id", 100 + i)
						.put("pay_sn", "73000000000" + (10 + i)).put("add_time", 1714000000 + i));
			}
		}
		Activity a = orders(20);
		ListView list = a.findViewById(R.id.goods_listview);
		Screens.waitFor(() -> groups(list) == 10 && noDialogUp());
		// The paid tab's indicator image is visible.
		assertEquals(View.VISIBLE, a.findViewById(R.id.order_20_imageView).getVisibility());
		// The second page is asked for while the server is held.
		loadMoreWhileBusy(list);
		Screens.waitFor(() -> groups(list) == 12 && noDialogUp());
		footer(list).performClick();
		// A further footer click finds nothing more and only toasts.
		Screens.waitFor(() -> "数据全局加载完毕..".equals(ShadowToast.getTextOfLatestToast()) && noDialogUp());

		Activity b = orders(20);
		ListView second = b.findViewById(R.id.goods_listview);
		Screens.waitFor(() -> groups(second) == 10 && noDialogUp());
		synchronized (server.data) {
			// Every paid order is moved to state 0, so the refresh of the second screen finds
			// none.
			for (JSONObject o : server.where("orders", "order_state", 20)) {
				o.put("order_state", 0);
			}
		}
		pull(second);
		Screens.waitFor(() -> b.findViewById(R.id.null_pager).getVisibility() == View.VISIBLE && noDialogUp());
	}

	// A tab's load that ends after another tab was chosen is dropped: the rows are the last tab's only.
	@Test
	public void loadOfALeftTabIsDropped() throws Exception {
		Activity a = orders(20);
		ListView list = a.findViewById(R.id.goods_listview);
		// The paid tab starts with one group.
		Screens.waitFor(() -> groups(list) == 1 && noDialogUp());
		synchronized (server.data) {
			// Both tab clicks happen while the server is held, so the all-orders load is still
			// pending when the shipped tab is chosen.
			a.findViewById(R.id.order_0_relativeLayout).performClick();
			a.findViewById(R.id.order_30_relativeLayout).performClick();
		}
		Screens.loaded();
		Screens.settle();
		// Only the shipped tab's group is shown, and its indicator is the visible one.
		assertEquals(1, groups(list));
		assertTrue(Screens.texts(list).contains("8000000000003"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.order_30_imageView).getVisibility());
	}

	// The carrier, the number and the steps of a shipped order; none for an unshipped one.
	@Test
	public void trackingShowsCarrierNumberAndSteps() throws Exception {
		// Order 3 is shipped, so it has a carrier, a number and three steps.
		Activity a = Robolectric.buildActivity(SearchDeliverActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SearchDeliverActivity.class).putExtra("order_id", 3))
				.setup().get();
		ListView steps = a.findViewById(R.id.list);
		Screens.waitFor(() -> steps.getAdapter() != null && noDialogUp());
		assertEquals("顺丰速运", ((TextView) a.findViewById(R.id.express_name)).getText().toString());
		assertEquals("SF1000000003", ((TextView) a.findViewById(R.id.shipping_code)).getText().toString());
		assertEquals(3, steps.getAdapter().getCount());
		// The step texts are polled for because the rows are filled after the adapter is set.
		Screens.waitFor(() -> Screens.texts(steps).contains("快件正在派送中"));

		Robolectric.buildActivity(SearchDeliverActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SearchDeliverActivity.class).putExtra("order_id", 1))
				.setup();
		// Order 1 was never shipped, so only the toast appears.
		Screens.waitFor(() -> "还没有物流信息".equals(ShadowToast.getTextOfLatestToast()) && noDialogUp());

		synchronized (server.data) { // a step without the separator is shown whole
			order(4).getJSONArray("deliver_info").put("已签收");
		}
		ListView more = Robolectric.buildActivity(SearchDeliverActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SearchDeliverActivity.class).putExtra("order_id", 4))
				.setup().get().findViewById(R.id.list);
		Screens.waitFor(() -> more.getAdapter() != null && noDialogUp());
		// The appended step counts as its own row.
		assertEquals(4, more.getAdapter().getCount());
	}

	// The done orders not yet evaluated, and a pull-refresh that reloads them.
	@Test
	public void ordersToEvaluateListAndRefresh() throws Exception {
		Activity a = Robolectric.buildActivity(OrderList40Activity.class).setup().get();
		ListView list = a.findViewById(R.id.goods_listview);
		// Only order 4 is done and not yet evaluated.
		Screens.waitFor(() -> groups(list) == 1 && noDialogUp());
		assertTrue(Screens.texts(list).contains("8000000000004"));
		synchronized (server.data) {
			// Moving order 3 to 40 adds it as a second group on the next refresh.
			order(3).put("order_state", 40);
		}
		pull(list);
		Screens.waitFor(() -> groups(list) == 2 && noDialogUp());
		assertTrue(Screens.texts(list).contains("8000000000003"));

		synchronized (server.data) { // eleven groups: a second page
			// Nine copies of order 4, each with its own pay_sn: 2 + 9 = 11 groups, ten on the
			// first page and one on the second.
			for (int i = 0; i < 9; i++) {
				server.list("orders").put(new JSONObject(order(4).toString()).put("order_id", 200 + i)
						.put("pay_sn", "74000000000" + (10 + i)));
			}
		}
		pull(list);
		Screens.waitFor(() -> groups(list) == 10 && noDialogUp());
		loadMoreWhileBusy(list);
		Screens.waitFor(() -> groups(list) == 11 && noDialogUp());

		Activity b = Robolectric.buildActivity(OrderList40Activity.class).setup().get();
		ListView second = b.findViewById(R.id.goods_listview);
		Screens.waitFor(() -> groups(second) == 10 && noDialogUp());
		synchronized (server.data) { // a refresh that finds none leaves no dialog up
			// Marking every state-40 order evaluated leaves the refresh with nothing to show.
			for (JSONObject o : server.where("orders", "order_state", 40)) {
				o.put("evaluation_state", 1);
			}
		}
		pull(second);
		Screens.waitFor(() -> b.findViewById(R.id.null_pager).getVisibility() == View.VISIBLE && noDialogUp());
	}

	// Favourites page by five; a swipe-menu delete, off the main thread, reloads the pages
	// shown; an add to the cart offers the cart; a refresh that finds none closes its dialog.
	@Test
	public void favouritesPageDeleteAndAddToCart() throws Exception {
		Activity a = Robolectric.buildActivity(CollectionListActivity.class).setup().get();
		ListView list = a.findViewById(R.id.swipeListView);
		// The first page holds five favourites, and the footer brings the total to seven.
		Screens.waitFor(() -> rows(list) == 5 && noDialogUp());
		footer(list).performClick();
		Screens.waitFor(() -> rows(list) == 7 && noDialogUp());

		deleteFirstRow(list);
		// The delete reloads the pages already shown, so six rows remain, not five.
		assertEquals(6, rows(list));

		// Child 1 and adapter item 1 are the same row here, since the list shows from its top.
		int goodsId = ((com.fenlavio.tuopinbang.bean.Collection) list.getAdapter().getItem(1)).getGoods_id();
		views(list.getChildAt(1), R.id.add_car).get(0).performClick();
		Screens.settle();
		MyDialog1 added = (MyDialog1) ShadowDialog.getLatestDialog();
		// The add dialog's positive button goes to the shopping cart.
		added.positive.performClick();
		started(ShoppingCartActivity.class);
		synchronized (server.data) {
			assertFalse(server.where("cart", "goods_id", goodsId).isEmpty());
			// Removing member 1's favourites makes the next refresh find none.
			server.remove("favorites", "member_id", 1);
		}
		pull(list);
		Screens.waitFor(() -> a.findViewById(R.id.null_pager).getVisibility() == View.VISIBLE && noDialogUp());
	}

	// An add to the cart that the shop refuses (the goods is sold out) tells why and keeps the screen.
	@Test
	public void refusedAddToCartShowsTheReason() throws Exception {
		Activity a = Robolectric.buildActivity(CollectionListActivity.class).setup().get();
		ListView list = a.findViewById(R.id.swipeListView);
		Screens.waitFor(() -> rows(list) == 5 && noDialogUp());
		views(list.getChildAt(1), R.id.add_car).get(0).performClick();
		Screens.settle();
		// The toast carries the server's refusal text, and the screen stays open.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("库存"));
		assertFalse(a.isFinishing());
	}

	// My gifts lists the favourites; an add to the cart answered with an error text does
	// not crash it; a delete after load-more, off the main thread, keeps the pages shown; a refresh
	// that finds none closes its dialog.
	@Test
	public void myGiftsListAndRefusedAddToCart() throws Exception {
		Activity a = Robolectric.buildActivity(MyGiftActivity.class).setup().get();
		ListView list = a.findViewById(R.id.swipeListView);
		Screens.waitFor(() -> rows(list) == 5 && noDialogUp());
		// My gifts shows the same favourites, named by goods.
		assertTrue(Screens.texts(list).contains("紫皮百香果（预售）"));
		views(list.getChildAt(1), R.id.add_car).get(0).performClick();
		Screens.settle();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("库存"));

		footer(list).performClick();
		Screens.waitFor(() -> rows(list) == 7 && noDialogUp());
		// Deleting after load-more keeps both pages: seven rows become six.
		deleteFirstRow(list);
		assertEquals(6, rows(list));

		synchronized (server.data) {
			server.remove("favorites", "member_id", 1);
		}
		pull(list);
		Screens.waitFor(() -> a.findViewById(R.id.null_pager).getVisibility() == View.VISIBLE && noDialogUp());
	}

	// ---- helpers ----

	private Activity orders(int state) {
		// Opens the order list with the given state as its order_state_all_int extra.
		return Robolectric.buildActivity(OrderListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class)
						.putExtra("order_state_all_int", state)).setup().get();
	}

	private JSONObject order(int id) {
		synchronized (server.data) {
			// Returns the server's own JSONObject, so callers that change it do so under the lock.
			return server.find("orders", "order_id", id);
		}
	}

	/** The order groups shown: the data rows while the list is visible. */
	private static int groups(ListView list) {
		// A hidden list counts as zero, so the empty-page cases compare as 0 groups.
		return list.getVisibility() == View.VISIBLE ? rows(list) : 0;
	}

	/** Deletes the first row shown through its swipe menu, the shop held while the click runs. */
	private void deleteFirstRow(ListView list) {
		SwipeMenuLayout row = null;
		// Skips leading children that are not swipe rows, such as the list header.
		for (int i = 0; row == null; i++) {
			row = list.getChildAt(i) instanceof SwipeMenuLayout ? (SwipeMenuLayout) list.getChildAt(i) : null;
		}
		// The adapter position is one more than the row's position, since the header comes first.
		// The fav_id is read before the click because the row goes away.
		int favId = ((com.fenlavio.tuopinbang.bean.Collection) list.getAdapter().getItem(row.getPosition() + 1)).getFav_id();
		// menuButton is the delete button of the row's swipe menu; it opens the confirm dialog.
		menuButton(row).performClick();
		synchronized (server.data) { // the delete waits on the server off the main thread
			((MyDialog) ShadowDialog.getLatestDialog()).positive.performClick();
			// With the server held, the confirmed delete is still pending and its dialog stays
			// showing.
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
		}
		Screens.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && noDialogUp());
		synchronized (server.data) {
			// The favourite is gone from the server.
			assertEquals(null, server.find("favorites", "fav_id", favId));
		}
	}

	/** Asks for the next page while the shop is busy: the rows keep their list until the screen takes the page. */
	private void loadMoreWhileBusy(ListView list) throws InterruptedException {
		int before = groups(list);
		synchronized (server.data) {
			// Clicking with the server held, then idling, leaves the page request pending at the
			// server.
			footer(list).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Polls the main looper for up to 500 × 20 ms = 10 s, until the reply has posted work to
		// it.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(20);
		}
		// The count is unchanged at this point: the new rows appear only when the screen takes the
		// page. The caller then waits for the new total.
		assertEquals(before, groups(list));
	}

	/** The list's load-more footer. */
	private static View footer(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// Builds the view for the last adapter position, the load-more footer, with no recycled
		// view.
		return adapter.getView(adapter.getCount() - 1, null, list);
	}

	/** Pulls the list down past its header, as a finger does. */
	private static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		// Down at y=10, move to 700, then up: a 690-pixel drag, enough to pass the header and
		// trigger a refresh.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 700, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 700, 0));
	}

	/** The visible views with this id under root, in layout order. */
	private static List<View> views(View root, int id) {
		List<View> out = new ArrayList<View>();
		// Collected depth-first from root, so the indexes the tests use follow layout order.
		collect(root, id, out);
		return out;
	}

	private static void collect(View v, int id, List<View> out) {
		// A hidden view is skipped together with its whole subtree, so buttons hidden in a row are
		// never counted.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v.getId() == id) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), id, out);
			}
		}
	}
}
