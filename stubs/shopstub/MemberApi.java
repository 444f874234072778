// Part of the shop server's stand-in (stubs/), not the real server: the member area (log in,
// member centre; register, log out, profile and password come with the member helpers), answered
// from the in-memory seed (members, orders, favorites).
package shopstub;

import org.json.JSONObject;

/**
 * act=login (username, password, client) → {username, userid, key} or {error};
 * act=member_index (key) → {member_info:{…}}.
 */
final class MemberApi {

	private MemberApi() {
	}

	static void register(ShopServer s) {
		s.on("login", null, r -> login(s, r));
		s.on("member_index", null, r -> memberIndex(s, r));
	}

	/** The member whose member_name is name, or null. */
	static JSONObject byName(ShopServer s, String name) {
		for (JSONObject m : s.rows("members")) {
			if (m.optString("member_name").equals(name)) {
				return m;
			}
		}
		return null;
	}

	private static Object login(ShopServer s, Req r) throws Exception {
		String username = r.param("username").trim();
		String password = r.param("password");
		if (username.isEmpty() || password.isEmpty()) {
			return ShopServer.error("用户名和密码不能为空");
		}
		JSONObject m = byName(s, username);
		if (m == null || !password.equals(m.optString("member_passwd"))) {
			return ShopServer.error("用户名或密码错误");
		}
		int id = m.optInt("member_id");
		return new JSONObject()
				.put("username", m.optString("member_name"))
				.put("userid", String.valueOf(id))
				.put("key", s.issueKey(id));
	}

	private static Object memberIndex(ShopServer s, Req r) throws Exception {
		JSONObject m = r.member();
		if (m == null) {
			return ShopServer.error("请登录");
		}
		int id = m.optInt("member_id");
		int nopay = 0;
		int noreceipt = 0;
		int noeval = 0;
		for (JSONObject o : s.where("orders", "buyer_id", id)) {
			if (o.optInt("delete_state") != 0) {
				continue;
			}
			switch (o.optInt("order_state")) {
			case 10:
				nopay++;
				break;
			case 30:
				noreceipt++;
				break;
			case 40:
				if (o.optInt("evaluation_state") == 0) {
					noeval++;
				}
				break;
			default:
				break;
			}
		}
		int favGoods = 0;
		int favStore = 0;
		for (JSONObject f : s.where("favorites", "member_id", id)) {
			if ("store".equals(f.optString("fav_type"))) {
				favStore++;
			} else {
				favGoods++;
			}
		}
		String nick = m.optString("member_truename");
		JSONObject info = new JSONObject()
				.put("member_id", String.valueOf(id))
				.put("member_name", m.optString("member_name"))
				.put("user_name", nick.isEmpty() ? m.optString("member_name") : nick)
				.put("avatar", m.optString("member_avatar"))
				.put("member_sex", String.valueOf(m.optInt("member_sex", 3)))
				.put("birthday", m.optString("member_birthday"))
				.put("email", m.optString("member_email"))
				.put("mobile", m.optString("member_mobile"))
				.put("point", String.valueOf(m.optInt("member_points")))
				.put("predepoit", m.optString("available_predeposit", "0.00"))
				.put("available_rc_balance", m.optString("available_rc_balance", "0.00"))
				.put("order_nopay_count", String.valueOf(nopay))
				.put("order_noreceipt_count", String.valueOf(noreceipt))
				.put("order_noeval_count", String.valueOf(noeval))
				.put("favorites_goods", String.valueOf(favGoods))
				.put("favorites_store", String.valueOf(favStore));
		return new JSONObject().put("member_info", info);
	}
}
