// Part of the shop server's stand-in (stubs/), not the real server: the stores area.
// Its endpoints come with the helper of that area: act=store_list (keyword); act=store: store_info, store_goods_class; act=guaran (guaran_id, which the app fills with the guaran_name); act=goods_presell (goods with is_presell=1); see gaps/orders.md and gaps/points.md section 3.
package shopstub;

/** The stand-in's endpoints of the stores area; registered by ShopServer at start. */
final class StoreApi {

	private StoreApi() {
	}

	static void register(ShopServer s) {
	}
}
