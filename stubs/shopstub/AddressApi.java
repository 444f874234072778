// Part of the shop server's stand-in (stubs/), not the real server: the address area (the region
// tree in data.areas, the members' addresses in data.addresses).
package shopstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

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
		s.onMember("member_address", "area_list", (r, m) -> areaList(s, r));
		s.onMember("member_address", "address_list", (r, m) -> addressList(s, m));
		s.onMember("member_address", "address_info", (r, m) -> addressInfo(s, r, m));
		s.onMember("member_address", "address_add", (r, m) -> addressAdd(s, r, m));
		s.onMember("member_address", "address_edit", (r, m) -> addressEdit(s, r, m));
		s.onMember("member_address", "address_del", (r, m) -> addressDel(s, r, m));
	}

	/** An address as the app reads it (the address screens, checkout and the points checkout). */
	static JSONObject view(JSONObject a) throws JSONException {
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

	/** The member's addresses as the app reads them. */
	static JSONArray views(ShopServer s, JSONObject m) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject a : s.where("addresses", "member_id", m.optInt("member_id"))) {
			out.put(view(a));
		}
		return out;
	}

	/** The address addressId when it is the member's, else null. */
	static JSONObject own(ShopServer s, JSONObject m, int addressId) {
		return s.own("addresses", "address_id", addressId, "member_id", m);
	}

	private static Object areaList(ShopServer s, Req r) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject a : s.where("areas", "area_parent_id", r.intParam("area_id"))) {
			out.put(ShopServer.pick(a, "area_id", "area_name"));
		}
		return new JSONObject().put("area_list", out);
	}

	private static Object addressList(ShopServer s, JSONObject m) throws Exception {
		return new JSONObject().put("address_list", views(s, m));
	}

	private static Object addressInfo(ShopServer s, Req r, JSONObject m) throws Exception {
		JSONObject a = own(s, m, r.intParam("address_id"));
		return a == null ? ShopServer.error("地址不存在") : new JSONObject().put("address_info", view(a));
	}

	private static Object addressAdd(ShopServer s, Req r, JSONObject m) throws Exception {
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

	private static Object addressEdit(ShopServer s, Req r, JSONObject m) throws Exception {
		JSONObject a = own(s, m, r.intParam("address_id"));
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

	private static Object addressDel(ShopServer s, Req r, JSONObject m) throws Exception {
		JSONObject a = own(s, m, r.intParam("address_id"));
		if (a == null) {
			return ShopServer.error("地址不存在");
		}
		s.remove("addresses", "address_id", a.optInt("address_id"));
		// The member keeps a default address while one is left.
		List<JSONObject> left = s.where("addresses", "member_id", a.optInt("member_id"));
		if (a.optInt("is_default") == 1 && !left.isEmpty()) {
			left.get(0).put("is_default", 1);
		}
		return "1";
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
}
