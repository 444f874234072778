// Part of the shop server's stand-in (stubs/), not the real server: the stores area (store search,
// a store's home page, a guarantor unit's stores, the pre-sale goods), answered from the in-memory
// seed.
package shopstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * act=store_list (keyword); act=store&op=store_info (key, store_id); act=guaran (guaran_id, which
 * the app fills with the unit's name, or its number); act=goods_presell&op=index.
 */
final class StoreApi {

	/** How many of a store's newest goods its "新品" group shows. */
	private static final int NEW_GOODS = 4;

	private StoreApi() {
	}

	static void register(ShopServer s) {
		s.on("store_list", null, r -> storeList(s, r));
		s.on("store", "store_info", r -> storeInfo(s, r));
		s.on("guaran", null, r -> guaran(s, r));
		s.on("goods_presell", "index", r -> presell(s));
	}

	/** A store as the home page's recommended stores and a guarantor unit's stores show it. */
	static JSONObject storeRow(ShopServer s, JSONObject st) throws JSONException {
		JSONObject g = s.find("guaran", "guaran_id", st.optInt("guaran_id"));
		return ShopServer.pick(st, "store_id", "store_name", "member_id", "member_name", "store_avatar")
				.put("guaran_name", g == null ? "" : g.optString("guaran_name"));
	}

	/** The stores whose name holds the keyword, in store_id order. */
	private static Object storeList(ShopServer s, Req r) throws Exception {
		String keyword = r.param("keyword").trim();
		List<JSONObject> stores = s.rows("stores");
		Collections.sort(stores, Comparator.comparingInt(st -> st.optInt("store_id")));
		JSONArray list = new JSONArray();
		for (JSONObject st : stores) {
			if (st.optString("store_name").contains(keyword)) {
				list.put(ShopServer.pick(st, "store_id", "store_name", "store_avatar"));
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
		JSONObject guaranInfo = ShopServer.pick(g == null ? new JSONObject() : g,
				"member_name", "member_avatar", "member_mobile", "member_dw");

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
				rec.put(row(x));
			}
			all.put(row(x));
		}
		List<JSONObject> newest = new ArrayList<JSONObject>(goods);
		Collections.sort(newest, Comparator.comparingInt((JSONObject x) -> x.optInt("goods_id")).reversed());
		JSONArray fresh = new JSONArray();
		for (JSONObject x : newest.subList(0, Math.min(NEW_GOODS, newest.size()))) {
			fresh.put(row(x));
		}

		return new JSONObject()
				.put("guaran_info", guaranInfo)
				.put("store_info", ShopServer.pick(st, "store_id", "store_name", "store_avatar")
						.put("goods_count", String.valueOf(goods.size()))
						.put("store_collect", String.valueOf(st.optInt("store_collect"))))
				.put("rec_goods_list", rec)
				.put("new_goods_list", fresh)
				.put("goods_list", all);
	}

	private static JSONObject row(JSONObject g) throws JSONException {
		return CatalogApi.row(g, "goods_id", "goods_name", "goods_price", "goods_marketprice", "goods_image",
				"goods_salenum");
	}

	/**
	 * A guarantor unit's stores. The home page hands the app the unit's name, and the app sends it as
	 * guaran_id, so the unit is looked up by its name (or by its number).
	 */
	private static Object guaran(ShopServer s, Req r) throws Exception {
		String sent = r.param("guaran_id").trim();
		JSONObject unit = null;
		for (JSONObject g : s.rows("guaran")) {
			if (unit == null && (sent.equals(g.optString("guaran_name")) || sent.equals(g.optString("guaran_id")))) {
				unit = g;
			}
		}
		if (unit == null) {
			return ShopServer.error("担保单位不存在");
		}
		JSONArray list = new JSONArray();
		for (JSONObject st : s.where("stores", "guaran_id", unit.optInt("guaran_id"))) {
			list.put(storeRow(s, st));
		}
		return new JSONObject()
				.put("guaran_id", unit.optString("guaran_name"))
				.put("guaran_amount", HomeApi.salesOf(s, unit.optInt("guaran_id")))
				.put("store_list", list);
	}

	/** The pre-sale goods (is_presell 1), in goods_id order. */
	private static Object presell(ShopServer s) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject g : CatalogApi.listed(s)) {
			if (g.optInt("is_presell") == 1) {
				list.put(ShopServer.pick(g, "goods_id", "goods_name", "goods_image", "goods_price", "goods_marketprice"));
			}
		}
		return list;
	}
}
