// Part of the shop server's stand-in (stubs/), not the real server: the stores area (store search,
// a store's home page, a guarantor unit's stores, the pre-sale goods), answered from the in-memory
// seed; see gaps/orders.md and gaps/points.md section 3.
package shopstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * act=store_list (keyword); act=store&op=store_info (key, store_id); act=guaran (guaran_id, which
 * the app fills with the unit's name, or its number); act=goods_presell&op=index.
 */
final class StoreApi {

	/** How many of a store's newest goods its "新品" group shows. */
	static final int NEW_GOODS = 4;

	private StoreApi() {
	}

	static void register(ShopServer s) {
		s.on("store_list", null, r -> storeList(s, r));
		s.on("store", "store_info", r -> storeInfo(s, r));
		s.on("guaran", null, r -> guaran(s, r));
		s.on("goods_presell", "index", r -> presell(s));
	}

	/** The stores whose name holds the keyword, in store_id order. */
	private static Object storeList(ShopServer s, Req r) throws Exception {
		String keyword = r.param("keyword").trim();
		List<JSONObject> stores = s.rows("stores");
		Collections.sort(stores, Comparator.comparingInt(st -> st.optInt("store_id")));
		JSONArray list = new JSONArray();
		for (JSONObject st : stores) {
			if (st.optString("store_name").contains(keyword)) {
				list.put(new JSONObject()
						.put("store_id", st.optInt("store_id"))
						.put("store_name", st.optString("store_name"))
						.put("store_avatar", ShopServer.url(st.optString("store_avatar"))));
			}
		}
		return list;
	}

	/**
	 * A store's home page: its guarantor, the store, its recommended goods (rec_goods_list), its
	 * newest goods (new_goods_list, highest goods_id first) and all its goods (goods_list).
	 */
	private static Object storeInfo(ShopServer s, Req r) throws Exception {
		JSONObject st = s.find("stores", "store_id", r.intParam("store_id"));
		if (st == null) {
			return ShopServer.error("店铺不存在");
		}
		JSONObject g = s.find("guaran", "guaran_id", st.optInt("guaran_id"));
		JSONObject guaranInfo = new JSONObject()
				.put("member_name", g == null ? "" : g.optString("member_name"))
				.put("member_avatar", g == null ? "" : ShopServer.url(g.optString("member_avatar")))
				.put("member_mobile", g == null ? "" : g.optString("member_mobile"))
				.put("member_dw", g == null ? "" : g.optString("member_dw"));

		List<JSONObject> goods = new ArrayList<JSONObject>();
		for (JSONObject x : CatalogApi.listed(s)) {
			if (x.optInt("store_id") == st.optInt("store_id")) {
				goods.add(x);
			}
		}
		JSONArray rec = new JSONArray();
		JSONArray all = new JSONArray();
		for (JSONObject x : goods) {
			if (x.optInt("goods_commend") == 1) {
				rec.put(row(s, x));
			}
			all.put(row(s, x));
		}
		List<JSONObject> newest = new ArrayList<JSONObject>(goods);
		Collections.sort(newest, Comparator.comparingInt((JSONObject x) -> x.optInt("goods_id")).reversed());
		JSONArray fresh = new JSONArray();
		for (JSONObject x : newest.subList(0, Math.min(NEW_GOODS, newest.size()))) {
			fresh.put(row(s, x));
		}

		return new JSONObject()
				.put("guaran_info", guaranInfo)
				.put("store_info", new JSONObject()
						.put("goods_count", String.valueOf(goods.size()))
						.put("store_id", st.optInt("store_id"))
						.put("store_name", st.optString("store_name"))
						.put("store_avatar", ShopServer.url(st.optString("store_avatar")))
						.put("store_collect", String.valueOf(st.optInt("store_collect"))))
				.put("rec_goods_list", rec)
				.put("new_goods_list", fresh)
				.put("goods_list", all);
	}

	private static JSONObject row(ShopServer s, JSONObject g) throws Exception {
		JSONObject row = CatalogApi.listRow(s, g);
		row.put("goods_image", ShopServer.url(g.optString("goods_image")));
		row.put("goods_image_url", ShopServer.url(g.optString("goods_image")));
		return row;
	}

	/**
	 * A guarantor unit's stores. The home page hands the app the unit's name, and the app sends it as
	 * guaran_id, so the unit is looked up by its name (or by its number).
	 */
	private static Object guaran(ShopServer s, Req r) throws Exception {
		String sent = r.param("guaran_id").trim();
		JSONObject unit = null;
		for (JSONObject g : s.rows("guaran")) {
			if (sent.equals(g.optString("guaran_name")) || sent.equals(g.optString("guaran_id"))) {
				unit = g;
				break;
			}
		}
		if (unit == null) {
			return ShopServer.error("担保单位不存在");
		}
		JSONArray list = new JSONArray();
		Set<Integer> ids = new HashSet<Integer>();
		for (JSONObject st : s.where("stores", "guaran_id", unit.optInt("guaran_id"))) {
			ids.add(st.optInt("store_id"));
			list.put(new JSONObject()
					.put("store_id", st.optInt("store_id"))
					.put("store_name", st.optString("store_name"))
					.put("member_id", st.optString("member_id"))
					.put("member_name", st.optString("member_name"))
					.put("store_avatar", ShopServer.url(st.optString("store_avatar")))
					.put("guaran_name", unit.optString("guaran_name")));
		}
		return new JSONObject()
				.put("guaran_id", unit.optString("guaran_name"))
				.put("guaran_amount", HomeApi.salesOf(s, ids))
				.put("store_list", list);
	}

	/** The pre-sale goods (is_presell 1), in goods_id order. */
	private static Object presell(ShopServer s) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject g : CatalogApi.listed(s)) {
			if (g.optInt("is_presell") == 1) {
				list.put(new JSONObject()
						.put("goods_id", g.optInt("goods_id"))
						.put("goods_name", g.optString("goods_name"))
						.put("goods_image", ShopServer.url(g.optString("goods_image")))
						.put("goods_price", g.optString("goods_price"))
						.put("goods_marketprice", g.optString("goods_marketprice")));
			}
		}
		return list;
	}
}
