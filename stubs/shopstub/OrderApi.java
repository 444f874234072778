// Part of the shop server's stand-in (stubs/), not the real server: the orders and favourites area.
// Its endpoints come with the helper of that area: act=member_order: order_list, order_cancel, order_receive, search_deliver (data.orders with their deliver_info); act=member_favorites: favorites_list, favorites_add, favorites_del; see gaps/orders.md section 3.
package shopstub;

/** The stand-in's endpoints of the orders and favourites area; registered by ShopServer at start. */
final class OrderApi {

	private OrderApi() {
	}

	static void register(ShopServer s) {
	}
}
