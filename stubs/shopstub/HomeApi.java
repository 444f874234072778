// Part of the shop server's stand-in (stubs/), not the real server: the home page area (index,
// app version, the pages behind the home tiles' nav_url values, the article page), answered from
// the in-memory seed.
package shopstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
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
		s.on("index", "apk_version", r -> new JSONObject(s.data.getJSONObject("app_version").toString()));
		s.on("index", "farm_store", r -> farmStores(s, r));
		s.on("index", "special_goods", r -> specialGoods(s, r));
		s.on("index", "article", r -> article(s, r));
		s.on("index", "unit_goods", r -> unitGoods(s));
		s.on("index", "points_goods", r -> pointsGoods(s));
		s.on("article", "article_edit", r -> articlePage(s, r));
	}

	/** The sum of order_amount over the paid orders (state 20, 30, 40) of the given stores. */
	static String salesOf(ShopServer s, Set<Integer> storeIds) {
		double sum = 0;
		for (JSONObject o : s.rows("orders")) {
			int state = o.optInt("order_state");
			if (state >= 20 && storeIds.contains(o.optInt("store_id"))) {
				sum += o.optDouble("order_amount", 0);
			}
		}
		return String.format("%.2f", sum);
	}

	private static Object index(ShopServer s) throws Exception {
		JSONObject datas = new JSONObject();

		// Guarantor units with the sales of the stores they help.
		JSONArray guaranList = new JSONArray();
		for (JSONObject g : s.rows("guaran")) {
			Set<Integer> stores = new java.util.HashSet<Integer>();
			for (JSONObject st : s.where("stores", "guaran_id", g.optInt("guaran_id"))) {
				stores.add(st.optInt("store_id"));
			}
			guaranList.put(new JSONObject()
					.put("guaran_id", g.optInt("guaran_id"))
					.put("guaran_name", g.optString("guaran_name"))
					.put("order_amount", salesOf(s, stores))
					.put("store_avatar", g.optString("store_avatar")));
		}
		datas.put("guaran_list", guaranList);

		JSONArray recommend = new JSONArray();
		for (JSONObject st : s.where("stores", "store_recommend", 1)) {
			JSONObject g = s.find("guaran", "guaran_id", st.optInt("guaran_id"));
			recommend.put(new JSONObject()
					.put("store_id", st.optInt("store_id"))
					.put("store_name", st.optString("store_name"))
					.put("member_id", st.optString("member_id"))
					.put("member_name", st.optString("member_name"))
					.put("store_avatar", st.optString("store_avatar"))
					.put("guaran_name", g == null ? "" : g.optString("guaran_name")));
		}
		datas.put("store_recommend", recommend);

		List<JSONObject> navs = s.rows("nav");
		Collections.sort(navs, Comparator.comparingInt(n -> n.optInt("nav_sort")));
		JSONArray navList = new JSONArray();
		for (JSONObject n : navs) {
			navList.put(new JSONObject()
					.put("nav_id", n.optString("nav_id"))
					.put("nav_type", n.optString("nav_type"))
					.put("nav_title", n.optString("nav_title"))
					.put("nav_url", n.optString("nav_url"))
					.put("nav_location", n.optString("nav_location"))
					.put("nav_new_open", n.optString("nav_new_open"))
					.put("nav_sort", n.optString("nav_sort"))
					.put("item_id", n.optString("item_id")));
		}
		datas.put("nav_list", navList);

		JSONArray adv = new JSONArray();
		for (JSONObject a : s.rows("adv_list")) {
			adv.put(new JSONObject()
					.put("image", a.optString("image"))
					.put("type", a.optString("type"))
					.put("data", a.optString("data")));
		}
		JSONArray goods = new JSONArray();
		for (JSONObject g : CatalogApi.listed(s)) {
			if (g.optInt("goods_commend") == 1) {
				goods.put(new JSONObject()
						.put("goods_id", g.optInt("goods_id"))
						.put("goods_name", g.optString("goods_name"))
						.put("goods_image", g.optString("goods_image"))
						.put("goods_price", g.optString("goods_price"))
						.put("goods_promotion_price", CatalogApi.promotionPrice(g)));
			}
		}
		datas.put("0", new JSONArray()
				.put(new JSONObject().put("adv_list", new JSONObject().put("item", adv)))
				.put(new JSONObject().put("goods", new JSONObject().put("item", goods))));
		return datas;
	}

	/** Item1/Item2: the farms of one kind, each with some of its goods; paged. */
	private static Object farmStores(ShopServer s, Req r) throws Exception {
		List<JSONObject> stores = s.where("stores", "farm_type", r.intParam("farm_type"));
		Collections.sort(stores, Comparator.comparingInt(st -> st.optInt("store_id")));
		int page = r.intParam("page");
		int curpage = Math.max(1, r.intParam("curpage", 1));
		List<JSONObject> listed = CatalogApi.listed(s);
		JSONArray list = new JSONArray();
		for (JSONObject st : ShopServer.slice(stores, page, curpage)) {
			JSONArray goods = new JSONArray();
			for (JSONObject g : listed) {
				if (g.optInt("store_id") == st.optInt("store_id") && goods.length() < 4) {
					goods.put(new JSONObject()
							.put("goods_id", g.optInt("goods_id"))
							.put("store_id", g.optInt("store_id"))
							.put("goods_name", g.optString("goods_name"))
							.put("goods_image", g.optString("goods_image"))
							.put("goods_price", g.optString("goods_price"))
							.put("goods_salenum", g.optString("goods_salenum")));
				}
			}
			list.put(new JSONObject()
					.put("store_id", st.optString("store_id"))
					.put("store_name", st.optString("store_name"))
					.put("store_avatar", st.optString("store_avatar"))
					.put("store_logo", st.optString("store_logo"))
					.put("area_info", st.optString("area_info"))
					.put("search_list_goods", goods));
		}
		return ShopServer.paged(list, ShopServer.pageTotal(stores.size(), page), curpage);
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
			list.put(new JSONObject()
					.put("goods_id", g.optInt("goods_id"))
					.put("goods_name", g.optString("goods_name"))
					.put("goods_jingle", g.optString("goods_jingle"))
					.put("store_id", g.optInt("store_id"))
					.put("store_name", st == null ? "" : st.optString("store_name"))
					.put("is_own_shop", st == null ? "0" : st.optString("is_own_shop", "0"))
					.put("goods_price", g.optString("goods_price"))
					.put("goods_marketprice", g.optString("goods_marketprice"))
					.put("goods_image", g.optString("goods_image"))
					.put("goods_salenum", g.optString("goods_salenum"))
					.put("evaluation_good_star", String.valueOf(g.optInt("evaluation_good_star", 5)))
					.put("evaluation_count", String.valueOf(g.optInt("evaluation_count")))
					.put("is_virtual", String.valueOf(g.optInt("is_virtual")))
					.put("is_presell", String.valueOf(g.optInt("is_presell")))
					.put("is_fcode", String.valueOf(g.optInt("is_fcode")))
					.put("have_gift", String.valueOf(g.optInt("have_gift"))));
		}
		return new JSONObject().put("goods_list", list);
	}

	/** Item4's article as data. */
	private static Object article(ShopServer s, Req r) throws Exception {
		JSONObject a = s.find("articles", "article_id", r.intParam("article_id"));
		if (a == null) {
			return ShopServer.error("文章不存在");
		}
		return new JSONObject()
				.put("article_id", a.optInt("article_id"))
				.put("article_title", a.optString("article_title"))
				.put("article_content", a.optString("article_content"))
				.put("image", a.optString("image"));
	}

	/** The article page the WebView of Item4 loads. */
	private static Object articlePage(ShopServer s, Req r) {
		JSONObject a = s.find("articles", "article_id", r.intParam("article_id"));
		if (a == null) {
			return ShopServer.html("<html><head><meta charset=\"utf-8\"><title>文章</title></head>"
					+ "<body><p>文章不存在</p></body></html>");
		}
		return ShopServer.html("<html><head><meta charset=\"utf-8\"><title>" + a.optString("article_title")
				+ "</title></head><body><h3>" + a.optString("article_title") + "</h3><img src=\""
				+ a.optString("image") + "\"/>" + a.optString("article_content") + "</body></html>");
	}

	/** Item5: the goods offered for unit purchase. */
	private static Object unitGoods(ShopServer s) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject g : CatalogApi.listed(s)) {
			if (g.optInt("unit_purchase") == 1) {
				list.put(new JSONObject()
						.put("goods_id", g.optInt("goods_id"))
						.put("goods_name", g.optString("goods_name"))
						.put("goods_image", g.optString("goods_image"))
						.put("goods_price", g.optString("goods_price"))
						.put("goods_promotion_price", CatalogApi.promotionPrice(g)));
			}
		}
		return list;
	}

	/** Item6: the points goods. */
	private static Object pointsGoods(ShopServer s) throws Exception {
		List<JSONObject> all = new ArrayList<JSONObject>(s.rows("points_goods"));
		Collections.sort(all, Comparator.comparingInt(p -> p.optInt("pgoods_id")));
		JSONArray list = new JSONArray();
		for (JSONObject p : all) {
			list.put(new JSONObject()
					.put("pgoods_id", p.optInt("pgoods_id"))
					.put("pgoods_name", p.optString("pgoods_name"))
					.put("pgoods_image", p.optString("pgoods_image"))
					.put("pgoods_points", p.optString("pgoods_points"))
					.put("pgoods_price", p.optString("pgoods_price"))
					.put("pgoods_storage", p.optString("pgoods_storage")));
		}
		return list;
	}
}
