// Part of the shop server's stand-in (stubs/), not the real server: the orders and favourites area.
// Its endpoints come with the helper of that area: act=member_order: order_list, order_cancel, order_receive, search_deliver (data.orders with their deliver_info); act=member_favorites: favorites_list, favorites_del (data.favorites; favorites_add is the catalog area's); see gaps/orders.md section 3.
package shopstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The stand-in's endpoints of the orders and favourites area; registered by ShopServer at start.
 * Every call needs a member's key and sees that member's orders and favourites only.
 *
 * act=member_order: op=order_list (key, page, curpage, order_state: 0 = all, the tab "全部"; 40 = done and not yet evaluated, "待评价") → {order_group_list:[{pay_sn,
 * add_time, pay_amount, order_list:[order with extend_order_goods]}]} + page_total, paged over the
 * pay_sn groups, newest first; op=order_cancel (key, order_id) → "1" when the order was in state 10
 * (now 0); op=order_receive (key, order_id) → "1" when it was in state 30 (now 40); op=search_deliver
 * (key, order_id) → {express_name, shipping_code, deliver_info:["time&amp;nbsp;&amp;nbsp;text"]}.
 * act=member_favorites: op=favorites_list (key, page, curpage) → {favorites_list:[{fav_id, goods_id,
 * goods_name, goods_image_url, goods_price}]} + page_total, newest first; op=favorites_del (key,
 * fav_id) → "1". Anything refused → {error}.
 */
final class OrderApi {

	private OrderApi() {
	}

	static void register(ShopServer s) {
		s.on("member_order", "order_list", r -> orderList(s, r));
		s.on("member_order", "order_cancel", r -> changeState(s, r, 10, 0, "只能取消待付款的订单"));
		s.on("member_order", "order_receive", r -> changeState(s, r, 30, 40, "只能确认已发货的订单"));
		s.on("member_order", "search_deliver", r -> searchDeliver(s, r));
		s.on("member_favorites", "favorites_list", r -> favoritesList(s, r));
		s.on("member_favorites", "favorites_del", r -> favoritesDel(s, r));
		s.on("member_favorites", "favorites_add", r -> favoritesAdd(s, r)); // the catalog area's
	}

	/** What the list shows for each state. */
	static String stateDesc(int state) {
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

	private static Object orderList(ShopServer s, Req r) throws Exception {
		JSONObject m = r.member();
		if (m == null) {
			return ShopServer.error("请登录");
		}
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
			String paySn = o.optString("pay_sn");
			if (!groups.containsKey(paySn)) {
				groups.put(paySn, new ArrayList<JSONObject>());
			}
			groups.get(paySn).add(o);
		}
		int page = r.intParam("page");
		int curpage = Math.max(1, r.intParam("curpage", 1));
		JSONArray out = new JSONArray();
		for (String paySn : ShopServer.slice(new ArrayList<String>(groups.keySet()), page, curpage)) {
			double payAmount = 0;
			long addTime = 0;
			JSONArray list = new JSONArray();
			for (JSONObject o : groups.get(paySn)) {
				if (o.optInt("order_state") == 10) {
					payAmount += o.optDouble("order_amount", 0);
				}
				addTime = Math.max(addTime, o.optLong("add_time"));
				list.put(order(s, o));
			}
			out.put(new JSONObject()
					.put("pay_sn", paySn)
					.put("add_time", String.valueOf(addTime))
					.put("pay_amount", String.format(Locale.ROOT, "%.2f", payAmount))
					.put("order_list", list));
		}
		return ShopServer.paged(new JSONObject().put("order_group_list", out),
				ShopServer.pageTotal(groups.size(), page), curpage);
	}

