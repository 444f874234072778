/*
 * Exercises the cart list, checkout in BuyCartActivity, the pay screen and the invoice screens
 * against the ShopServer, checking screens and toasts as well as the cart, orders, goods and
 * invoices tables. Screens hand their choices on by started intents and broadcasts, so the helpers
 * build the next activity from the intent that Screens.nextStarted() or started() returns.
 * whileShopHeld acts while holding server.data, which shows that a request runs off the main
 * thread and that the progress dialog stays up; handledWhileShopHeld then lets the result reach
 * the main thread. PaymentProvider's paid flag is static state, put back after every test.
 */
package com.fenlavio.tuopinbang;

import static com.fenlavio.tuopinbang.Screens.menuButton;
import static com.fenlavio.tuopinbang.Screens.started;
import static com.fenlavio.tuopinbang.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;

import com.fenlavio.tuopinbang.activity.AddressListActivity;
import com.fenlavio.tuopinbang.activity.BuyCartActivity;
import com.fenlavio.tuopinbang.activity.InvoiceAddActivity;
import com.fenlavio.tuopinbang.activity.InvoiceAddChouActivity;
import com.fenlavio.tuopinbang.activity.InvoiceContentListActivity;
import com.fenlavio.tuopinbang.activity.InvoiceListActivity;
import com.fenlavio.tuopinbang.activity.InvoiceList_LActivity;
import com.fenlavio.tuopinbang.activity.LoginActivity;
import com.fenlavio.tuopinbang.activity.MainActivity;
import com.fenlavio.tuopinbang.activity.OrderListActivity;
import com.fenlavio.tuopinbang.activity.PayActivity;
import com.fenlavio.tuopinbang.activity.ShoppingCartActivity;
import com.fenlavio.tuopinbang.bean.Pay_sn;
import com.fenlavio.tuopinbang.utils.MyDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import shopstub.PaymentProvider;
import shopstub.ShopServer;

