// Part of the shop server's stand-in (stubs/), not the real server: the catalogue area
// (categories, goods lists, goods detail, description page, traceability records), answered from
// the in-memory seed (goods_class, goods, stores, youji).
package shopstub;

import org.json.JSONArray;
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

	/** The price shown on promotion lists: goods_promotion_price, else goods_price. */
	static String promotionPrice(JSONObject g) {
		String p = g.optString("goods_promotion_price");
		return p.isEmpty() ? g.optString("goods_price") : p;
	}

	/** The store's name, "" when unknown. */
	static String storeName(ShopServer s, int storeId) {
		JSONObject st = s.find("stores", "store_id", storeId);
		return st == null ? "" : st.optString("store_name");
	}

	/** The short row most goods lists use. */
	static JSONObject listRow(ShopServer s, JSONObject g) throws Exception {
		return new JSONObject()
				.put("goods_id", g.optInt("goods_id"))
				.put("goods_name", g.optString("goods_name"))
				.put("goods_jingle", g.optString("goods_jingle"))
				.put("goods_price", g.optString("goods_price"))
				.put("goods_marketprice", g.optString("goods_marketprice"))
				.put("goods_promotion_price", promotionPrice(g))
				.put("goods_image", g.optString("goods_image"))
				.put("goods_image_url", g.optString("goods_image"))
				.put("goods_salenum", g.optInt("goods_salenum"))
				.put("goods_click", g.optInt("goods_click"))
				.put("goods_storage", g.optInt("goods_storage"))
				.put("store_id", g.optInt("store_id"))
				.put("store_name", storeName(s, g.optInt("store_id")));
	}

	// ---- categories ----

	private static Object goodsClass(ShopServer s, Req r) throws Exception {
		int gcId = r.intParam("gc_id");
		if (gcId != 0 && s.find("goods_class", "gc_id", gcId) == null) {
			return ShopServer.error("分类不存在");
		}
		List<JSONObject> children = s.where("goods_class", "gc_parent_id", gcId);
		Collections.sort(children, Comparator.comparingInt((JSONObject c) -> c.optInt("gc_sort"))
				.thenComparingInt(c -> c.optInt("gc_id")));
		JSONObject datas = new JSONObject();
		if (children.isEmpty()) {
			// A leaf: the app then opens the goods list of this category.
			datas.put("class_list", "0");
			return datas;
		}
		JSONArray list = new JSONArray();
		for (JSONObject c : children) {
			list.put(new JSONObject()
					.put("gc_id", c.optInt("gc_id"))
					.put("gc_name", c.optString("gc_name"))
					.put("image", c.optString("image")));
		}
		datas.put("class_list", list);
		return datas;
	}

	// ---- goods list ----

	private static Object goodsList(ShopServer s, Req r) throws Exception {
		int gcId = r.intParam("gc_id");
		String keyword = r.param("keyword").trim();
		Set<Integer> classes = gcId > 0 ? categoryAndBelow(s, gcId) : null;
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject g : listed(s)) {
			if (classes != null && !classes.contains(g.optInt("gc_id"))) {
				continue;
			}
			if (!keyword.isEmpty() && !g.optString("goods_name").contains(keyword)) {
				continue;
			}
			found.add(g);
		}
		// key: 0 default (goods_id), 1 sales, 2 views, 3 price; order: 1 ascending, 2 descending.
		Comparator<JSONObject> by;
		switch (r.intParam("key")) {
		case 1:
			by = Comparator.comparingInt(g -> g.optInt("goods_salenum"));
			break;
		case 2:
			by = Comparator.comparingInt(g -> g.optInt("goods_click"));
			break;
		case 3:
			by = Comparator.comparingDouble(g -> g.optDouble("goods_price", 0));
			break;
		default:
			by = Comparator.comparingInt(g -> 0);
			break;
		}
		by = by.thenComparingInt(g -> g.optInt("goods_id"));
		if (r.intParam("order") == 2) {
			by = by.reversed();
		}
		Collections.sort(found, by);

		int page = r.intParam("page");
		int curpage = Math.max(1, r.intParam("curpage", 1));
		JSONArray rows = new JSONArray();
		for (JSONObject g : ShopServer.slice(found, page, curpage)) {
			rows.put(listRow(s, g));
		}
		return ShopServer.paged(new JSONObject().put("goods_list", rows),
				ShopServer.pageTotal(found.size(), page), curpage);
	}

	// ---- goods detail ----

	private static Object goodsDetail(ShopServer s, Req r) throws Exception {
		JSONObject g = goods(s, r.intParam("goods_id"));
		if (g == null) {
			return ShopServer.error("商品不存在");
		}
		JSONObject datas = new JSONObject();
		JSONArray images = g.optJSONArray("goods_images");
		StringBuilder imageList = new StringBuilder();
		if (images != null) {
			for (int i = 0; i < images.length(); i++) {
				if (imageList.length() > 0) {
					imageList.append(',');
				}
				imageList.append(images.optString(i));
			}
		}
		if (imageList.length() == 0) {
			imageList.append(g.optString("goods_image"));
		}
		datas.put("goods_image", imageList.toString());

		// Spec combinations of the goods sharing this goods_commonid: "v1|v2" (value ids ascending)
		// → goods_id, and the first spec group's value → that goods' image.
		JSONObject specList = new JSONObject();
		TreeMap<Integer, String> specImage = new TreeMap<Integer, String>();
		if (g.optJSONObject("goods_spec") != null) {
			for (JSONObject v : s.where("goods", "goods_commonid", g.optInt("goods_commonid"))) {
				JSONObject spec = v.optJSONObject("goods_spec");
				if (spec == null) {
					continue;
				}
				List<Integer> ids = new ArrayList<Integer>();
				for (java.util.Iterator<String> it = spec.keys(); it.hasNext();) {
					ids.add(Integer.parseInt(it.next()));
				}
				Collections.sort(ids);
				StringBuilder combo = new StringBuilder();
				for (Integer id : ids) {
					if (combo.length() > 0) {
						combo.append('|');
					}
					combo.append(id);
				}
				specList.put(combo.toString(), v.optInt("goods_id"));
				if (!ids.isEmpty() && !specImage.containsKey(ids.get(0))) {
					specImage.put(ids.get(0), v.optString("goods_image"));
				}
			}
		}
		if (specList.length() > 0) {
			datas.put("spec_list", specList);
			JSONObject si = new JSONObject();
			for (Map.Entry<Integer, String> e : specImage.entrySet()) {
				si.put(String.valueOf(e.getKey()), e.getValue());
			}
			datas.put("spec_image", si);
		} else {
			datas.put("spec_list", "");
			datas.put("spec_image", "");
		}

		JSONObject info = new JSONObject()
				.put("goods_id", g.optInt("goods_id"))
				.put("goods_commonid", g.optInt("goods_commonid"))
				.put("goods_name", g.optString("goods_name"))
				.put("goods_jingle", g.optString("goods_jingle"))
				.put("gc_id", g.optInt("gc_id"))
				.put("store_id", g.optInt("store_id"))
				.put("store_name", storeName(s, g.optInt("store_id")))
				.put("goods_price", g.optString("goods_price"))
				.put("goods_marketprice", g.optString("goods_marketprice"))
				.put("goods_promotion_price", promotionPrice(g))
				.put("goods_salenum", g.optInt("goods_salenum"))
				.put("goods_click", g.optInt("goods_click"))
				.put("goods_storage", g.optInt("goods_storage"))
				.put("goods_freight", g.optString("goods_freight", "0.00"))
				.put("evaluation_good_star", g.optInt("evaluation_good_star", 5))
				.put("evaluation_count", g.optInt("evaluation_count"))
				.put("is_virtual", g.optInt("is_virtual"))
				.put("virtual_limit", g.optInt("virtual_limit"))
				.put("is_fcode", g.optInt("is_fcode"))
				.put("is_appoint", g.optInt("is_appoint"))
				.put("is_presell", g.optInt("is_presell"))
				.put("have_gift", g.optInt("have_gift"))
				.put("spec_name", g.has("spec_name") ? g.get("spec_name") : JSONObject.NULL)
				.put("spec_value", g.has("spec_value") ? g.get("spec_value") : JSONObject.NULL)
				.put("goods_spec", g.has("goods_spec") ? g.get("goods_spec") : JSONObject.NULL);
		if (g.optInt("upper_limit") > 0) {
			info.put("upper_limit", g.optInt("upper_limit"));
		}
		datas.put("goods_info", info);

		// Recommended: other goods of the same store, then of the same top category.
		JSONArray commend = new JSONArray();
		int common = g.optInt("goods_commonid");
		List<JSONObject> others = new ArrayList<JSONObject>();
		for (JSONObject o : listed(s)) {
			if (o.optInt("goods_commonid") != common && o.optInt("store_id") == g.optInt("store_id")) {
				others.add(o);
			}
		}
		Set<Integer> family = categoryAndBelow(s, topCategory(s, g.optInt("gc_id")));
		for (JSONObject o : listed(s)) {
			if (o.optInt("goods_commonid") != common && !others.contains(o) && family.contains(o.optInt("gc_id"))) {
				others.add(o);
			}
		}
		for (JSONObject o : others.subList(0, Math.min(8, others.size()))) {
			commend.put(new JSONObject()
					.put("goods_id", o.optInt("goods_id"))
					.put("goods_name", o.optString("goods_name"))
					.put("goods_price", o.optString("goods_price"))
					.put("goods_promotion_price", promotionPrice(o))
					.put("goods_image_url", o.optString("goods_image")));
		}
		datas.put("goods_commend_list", commend);

		JSONObject store = s.find("stores", "store_id", g.optInt("store_id"));
		if (store != null) {
			datas.put("store_info", new JSONObject()
					.put("store_id", store.optInt("store_id"))
					.put("store_name", store.optString("store_name"))
					.put("member_id", store.optInt("member_id"))
					.put("member_name", store.optString("member_name"))
					.put("store_avatar", store.optString("store_avatar"))
					.put("area_info", store.optString("area_info"))
					.put("goods_count", s.where("goods", "store_id", store.optInt("store_id")).size()));
		}
		return datas;
	}

	private static int topCategory(ShopServer s, int gcId) {
		JSONObject c = s.find("goods_class", "gc_id", gcId);
		while (c != null && c.optInt("gc_parent_id") != 0) {
			JSONObject parent = s.find("goods_class", "gc_id", c.optInt("gc_parent_id"));
			if (parent == null) {
				break;
			}
			c = parent;
		}
		return c == null ? gcId : c.optInt("gc_id");
	}

	// ---- description page and traceability ----

	private static Object goodsBody(ShopServer s, Req r) {
		JSONObject g = goods(s, r.intParam("goods_id"));
		if (g == null) {
			return ShopServer.html("<html><head><meta charset=\"utf-8\"><title>商品详情</title></head>"
					+ "<body><p>商品不存在</p></body></html>");
		}
		return ShopServer.html("<html><head><meta charset=\"utf-8\"><title>" + g.optString("goods_name")
				+ "</title></head><body>" + g.optString("goods_body") + "</body></html>");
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
			list.put(new JSONObject()
					.put("youji_id", y.optInt("youji_id"))
					.put("youji_title", y.optString("youji_title"))
					.put("youji_time", y.optString("youji_time"))
					.put("youji_img", y.optString("youji_img"))
					.put("goods_name", g.optString("goods_name"))
					.put("goods_pic", g.optString("goods_image")));
		}
		return list;
	}
}
