// Part of the shop server's stand-in (stubs/), not the real server: the home page area (index,
// app version, the pages behind the home tiles' nav_url values, the article page), answered from
// the in-memory seed.
package shopstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * act=index; act=index&op=apk_version; the nav_url endpoints act=index&op=farm_store (farm_type,
 * page, curpage), special_goods (gc_id), article (article_id), unit_goods, points_goods; and the
 * article page act=article&op=article_edit (article_id, HTML).
 */
final class HomeApi {

	private HomeApi() {
	}

	static void register(ShopServer s) {
		s.on("index", null, r -> index(s));
		s.on("index", "apk_version", r -> ShopServer.pick(s.data.getJSONObject("app_version"), "version", "url"));
		s.on("index", "farm_store", r -> farmStores(s, r));
		s.on("index", "special_goods", r -> specialGoods(s, r));
		s.on("index", "article", r -> article(s, r));
		s.on("index", "unit_goods", r -> tiles(s, "unit_purchase"));
		s.on("index", "points_goods", r -> pointsGoods(s));
		s.on("article", "article_edit", r -> articlePage(s, r));
	}

	/** The sum of order_amount over the paid orders (state 20, 30, 40) of the guarantor unit's stores. */
	static String salesOf(ShopServer s, int guaranId) {
		double sum = 0;
		for (JSONObject o : s.rows("orders")) {
			JSONObject st = s.find("stores", "store_id", o.optInt("store_id"));
			if (o.optInt("order_state") >= 20 && st != null && st.optInt("guaran_id") == guaranId) {
				sum += o.optDouble("order_amount", 0);
			}
		}
		return ShopServer.money(sum);
	}

	private static Object index(ShopServer s) throws Exception {
		// Guarantor units with the sales of the stores they help.
		JSONArray guaranList = new JSONArray();
		for (JSONObject g : s.rows("guaran")) {
			guaranList.put(ShopServer.pick(g, "guaran_name", "store_avatar")
					.put("order_amount", salesOf(s, g.optInt("guaran_id"))));
		}
		JSONArray recommend = new JSONArray();
		for (JSONObject st : s.where("stores", "store_recommend", 1)) {
			recommend.put(StoreApi.storeRow(s, st));
		}
		List<JSONObject> navs = s.rows("nav");
		Collections.sort(navs, Comparator.comparingInt(n -> n.optInt("nav_sort")));
		JSONArray navList = new JSONArray();
		for (JSONObject n : navs) {
			navList.put(ShopServer.pick(n, "nav_id", "nav_type", "nav_title", "nav_url", "nav_location", "nav_new_open",
					"nav_sort", "item_id"));
		}
		JSONArray adv = new JSONArray();
		for (JSONObject a : s.rows("adv_list")) {
			adv.put(ShopServer.pick(a, "image", "type", "data"));
		}
		return new JSONObject()
				.put("guaran_list", guaranList)
				.put("store_recommend", recommend)
				.put("nav_list", navList)
				.put("0", new JSONArray()
						.put(new JSONObject().put("adv_list", new JSONObject().put("item", adv)))
						.put(new JSONObject().put("goods", new JSONObject().put("item", tiles(s, "goods_commend")))));
	}

	/** The listed goods whose flag is 1, as the home page's goods tiles (and Item5) show them. */
	private static JSONArray tiles(ShopServer s, String flag) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject g : CatalogApi.listed(s)) {
			if (g.optInt(flag) == 1) {
				String promotion = g.optString("goods_promotion_price");
				list.put(ShopServer.pick(g, "goods_id", "goods_name", "goods_image")
						.put("goods_promotion_price", promotion.isEmpty() ? g.optString("goods_price") : promotion));
			}
		}
		return list;
	}

	/** Item1/Item2: the farms of one kind, each with some of its goods; paged. */
	private static Object farmStores(ShopServer s, Req r) throws Exception {
		List<JSONObject> stores = s.where("stores", "farm_type", r.intParam("farm_type"));
		Collections.sort(stores, Comparator.comparingInt(st -> st.optInt("store_id")));
		List<JSONObject> listed = CatalogApi.listed(s);
		JSONArray list = new JSONArray();
		for (JSONObject st : ShopServer.slice(r, stores)) {
			JSONArray goods = new JSONArray();
			for (JSONObject g : listed) {
				if (g.optInt("store_id") == st.optInt("store_id") && goods.length() < 4) {
					goods.put(ShopServer.pick(g, "goods_id", "store_id", "goods_name", "goods_image", "goods_price",
							"goods_salenum"));
				}
			}
			list.put(ShopServer.pick(st, "store_id", "store_name", "store_avatar", "store_logo")
					.put("search_list_goods", goods));
		}
		return ShopServer.paged(r, list, stores.size());
	}

	/** Item3: the goods of a category (and below), with their store. */
	private static Object specialGoods(ShopServer s, Req r) throws Exception {
		Set<Integer> classes = CatalogApi.categoryAndBelow(s, r.intParam("gc_id"));
		JSONArray list = new JSONArray();
		for (JSONObject g : CatalogApi.listed(s)) {
			if (!classes.contains(g.optInt("gc_id"))) {
				continue;
			}
			JSONObject st = s.find("stores", "store_id", g.optInt("store_id"));
			JSONObject row = ShopServer.pick(g, "goods_id", "goods_name", "goods_jingle", "goods_price",
					"goods_marketprice", "goods_image", "goods_salenum", "evaluation_count")
					.put("store_name", st == null ? "" : st.optString("store_name"))
					.put("is_own_shop", st == null ? "0" : st.optString("is_own_shop", "0"))
					.put("evaluation_good_star", String.valueOf(g.optInt("evaluation_good_star", 5)));
			for (String f : new String[] { "is_virtual", "is_presell", "is_fcode", "have_gift" }) {
				row.put(f, String.valueOf(g.optInt(f)));
			}
			list.put(row);
		}
		return new JSONObject().put("goods_list", list);
	}

	/** Item4's article as data. */
	private static Object article(ShopServer s, Req r) throws Exception {
		JSONObject a = s.find("articles", "article_id", r.intParam("article_id"));
		return a == null ? ShopServer.error("文章不存在") : ShopServer.pick(a, "article_content", "image");
	}

	/** The article page the WebView of Item4 loads. */
	private static Object articlePage(ShopServer s, Req r) {
		JSONObject a = s.find("articles", "article_id", r.intParam("article_id"));
		if (a == null) {
			return ShopServer.page("文章", "<p>文章不存在</p>");
		}
		return ShopServer.page(a.optString("article_title"), "<h3>" + a.optString("article_title") + "</h3><img src=\""
				+ a.optString("image") + "\"/>" + a.optString("article_content"));
	}

	/** Item6: the points goods. */
	private static Object pointsGoods(ShopServer s) throws Exception {
		List<JSONObject> all = s.rows("points_goods");
		Collections.sort(all, Comparator.comparingInt(p -> p.optInt("pgoods_id")));
		JSONArray list = new JSONArray();
		for (JSONObject p : all) {
			list.put(ShopServer.pick(p, "pgoods_id", "pgoods_name", "pgoods_image", "pgoods_points", "pgoods_price"));
		}
		return list;
	}
}