	private static JSONObject order(ShopServer s, JSONObject o) throws Exception {
		int state = o.optInt("order_state");
		JSONObject out = new JSONObject()
				.put("order_id", o.optInt("order_id"))
				.put("order_sn", o.optString("order_sn"))
				.put("pay_sn", o.optString("pay_sn"))
				.put("store_id", o.optInt("store_id"))
				.put("store_name", CatalogApi.storeName(s, o.optInt("store_id")))
				.put("buyer_id", o.optInt("buyer_id"))
				.put("buyer_name", o.optString("buyer_name"))
				.put("buyer_email", o.optString("buyer_email"))
				.put("payment_code", o.optString("payment_code"))
				.put("payment_name", o.optString("payment_name"))
				.put("shipping_code", o.optString("shipping_code"))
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
			out.put(f, String.format(Locale.ROOT, "%.2f", o.optDouble(f, 0)));
		}
		for (String f : new String[] { "evaluation_state", "order_state", "refund_state", "lock_state", "delete_state",
				"order_from" }) {
			out.put(f, o.optInt(f));
		}
		JSONArray goods = new JSONArray();
		JSONArray lines = o.optJSONArray("goods");
		for (int i = 0; lines != null && i < lines.length(); i++) {
			JSONObject g = lines.getJSONObject(i);
			goods.put(new JSONObject()
					.put("rec_id", g.optInt("rec_id"))
					.put("order_id", o.optInt("order_id"))
					.put("goods_id", g.optInt("goods_id"))
					.put("goods_name", g.optString("goods_name"))
					.put("goods_price", String.format(Locale.ROOT, "%.2f", g.optDouble("goods_price", 0)))
					.put("goods_num", g.optInt("goods_num"))
					.put("goods_pay_price", String.format(Locale.ROOT, "%.2f", g.optDouble("goods_pay_price", 0)))
					.put("store_id", o.optInt("store_id"))
					.put("buyer_id", o.optInt("buyer_id"))
					.put("goods_type", g.optInt("goods_type", 1))
					.put("promotions_id", g.optInt("promotions_id"))
					.put("commis_rate", g.optString("commis_rate", "0"))
					.put("gc_id", g.optInt("gc_id"))
					.put("goods_image_url", ShopServer.url(g.optString("goods_image"))));
		}
		out.put("extend_order_goods", goods);
		return out;
	}

	/** The member's own order named by order_id, or null. */
	private static JSONObject ownOrder(ShopServer s, Req r, JSONObject m) {
		JSONObject o = s.find("orders", "order_id", r.intParam("order_id"));
		return o != null && o.optInt("buyer_id") == m.optInt("member_id") ? o : null;
	}

	/** Moves the member's order from state from to state to; refused in any other state. */
	private static Object changeState(ShopServer s, Req r, int from, int to, String refused) throws Exception {
		JSONObject m = r.member();
		if (m == null) {
			return ShopServer.error("请登录");
		}
		JSONObject o = ownOrder(s, r, m);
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

	private static Object searchDeliver(ShopServer s, Req r) throws Exception {
		JSONObject m = r.member();
		JSONObject o = m == null ? null : ownOrder(s, r, m);
		JSONObject out = new JSONObject();
		if (o == null) {
			return out.put("express_name", "").put("shipping_code", "").put("deliver_info", new JSONArray())
					.put("error", m == null ? "请登录" : "订单不存在");
		}
		JSONArray steps = o.optJSONArray("deliver_info");
		return out.put("express_name", o.optString("express_name"))
				.put("shipping_code", o.optString("shipping_code"))
				.put("deliver_info", steps == null ? new JSONArray() : new JSONArray(steps.toString()));
	}

	private static Object favoritesList(ShopServer s, Req r) throws Exception {
		JSONObject m = r.member();
		if (m == null) {
			return ShopServer.error("请登录");
		}
		List<JSONObject> favs = new ArrayList<JSONObject>();
		for (JSONObject f : s.where("favorites", "member_id", m.optInt("member_id"))) {
			if (!"store".equals(f.optString("fav_type")) && CatalogApi.goods(s, f.optInt("goods_id")) != null) {
				favs.add(f);
			}
		}
		Collections.sort(favs, Comparator.comparingLong((JSONObject f) -> f.optLong("fav_time"))
				.thenComparingInt(f -> f.optInt("fav_id")).reversed());
		int page = r.intParam("page");
		int curpage = Math.max(1, r.intParam("curpage", 1));
		JSONArray out = new JSONArray();
		for (JSONObject f : ShopServer.slice(favs, page, curpage)) {
			JSONObject g = CatalogApi.goods(s, f.optInt("goods_id"));
			out.put(new JSONObject()
					.put("fav_id", f.optInt("fav_id"))
					.put("goods_id", g.optInt("goods_id"))
					.put("goods_name", g.optString("goods_name"))
					.put("goods_image_url", ShopServer.url(g.optString("goods_image")))
					.put("goods_price", g.optString("goods_price")));
		}
		return ShopServer.paged(new JSONObject().put("favorites_list", out),
				ShopServer.pageTotal(favs.size(), page), curpage);
	}

	private static Object favoritesDel(ShopServer s, Req r) throws Exception {
		JSONObject m = r.member();
		if (m == null) {
			return ShopServer.error("请登录");
		}
		JSONObject f = s.find("favorites", "fav_id", r.intParam("fav_id"));
		if (f == null || f.optInt("member_id") != m.optInt("member_id")) {
			return ShopServer.error("收藏不存在");
		}
		s.remove("favorites", "fav_id", f.optInt("fav_id"));
		return "1";
	}

	/** favorites_add (key, goods_id), from the goods detail: "1", or {error} (no member, no goods, already kept). */
	private static Object favoritesAdd(ShopServer s, Req r) throws Exception {
		JSONObject m = r.member();
		if (m == null) {
			return ShopServer.error("请登录");
		}
		JSONObject g = CatalogApi.goods(s, r.intParam("goods_id"));
		if (g == null) {
			return ShopServer.error("商品不存在");
		}
		for (JSONObject f : s.where("favorites", "member_id", m.optInt("member_id"))) {
			if (!"store".equals(f.optString("fav_type")) && f.optInt("goods_id") == g.optInt("goods_id")) {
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
