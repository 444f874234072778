// Part of the shop server's stand-in (stubs/), not the real server: the member area (log in,
// register, log out, member centre, profile, password), answered from the in-memory seed
// (members, orders, favorites).
package shopstub;

import org.json.JSONObject;

import java.util.Base64;

/**
 * act=login (username, password, client) → {username, userid, key} or {error};
 * act=login&amp;op=register (username, password, password_confirm, email, client) → the same;
 * act=logout (username, key, client) → "1" (the key stops working) or {error};
 * act=member_index (key) → {member_info:{…}};
 * act=member_index&amp;op=member (key, member_truename, member_sex, member_avatar Base64 JPEG, birthday) → 1 or 0;
 * act=member_index&amp;op=modify_pwd (key, old_password, new_password) → 1 or 0 (1 also ends the member's keys);
 * an uploaded avatar is served at its member_avatar path.
 */
final class MemberApi {

	/** Where the seed's avatars and the uploaded ones live. */
	private static final String AVATARS = "/data/upload/shop/avatar/";

	private MemberApi() {
	}

	static void register(ShopServer s) {
		s.on("login", null, r -> login(s, r, false));
		s.on("login", "register", r -> login(s, r, true));
		s.on("logout", null, r -> logout(s, r));
		s.onMember("member_index", null, (r, m) -> memberIndex(s, m));
		s.on("member_index", "member", r -> infoUpdate(r));
		s.on("member_index", "modify_pwd", r -> modifyPwd(s, r));
		s.onPath(AVATARS, r -> avatar(s, r));
	}

	/** Logs in, or registers (register) and logs in: {username, userid, key} of the new login, or {error}. */
	private static Object login(ShopServer s, Req r, boolean register) throws Exception {
		String username = r.param("username").trim();
		String password = r.param("password");
		if (username.isEmpty() || password.isEmpty()) {
			return ShopServer.error("用户名和密码不能为空");
		}
		JSONObject m = byName(s, username);
		if (register) {
			if (!password.equals(r.param("password_confirm"))) {
				return ShopServer.error("两次输入的密码不一致");
			}
			if (m != null) {
				return ShopServer.error("用户名已存在");
			}
			m = new JSONObject()
					.put("member_id", s.nextId("members", "member_id"))
					.put("member_name", username)
					.put("member_passwd", password)
					.put("member_email", r.param("email"));
			s.list("members").put(m);
		} else if (m == null || !password.equals(m.optString("member_passwd"))) {
			return ShopServer.error("用户名或密码错误");
		}
		int id = m.optInt("member_id");
		return new JSONObject()
				.put("username", m.optString("member_name"))
				.put("userid", String.valueOf(id))
				.put("key", s.issueKey(id));
	}

	/** The member whose member_name is name, or null. */
	private static JSONObject byName(ShopServer s, String name) {
		for (JSONObject m : s.rows("members")) {
			if (m.optString("member_name").equals(name)) {
				return m;
			}
		}
		return null;
	}

	private static Object logout(ShopServer s, Req r) throws Exception {
		JSONObject m = r.member();
		if (m == null || !m.optString("member_name").equals(r.param("username"))) {
			return ShopServer.error("请登录");
		}
		s.dropKey(r.param("key"));
		return "1";
	}

	/** Stores nickname, sex, birthday and, when sent, the avatar; the app reads datas as a number. */
	private static Object infoUpdate(Req r) throws Exception {
		JSONObject m = r.member();
		if (m == null) {
			return 0;
		}
		int sex = r.intParam("member_sex", 3);
		m.put("member_truename", r.param("member_truename"))
				.put("member_sex", sex >= 1 && sex <= 3 ? sex : 3)
				.put("member_birthday", r.param("birthday"));
		if (r.has("member_avatar")) {
			// Each upload gets a new name, so that the app loads it anew.
			byte[] jpeg = Base64.getMimeDecoder().decode(r.param("member_avatar"));
			int n = m.optInt("avatar_uploads") + 1;
			m.put("avatar_uploads", n)
					.put("avatar_jpeg", Base64.getEncoder().encodeToString(jpeg))
					.put("member_avatar", ShopServer.HOST + AVATARS + "avatar_" + m.optInt("member_id") + "_" + n + ".jpg");
		}
		return 1;
	}

	/** Checks the old password; a change ends every login of the member. */
	private static Object modifyPwd(ShopServer s, Req r) throws Exception {
		JSONObject m = r.member();
		if (m == null || r.param("new_password").isEmpty()
				|| !r.param("old_password").equals(m.optString("member_passwd"))) {
			return 0;
		}
		m.put("member_passwd", r.param("new_password"));
		s.dropKeys(m.optInt("member_id"));
		return 1;
	}

	/** An uploaded avatar as it was sent; any other avatar path gets the placeholder. */
	private static Object avatar(ShopServer s, Req r) {
		for (JSONObject m : s.rows("members")) {
			if (m.has("avatar_jpeg") && m.optString("member_avatar").equals(ShopServer.HOST + r.path)) {
				return new ShopServer.Reply(200, "image/jpeg", Base64.getDecoder().decode(m.optString("avatar_jpeg")));
			}
		}
		return s.image();
	}

	private static Object memberIndex(ShopServer s, JSONObject m) throws Exception {
		int id = m.optInt("member_id");
		int nopay = 0;
		int noreceipt = 0;
		int noeval = 0;
		for (JSONObject o : s.where("orders", "buyer_id", id)) {
			int state = o.optInt("delete_state") == 0 ? o.optInt("order_state") : -1;
			nopay += state == 10 ? 1 : 0;
			noreceipt += state == 30 ? 1 : 0;
			noeval += state == 40 && o.optInt("evaluation_state") == 0 ? 1 : 0;
		}
		int favGoods = OrderApi.goodsFavorites(s, m).size();
		String nick = m.optString("member_truename");
		JSONObject info = new JSONObject()
				.put("member_id", String.valueOf(id))
				.put("user_name", nick.isEmpty() ? m.optString("member_name") : nick)
				.put("avatar", m.optString("member_avatar"))
				.put("member_sex", String.valueOf(m.optInt("member_sex", 3)))
				.put("birthday", m.optString("member_birthday"))
				.put("email", m.optString("member_email"))
				.put("point", String.valueOf(m.optInt("member_points")))
				.put("predepoit", m.optString("available_predeposit", "0.00"))
				.put("available_rc_balance", m.optString("available_rc_balance", "0.00"))
				.put("order_nopay_count", String.valueOf(nopay))
				.put("order_noreceipt_count", String.valueOf(noreceipt))
				.put("order_noeval_count", String.valueOf(noeval))
				.put("favorites_goods", String.valueOf(favGoods))
				.put("favorites_store", String.valueOf(s.where("favorites", "member_id", id).size() - favGoods));
		return new JSONObject().put("member_info", info);
	}
}
