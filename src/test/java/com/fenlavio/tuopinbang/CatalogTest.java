/*
 * Robolectric tests that drive the shop's catalogue screens (category tab, keyword search, goods
 * list, goods detail, its spec popups and favourites) against the ShopServer that Screens hands
 * out. Each test builds activities, performs clicks, then waits through Screens.waitFor for the
 * background loads, and checks started intents, toasts, dialogs and the server's tables. Holding
 * the lock on server.data stalls the server's answers. This lets a test keep a load in flight
 * while it changes the screen, or prove that some work never waits on the server. The cart helpers
 * read and clear the "cart" rows of buyer 1, so their results are only meaningful after emptyCart.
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
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fenlavio.tuopinbang.activity.BuyCartActivity;
import com.fenlavio.tuopinbang.activity.GoodsBodyActivity;
import com.fenlavio.tuopinbang.activity.GoodsCommendListActivity;
import com.fenlavio.tuopinbang.activity.GoodsDetailActivity;
import com.fenlavio.tuopinbang.activity.GoodsListActivity;
import com.fenlavio.tuopinbang.activity.LoginActivity;
import com.fenlavio.tuopinbang.activity.MainActivity;
import com.fenlavio.tuopinbang.activity.ShoppingCartActivity;
import com.fenlavio.tuopinbang.activity.ShowBigPictrueActivity;
import com.fenlavio.tuopinbang.activity.StoreListActivity;
import com.fenlavio.tuopinbang.activity.YOUJListActivity;
import com.fenlavio.tuopinbang.adapter.GoodsInfoAdapter;
import com.fenlavio.tuopinbang.adapter.GoodsInfoCommendAdapter;
import com.fenlavio.tuopinbang.bean.GoodsInfo;
import com.fenlavio.tuopinbang.service.CommonService;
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
import java.util.Arrays;
import java.util.List;

import shopstub.ShopServer;

/** Categories, search, goods list, quick add, goods detail, the cart and buy-now popups, favourites. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

	/**
	 * Read and edited by the tests and by the cart helpers; every access to its tables takes the
	 * lock on its data field.
	 */
	private ShopServer server;

	@Before
	public void setUp() {
		// Taken again before each test, so the helpers below always read the server that Screens
		// currently hands out.
		server = Screens.server();
	}

	// ---- jobs ----

	/** A parent category shows its children in the grid, a leaf opens its goods list; the leaf flag resets. */
	@Test
	public void categoriesShowChildrenAndLeavesOpenTheirList() {
		View tab = classifyTab();
		ListView roots = (ListView) tab.findViewById(R.id.listview_root);
		GridView grid = (GridView) tab.findViewById(R.id.child_girdview);
		// The root categories load in the background, so the taps below wait until all five rows
		// are bound.
		Screens.waitFor(() -> roots.getAdapter() != null && roots.getAdapter().getCount() == 5);

		// tapRow also waits for the loading dialog to close, so the started intent checked next is
		// already recorded.
		tapRow(roots, 3); // 民族手工艺: a leaf
		Intent list = started(GoodsListActivity.class);
		assertEquals(4, list.getIntExtra("gc_id", 0));
		// This is the same value goodsList passes when browsing by category rather than by
		// keyword.
		assertEquals("无", list.getStringExtra("autoString"));

		tapRow(roots, 1); // 酒水茶饮: its children, and no list
		Screens.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		// A parent category fills the grid instead of starting a screen, so nothing is queued.
		assertNull(Screens.nextStarted());
		assertEquals("白酒", grid.getAdapter().getItem(0));
		// The click goes to the second cell's text view, bound with the grid as parent, which
		// opens gc_id 22.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.item_text).performClick();
		list = started(GoodsListActivity.class);
		assertEquals(22, list.getIntExtra("gc_id", 0));
		assertEquals("无", list.getStringExtra("autoString"));

		// A leaf's load that ends after the tab was opened anew finds its fragment gone: nothing opens.
		synchronized (server.data) {
			roots.performItemClick(roots.getAdapter().getView(3, null, roots), 3, 3);
			tab.getRootView().findViewById(R.id.tab_classi_fying).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// settle lets the released load end; its result must start no screen.
		Screens.settle();
		assertNull(Screens.nextStarted());
	}

	/** An empty keyword is refused; a keyword opens the goods list with it. */
	@Test
	public void keywordSearchOpensTheListAndRefusesAnEmptyKeyword() {
		View tab = classifyTab();
		EditText input = (EditText) tab.findViewById(R.id.search_input);
		// Blanks alone count as an empty keyword.
		input.setText("  ");
		tab.findViewById(R.id.search_filter).performClick();
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		assertNull(Screens.nextStarted());

		// The keyword is sent trimmed, as the assertion on autoString shows.
		input.setText(" 猕猴桃 ");
		tab.findViewById(R.id.search_filter).performClick();
		Intent list = started(GoodsListActivity.class);
		assertEquals("猕猴桃", list.getStringExtra("autoString"));

		GoodsListActivity a = Robolectric.buildActivity(GoodsListActivity.class, list).setup().get();
		// Only goods 1 matches the keyword, so the list is ready once it shows one goods.
		Screens.waitFor(() -> shown(a).size() == 1);
		assertEquals(Arrays.asList(1), ids(shown(a)));
	}

	/** Four goods a page, load-more until page_total, refresh back to page 1; an empty reload leaves no dialog. */
	@Test
	public void goodsListPagesRefreshesAndEmptyReloadClosesItsDialog() throws Exception {
		// Category 11 starts on page 1 with four goods: 1, 14, 16 and 17.
		GoodsListActivity a = goodsList(11);
		assertEquals(Arrays.asList(1, 14, 16, 17), ids(shown(a)));

		synchronized (server.data) { // the next page is appended off the main thread, not to the rows' list
			// onLoadMore starts the worker and idle runs any main-thread work queued so far. The
			// worker's answer still waits on the lock.
			a.onLoadMore(1);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// After the lock is released, this sleeps in 20 ms steps, up to about 10 s, until the
		// worker posts work to the main looper.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(20);
		}
		// The worker's page has not reached the shown list yet, because that list only changes
		// once the main looper runs the posted work.
		assertEquals(4, shown(a).size());
		Screens.waitFor(() -> shown(a).size() == 5);
		// Page 2 of category 11 holds goods 18 alone, as the fifth row.
		assertEquals(18, (int) ids(shown(a)).get(4));
		// A further load past page_total only shows the end toast, and the dialog it opened is
		// closed again.
		a.onLoadMore(1);
		Screens.waitFor(() -> "数据全局加载完毕..".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		a.onRefresh(1);
		assertNull(wrapped(a)); // the rows are taken off the screen before the worker empties their list
		// The refresh goes back to page 1, so the list is ready once four goods are shown and the
		// dialog is gone.
		Screens.waitFor(() -> shown(a).size() == 4 && !ShadowDialog.getLatestDialog().isShowing());

		synchronized (server.data) {
			// Deleting these goods leaves category 11 empty, so the next refresh gets no rows.
			for (int id : new int[] { 1, 2, 14, 16, 17, 18 }) {
				server.remove("goods", "goods_id", id);
			}
		}
		a.onRefresh(1);
		Screens.waitFor(() -> "对不起，没有数据!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// An empty reload shows the null_pager view along with the toast.
		assertEquals(View.VISIBLE, a.findViewById(R.id.null_pager).getVisibility());
	}

	/** Quick add needs a member; the login goes back to the same list; a member's adds merge into one line. */
	@Test
	public void quickAddLogsInBackToTheListThenAddsAndMerges() throws Exception {
		// Clearing first makes cart() list only the lines this test adds.
		emptyCart();
		Intent search = new Intent(RuntimeEnvironment.getApplication(), GoodsListActivity.class);
		search.putExtra("autoString", "猕猴桃");
		GoodsListActivity a = Robolectric.buildActivity(GoodsListActivity.class, search).setup().get();
		Screens.waitFor(() -> shown(a).size() == 1);
		row(a, 0).findViewById(R.id.add_car1).performClick();
		Intent login = started(LoginActivity.class);
		// As a guest, a quick add opens the login screen, and "jump" names the screen to return
		// to.
		assertEquals("GoodsListActivity", login.getStringExtra("jump"));

		LoginActivity l = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((EditText) l.findViewById(R.id.dl_name)).setText(Screens.MEMBER);
		((EditText) l.findViewById(R.id.dl_password)).setText(Screens.PASSWORD);
		l.findViewById(R.id.dl_loginButton).performClick();
		// The login finishes its screen once the server accepts the member.
		Screens.waitFor(() -> l.isFinishing());
		Intent back = started(GoodsListActivity.class);
		assertEquals("猕猴桃", back.getStringExtra("autoString"));
		// The default of -1 proves gc_id is passed explicitly as 0 for a keyword list.
		assertEquals(0, back.getIntExtra("gc_id", -1));

		GoodsListActivity b = Robolectric.buildActivity(GoodsListActivity.class, back).setup().get();
		Screens.waitFor(() -> shown(b).size() == 1);
		row(b, 0).findViewById(R.id.add_car1).performClick();
		// As a member, the add answers with a MyDialog1; its positive button opens the cart.
		Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyDialog1);
		((MyDialog1) ShadowDialog.getLatestDialog()).positive.performClick();
		started(ShoppingCartActivity.class);
		// Adding goods 1 again merges into the existing line, giving "1x2" rather than two lines.
		row(b, 0).findViewById(R.id.add_car1).performClick();
		Screens.settle();
		assertEquals(Arrays.asList("1x2"), cart());
	}

	/** The detail shows the goods and opens its photos, description, recommended goods, records and the cart. */
	@Test
	public void goodsDetailShowsTheGoodsAndOpensItsPages() throws Exception {
		GoodsDetailActivity d = detail(1);
		// The name, price, sales, stock and browse count all appear as text somewhere in the
		// window.
		assertTrue(Screens.texts(d.getWindow().getDecorView()).containsAll(
				Arrays.asList("高山生态红心猕猴桃", "￥39.9", "已售320件", "库存200件", "浏览1500次")));

		AdapterView<?> photos = (AdapterView<?>) d.findViewById(R.id.myvp);
		assertEquals(3, photos.getAdapter().getCount());
		// Tapping the third photo should open the big-picture pager on index 2 of the three
		// photos.
		photos.getAdapter().getView(2, null, photos).findViewById(R.id.good_photo).performClick();
		Intent big = started(ShowBigPictrueActivity.class);
		Activity b = Robolectric.buildActivity(ShowBigPictrueActivity.class, big).setup().get();
		ViewPager pager = (ViewPager) b.findViewById(R.id.viewPager_show_bigPic);
		Screens.waitFor(() -> pager.getAdapter() != null);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());

		d.findViewById(R.id.good_basic_parameter).performClick();
		Activity body = Robolectric.buildActivity(GoodsBodyActivity.class, started(GoodsBodyActivity.class)).setup().get();
		// The description page loads its HTML through loadDataWithBaseURL once its fetch answers,
		// so the test waits for that call.
		Screens.waitFor(() -> shadowOf((WebView) body.findViewById(R.id.help_web))
				.getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf((WebView) body.findViewById(R.id.help_web)).getLastLoadDataWithBaseURL()
				.data.contains("海拔千米果园"));

		d.findViewById(R.id.shop_recommended).performClick();
		Intent commend = started(GoodsCommendListActivity.class);
		// The recommended list is keyed by the detail's goods_id.
		assertEquals(1, commend.getIntExtra("goods_id", 0));
		GoodsCommendListActivity c = Robolectric.buildActivity(GoodsCommendListActivity.class, commend).setup().get();
		Screens.waitFor(() -> commended(c).size() > 0);
		assertEquals(14, commended(c).get(0).getGoods_id()); // the same store first
		// The refresh takes the rows off the screen at once, then reloads the same order with
		// goods 14 first.
		c.onRefresh(1);
		assertNull(wrapped(c));
		Screens.loaded();
		assertEquals(14, commended(c).get(0).getGoods_id());

		d.findViewById(R.id.linearLayout_11).performClick();
		Activity y = Robolectric.buildActivity(YOUJListActivity.class, started(YOUJListActivity.class)).setup().get();
		ListView records = (ListView) y.findViewById(R.id.swipeListView);
		// The records list is ready once at least two rows are bound.
		Screens.waitFor(() -> records.getAdapter() != null && records.getAdapter().getCount() >= 2);

		d.findViewById(R.id.good_detail_shopping_cart).performClick();
		started(ShoppingCartActivity.class);

		// With the server cut off, the refresh gets no data, and must still close its dialog and
		// show the toast.
		Screens.cutOff(); // a refresh that finds nothing closes its dialog
		c.onRefresh(1);
		Screens.waitFor(() -> "对不起，没有数据!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Called again after the check, just as setUp does.
		Screens.server();
	}

	/** The cart and buy-now popups and the spec rule: a picked spec combination switches the goods; the goods is added once, then merged. */
	@Test
	public void putInWindowAddsThePickedSpecOnceThenMerges() throws Exception {
		// The key that login returns lets cartAdd call the service directly, without a screen.
		String key = Screens.login();
		emptyCart();
		// Goods 3 and 7 go in first, so the popup's goods must be appended as a third line rather
		// than replace them.
		cartAdd(key, 3, 1);
		cartAdd(key, 7, 1);
		GoodsDetailActivity d = detail(4); // 500ml, 53度
		d.findViewById(R.id.add_to_cart).performClick();
		View pop = popup();
		// Group 0 is the volume; its value 1 with the current 53度 forms 1000ml|53度. That is goods
		// 5, so price and storage switch to it.
		pickSpec(pop, 0, 1); // 1000ml: 1000ml|53度 is goods 5
		assertEquals("￥498.0", text(pop, R.id.price));
		assertEquals("30", text(pop, R.id.storage));
		// pop_add raises the quantity from 1 to 2 before OK, hence "5x2".
		pop.findViewById(R.id.pop_add).performClick();
		pop.findViewById(R.id.pop_ok).performClick();
		assertEquals("添加购物车成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("3x1", "7x1", "5x2"), cart());

		d.findViewById(R.id.add_to_cart).performClick();
		// The reopened popup is still on goods 5 and adds 1, so the line merges from 2 to 3.
		popup().findViewById(R.id.pop_ok).performClick();
		assertEquals(Arrays.asList("3x1", "7x1", "5x3"), cart());

		// Both popups show the spec of the goods that the other one picked last.
		d.findViewById(R.id.buy_now).performClick();
		assertEquals("1000ml,53度", text(popup(), R.id.value));
		// Picking 500ml in the buy-now popup switches it back to goods 4, and the cart popup then
		// opens on that spec.
		pickSpec(popup(), 0, 0); // 500ml: 500ml|53度 is goods 4
		d.findViewById(R.id.add_to_cart).performClick();
		assertEquals("500ml,53度", text(popup(), R.id.value));
	}

	/** Buy now asks buy_step1 with ifcart=0 and opens the checkout with "goods_id|num". */
	@Test
	public void buyNowAsksStepOneAndOpensTheCheckout() {
		String key = Screens.login();
		GoodsDetailActivity d = detail(1);
		d.findViewById(R.id.buy_now).performClick();
		View pop = popup();
		// The quantity goes from 1 to 2, so the checkout gets cart_id "1|2", which is goods_id
		// then num.
		pop.findViewById(R.id.pop_add).performClick();
		pop.findViewById(R.id.pop_ok).performClick();
		Intent checkout = started(BuyCartActivity.class);
		assertEquals("1|2", checkout.getStringExtra("cart_id"));
		// ifcart 0 marks a direct purchase; the -1 default proves the extra is set.
		assertEquals(0, checkout.getIntExtra("ifcart", -1));
		assertEquals(key, checkout.getStringExtra("key"));
	}

	/** Favourites need a member; the goods is kept once. */
	@Test
	public void favouriteNeedsAMemberAndIsKeptOnce() throws Exception {
		GoodsDetailActivity guest = detail(2);
		guest.findViewById(R.id.collection_button).performClick();
		Intent login = started(LoginActivity.class);
		assertEquals("GoodsDetailActivity", login.getStringExtra("jump"));
		// The login intent carries both the screen to return to and the goods to show again.
		assertEquals(2, login.getIntExtra("goods_id", 0));

		Screens.login();
		GoodsDetailActivity d = detail(2);
		d.findViewById(R.id.collection_button).performClick();
		// The first tap stores the favourite, and the second one is refused by the server.
		Screens.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		d.findViewById(R.id.collection_button).performClick();
		Screens.waitFor(() -> "您已经收藏过该商品".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (server.data) {
			// The server keeps exactly one favourite row for goods 2, and it belongs to member 1.
			assertEquals(1, server.where("favorites", "goods_id", 2).size());
			assertEquals(1, server.where("favorites", "goods_id", 2).get(0).getInt("member_id"));
		}
	}

	// ---- rules ----

	/** Sorting: each tab sends its key; the arrow shown is the order sent; a repeat flips it; a tab comes back in its last order. */
	@Test
	public void sortTabsSendTheOrderTheirArrowShows() {
		// Expected orders of category 11 for each sort key and direction, by goods_id.
		List<Integer> priceUp = Arrays.asList(16, 1, 17, 18), priceDown = Arrays.asList(14, 18, 17, 1);
		List<Integer> salesUp = Arrays.asList(16, 14, 18, 17), browseUp = Arrays.asList(16, 18, 17, 14);
		GoodsListActivity a = goodsList(11);
		// The first tap on a tab sorts ascending and shows the active up arrow.
		sort(a, R.id.price_relativeLayout, priceUp);
		assertArrow(a, R.id.price_imageView, R.drawable.item_grid_filter_up_active_arrow);
		// A second tap on the same tab flips it to descending.
		sort(a, R.id.price_relativeLayout, priceDown);
		assertArrow(a, R.id.price_imageView, R.drawable.item_grid_filter_down_active_arrow);
		sort(a, R.id.sales_relativeLayout, salesUp);
		assertArrow(a, R.id.sales_imageView, R.drawable.item_grid_filter_up_active_arrow);
		// Moving to another tab turns the price arrow inactive but keeps its direction.
		assertArrow(a, R.id.price_imageView, R.drawable.item_grid_filter_down_arrow);
		// Each tab comes back in the order it had last, for example price stays descending after
		// sales and browse.
		sort(a, R.id.price_relativeLayout, priceDown);
		sort(a, R.id.sales_relativeLayout, salesUp);
		sort(a, R.id.price_relativeLayout, priceDown);
		sort(a, R.id.browse_relativeLayout, browseUp);
		sort(a, R.id.price_relativeLayout, priceDown);
		sort(a, R.id.browse_relativeLayout, browseUp);
		assertArrow(a, R.id.browse_imageView, R.drawable.item_grid_filter_up_active_arrow);
		// The all tab goes back to the default page-1 order.
		sort(a, R.id.all_relativeLayout, Arrays.asList(1, 14, 16, 17));
	}

	/** Stock: a quick add of goods out of stock shows the server's refusal on both list screens; buy now past the stock is refused. */
	@Test
	public void outOfStockAddsAndPurchasesAreRefused() {
		Screens.login();
		emptyCart();
		GoodsListActivity a = goodsList(11);
		// With two goods a row, row 1 holds goods 16 and 17; add_car1 is its first cell, so goods
		// 16 is added.
		row(a, 1).findViewById(R.id.add_car1).performClick(); // goods 16: none in stock
		Screens.waitFor(() -> "库存不足".equals(ShadowToast.getTextOfLatestToast()));

		Intent commend = new Intent(RuntimeEnvironment.getApplication(), GoodsCommendListActivity.class);
		commend.putExtra("goods_id", 18);
		GoodsCommendListActivity c = Robolectric.buildActivity(GoodsCommendListActivity.class, commend).setup().get();
		Screens.waitFor(() -> commended(c).size() > 0);
		// Resetting means the wait below must see the toast of this click, not the earlier one.
		ShadowToast.reset();
		ListAdapter rows = wrapped(c);
		// The commended order varies, so the row is found by goods 16's position.
		rows.getView(ids(commended(c)).indexOf(16), null, null).findViewById(R.id.add_car).performClick();
		Screens.waitFor(() -> "库存不足".equals(ShadowToast.getTextOfLatestToast()));
		// Neither refusal added a line.
		assertEquals(new ArrayList<String>(), cart());

		GoodsDetailActivity d = detail(1);
		d.findViewById(R.id.buy_now).performClick();
		View pop = popup();
		((EditText) pop.findViewById(R.id.pop_num)).setText("201");
		pop.findViewById(R.id.pop_ok).performClick();
		assertEquals("高山生态红心猕猴桃库存不足", ShadowToast.getTextOfLatestToast());
		// A refused buy now opens no checkout.
		assertNull(Screens.nextStarted());
	}

	/** A cleared or zero quantity: reduce, add and OK refuse it in both popups; nothing is bought or added. */
	@Test
	public void clearedOrZeroQuantityIsRefused() {
		Screens.login();
		emptyCart();
		GoodsDetailActivity d = detail(1);
		for (int popup : new int[] { R.id.buy_now, R.id.add_to_cart }) {
			d.findViewById(popup).performClick();
			View pop = popup();
			EditText num = (EditText) pop.findViewById(R.id.pop_num);
			// At 0, reduce leaves the quantity at 0.
			num.setText("0");
			pop.findViewById(R.id.pop_reduce).performClick();
			assertEquals("0", num.getText().toString());
			num.setText("");
			// With the field cleared, each of reduce, add and OK must show the same refusal. The
			// reset before each click ties each toast to its own button.
			for (int button : new int[] { R.id.pop_reduce, R.id.pop_add, R.id.pop_ok }) {
				ShadowToast.reset();
				pop.findViewById(button).performClick();
				assertEquals("购买数量不能低于1件", ShadowToast.getTextOfLatestToast());
			}
		}
		assertNull(Screens.nextStarted());
		assertEquals(new ArrayList<String>(), cart());
	}

	/** An empty goods_spec ({}): both popups open on it, switch to it and take a pick on it, showing no spec. */
	@Test
	public void emptyGoodsSpecOpensSwitchesAndPicksInBothPopups() throws Exception {
		Screens.login();
		// Both screens load goods 4 with its spec before goods 5's spec is cleared below.
		GoodsDetailActivity[] details = { detail(4), detail(4) }; // 500ml, 53度
		synchronized (server.data) {
			server.where("goods", "goods_id", 5).get(0).put("goods_spec", new JSONObject()); // 1000ml|53度
		}
		// Each detail opens the two popups in the opposite order, so each popup is tried as the
		// first and as the second.
		int[][] popups = { { R.id.buy_now, R.id.add_to_cart }, { R.id.add_to_cart, R.id.buy_now } };
		for (int i = 0; i < 2; i++) {
			details[i].findViewById(popups[i][0]).performClick();
			// The pick still switches to goods 5, but its empty spec shows no value text.
			pickSpec(popup(), 0, 1); // 1000ml: goods 5
			assertEquals("￥498.0", text(popup(), R.id.price));
			assertEquals("", text(popup(), R.id.value));
			details[i].findViewById(popups[i][1]).performClick(); // the other popup, on goods 5
			assertEquals("", text(popup(), R.id.value));
			// Goods 5 has no spec values, so 500ml|53度 cannot be matched and the price stays at
			// goods 5's.
			pickSpec(popup(), 0, 0); // no value of goods 5 is picked, so no combination matches
			assertEquals("￥498.0", text(popup(), R.id.price));
		}
	}

	/** While the shop is busy, goods rows bind at once and a quick add (recommended list, goods list) waits off the main thread. */
	@Test
	public void goodsRowsBindAndQuickAddWhileTheShopIsBusy() throws Exception {
		Screens.login();
		emptyCart();
		synchronized (server.data) { // the stand-in answers its avatar folder under its lock, as it does the shop
			// Images of goods 1 and 14 point at the server's upload folder, so loading them needs
			// the lock as well.
			for (int id : new int[] { 1, 14 }) {
				server.where("goods", "goods_id", id).get(0)
						.put("goods_image", "http://www.mall.example/data/upload/shop/avatar/goods_" + id + ".png");
			}
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsCommendListActivity.class);
		GoodsCommendListActivity c = Robolectric.buildActivity(GoodsCommendListActivity.class,
				intent.putExtra("goods_id", 1)).setup().get();
		Screens.waitFor(() -> commended(c).size() > 0);
		View row;
		// Binding the row and tapping its add button happen under the lock. If either waited on
		// the server on the main thread, the test would hang here.
		synchronized (server.data) {
			row = wrapped(c).getView(0, null, null); // goods 14
			row.findViewById(R.id.add_car).performClick();
		}
		ImageView pic = (ImageView) row.findViewById(R.id.imageGoodsPic);
		// Once released, the image loads and the add finishes with its MyDialog1.
		Screens.waitFor(() -> hasBitmap(pic) && ShadowDialog.getLatestDialog() instanceof MyDialog1);
		assertEquals(Arrays.asList("14x1"), cart());

		StoreListActivity s = Robolectric.buildActivity(StoreListActivity.class).setup().get();
		((EditText) s.findViewById(R.id.search_input)).setText("猕猴桃");
		s.findViewById(R.id.search_filter2).performClick();
		Screens.loaded();
		ListView found = (ListView) s.findViewById(R.id.listview_store);
		ImageView image;
		// The store search row binds its goods image under the lock too, without waiting for the
		// server.
		synchronized (server.data) {
			image = (ImageView) found.getAdapter().getView(0, null, found).findViewById(R.id.image1); // goods 1
		}
		Screens.waitFor(() -> hasBitmap(image));

		Intent search = new Intent(RuntimeEnvironment.getApplication(), GoodsListActivity.class);
		GoodsListActivity g = Robolectric.buildActivity(GoodsListActivity.class, search.putExtra("autoString", "猕猴桃"))
				.setup().get();
		Screens.waitFor(() -> shown(g).size() == 1);
		synchronized (server.data) {
			row = row(g, 0); // goods 1
			row.findViewById(R.id.add_car1).performClick();
		}
		ImageView cell = (ImageView) row.findViewById(R.id.image1);
		Screens.waitFor(() -> hasBitmap(cell) && ShadowDialog.getLatestDialog() instanceof MyDialog1);
		// Cart lines are oldest first, so goods 1 follows the earlier goods 14.
		assertEquals(Arrays.asList("14x1", "1x1"), cart());
	}

	// ---- helpers ----

	private static View classifyTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// settle lets the main screen's first loads end before the tab is switched.
		Screens.settle();
		main.findViewById(R.id.tab_classi_fying).performClick();
		Screens.settle();
		// Drains the intents already started, so each test's started and nextStarted see only its
		// own.
		while (Screens.nextStarted() != null) {
		}
		return main.getSupportFragmentManager().findFragmentById(R.id.main_framelayout).getView();
	}

	private static void tapRow(ListView list, int position) {
		// The position is passed as the row id too, and the row is bound with the list as parent.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// The tap's load shows a dialog, and its closing marks the load as done.
		Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private static GoodsListActivity goodsList(int gcId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsListActivity.class);
		intent.putExtra("gc_id", gcId);
		intent.putExtra("autoString", "无");
		GoodsListActivity a = Robolectric.buildActivity(GoodsListActivity.class, intent).setup().get();
		// Page 1 is ready once four goods are shown and the loading dialog is closed.
		Screens.waitFor(() -> shown(a).size() == 4 && !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	private static ListAdapter wrapped(Activity a) {
		ListAdapter adapter = ((ListView) a.findViewById(R.id.goods_listview)).getAdapter();
		// The list wraps its adapter in a HeaderViewListAdapter. No adapter means the screen has
		// taken its rows off.
		return adapter == null ? null : ((HeaderViewListAdapter) adapter).getWrappedAdapter();
	}

	/** The goods the list screen shows. */
	private static List<GoodsInfo> shown(GoodsListActivity a) {
		GoodsInfoAdapter adapter = (GoodsInfoAdapter) wrapped(a);
		// Returns the adapter's own listData field, so later size checks see items that the screen
		// adds.
		return adapter == null ? new ArrayList<GoodsInfo>() : adapter.listData;
	}

	private static List<GoodsInfo> commended(GoodsCommendListActivity c) {
		GoodsInfoCommendAdapter adapter = (GoodsInfoCommendAdapter) wrapped(c);
		List<GoodsInfo> out = new ArrayList<GoodsInfo>();
		// Copies items through getItem, giving an empty list while the rows are off the screen.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			out.add((GoodsInfo) adapter.getItem(i));
		}
		return out;
	}

	private static List<Integer> ids(List<GoodsInfo> goods) {
		List<Integer> out = new ArrayList<Integer>();
		for (GoodsInfo g : goods) {
			out.add(g.getGoods_id());
		}
		return out;
	}

	/** A row of the two-a-row goods list, bound as the list binds it. */
	private static View row(GoodsListActivity a, int row) {
		// The position counts rows, and each row holds two goods.
		return wrapped(a).getView(row, null, (ListView) a.findViewById(R.id.goods_listview));
	}

	private static void sort(GoodsListActivity a, int tab, List<Integer> expected) {
		a.findViewById(tab).performClick();
		// A tab click removes the adapter at once, and the new order shows after the dialog
		// closes.
		assertNull(wrapped(a)); // the rows are taken off the screen before their list is emptied
		Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(expected, ids(shown(a)));
	}

	private static boolean hasBitmap(ImageView image) {
		// True only once a decoded bitmap is shown, not a placeholder of another drawable type.
		return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
	}

	private static void assertArrow(Activity a, int view, int drawable) {
		// Compares the resource id that the shown drawable was created from.
		assertEquals(drawable, shadowOf(((ImageView) a.findViewById(view)).getDrawable()).getCreatedFromResId());
	}

	private static GoodsDetailActivity detail(int goodsId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class);
		intent.putExtra("goods_id", goodsId);
		GoodsDetailActivity d = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
		// The photo adapter is set when the goods has loaded, and the tests read the detail only
		// after that.
		Screens.waitFor(() -> ((AdapterView<?>) d.findViewById(R.id.myvp)).getAdapter() != null);
		return d;
	}

	/** The content of the popup shown last. */
	private static View popup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Every popup use expects the latest popup to be open, and fails otherwise.
		assertTrue(popup.isShowing());
		return popup.getContentView();
	}

	/** Picks value position of spec group row in the popup. */
	private static void pickSpec(View pop, int group, int position) {
		ListView groups = (ListView) pop.findViewById(R.id.list);
		// Each group row holds a grid of its values; the click goes to the value at that position.
		GridView values = (GridView) groups.getAdapter().getView(group, null, groups).findViewById(R.id.child_mgridView);
		values.performItemClick(values.getAdapter().getView(position, null, values), position, position);
	}

	private void cartAdd(String key, int goodsId, int quantity) throws Exception {
		JSONObject reply = new JSONObject(CommonService.carAdd(key, goodsId, quantity));
		// The service answers "1" in datas when the line was added.
		assertEquals("1", reply.getString("datas"));
	}

	/** Empties the seeded member's cart. */
	private void emptyCart() {
		synchronized (server.data) {
			// Buyer 1 is the seeded member the tests log in as.
			server.remove("cart", "buyer_id", 1);
		}
	}

	/** The seeded member's cart lines as "goods_idxnum", oldest first. */
	private List<String> cart() {
		List<String> out = new ArrayList<String>();
		synchronized (server.data) {
			// The server returns the rows in insertion order, so the oldest line comes first.
			for (JSONObject c : server.where("cart", "buyer_id", 1)) {
				out.add(c.optInt("goods_id") + "x" + c.optInt("goods_num"));
			}
		}
		return out;
	}
}
