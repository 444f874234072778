// Part of the shop server's stand-in (stubs/), not the real server: the catalogue area
// (categories, goods lists, goods detail, description page, traceability records), answered from
// the in-memory seed (goods_class, goods, stores, youji).
package shopstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * act=goods_class [gc_id]; act=goods&op=goods_list (key, order, page, curpage, gc_id | keyword);
 * act=goods&op=goods_detail (goods_id); act=goods&op=goods_body (goods_id, HTML);
 * act=goods&op=goodsyouji (goods_id).
 */
final class CatalogApi {

	private CatalogApi() {
	}

	static void register(ShopServer s) {
		s.on("goods_class", null, r -> goodsClass(s, r));
		s.on("goods", "goods_list", r -> goodsList(s, r));
		s.on("goods", "goods_detail", r -> goodsDetail(s, r));
		s.on("goods", "goods_body", r -> goodsBody(s, r));
		s.on("goods", "goodsyouji", r -> youji(s, r));
	}

	// ---- shared with other areas ----

	/** The goods whose goods_id is id, or null. */
	static JSONObject goods(ShopServer s, int id) {
		return s.find("goods", "goods_id", id);
	}

	/** The listed goods: one per goods_commonid (its lowest goods_id), in goods_id order. */
	static List<JSONObject> listed(ShopServer s) {
		Map<Integer, JSONObject> byCommon = new LinkedHashMap<Integer, JSONObject>();
		List<JSONObject> all = s.rows("goods");
		Collections.sort(all, Comparator.comparingInt(g -> g.optInt("goods_id")));
		for (JSONObject g : all) {
			int common = g.optInt("goods_commonid", -g.optInt("goods_id"));
			if (!byCommon.containsKey(common)) {
				byCommon.put(common, g);
			}
		}
		return new ArrayList<JSONObject>(byCommon.values());
	}

	/** The category and all categories below it. */
	static Set<Integer> categoryAndBelow(ShopServer s, int gcId) {
		Set<Integer> ids = new HashSet<Integer>();
		ids.add(gcId);
		boolean grew = true;
		while (grew) {
			grew = false;
			for (JSONObject c : s.rows("goods_class")) {
				if (ids.contains(c.optInt("gc_parent_id")) && ids.add(c.optInt("gc_id"))) {
					grew = true;
				}
			}
		}
		return ids;
	}

	/** The store's name, "" when unknown. */
	static String storeName(ShopServer s, int storeId) {
		JSONObject st = s.find("stores", "store_id", storeId);
		return st == null ? "" : st.optString("store_name");
	}

	/** The given fields of goods g and goods_image_url (its goods_image). */
	static JSONObject row(JSONObject g, String... fields) throws JSONException {
		return ShopServer.pick(g, fields).put("goods_image_url", g.optString("goods_image"));
	}

	// ---- categories ----

	private static Object goodsClass(ShopServer s, Req r) throws Exception {
		int gcId = r.intParam("gc_id");
		if (gcId != 0 && s.find("goods_class", "gc_id", gcId) == null) {
			return ShopServer.error("分类不存在");
		}
		List<JSONObject> children = s.where("goods_class", "gc_parent_id", gcId);
		if (children.isEmpty()) {
			// A leaf: the app then opens the goods list of this category.
			return new JSONObject().put("class_list", "0");
		}
		Collections.sort(children, Comparator.comparingInt((JSONObject c) -> c.optInt("gc_sort"))
				.thenComparingInt(c -> c.optInt("gc_id")));
		JSONArray list = new JSONArray();
		for (JSONObject c : children) {
			list.put(ShopServer.pick(c, "gc_id", "gc_name", "image"));
		}
		return new JSONObject().put("class_list", list);
	}

	// ---- goods list ----

