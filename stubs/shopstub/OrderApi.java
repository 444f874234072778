// Part of the shop server's stand-in (stubs/), not the real server: the orders and favourites area
// (data.orders with their deliver_info, data.favorites).
package shopstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's endpoints of the orders and favourites area; registered by ShopServer at start.
 * Every call needs a member's key and sees that member's orders and favourites only.
 *
 * act=member_order: op=order_list (key, page, curpage, order_state: 0 = all, the tab "全部"; 40 =
 * done and not yet evaluated, "待评价") → {order_group_list:[{pay_sn, add_time, pay_amount,
 * order_list:[order with extend_order_goods]}]} + page_total, paged over the pay_sn groups, newest
 * first; op=order_cancel (key, order_id) → "1" when the order was in state 10
 * (now 0); op=order_receive (key, order_id) → "1" when it was in state 30 (now 40); op=search_deliver
 * (key, order_id) → {express_name, shipping_code, deliver_info:["time&amp;nbsp;&amp;nbsp;text"]}.
 * act=member_favorites: op=favorites_list (key, page, curpage) → {favorites_list:[{fav_id, goods_id,
 * goods_name, goods_image_url, goods_price}]} + page_total, newest first; op=favorites_del (key,
 * fav_id) → "1"; op=favorites_add (key, goods_id) → "1". Anything refused → {error}.
 */
final class OrderApi {

	private OrderApi() {
	}

	static void register(ShopServer s) {
		s.onMember("member_order", "order_list", (r, m) -> orderList(s, r, m));
		s.onMember("member_order", "order_cancel", (r, m) -> changeState(s, r, m, 10, 0, "只能取消待付款的订单"));
		s.onMember("member_order", "order_receive", (r, m) -> changeState(s, r, m, 30, 40, "只能确认已发货的订单"));
		s.on("member_order", "search_deliver", r -> searchDeliver(s, r));
		s.onMember("member_favorites", "favorites_list", (r, m) -> favoritesList(s, r, m));
		s.onMember("member_favorites", "favorites_del",
				(r, m) -> s.removeOwn("favorites", "fav_id", r.intParam("fav_id"), "member_id", m, "收藏不存在"));
		s.onMember("member_favorites", "favorites_add", (r, m) -> favoritesAdd(s, r, m));
	}

	/** What the list shows for each state. */
	private static String stateDesc(int state) {
		switch (state) {
		case 0:
			return "已取消";
		case 10:
			return "待付款";
		case 20:
			return "待发货";
		case 30:
			return "待收货";
		case 40:
			return "交易完成";
		default:
			return "";
		}
	}

	private static Object orderList(ShopServer s, Req r, JSONObject m) throws Exception {
		int state = r.intParam("order_state");
		List<JSONObject> orders = new ArrayList<JSONObject>();
		for (JSONObject o : s.where("orders", "buyer_id", m.optInt("member_id"))) {
			if ((state == 0 || o.optInt("order_state") == state) && o.optInt("delete_state") == 0
					&& (state != 40 || o.optInt("evaluation_state") == 0)) {
				orders.add(o);
			}
		}
		Collections.sort(orders, Comparator.comparingLong((JSONObject o) -> o.optLong("add_time"))
				.thenComparingInt(o -> o.optInt("order_id")).reversed());
		Map<String, List<JSONObject>> groups = new LinkedHashMap<String, List<JSONObject>>();
		for (JSONObject o : orders) {
			groups.computeIfAbsent(o.optString("pay_sn"), k -> new ArrayList<JSONObject>()).add(o);
		}
		JSONArray out = new JSONArray();
		for (String paySn : ShopServer.slice(r, new ArrayList<String>(groups.keySet()))) {
			double payAmount = 0;
			long addTime = 0;
			JSONArray list = new JSONArray();
			for (JSONObject o : groups.get(paySn)) {
				if (o.optInt("order_state") == 10) {
					payAmount += o.optDouble("order_amount", 0);
				}
				addTime = Math.max(addTime, o.optLong("add_time"));
				list.put(order(s, m, o));
			}
			out.put(new JSONObject()
					.put("pay_sn", paySn)
					.put("add_time", String.valueOf(addTime))
					.put("pay_amount", ShopServer.money(payAmount))
					.put("order_list", list));
		}
		return ShopServer.paged(r, new JSONObject().put("order_group_list", out), groups.size());
	}

