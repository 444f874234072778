// Part of the shop server's stand-in (stubs/), not the real server: the points centre area.
// Its endpoints come with the helper of that area: act=pointprod&op=pinfo; act=pointcart: add, step1, step2, step3 (data.points_goods, members' member_points); see gaps/points.md section 3. The points goods list behind the home tile is HomeApi's points_goods.
package shopstub;

/** The stand-in's endpoints of the points centre area; registered by ShopServer at start. */
final class PointsApi {

	private PointsApi() {
	}

	static void register(ShopServer s) {
	}
}