/**
 * The cart, checkout, paying and invoices. The seeded member's cart holds 生态脆红李 ×2
 * (store 1, 42.00), 高山黄金梨 ×1 and 野生香菇干 ×2 (store 4, 49.00 and 45.00); store 1 ships for
 * 8.00 within 贵州 and 15.00 elsewhere, store 4 for 6.00 within 贵州 and 10.00 to 四川.
 */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

	/**
	 * Set in setUp; its data field locks the tables for both the test and the app's worker
	 * threads.
	 */
	private ShopServer server;

	@Before
	public void setUp() {
		server = Screens.server();
	}

	@After
	public void tearDown() {
		// Puts the provider back to answering unpaid, so a test that set it paid cannot affect the
		// next one.
		PaymentProvider.setPaidForTest(false);
	}

	// ---- jobs ----

	/** Without a member the cart opens login; with one it lists, totals, edits and deletes. */
	@Test
	public void cartListsSelectsEditsAndDeletes() throws Exception {
		// Without a login the cart starts LoginActivity, whose "jump" extra names the cart as the
		// screen to come back to.
		Robolectric.buildActivity(ShoppingCartActivity.class).setup();
		Intent login = started(LoginActivity.class);
		assertEquals("ShoppingCartActivity", login.getStringExtra("jump"));

		Screens.login();
		Activity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		ListView list = (ListView) cart.findViewById(R.id.swipeListView);
		// Child 0 is already the first cart row; no header comes before it.
		Screens.waitFor(() -> list.getChildCount() == 3);
		assertTrue(Screens.texts(list.getChildAt(0)).containsAll(Arrays.asList("生态脆红李 3kg", "￥ 42.0", "2")));
		// Selecting row 0 alone gives 42.0 × 2 = 84.0 and one item to settle.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("￥84.0元", text(cart, R.id.shop_car_footer_total));
		assertEquals("结算(1)", text(cart, R.id.shopcarfooter_settleaccounts));

		whileShopHeld(() -> editQuantity(list, 0, "3"));
		Screens.waitFor(() -> "数量修改成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, cartRow(1).getInt("goods_num"));
		// 42.0 × 3 = 126.0: the footer picks up the new quantity at once.
		assertEquals("￥126.0元", text(cart, R.id.shop_car_footer_total));
		// select all: the edited row counts with its new quantity (126 + 49 + 90)
		cart.findViewById(R.id.checkBox_cart_all).performClick();
		assertEquals("￥265.0元", text(cart, R.id.shop_car_footer_total));
		assertEquals("结算(3)", text(cart, R.id.shopcarfooter_settleaccounts));
		// a long press let go without deleting leaves the selection
		longPress(list, 2).negative.performClick();
		// The negative button cancels the delete, and the three selected rows stay selected.
		assertEquals("结算(3)", text(cart, R.id.shopcarfooter_settleaccounts));

		whileShopHeld(() -> deleteRow(list, 2));
		// Lets the delete's result reach the main thread while the lock is still held.
		handledWhileShopHeld();
		Screens.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && list.getChildCount() == 2);
		assertNull(cartRow(3));
		// After the delete the footer total shows ￥0元 even though two rows remain.
		assertEquals("￥0元", text(cart, R.id.shop_car_footer_total));
	}

	/**
	 * Checkout of the whole cart; the address picked in the address list changes the
	 * freight and the total, the invoice picked in the invoice list is used; online goes to
	 * PayActivity with the new total; the orders go to the new address, one per store.
	 */
	@Test
	public void checksOutTheCartWithAnotherAddressAndInvoice() throws Exception {
		Screens.login();
		Activity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		ListView list = (ListView) cart.findViewById(R.id.swipeListView);
		Screens.waitFor(() -> list.getChildCount() == 3);
		cart.findViewById(R.id.checkBox_cart_all).performClick();
		// 结算 checks stock on a worker thread, so the dialog must still be up while the lock is
		// held.
		whileShopHeld(() -> cart.findViewById(R.id.shop_car_footer_balance).performClick());
		Screens.loaded();
		Intent toCheckout = Screens.nextStarted();
		// cart_id is cart_id|quantity pairs joined by commas, from the last row to the first: cart
		// 3 ×2, cart 2 ×1, cart 1 ×2.
		assertEquals("3|2,2|1,1|2", toCheckout.getStringExtra("cart_id"));
		// ifcart 1 marks a checkout from the cart; buyNow sends 0.
		assertEquals(1, toCheckout.getIntExtra("ifcart", 0));

		Activity buy = checkout(toCheckout);
		// The default address is in 贵州: 84 + 8 freight for store 1 plus 49 + 90 + 6 for store 4 is
		// 237.
		assertEquals(Arrays.asList("张三", "13800000001", "贵州省 贵阳市 云岩区 中华北路100号", "个人 明细", "￥237.0"),
				Arrays.asList(text(buy, R.id.balance_name), text(buy, R.id.balance_phoneNum),
						text(buy, R.id.balance_address), text(buy, R.id.balance_invoice_message),
						text(buy, R.id.balance_total)));

		buy.findViewById(R.id.balance_user).performClick();
		// Row 1 is address 2, which both orders later carry.
		Activity addresses = choose(AddressListActivity.class, 1);
		whileShopHeld(() -> addresses.findViewById(R.id.determine_relativeLayout).performClick());
		// 四川: store 1 ships for 15.00, store 4 for 10.00 (84 + 15 + 139 + 10)
		Screens.waitFor(() -> "￥248.0".equals(text(buy, R.id.balance_total)));
		assertEquals("四川省 成都市 武侯区 人民南路4段9号", text(buy, R.id.balance_address));
		buy.findViewById(R.id.balance_invoice).performClick();
		// Row 1 of the invoice choice is invoice 2, whose content replaces the 个人 明细 shown at
		// first.
		pick(InvoiceList_LActivity.class, 1);
		Screens.waitFor(() -> "食品,农副产品".equals(text(buy, R.id.balance_invoice_message)));

		whileShopHeld(() -> buy.findViewById(R.id.balance_submit).performClick());
		Screens.loaded();
		Intent pay = started(PayActivity.class);
		// The total arrives formatted with two decimals; the extra's name is spelled as the app
		// uses it.
		assertEquals("248.00", pay.getStringExtra("totaoString"));
		List<JSONObject> orders = ordersOf(paySns(pay).get(0));
		// One order per store: store 1's first, then store 4's.
		assertEquals(2, orders.size());
		for (JSONObject o : orders) {
			assertEquals(2, o.getInt("address_id"));
			assertEquals(2, o.getInt("invoice_id"));
			assertEquals(10, o.getInt("order_state"));
		}
		assertEquals("15.00", orders.get(0).getString("shipping_fee"));
		// Store 1: goods 84 + freight 15 = 99.00.
		assertEquals("99.00", orders.get(0).getString("order_amount"));
		assertEquals("10.00", orders.get(1).getString("shipping_fee"));
		synchronized (server.data) {
			// Submitting emptied member 1's cart on the server.
			assertTrue(server.where("cart", "buyer_id", 1).isEmpty());
			assertEquals(68, server.find("goods", "goods_id", 17).getInt("goods_storage"));
		}
	}

	/**
	 * Buy now, pay online. A second submit (back from the pay screen) sends the goods once.
	 * The payment provider answers unpaid, so the order stays unpaid and the screen says so; only
	 * when it answers paid does the order wait for shipping.
	 */
	@Test
	public void paysOnlyWhenTheProviderSaysPaid() throws Exception {
		String key = Screens.login();
		// "3|1" is goods 3, one unit, bought without the cart.
		Activity buy = checkout(buyNow(key, "3|1"));
		assertEquals("￥64.0", text(buy, R.id.balance_total));
		buy.findViewById(R.id.balance_submit).performClick();
		Screens.loaded();
		// Takes the first submit's pay intent, so the intent read next comes from the second
		// submit.
		Screens.nextStarted();
		buy.findViewById(R.id.balance_submit).performClick();
		Screens.loaded();
		Intent again = Screens.nextStarted();
		assertEquals("有机富硒大米 5kg等1种商品", again.getStringExtra("subject"));
		// The second submit still names a single pay_sn, whose one order holds goods_num 1, so the
		// goods went out once.
		assertEquals(1, paySns(again).size());
		JSONObject order = ordersOf(paySns(again).get(0)).get(0);
		assertEquals(1, order.getJSONArray("goods").length());
		assertEquals(1, order.getJSONArray("goods").getJSONObject(0).getInt("goods_num"));

		Activity pay = payScreen(again);
		assertEquals(Arrays.asList("有机富硒大米 5kg等1种商品", "￥64.00"),
				Arrays.asList(text(pay, R.id.order), text(pay, R.id.pay_value)));
		// The provider answers unpaid here, since the paid flag is still at its reset value.
		pay.findViewById(R.id.alipay).performClick();
		Screens.waitFor(() -> pay.findViewById(R.id.textView1) != null);
		assertEquals("支付未完成：支付方未确认付款", text(pay, R.id.textView1));
		// State 10, unpaid, is left as it was by the refused payment.
		assertEquals(10, ordersOf(paySns(again).get(0)).get(0).getInt("order_state"));

		PaymentProvider.setPaidForTest(true);
		// A fresh pay screen from the same intent, with the provider now answering paid; the order
		// moves on to state 20.
		Activity paid = payScreen(again);
		paid.findViewById(R.id.wxpay).performClick();
		Screens.waitFor(() -> paid.findViewById(R.id.textView1) != null);
		assertEquals("支付成功", text(paid, R.id.textView1));
		assertEquals(20, ordersOf(paySns(again).get(0)).get(0).getInt("order_state"));
	}

	/**
	 * The invoice list deletes by its swipe menu, down to the last one; a company invoice
	 * is added with its content picked from the content list.
	 */
	@Test
	public void invoicesAreListedDeletedAndAdded() throws Exception {
		Screens.login();
		Activity invoices = Robolectric.buildActivity(InvoiceListActivity.class).setup().get();
		ListView list = (ListView) invoices.findViewById(R.id.invocie_manage_list);
		// the swipe list has a header and a footer around its rows
		Screens.waitFor(() -> list.getChildCount() == 4);
		assertTrue(Screens.texts(list.getChildAt(2)).contains("黔山帮扶农业合作社"));
		// left is the count still there after this delete; child 1 + left is the last data row, so
		// the list empties from the bottom.
		for (int left = 1; left >= 0; left--) {
			menuButton(list.getChildAt(1 + left)).performClick();
			whileShopHeld(() -> ((MyDialog) ShadowDialog.getLatestDialog()).positive.performClick());
			handledWhileShopHeld();
			final int rows = left;
			Screens.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
			// A second on the main looper lets the list lay out its shorter rows before they are
			// counted.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// The remaining invoices plus the header and the footer.
			assertEquals(rows + 2, list.getChildCount());
			ShadowToast.reset();
		}
		synchronized (server.data) {
			assertTrue(server.where("invoices", "member_id", 1).isEmpty());
		}

		invoices.findViewById(R.id.address_manage_add).performClick();
		Activity add = Robolectric.buildActivity(InvoiceAddActivity.class, Screens.nextStarted()).setup().get();
		// Choosing company makes the title a required field.
		add.findViewById(R.id.company).performClick();
		((EditText) add.findViewById(R.id.inv_add_inv_title)).setText("");
		add.findViewById(R.id.inv_add_relativeLayout).performClick();
		assertEquals("发票抬头不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.inv_add_inv_title)).setText("苗岭扶贫食堂");
		add.findViewById(R.id.inv_add_relativeLayout).performClick();
		assertEquals("请单击发票内容", ShadowToast.getTextOfLatestToast());
		// Rows 1 and 3 come back joined by a comma, in the order they were ticked.
		pickContents(add, 1, 3); // the title typed before stays
		Screens.waitFor(() -> "食品,农副产品".equals(text(add, R.id.inv_add_inv_content)));
		add.findViewById(R.id.inv_add_relativeLayout).performClick();
		Screens.waitFor(() -> "添加成功!".equals(ShadowToast.getTextOfLatestToast()));
		started(InvoiceListActivity.class);
		// lastInvoice takes the last row the server lists for member 1 as the newest.
		assertEquals(Arrays.asList("company", "苗岭扶贫食堂", "食品,农副产品"), lastInvoice());
	}

	/**
	 * At checkout, the invoice choice's add opens InvoiceAddChouActivity, which adds the
	 * invoice and goes back to the choice.
	 */
	@Test
	public void invoiceAddedFromTheCheckoutChoiceGoesBackToIt() throws Exception {
		Screens.login();
		Activity choose = Robolectric.buildActivity(InvoiceList_LActivity.class).setup().get();
		Screens.loaded();
		choose.findViewById(R.id.address_manage_add).performClick();
		// The choice's add button opens InvoiceAddChouActivity, not InvoiceAddActivity.
		Activity add = Robolectric.buildActivity(InvoiceAddChouActivity.class, started(InvoiceAddChouActivity.class)).setup().get();
		add.findViewById(R.id.company).performClick();
		((EditText) add.findViewById(R.id.inv_add_inv_title)).setText("苗岭扶贫食堂");
		pickContents(add, 1);
		Screens.waitFor(() -> "食品".equals(text(add, R.id.inv_add_inv_content)));
		add.findViewById(R.id.inv_add_relativeLayout).performClick();
		Screens.waitFor(() -> "添加成功!".equals(ShadowToast.getTextOfLatestToast()));
		// After the add, the choice screen is started again, not the invoice list.
		started(InvoiceList_LActivity.class);
		assertEquals(Arrays.asList("company", "苗岭扶贫食堂", "食品"), lastInvoice());
		synchronized (server.data) {
			// Two seeded invoices plus the one just added.
			assertEquals(3, server.where("invoices", "member_id", 1).size());
		}
	}

	// ---- rules ----

	/**
	 * A quantity the shop refuses (above the stock) or does not answer says so and puts the old
	 * quantity back; an empty one changes nothing.
	 */
	@Test
	public void refusedQuantityEditSaysSoAndIsUndone() throws Exception {
		Screens.login();
		Activity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		ListView list = (ListView) cart.findViewById(R.id.swipeListView);
		Screens.waitFor(() -> list.getChildCount() == 3);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// 999 is above the goods' stock, so the shop refuses it.
		editQuantity(list, 0, "999");
		Screens.waitFor(() -> "数量修改失败！".equals(ShadowToast.getTextOfLatestToast()));
		Screens.settle();
		// The row shows 2 again, the footer stays at 84.0, and the server row keeps goods_num 2.
		assertEquals("2", text(list.getChildAt(0), R.id.editNum));
		assertEquals("￥84.0元", text(cart, R.id.shop_car_footer_total));
		assertEquals(2, cartRow(1).getInt("goods_num"));
		// An empty quantity never reaches the shop; the row still shows 2.
		editQuantity(list, 0, "");
		Screens.settle();
		assertEquals("2", text(list.getChildAt(0), R.id.editNum));

		ShadowToast.reset();
		// From here the shop does not answer, so even a valid 3 fails and is undone.
		Screens.cutOff();
		editQuantity(list, 0, "3");
		Screens.waitFor(() -> "数量修改失败！".equals(ShadowToast.getTextOfLatestToast()));
		Screens.settle();
		assertEquals("2", text(list.getChildAt(0), R.id.editNum));
		assertEquals("￥84.0元", text(cart, R.id.shop_car_footer_total));
	}

	/**
	 * The cart tab: a long press let go changes no selection; the quantity edit, 结算 and the delete
	 * wait for the shop off the main thread; 结算 stops at a goods the shop no longer has; deleting
	 * the last row empties the list without a crash.
	 */
	@Test
	public void cartTabEditsChecksOutAndDeletesItsLastRow() throws Exception {
		Screens.login();
		synchronized (server.data) {
			// Removing cart row 3 leaves two rows, cart 1 and cart 2.
			server.remove("cart", "cart_id", 3);
		}
		// jump "CartFragment" opens MainActivity on its cart tab.
		Intent tab = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("jump", "CartFragment");
		Activity main = Robolectric.buildActivity(MainActivity.class, tab).setup().get();
		ListView list = (ListView) main.findViewById(R.id.swipeListView);
		Screens.waitFor(() -> list.getChildCount() == 2);
		longPress(list, 0).negative.performClick();
		// A long press cancelled in its dialog selects nothing: 结算(0).
		assertEquals("结算(0)", text(main, R.id.shopcarfooter_settleaccounts));
		whileShopHeld(() -> editQuantity(list, 0, "3"));
		Screens.waitFor(() -> "数量修改成功！".equals(ShadowToast.getTextOfLatestToast()));

		main.findViewById(R.id.checkBox_cart_all).performClick();
		synchronized (server.data) {
			// With goods 18 gone, 结算's stock query fails for it and no screen starts.
			server.remove("goods", "goods_id", 18);
		}
		whileShopHeld(() -> main.findViewById(R.id.shop_car_footer_balance).performClick());
		Screens.loaded();
		assertEquals("高山黄金梨 5kg的库存查询失败", ShadowToast.getTextOfLatestToast());
		assertNull(Screens.nextStarted());

		// The delete of row 1 runs while held; handing its result over leaves one row.
		whileShopHeld(() -> deleteRow(list, 1));
		handledWhileShopHeld();
		assertEquals(1, list.getChildCount());
		// The last delete runs without the lock; the wait covers the list reaching zero rows and
		// the dialog closing.
		deleteRow(list, 0);
		Screens.waitFor(() -> list.getChildCount() == 0 && !ShadowDialog.getLatestDialog().isShowing());
		// A further second on the looper lets any late layout of the empty list run before the
		// count.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, list.getChildCount());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(cartRow(1));

		// a cart tab replaced while its list loads leaves the screen to the new one
		whileShopHeld(() -> {
			main.findViewById(R.id.tab_cart).performClick();
			main.findViewById(R.id.tab_cart).performClick();
		});
		// Settling lets both held tab loads finish; MainActivity must still not be finishing.
		Screens.settle();
		assertFalse(main.isFinishing());
	}

	/**
	 * Stock is checked at every step of checkout: the cart's 结算, the order preview (buy_step1) and
	 * the submit.
	 */
	@Test
	public void checkoutRefusesGoodsOutOfStock() throws Exception {
		String key = Screens.login();
		Activity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		ListView list = (ListView) cart.findViewById(R.id.swipeListView);
		Screens.waitFor(() -> list.getChildCount() == 3);
		// Goods 10 keeps one unit while row 2 asks for two.
		setStorage(10, 1);
		// Selects row 2 alone, 野生香菇干 ×2.
		list.performItemClick(list.getChildAt(2), 2, 2);
		cart.findViewById(R.id.shop_car_footer_balance).performClick();
		Screens.loaded();
		assertEquals("野生香菇干 250g的库存不足", ShadowToast.getTextOfLatestToast());
		assertNull(Screens.nextStarted());

		// Buy-now of goods 16, one unit, is refused already at the preview.
		Robolectric.buildActivity(BuyCartActivity.class, buyNow(key, "16|1")).setup();
		Screens.waitFor(() -> "紫皮百香果（预售）库存不足,重新选择商品".equals(ShadowToast.getTextOfLatestToast()));

		// Goods 18 ×2 passes the preview; its stock drops to 1 only afterwards, so the submit's
		// own check refuses it.
		Activity buy = checkout(buyNow(key, "18|2"));
		// the address picked here also reaches the refused preview, still open, which has no order
		buy.findViewById(R.id.balance_user).performClick();
		pick(AddressListActivity.class, 1);
		setStorage(18, 1);
		buy.findViewById(R.id.balance_submit).performClick();
		Screens.loaded();
		assertEquals("高山黄金梨 5kg的库存不足", ShadowToast.getTextOfLatestToast());
		assertNull(Screens.nextStarted());
		// Member 1 keeps its six seeded orders: the refused submit created none.
		assertEquals(6, ordersOfMember());
	}

	/**
	 * Cash on delivery: offered only when every store takes it; the order then waits for shipping
	 * (state 20) and the order list opens at that state.
	 */
	@Test
	public void cashOnDeliveryOrderWaitsForShipping() throws Exception {
		String key = Screens.login();
		// Goods 4's store does not take cash on delivery, so the offline option stays hidden.
		Activity wine = checkout(buyNow(key, "4|1"));
		assertEquals(View.GONE, wine.findViewById(R.id.offline).getVisibility());

		// Two units of goods 3, 122.00 in all, which is 58.00 above the 64.0 one unit costs in
		// paysOnlyWhenTheProviderSaysPaid.
		Activity buy = checkout(buyNow(key, "3|2"));
		assertEquals(View.VISIBLE, buy.findViewById(R.id.offline).getVisibility());
		buy.findViewById(R.id.offline).performClick();
		buy.findViewById(R.id.balance_submit).performClick();
		Screens.loaded();
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		Intent next = started(OrderListActivity.class);
		// The order list opens at state 20, where an offline order waits for shipping.
		assertEquals(20, next.getIntExtra("order_state_all_int", 0));
		synchronized (server.data) {
			// Order 7 is the one this submit created, after the six seeded orders.
			JSONObject order = server.find("orders", "order_id", 7);
			assertEquals(Arrays.asList(20, "offline", "122.00"), Arrays.asList(order.getInt("order_state"),
					order.getString("payment_code"), order.getString("order_amount")));
			assertEquals(498, server.find("goods", "goods_id", 3).getInt("goods_storage"));
		}
	}

	/** Confirming the invoice choice with no invoice to choose keeps the screen and sends nothing. */
	@Test
	public void confirmingAnEmptyInvoiceChoiceDoesNothing() throws Exception {
		Screens.login();
		synchronized (server.data) {
			// Removes every invoice of member 1, matched by member_id.
			server.remove("invoices", "member_id", 1);
		}
		Activity choose = Robolectric.buildActivity(InvoiceList_LActivity.class).setup().get();
		Screens.waitFor(() -> "对不起,你还没有发票".equals(ShadowToast.getTextOfLatestToast()));
		// With no invoice picked, the confirm button does nothing.
		choose.findViewById(R.id.determine_relativeLayout).performClick();
		assertFalse(choose.isFinishing());
		// No broadcast at all was sent, not even one without an invoice.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
	}

	/** The invoice add screens and the checkout, once closed, leave no receiver on the application. */
	@Test
	public void closedScreensLeaveNoReceivers() throws Exception {
		String key = Screens.login();
		// Each add screen is set up and destroyed straight away.
		Robolectric.buildActivity(InvoiceAddActivity.class).setup().destroy();
		Robolectric.buildActivity(InvoiceAddChouActivity.class).setup().destroy();
		ActivityController<BuyCartActivity> buy = Robolectric.buildActivity(BuyCartActivity.class, buyNow(key, "3|1")).setup();
		Screens.loaded();
		buy.destroy();
		// Every receiver the three screens registered has been unregistered.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
	}

	// ---- helpers ----

	/** BuyCartActivity as the buy-now popup opens it ("goods_id|num", ifcart 0). */
	private static Intent buyNow(String key, String goods) {
		// The goods go in the cart_id extra as "goods_id|num", and ifcart 0 marks buy-now against
		// the cart's 1.
		return new Intent(RuntimeEnvironment.getApplication(), BuyCartActivity.class).putExtra("key", key)
				.putExtra("cart_id", goods).putExtra("ifcart", 0);
	}

	/** Opens the order preview and waits until it shows. */
	private static Activity checkout(Intent intent) {
		Activity buy = Robolectric.buildActivity(BuyCartActivity.class, intent).setup().get();
		// linearLayout turning visible marks the end of the preview's load.
		Screens.waitFor(() -> buy.findViewById(R.id.linearLayout).getVisibility() == View.VISIBLE);
		return buy;
	}

	/** Opens the list screen that was just started, taps row and confirms it (its broadcast is delivered). */
	private static void pick(Class<? extends Activity> screen, int row) {
		// determine_relativeLayout confirms the choice; settling lets the broadcast reach the
		// waiting screen.
		choose(screen, row).findViewById(R.id.determine_relativeLayout).performClick();
		Screens.settle();
	}

	/** Opens the list screen that was just started and taps row. */
	private static Activity choose(Class<? extends Activity> screen, int row) {
		// The list is built from the exact intent that was started, so it gets the app's own
		// extras.
		Intent open = started(screen);
		Activity list = Robolectric.buildActivity(screen, open).setup().get();
		ListView view = (ListView) list.findViewById(R.id.list);
		// The rows load from the server; waits until the row to tap exists.
		Screens.waitFor(() -> view.getAdapter() != null && view.getAdapter().getCount() > row);
		// The item click gets a null view, with the row as both position and id.
		view.performItemClick(null, row, row);
		return list;
	}

	private static Activity payScreen(Intent intent) {
		Activity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
		// pay_linearLayout turning visible marks a loaded pay screen.
		Screens.waitFor(() -> pay.findViewById(R.id.pay_linearLayout).getVisibility() == View.VISIBLE);
		return pay;
	}

	@SuppressWarnings("unchecked")
	private static List<String> paySns(Intent pay) {
		List<String> out = new ArrayList<String>();
		// aliPayGoodsList holds Pay_sn beans; only their pay_sn strings are kept, in list order.
		for (Pay_sn p : (List<Pay_sn>) pay.getSerializableExtra("aliPayGoodsList")) {
			out.add(p.getPay_sn());
		}
		return out;
	}

	/** From an invoice add screen: opens the content list, ticks these rows and confirms them. */
	private static void pickContents(Activity add, int... rows) {
		// linearLayout3 opens the invoice content list.
		add.findViewById(R.id.linearLayout3).performClick();
		Activity contents = Robolectric.buildActivity(InvoiceContentListActivity.class, Screens.nextStarted()).setup().get();
		ListView choices = (ListView) contents.findViewById(R.id.list);
		// The content list's five rows exist as children once loaded.
		Screens.waitFor(() -> choices.getChildCount() == 5);
		for (int row : rows) {
			// Each row is ticked by its own click, and the click order is the order of the joined
			// content.
			choices.getChildAt(row).findViewById(R.id.invoice_content_choice).performClick();
		}
		Screens.settle();
		// sure sends the ticked contents back to the add screen.
		contents.findViewById(R.id.sure).performClick();
	}

	/** Opens the quantity dialog of a row, types the quantity and confirms. */
	private static void editQuantity(ListView list, int row, String quantity) {
		list.getChildAt(row).findViewById(R.id.editNum).performClick();
		// The quantity dialog is the latest AlertDialog, and its edt field takes the number.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edt)).setText(quantity);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Long-presses a row and confirms the delete dialog. */
	private static void deleteRow(ListView list, int row) {
		longPress(list, row).positive.performClick();
	}

	/** Presses a row as long as a user does to delete it and lets go; returns the delete dialog. */
	private static MyDialog longPress(ListView list, int row) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the rows are laid out
		View child = list.getChildAt(row);
		// The centre of the row, in the list's coordinates, so the list's touch handling hits this
		// row.
		float x = child.getWidth() / 2f;
		float y = child.getTop() + child.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advancing past the tap timeout plus the long-press timeout plus 100 ms lets the long
		// press fire before ACTION_UP.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout()
				+ ViewConfiguration.getLongPressTimeout() + 100));
		list.onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		// Runs what the release posted, so the dialog exists when it is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return (MyDialog) ShadowDialog.getLatestDialog();
	}

	/** Does the action while the shop is held: it must come back at once, with the progress dialog up. */
	private void whileShopHeld(Runnable action) {
		// The test thread is Robolectric's main thread, so a server call made there re-enters this
		// lock and finishes, closing the dialog; a worker thread blocks instead, so the dialog
		// still showing after idle() proves the call left the main thread.
		synchronized (server.data) {
			action.run();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	/**
	 * Waits until a worker thread hands its result to the main thread, which then shows it while the
	 * shop is held: the main thread must not ask the shop again.
	 */
	private void handledWhileShopHeld() throws InterruptedException {
		// Polls every 20 ms, at most 500 times or about ten seconds, until a worker has queued a
		// task on the main looper.
		for (int i = 0; shadowOf(Looper.getMainLooper()).isIdle() && i < 500; i++) {
			Thread.sleep(20);
		}
		// Runs that queued task while the lock is still held.
		synchronized (server.data) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Reads one cart row by cart_id; null once it is deleted.
	 */
	private JSONObject cartRow(int cartId) {
		synchronized (server.data) {
			return server.find("cart", "cart_id", cartId);
		}
	}

	private List<JSONObject> ordersOf(String paySn) {
		synchronized (server.data) {
			// All orders sharing one pay_sn, one per store for a cart checkout.
			return server.where("orders", "pay_sn", paySn);
		}
	}

	/** The seeded member's newest invoice: title kind, title and content. */
	private List<String> lastInvoice() throws Exception {
		synchronized (server.data) {
			List<JSONObject> invoices = server.where("invoices", "member_id", 1);
			// The last row listed for member 1 is taken as the newest invoice.
			JSONObject inv = invoices.get(invoices.size() - 1);
			return Arrays.asList(inv.getString("inv_title_select"), inv.getString("inv_title"), inv.getString("inv_content"));
		}
	}

	private int ordersOfMember() {
		synchronized (server.data) {
			return server.where("orders", "buyer_id", 1).size();
		}
	}

	private void setStorage(int goodsId, int storage) throws Exception {
		synchronized (server.data) {
			// Overwrites goods_storage in the server's JSON row itself, so the next stock check
			// sees the new value.
			server.find("goods", "goods_id", goodsId).put("goods_storage", storage);
		}
	}
}