	/** An order of the member m as the list shows it. */
	private static JSONObject order(ShopServer s, JSONObject m, JSONObject o) throws Exception {
		int state = o.optInt("order_state");
		JSONObject out = ShopServer.pick(o, "order_id", "order_sn", "pay_sn", "store_id", "buyer_id", "payment_code",
				"shipping_code")
				.put("store_name", CatalogApi.storeName(s, o.optInt("store_id")))
				.put("buyer_name", m.optString("member_name"))
				.put("buyer_email", m.optString("member_email"))
				.put("payment_name", "offline".equals(o.optString("payment_code")) ? "货到付款" : "在线付款")
				.put("state_desc", stateDesc(state))
				.put("if_cancel", String.valueOf(state == 10))
				.put("if_receive", String.valueOf(state == 30))
				.put("if_lock", String.valueOf(o.optInt("lock_state") > 0))
				.put("if_deliver", String.valueOf(state == 30 || state == 40));
		for (String f : new String[] { "add_time", "payment_time", "finnshed_time", "delay_time" }) {
			out.put(f, String.valueOf(o.optLong(f)));
		}
		for (String f : new String[] { "goods_amount", "order_amount", "rcb_amount", "pd_amount", "shipping_fee",
				"refund_amount" }) {
			out.put(f, ShopServer.money(o.optDouble(f, 0)));
		}
		for (String f : new String[] { "evaluation_state", "order_state", "refund_state", "lock_state", "delete_state",
				"order_from" }) {
			out.put(f, o.optInt(f));
		}
		JSONArray goods = new JSONArray();
		JSONArray lines = o.optJSONArray("goods");
		for (int i = 0; lines != null && i < lines.length(); i++) {
			JSONObject g = lines.getJSONObject(i);
			goods.put(CatalogApi.row(g, "rec_id", "goods_id", "goods_name", "goods_num", "gc_id")
					.put("order_id", o.optInt("order_id"))
					.put("goods_price", ShopServer.money(g.optDouble("goods_price", 0)))
					.put("goods_pay_price", ShopServer.money(g.optDouble("goods_price", 0) * g.optInt("goods_num")))
					.put("store_id", o.optInt("store_id"))
					.put("buyer_id", o.optInt("buyer_id"))
					.put("goods_type", 1)
					.put("promotions_id", 0)
					.put("commis_rate", "0"));
		}
		return out.put("extend_order_goods", goods);
	}

	/** Moves the member's order from state from to state to; refused in any other state. */
	private static Object changeState(ShopServer s, Req r, JSONObject m, int from, int to, String refused)
			throws Exception {
		JSONObject o = s.own("orders", "order_id", r.intParam("order_id"), "buyer_id", m);
		if (o == null) {
			return ShopServer.error("订单不存在");
		}
		if (o.optInt("order_state") != from) {
			return ShopServer.error(refused);
		}
		o.put("order_state", to);
		if (to == 40) {
			o.put("finnshed_time", System.currentTimeMillis() / 1000);
		}
		return "1";
	}

	/** The express and its steps; the app reads a refusal from datas.error, beside empty steps. */
	private static Object searchDeliver(ShopServer s, Req r) throws Exception {
		JSONObject m = r.member();
		JSONObject o = m == null ? null : s.own("orders", "order_id", r.intParam("order_id"), "buyer_id", m);
		if (o == null) {
			return new JSONObject().put("express_name", "").put("shipping_code", "").put("deliver_info", new JSONArray())
					.put("error", m == null ? "请登录" : "订单不存在");
		}
		JSONArray steps = o.optJSONArray("deliver_info");
		return ShopServer.pick(o, "express_name", "shipping_code")
				.put("deliver_info", steps == null ? new JSONArray() : new JSONArray(steps.toString()));
	}

	/** The member's goods favourites (not the store ones), oldest first. */
	static List<JSONObject> goodsFavorites(ShopServer s, JSONObject m) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject f : s.where("favorites", "member_id", m.optInt("member_id"))) {
			if (!"store".equals(f.optString("fav_type"))) {
				out.add(f);
			}
		}
		return out;
	}

	private static Object favoritesList(ShopServer s, Req r, JSONObject m) throws Exception {
		List<JSONObject> favs = new ArrayList<JSONObject>();
		for (JSONObject f : goodsFavorites(s, m)) {
			if (CatalogApi.goods(s, f.optInt("goods_id")) != null) {
				favs.add(f);
			}
		}
		Collections.sort(favs, Comparator.comparingLong((JSONObject f) -> f.optLong("fav_time"))
				.thenComparingInt(f -> f.optInt("fav_id")).reversed());
		JSONArray out = new JSONArray();
		for (JSONObject f : ShopServer.slice(r, favs)) {
			out.put(CatalogApi.row(CatalogApi.goods(s, f.optInt("goods_id")), "goods_id", "goods_name", "goods_price")
					.put("fav_id", f.optInt("fav_id")));
		}
		return ShopServer.paged(r, new JSONObject().put("favorites_list", out), favs.size());
	}

	/** favorites_add (key, goods_id), from the goods detail: "1", or {error} (no goods, already kept). */
	private static Object favoritesAdd(ShopServer s, Req r, JSONObject m) throws Exception {
		JSONObject g = CatalogApi.goods(s, r.intParam("goods_id"));
		if (g == null) {
			return ShopServer.error("商品不存在");
		}
		for (JSONObject f : goodsFavorites(s, m)) {
			if (f.optInt("goods_id") == g.optInt("goods_id")) {
				return ShopServer.error("您已经收藏过该商品");
			}
		}
		s.list("favorites").put(new JSONObject()
				.put("fav_id", s.nextId("favorites", "fav_id"))
				.put("member_id", m.optInt("member_id"))
				.put("fav_type", "goods")
				.put("goods_id", g.optInt("goods_id"))
				.put("fav_time", System.currentTimeMillis() / 1000));
		return "1";
	}
}
