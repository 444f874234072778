package com.fenlavio.tuopinbang;

import static com.fenlavio.tuopinbang.Screens.loaded;
import static com.fenlavio.tuopinbang.Screens.navUrl;
import static com.fenlavio.tuopinbang.Screens.rows;
import static com.fenlavio.tuopinbang.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlavio.tuopinbang.activity.BBBActivity;
import com.fenlavio.tuopinbang.activity.BookActivity;
import com.fenlavio.tuopinbang.activity.GoodsDetailActivity;
import com.fenlavio.tuopinbang.activity.Item1Activity;
import com.fenlavio.tuopinbang.activity.Item2Activity;
import com.fenlavio.tuopinbang.activity.Item3Activity;
import com.fenlavio.tuopinbang.activity.Item4Activity;
import com.fenlavio.tuopinbang.activity.Item5Activity;
import com.fenlavio.tuopinbang.activity.LoginActivity;
import com.fenlavio.tuopinbang.activity.RegisterActivity;
import com.fenlavio.tuopinbang.activity.ShopActivity;
import com.fenlavio.tuopinbang.activity.StoreListActivity;
import com.fenlavio.tuopinbang.maxwin.view.XListView;
import com.fenlavio.tuopinbang.service.CommonService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import shopstub.ShopServer;

