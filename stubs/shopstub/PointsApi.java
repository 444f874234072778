// Part of the shop server's stand-in (stubs/), not the real server: the points centre area.
// Its endpoints come with the helper of that area: act=pointprod&op=pinfo; act=pointcart: add, step1, step2, step3 (data.points_goods, data.points_cart, data.points_orders, members' member_points); see gaps/points.md section 3. The points goods list behind the home tile is HomeApi's points_goods.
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
		s.on("pointcart", "step1", r -> step1(s, r));
		s.on("pointcart", "step2", r -> step2(s, r));
		s.on("pointcart", "step3", r -> step3(s, r));
	}

	private static Object pinfo(ShopServer s, Req r) throws Exception {
		JSONObject p = s.find("points_goods", "pgoods_id", r.intParam("id"));
		if (p == null) {
			return ShopServer.error("礼品不存在");
		}
		return new JSONObject().put("prodinfo", new JSONObject()
				.put("pgoods_id", p.optInt("pgoods_id"))
				.put("pgoods_name", p.optString("pgoods_name"))
				.put("pgoods_image", p.optString("pgoods_image"))
				.put("pgoods_price", p.optString("pgoods_price"))
				.put("pgoods_points", String.valueOf(p.optInt("pgoods_points")))
				.put("pgoods_storage", String.valueOf(p.optInt("pgoods_storage"))));
	}

	/** {"code":400,"done":"false","datas":{"error":message}}. */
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
		int memberId = m.optInt("member_id");
		JSONObject line = null;
		for (JSONObject c : s.where("points_cart", "member_id", memberId)) {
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
					.put("pcart_id", s.nextId("points_cart", "pcart_id"))
					.put("member_id", memberId)
					.put("pgoods_id", p.optInt("pgoods_id"))
					.put("quantity", total));
		} else {
			line.put("quantity", total);
		}
		return ShopServer.json(new JSONObject().put("code", 200).put("done", "true").put("datas", "1"));
	}

	private static Object step1(ShopServer s, Req r) throws Exception {
		JSONObject m = r.member();
		if (m == null) {
			return ShopServer.error("请登录");
		}
		int memberId = m.optInt("member_id");
		JSONArray lines = new JSONArray();
		int all = 0;
		for (JSONObject c : s.where("points_cart", "member_id", memberId)) {
			JSONObject p = s.find("points_goods", "pgoods_id", c.optInt("pgoods_id"));
			if (p == null) {
				continue;
			}
			int points = p.optInt("pgoods_points") * c.optInt("quantity");
			all += points;
			lines.put(new JSONObject()
					.put("pgoods_id", p.optInt("pgoods_id"))
					.put("pgoods_name", p.optString("pgoods_name"))
					.put("pgoods_image", p.optString("pgoods_image"))
					.put("pgoods_price", p.optString("pgoods_price"))
					.put("pgoods_points", String.valueOf(p.optInt("pgoods_points")))
					.put("pgoods_storage", String.valueOf(p.optInt("pgoods_storage")))
					.put("quantity", String.valueOf(c.optInt("quantity")))
					.put("onepoints", String.valueOf(points)));
		}
		JSONArray addresses = new JSONArray();
		for (JSONObject a : s.where("addresses", "member_id", memberId)) {
			addresses.put(new JSONObject()
					.put("address_id", a.optInt("address_id"))
					.put("city_id", a.optInt("city_id"))
					.put("area_id", a.optInt("area_id"))
					.put("is_default", a.optInt("is_default"))
					.put("true_name", a.optString("true_name"))
					.put("area_info", a.optString("area_info"))
					.put("address", a.optString("address"))
					.put("tel_phone", a.optString("tel_phone"))
					.put("mob_phone", a.optString("mob_phone")));
		}
		return new JSONObject()
				.put("pointprod_arr", new JSONObject().put("pgoods_pointall", String.valueOf(all)).put("pointprod_list", lines))
				.put("address_list", addresses);
	}

	private static Object step2(ShopServer s, Req r) throws Exception {
		JSONObject m = r.member();
		if (m == null) {
			return ShopServer.error("请登录");
		}
		int memberId = m.optInt("member_id");
		JSONObject address = s.find("addresses", "address_id", r.intParam("address_options"));
		if (address == null || address.optInt("member_id") != memberId) {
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
			goods.put(new JSONObject()
					.put("pgoods_id", p.optInt("pgoods_id"))
					.put("pgoods_name", p.optString("pgoods_name"))
					.put("point_goodsnum", c.optInt("quantity"))
					.put("point_goodspoints", p.optInt("pgoods_points")));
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
				.put("point_ordersn", String.valueOf(9000000000000L + orderId))
				.put("point_buyerid", memberId)
				.put("point_buyername", m.optString("member_name"))
				.put("point_allpoint", all)
				.put("point_addtime", System.currentTimeMillis() / 1000)
				.put("point_orderstate", 20)
				.put("address_id", address.optInt("address_id"))
				.put("point_truename", address.optString("true_name"))
				.put("point_areainfo", address.optString("area_info"))
				.put("point_address", address.optString("address"))
				.put("point_mobphone", address.optString("mob_phone"))
				.put("goods", goods));
		s.remove("points_cart", "member_id", memberId);
		return String.valueOf(orderId);
	}

	private static Object step3(ShopServer s, Req r) throws Exception {
		JSONObject m = r.member();
		if (m == null) {
			return ShopServer.error("请登录");
		}
		JSONObject o = s.find("points_orders", "point_orderid", r.intParam("order_id"));
		if (o == null || o.optInt("point_buyerid") != m.optInt("member_id")) {
			return ShopServer.error("兑换订单不存在");
		}
		return new JSONObject().put("order_info", new JSONObject()
				.put("point_orderid", o.optInt("point_orderid"))
				.put("point_ordersn", o.optString("point_ordersn"))
				.put("point_allpoint", String.valueOf(o.optInt("point_allpoint")))
				.put("point_orderstate", o.optInt("point_orderstate")));
	}
}
