// Part of the shop server's stand-in (stubs/), not the real server: the points centre area
// (data.points_goods, data.points_cart, data.points_orders, the members' member_points). The points
// goods list behind the home tile is HomeApi's points_goods.
package shopstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The stand-in's endpoints of the points centre area; registered by ShopServer at start.
 *
 * act=pointprod&op=pinfo (id) → {prodinfo:{pgoods_id, pgoods_name, pgoods_image, pgoods_price,
 * pgoods_points, pgoods_storage}}. act=pointcart (all with the member's key): op=add (pgoods_id,
 * quantity) puts the quantity into the member's points cart, no more than the stock, and answers
 * {"code":200,"done":"true"} or {"code":400,"done":"false","datas":{error}}; op=step1 →
 * {pointprod_arr:{pgoods_pointall, pointprod_list:[line]}, address_list:[address]}; op=step2
 * (address_options: the address_id) makes a points order of the whole cart for that address, takes
 * the points and the stock and empties the cart, → the new point_orderid; refused (too few points,
 * too little stock, empty cart, not the member's address) → {error}; op=step3 (order_id) → the
 * member's points order.
 */
final class PointsApi {

	private PointsApi() {
	}

	static void register(ShopServer s) {
		s.on("pointprod", "pinfo", r -> pinfo(s, r));
		s.on("pointcart", "add", r -> add(s, r));
		s.onMember("pointcart", "step1", (r, m) -> step1(s, m));
		s.onMember("pointcart", "step2", (r, m) -> step2(s, r, m));
		s.onMember("pointcart", "step3", (r, m) -> step3(s, r, m));
	}

	private static Object pinfo(ShopServer s, Req r) throws Exception {
		JSONObject p = s.find("points_goods", "pgoods_id", r.intParam("id"));
		if (p == null) {
			return ShopServer.error("礼品不存在");
		}
		return new JSONObject().put("prodinfo", ShopServer.pick(p, "pgoods_id", "pgoods_name", "pgoods_image",
				"pgoods_price", "pgoods_points", "pgoods_storage"));
	}

	/** The app reads done: {"code":400,"done":"false","datas":{"error":message}}. */
	private static ShopServer.Reply refused(String message) throws Exception {
		return ShopServer.json(new JSONObject().put("code", 400).put("done", "false")
				.put("datas", new JSONObject().put("error", message)));
	}

	private static Object add(ShopServer s, Req r) throws Exception {
		JSONObject m = r.member();
		if (m == null) {
			return refused("请登录");
		}
		JSONObject p = s.find("points_goods", "pgoods_id", r.intParam("pgoods_id"));
		if (p == null) {
			return refused("礼品不存在");
		}
		int quantity = r.intParam("quantity");
		if (quantity < 1) {
			return refused("兑换数量不正确");
		}
		JSONObject line = null;
		for (JSONObject c : s.where("points_cart", "member_id", m.optInt("member_id"))) {
			if (c.optInt("pgoods_id") == p.optInt("pgoods_id")) {
				line = c;
			}
		}
		int total = quantity + (line == null ? 0 : line.optInt("quantity"));
		if (total > p.optInt("pgoods_storage")) {
			return refused("礼品库存不足");
		}
		if (line == null) {
			s.list("points_cart").put(new JSONObject()
					.put("member_id", m.optInt("member_id"))
					.put("pgoods_id", p.optInt("pgoods_id"))
					.put("quantity", total));
		} else {
			line.put("quantity", total);
		}
		return ShopServer.json(new JSONObject().put("code", 200).put("done", "true").put("datas", "1"));
	}

	private static Object step1(ShopServer s, JSONObject m) throws Exception {
		JSONArray lines = new JSONArray();
		int all = 0;
		for (JSONObject c : s.where("points_cart", "member_id", m.optInt("member_id"))) {
			JSONObject p = s.find("points_goods", "pgoods_id", c.optInt("pgoods_id"));
			if (p == null) {
				continue;
			}
			int points = p.optInt("pgoods_points") * c.optInt("quantity");
			all += points;
			lines.put(ShopServer.pick(p, "pgoods_id", "pgoods_name", "pgoods_image", "pgoods_price", "pgoods_points",
					"pgoods_storage")
					.put("quantity", String.valueOf(c.optInt("quantity")))
					.put("onepoints", String.valueOf(points)));
		}
		return new JSONObject()
				.put("pointprod_arr", new JSONObject().put("pgoods_pointall", String.valueOf(all)).put("pointprod_list", lines))
				.put("address_list", AddressApi.views(s, m));
	}

	private static Object step2(ShopServer s, Req r, JSONObject m) throws Exception {
		int memberId = m.optInt("member_id");
		JSONObject address = AddressApi.own(s, m, r.intParam("address_options"));
		if (address == null) {
			return ShopServer.error("请选择收货地址");
		}
		List<JSONObject> cart = s.where("points_cart", "member_id", memberId);
		if (cart.isEmpty()) {
			return ShopServer.error("兑换礼品为空");
		}
		int all = 0;
		JSONArray goods = new JSONArray();
		for (JSONObject c : cart) {
			JSONObject p = s.find("points_goods", "pgoods_id", c.optInt("pgoods_id"));
			if (p == null || c.optInt("quantity") > p.optInt("pgoods_storage")) {
				return ShopServer.error("礼品库存不足");
			}
			all += p.optInt("pgoods_points") * c.optInt("quantity");
			goods.put(new JSONObject().put("pgoods_id", p.optInt("pgoods_id")).put("quantity", c.optInt("quantity")));
		}
		if (all > m.optInt("member_points")) {
			return ShopServer.error("积分不足");
		}
		for (JSONObject c : cart) {
			JSONObject p = s.find("points_goods", "pgoods_id", c.optInt("pgoods_id"));
			p.put("pgoods_storage", p.optInt("pgoods_storage") - c.optInt("quantity"));
		}
		m.put("member_points", m.optInt("member_points") - all);
		int orderId = s.nextId("points_orders", "point_orderid");
		s.list("points_orders").put(new JSONObject()
				.put("point_orderid", orderId)
				.put("point_buyerid", memberId)
				.put("point_allpoint", all)
				.put("point_addtime", System.currentTimeMillis() / 1000)
				.put("point_orderstate", 20)
				.put("address_id", address.optInt("address_id"))
				.put("goods", goods));
		s.remove("points_cart", "member_id", memberId);
		return String.valueOf(orderId);
	}

	/** The app only logs this answer. */
	private static Object step3(ShopServer s, Req r, JSONObject m) throws Exception {
		JSONObject o = s.own("points_orders", "point_orderid", r.intParam("order_id"), "point_buyerid", m);
		if (o == null) {
			return ShopServer.error("兑换订单不存在");
		}
		return new JSONObject().put("order_info", ShopServer.pick(o, "point_orderid", "point_allpoint", "point_orderstate"));
	}
}