/** Store search, a store's home, a guarantor unit's stores, pre-sale goods, the home tiles' screens. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	private ShopServer server;

	@Before
	public void setUp() {
		server = Screens.server();
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), cls);
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		loaded();
		return activity;
	}

	private static List<String> texts(Activity activity) {
		return Screens.texts(activity.getWindow().getDecorView());
	}

	private static void search(StoreListActivity screen, String keyword, int button) {
		((EditText) screen.findViewById(R.id.search_input)).setText(keyword);
		screen.findViewById(button).performClick();
		loaded();
	}

	// Stores and goods found by keyword; a store opens its shop, a goods its detail.
	@Test
	public void storeSearchFindsStoresAndGoods() {
		StoreListActivity screen = open(StoreListActivity.class, new Intent());
		ListView list = (ListView) screen.findViewById(R.id.listview_store);
		search(screen, "果园", R.id.search_filter1);
		assertEquals(1, rows(list));
		assertTrue(texts(screen).contains("黔山生态果园"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(1, started(ShopActivity.class).getIntExtra("store_id", 0));

		search(screen, "猕猴桃", R.id.search_filter2);
		assertTrue(texts(screen).contains("高山生态红心猕猴桃"));
		list.getChildAt(0).findViewById(R.id.linearLayout1).performClick();
		assertEquals(1, started(GoodsDetailActivity.class).getIntExtra("goods_id", 0));
		// A tap on the goods row beside its cells no longer reads the cleared store list.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertNull(Screens.nextStarted());
	}

	// The store search's rules: an empty keyword is refused; goods found come two to a row; no hits say so.
	@Test
	public void storeSearchFiltersByKeywordAndRefusesAnEmptyOne() {
		StoreListActivity screen = open(StoreListActivity.class, new Intent());
		ListView list = (ListView) screen.findViewById(R.id.listview_store);
		search(screen, "  ", R.id.search_filter1);
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		search(screen, "酒", R.id.search_filter2);
		assertEquals(1, rows(list)); // 酱香型高粱酒 and 野生刺梨果酒, two to a row
		assertTrue(texts(screen).contains("野生刺梨果酒"));
		search(screen, "  ", R.id.search_filter2);
		assertEquals(0, list.getChildCount()); // the rows leave the view with their emptied list
		search(screen, "海鲜", R.id.search_filter1);
		assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
		assertFalse(texts(screen).contains("野生刺梨果酒"));
	}

	// The store's header, its recommended and new goods, all goods and the dynamics tab.
	@Test
	@Config(qualifiers = "h2000dp") // room for both groups below the store's header
	public void storeHomeShowsItsGroupsAllGoodsAndDynamics() {
		ShopActivity opened;
		synchronized (server.data) { // a busy shop: the store opens at once and fills in when it answers
			opened = open(ShopActivity.class, new Intent().putExtra("store_id", 4));
		}
		ShopActivity shop = opened;
		Screens.waitFor(() -> texts(shop).contains("梯田菌菇合作社"));
		// shown again from its kept view, the page still has one store header
		ListView list = (ListView) shop.findViewById(R.id.listView);
		int headers = list.getHeaderViewsCount();
		Fragment page = shop.getFragmentManager().findFragmentById(android.R.id.tabcontent);
		shop.getFragmentManager().beginTransaction().detach(page).commitNow();
		shop.getFragmentManager().beginTransaction().attach(page).commitNow();
		Screens.waitFor(() -> texts(shop).contains("梯田菌菇合作社"));
		assertEquals(headers, list.getHeaderViewsCount());
		List<String> texts = texts(shop);
		assertTrue(texts.contains("梯田菌菇合作社"));
		assertTrue(texts.contains("担保人:孙志强"));
		assertTrue(texts.contains("单    位:市扶贫开发办公室"));
		// 推荐商品: its recommended goods only; 新品: its four newest goods, newest first.
		int rec = texts.indexOf("推荐商品");
		int fresh = texts.indexOf("新品");
		assertTrue(rec >= 0 && fresh > rec);
		assertEquals("有机富硒大米 5kg", texts.get(rec + 1));
		assertEquals("新品", texts.get(rec + 3));
		assertEquals("高山黄金梨 5kg", texts.get(fresh + 1));
		assertEquals("紫皮百香果（预售）", texts.get(fresh + 3));
		View freshGrid = list.getChildAt(3).findViewById(R.id.gridView);
		((AdapterView<?>) freshGrid).performItemClick(((ViewGroup) freshGrid).getChildAt(1), 1, 1);
		assertEquals(16, started(GoodsDetailActivity.class).getIntExtra("goods_id", 0));

		synchronized (server.data) {
			shop.findViewById(R.id.shop_two).performClick();
		}
		Screens.settle();
		texts = texts(shop);
		assertTrue(texts.contains("全   部   商   品"));
		assertTrue(texts.containsAll(Arrays.asList("有机富硒大米 5kg", "野生香菇干 250g", "紫皮百香果（预售）",
				"高山黄金梨 5kg")));

		shop.findViewById(R.id.shop_three).performClick();
		Screens.settle();
		assertEquals(20, rows(list));
		shop.findViewById(R.id.shop_promotion).performClick();
		Screens.settle();
		assertEquals(5, rows(list));
	}

	// A recreated store home keeps the one home the fragment manager restores.
	@Test
	public void recreatedStoreHomeHasOneHome() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class).putExtra("store_id", 4);
		ActivityController<ShopActivity> shop = Robolectric.buildActivity(ShopActivity.class, intent).setup();
		loaded();
		shop.recreate();
		loaded();
		assertEquals(1, shop.get().getFragmentManager().getFragments().size());
	}

	// The unit the home strip names (by its name) lists its stores; a store opens its shop.
	@Test
	public void guarantorUnitListsItsStores() {
		BBBActivity unit = open(BBBActivity.class,
				new Intent().putExtra("guaran_id", "市农业农村局").putExtra("guaran_amount", "188.00"));
		assertEquals("市农业农村局", ((TextView) unit.findViewById(R.id.top_view_text)).getText().toString());
		assertEquals("积分:188.00", ((TextView) unit.findViewById(R.id.top_view_text11)).getText().toString());
		ListView list = (ListView) unit.findViewById(R.id.bbb_listview);
		assertEquals(2, rows(list));
		assertTrue(texts(unit).containsAll(Arrays.asList("黔山生态果园", "苗岭土鸡养殖户")));
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertEquals(3, started(ShopActivity.class).getIntExtra("store_id", 0));

		open(BBBActivity.class, new Intent().putExtra("guaran_id", "不存在的单位").putExtra("guaran_amount", "0"));
		assertEquals("对不起，没有数据!", ShadowToast.getTextOfLatestToast());
	}

	// The pre-sale goods, reloaded by a refresh; a row opens the goods.
	@Test
	public void presellListRefreshesAndOpensGoods() throws Exception {
		BookActivity book = open(BookActivity.class, new Intent());
		ListView list = (ListView) book.findViewById(R.id.goods_listview);
		assertEquals(2, rows(list));
		assertTrue(texts(book).contains("高山新鲜蓝莓（预售）"));
		assertTrue(texts(book).contains("￥59.00元"));
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertEquals(16, started(GoodsDetailActivity.class).getIntExtra("goods_id", 0));

		synchronized (server.data) {
			server.find("goods", "goods_id", 16).put("is_presell", 0);
		}
		book.onRefresh(1);
		assertNull(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter());
		loaded();
		assertEquals(1, rows(list));

		synchronized (server.data) {
			server.find("goods", "goods_id", 14).put("is_presell", 0);
		}
		book.onRefresh(1);
		loaded();
		assertEquals("对不起，没有数据!", ShadowToast.getTextOfLatestToast());
		assertFalse(texts(book).contains("高山新鲜蓝莓（预售）"));
	}

	private void addFarms(int count, int type) throws Exception {
		synchronized (server.data) {
			for (int i = 0; i < count; i++) {
				int id = server.nextId("stores", "store_id");
				server.list("stores").put(new JSONObject().put("store_id", id).put("store_name", "新农场" + id)
						.put("guaran_id", 1).put("farm_type", type)
						.put("store_avatar", ShopServer.HOST + "/data/upload/shop/store/a.png")
						.put("store_logo", ShopServer.HOST + "/data/upload/shop/store/l.png"));
			}
		}
	}

	// Item1: five farms a page from its nav_url, load more to the end, refresh back to page 1.
	@Test
	public void farmListPagesFiveStoresAtATime() throws Exception {
		addFarms(4, 1); // 7 farms of this kind: stores 1, 3, 5 and four new ones
		Item1Activity farms = open(Item1Activity.class, new Intent().putExtra("nav_url", navUrl("贫困户家庭微农场")));
		ListView list = (ListView) farms.findViewById(R.id.xListView);
		assertEquals(5, rows(list));
		assertTrue(texts(farms).containsAll(Arrays.asList("黔山生态果园", "高山生态红心猕猴桃")));
		loadMore(farms, list, 5);
		assertEquals(7, rows(list));
		farms.onLoadMore(1);
		loaded();
		assertEquals("数据全局加载完毕..", ShadowToast.getTextOfLatestToast());
		assertEquals(7, rows(list));
		farms.onRefresh(1);
		assertNull(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()); // the rows leave the screen before their list is emptied
		loaded();
		assertEquals(5, rows(list));

		list.getChildAt(1).findViewById(R.id.guaran_name).performClick();
		assertEquals(1, started(ShopActivity.class).getIntExtra("store_id", 0));
		((ViewGroup) list.getChildAt(1).findViewById(R.id.gooods_g)).getChildAt(0).performClick();
		assertEquals(1, started(GoodsDetailActivity.class).getIntExtra("goods_id", 0));
		emptyRefresh(farms, 1);
	}

	/** A load-more whose rows keep their list until its message reaches the main thread. */
	private void loadMore(XListView.IXListViewListener screen, ListView list, int rowsBefore) throws Exception {
		synchronized (server.data) {
			screen.onLoadMore(1);
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(20); // until the worker has appended and sent its message
		}
		assertEquals(rowsBefore, rows(list));
		loaded();
	}

	/** A refresh that finds no farm of this kind closes its dialog. */
	private void emptyRefresh(XListView.IXListViewListener screen, int type) throws Exception {
		synchronized (server.data) {
			for (JSONObject store : server.where("stores", "farm_type", type)) {
				store.put("farm_type", 0);
			}
		}
		screen.onRefresh(1);
		Screens.waitFor(() -> "网络异常,请检查！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Screens.noDialogUp());
	}

	// Item2 and Item3: the other farms and the special goods from their nav_url.
	@Test
	public void item2AndItem3ListTheirNavUrlsGoods() throws Exception {
		addFarms(4, 2); // 6 farms of this kind: stores 2, 4 and four new ones
		Item2Activity farms = open(Item2Activity.class, new Intent().putExtra("nav_url", navUrl("特色家庭微农场")));
		ListView farmList = (ListView) farms.findViewById(R.id.xListView);
		assertEquals(5, rows(farmList));
		assertTrue(texts(farms).containsAll(Arrays.asList("赤水河谷酒坊", "梯田菌菇合作社")));
		loadMore(farms, farmList, 5);
		assertEquals(6, rows(farmList));
		farms.onRefresh(1);
		assertNull(((HeaderViewListAdapter) farmList.getAdapter()).getWrappedAdapter());
		loaded();
		assertEquals(5, rows(farmList));
		emptyRefresh(farms, 2);

		Item3Activity special = open(Item3Activity.class, new Intent().putExtra("nav_url", navUrl("酒都特色产品")));
		ListView list = (ListView) special.findViewById(R.id.mygridviewgoods);
		assertEquals(2, rows(list)); // 酱香型高粱酒, 野生刺梨果酒, 高山生态绿茶 250g, two to a row
		assertTrue(texts(special).contains("高山生态绿茶 250g"));
		list.getChildAt(2).findViewById(R.id.linearLayout1).performClick();
		assertEquals(11, started(GoodsDetailActivity.class).getIntExtra("goods_id", 0));
	}

	// Back closes these screens; other keys, such as volume, go on to the system.
	@Test
	public void keysOtherThanBackReachTheSystem() throws Exception {
		Activity[] screens = { open(StoreListActivity.class, new Intent()), open(BookActivity.class, new Intent()),
				open(Item1Activity.class, new Intent().putExtra("nav_url", navUrl("贫困户家庭微农场"))),
				open(Item2Activity.class, new Intent().putExtra("nav_url", navUrl("特色家庭微农场"))),
				open(Item3Activity.class, new Intent().putExtra("nav_url", navUrl("酒都特色产品"))),
				open(Item5Activity.class, new Intent().putExtra("nav_url", navUrl("单位采购"))),
				open(BBBActivity.class, new Intent().putExtra("guaran_id", "市农业农村局")),
				open(GoodsDetailActivity.class, new Intent().putExtra("goods_id", 1)),
				open(LoginActivity.class, new Intent()), open(RegisterActivity.class, new Intent()) };
		for (Activity screen : screens) {
			assertFalse(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
			assertFalse(screen.isFinishing());
			assertTrue(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			assertTrue(screen.isFinishing());
		}
	}

	// Item4: the article page.
	@Test
	public void item4ShowsTheArticlePage() throws Exception {
		Item4Activity article = open(Item4Activity.class, new Intent().putExtra("nav_url", navUrl("精准扶贫帮扶中心")));
		String url = shadowOf((WebView) article.findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(CommonService.nav_url(url).contains("帮扶中心把定点帮扶单位和贫困户的农场连在一起"));
	}

	// Item5: the unit purchase goods; a tap on a row opens that row's goods, not the row number's.
	@Test
	public void item5OpensTheGoodsTapped() throws Exception {
		Item5Activity unit = open(Item5Activity.class, new Intent().putExtra("nav_url", navUrl("单位采购")));
		AdapterView<?> grid = (AdapterView<?>) unit.findViewById(R.id.mygridviewgoods);
		assertEquals(3, grid.getAdapter().getCount()); // goods 3, 7 | 10, 13 | 15
		assertTrue(texts(unit).contains("生态土鸡蛋 30枚"));
		grid.getChildAt(0).findViewById(R.id.linearLayout2).performClick();
		assertEquals(7, started(GoodsDetailActivity.class).getIntExtra("goods_id", 0));
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals(10, started(GoodsDetailActivity.class).getIntExtra("goods_id", 0));
	}
}