	private static Object goodsList(ShopServer s, Req r) throws Exception {
		int gcId = r.intParam("gc_id");
		String keyword = r.param("keyword").trim();
		Set<Integer> classes = gcId > 0 ? categoryAndBelow(s, gcId) : null;
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject g : listed(s)) {
			if ((classes == null || classes.contains(g.optInt("gc_id")))
					&& g.optString("goods_name").contains(keyword)) {
				found.add(g);
			}
		}
		// key: 0 default (goods_id), 1 sales, 2 views, 3 price; order: 1 ascending, 2 descending.
		String[] fields = { "goods_id", "goods_salenum", "goods_click", "goods_price" };
		int key = r.intParam("key");
		String field = fields[key >= 1 && key <= 3 ? key : 0];
		Comparator<JSONObject> by = Comparator.comparingDouble((JSONObject g) -> g.optDouble(field, 0))
				.thenComparingInt(g -> g.optInt("goods_id"));
		Collections.sort(found, r.intParam("order") == 2 ? by.reversed() : by);
		JSONArray rows = new JSONArray();
		for (JSONObject g : ShopServer.slice(r, found)) {
			rows.put(row(g, "goods_id", "goods_name", "goods_price", "goods_marketprice"));
		}
		return ShopServer.paged(r, new JSONObject().put("goods_list", rows), found.size());
	}

	// ---- goods detail ----

	private static Object goodsDetail(ShopServer s, Req r) throws Exception {
		JSONObject g = goods(s, r.intParam("goods_id"));
		if (g == null) {
			return ShopServer.error("商品不存在");
		}
		JSONArray images = g.optJSONArray("goods_images");
		List<String> imageList = new ArrayList<String>();
		for (int i = 0; images != null && i < images.length(); i++) {
			imageList.add(images.optString(i));
		}
		JSONObject datas = new JSONObject()
				.put("goods_image", imageList.isEmpty() ? g.optString("goods_image") : String.join(",", imageList));

		// Spec combinations of the goods sharing this goods_commonid: "v1|v2" (value ids ascending)
		// → goods_id, and the first spec group's value → that goods' image.
		JSONObject specList = new JSONObject();
		TreeMap<Integer, String> specImage = new TreeMap<Integer, String>();
		List<JSONObject> variants = g.optJSONObject("goods_spec") == null ? new ArrayList<JSONObject>()
				: s.where("goods", "goods_commonid", g.optInt("goods_commonid"));
		for (JSONObject v : variants) {
			JSONObject spec = v.optJSONObject("goods_spec");
			if (spec == null) {
				continue;
			}
			List<Integer> ids = new ArrayList<Integer>();
			for (String id : ShopServer.names(spec)) {
				ids.add(Integer.parseInt(id));
			}
			Collections.sort(ids);
			StringBuilder combo = new StringBuilder();
			for (Integer id : ids) {
				combo.append(combo.length() > 0 ? "|" : "").append(id);
			}
			specList.put(combo.toString(), v.optInt("goods_id"));
			if (!ids.isEmpty() && !specImage.containsKey(ids.get(0))) {
				specImage.put(ids.get(0), v.optString("goods_image"));
			}
		}
		JSONObject si = new JSONObject();
		for (Map.Entry<Integer, String> e : specImage.entrySet()) {
			si.put(String.valueOf(e.getKey()), e.getValue());
		}
		boolean specs = specList.length() > 0;
		datas.put("spec_list", specs ? specList : "").put("spec_image", specs ? si : "");

		JSONObject info = ShopServer.pick(g, "goods_id", "goods_name", "goods_jingle", "goods_price", "goods_marketprice",
				"goods_salenum", "goods_click", "goods_storage", "evaluation_count")
				.put("evaluation_good_star", g.optInt("evaluation_good_star", 5));
		for (String f : new String[] { "is_virtual", "virtual_limit", "is_fcode", "is_appoint", "is_presell", "have_gift" }) {
			info.put(f, g.optInt(f));
		}
		for (String f : new String[] { "spec_name", "spec_value", "goods_spec" }) {
			info.put(f, g.has(f) ? g.get(f) : JSONObject.NULL);
		}
		if (g.optInt("upper_limit") > 0) {
			info.put("upper_limit", g.optInt("upper_limit"));
		}
		datas.put("goods_info", info);

		// Recommended: other goods of the same store, then of the same top category.
		int storeId = g.optInt("store_id");
		Set<Integer> family = categoryAndBelow(s, s.root("goods_class", "gc_id", "gc_parent_id", g.optInt("gc_id")));
		List<JSONObject> others = new ArrayList<JSONObject>();
		for (JSONObject o : listed(s)) {
			if (o.optInt("goods_commonid") != g.optInt("goods_commonid")
					&& (o.optInt("store_id") == storeId || family.contains(o.optInt("gc_id")))) {
				others.add(o);
			}
		}
		Collections.sort(others, Comparator.comparing(o -> o.optInt("store_id") != storeId));
		JSONArray commend = new JSONArray();
		for (JSONObject o : others.subList(0, Math.min(8, others.size()))) {
			commend.put(row(o, "goods_id", "goods_name", "goods_price"));
		}
		return datas.put("goods_commend_list", commend);
	}

	// ---- description page and traceability ----

	private static Object goodsBody(ShopServer s, Req r) {
		JSONObject g = goods(s, r.intParam("goods_id"));
		return g == null ? ShopServer.page("商品详情", "<p>商品不存在</p>")
				: ShopServer.page(g.optString("goods_name"), g.optString("goods_body"));
	}

	private static Object youji(ShopServer s, Req r) throws Exception {
		JSONObject g = goods(s, r.intParam("goods_id"));
		JSONArray list = new JSONArray();
		if (g == null) {
			return list;
		}
		// Records belong to the goods or to another spec of the same goods_commonid.
		List<JSONObject> records = new ArrayList<JSONObject>();
		for (JSONObject y : s.rows("youji")) {
			JSONObject of = goods(s, y.optInt("goods_id"));
			if (of != null && of.optInt("goods_commonid") == g.optInt("goods_commonid")) {
				records.add(y);
			}
		}
		Collections.sort(records, Comparator.comparing((JSONObject y) -> y.optString("youji_time"))
				.thenComparingInt(y -> y.optInt("youji_id")));
		for (JSONObject y : records) {
			list.put(ShopServer.pick(y, "youji_title", "youji_time", "youji_img")
					.put("goods_name", g.optString("goods_name"))
					.put("goods_pic", g.optString("goods_image")));
		}
		return list;
	}
}
