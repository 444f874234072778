// Part of the shop server's stand-in (stubs/), not the real server: the address area.
// Its endpoints come with the helper of that area: act=member_address: area_list (the region tree in data.areas), address_list, address_info, address_add, address_edit, address_del (data.addresses); see gaps/member.md section 3.
package shopstub;

/** The stand-in's endpoints of the address area; registered by ShopServer at start. */
final class AddressApi {

	private AddressApi() {
	}

	static void register(ShopServer s) {
	}
}
