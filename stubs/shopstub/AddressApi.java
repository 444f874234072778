// Part of the shop server's stand-in (stubs/), not the real server: the address area.
// act=member_address: area_list (the region tree in data.areas), address_list, address_info, address_add, address_edit, address_del (data.addresses); see gaps/member.md section 3.
package shopstub;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in's endpoints of the address area; registered by ShopServer at start. Every call needs
 * a member's key and works on that member's addresses only.
 *
 * act=member_address: op=area_list (key, area_id: the parent, absent/0 = provinces) → {area_list:[{area_id, area_name}]};
 * op=address_list (key) → {address_list:[address]}; op=address_info (key, address_id) → {address_info:address};
 * op=address_add (key, true_name, city_id, area_id, area_info, address, tel_phone, mob_phone) → {address_id};
 * op=address_edit (the same plus address_id) → "1"; op=address_del (key, address_id) → "1"; else {error}.
 */
final class AddressApi {

	private static final String[] FIELDS = { "true_name", "area_info", "address", "tel_phone", "mob_phone" };

	private AddressApi() {
	}

	static void register(ShopServer s) {
		s.on("member_address", "area_list", r -> areaList(s, r));
		s.on("member_address", "address_list", r -> addressList(s, r));
		s.on("member_address", "address_info", r -> addressInfo(s, r));
		s.on("member_address", "address_add", r -> addressAdd(s, r));
		s.on("member_address", "address_edit", r -> addressEdit(s, r));
		s.on("member_address", "address_del", r -> addressDel(s, r));
	}

	private static Object areaList(ShopServer s, Req r) throws Exception {
		if (r.member() == null) {
			return ShopServer.error("请登录");
		}
		JSONArray out = new JSONArray();
		for (JSONObject a : s.where("areas", "area_parent_id", r.intParam("area_id"))) {
			out.put(new JSONObject().put("area_id", a.optInt("area_id")).put("area_name", a.optString("area_name")));
		}
		return new JSONObject().put("area_list", out);
	}

	private static Object addressList(ShopServer s, Req r) throws Exception {
		JSONObject m = r.member();
		if (m == null) {
			return ShopServer.error("请登录");
		}
		JSONArray out = new JSONArray();
		for (JSONObject a : s.where("addresses", "member_id", m.optInt("member_id"))) {
			out.put(view(a));
		}
		return new JSONObject().put("address_list", out);
	}

	private static Object addressInfo(ShopServer s, Req r) throws Exception {
		JSONObject a = own(s, r);
		if (a == null) {
			return ShopServer.error("地址不存在");
		}
		return new JSONObject().put("address_info", view(a));
	}

	private static Object addressAdd(ShopServer s, Req r) throws Exception {
		JSONObject m = r.member();
		if (m == null) {
			return ShopServer.error("请登录");
		}
		String bad = check(s, r);
		if (bad != null) {
			return ShopServer.error(bad);
		}
		int memberId = m.optInt("member_id");
		JSONObject a = new JSONObject()
				.put("address_id", s.nextId("addresses", "address_id"))
				.put("member_id", memberId)
				.put("is_default", s.where("addresses", "member_id", memberId).isEmpty() ? 1 : 0);
		fill(a, r);
		s.list("addresses").put(a);
		return new JSONObject().put("address_id", String.valueOf(a.optInt("address_id")));
	}

	private static Object addressEdit(ShopServer s, Req r) throws Exception {
		JSONObject a = own(s, r);
		if (a == null) {
			return ShopServer.error("地址不存在");
		}
		String bad = check(s, r);
		if (bad != null) {
			return ShopServer.error(bad);
		}
		fill(a, r);
		return "1";
	}

	private static Object addressDel(ShopServer s, Req r) throws Exception {
		JSONObject a = own(s, r);
		if (a == null) {
			return ShopServer.error("地址不存在");
		}
		s.remove("addresses", "address_id", a.optInt("address_id"));
		// The member keeps a default address while one is left.
		if (a.optInt("is_default") == 1) {
			for (JSONObject left : s.where("addresses", "member_id", a.optInt("member_id"))) {
				left.put("is_default", 1);
				break;
			}
		}
		return "1";
	}

	/** The address address_id when it belongs to the member of the key, else null. */
	private static JSONObject own(ShopServer s, Req r) {
		JSONObject m = r.member();
		JSONObject a = s.find("addresses", "address_id", r.intParam("address_id"));
		if (m == null || a == null || a.optInt("member_id") != m.optInt("member_id")) {
			return null;
		}
		return a;
	}

	/**
	 * Null when the form is whole: a name, a detail address, a phone, and a region that exists,
	 * city_id a city and area_id one of its counties (or the city itself when it has none).
	 */
	private static String check(ShopServer s, Req r) {
		if (!r.has("true_name") || !r.has("address") || !r.has("mob_phone") || !r.has("area_info")) {
			return "请填写完整的收货信息";
		}
		int cityId = r.intParam("city_id");
		int areaId = r.intParam("area_id");
		JSONObject city = s.find("areas", "area_id", cityId);
		JSONObject area = s.find("areas", "area_id", areaId);
		boolean counties = !s.where("areas", "area_parent_id", cityId).isEmpty();
		if (city == null || city.optInt("area_deep") != 2 || area == null
				|| (counties ? area.optInt("area_parent_id") != cityId : areaId != cityId)) {
			return "请选择所在地区";
		}
		return null;
	}

	private static void fill(JSONObject a, Req r) throws Exception {
		a.put("city_id", r.intParam("city_id")).put("area_id", r.intParam("area_id"));
		for (String f : FIELDS) {
			a.put(f, r.param(f));
		}
	}

	/** An address as the app reads it. */
	private static JSONObject view(JSONObject a) throws Exception {
		JSONObject out = new JSONObject()
				.put("address_id", a.optInt("address_id"))
				.put("city_id", a.optInt("city_id"))
				.put("area_id", a.optInt("area_id"))
				.put("is_default", a.optInt("is_default"));
		for (String f : FIELDS) {
			out.put(f, a.optString(f));
		}
		return out;
	}
}
