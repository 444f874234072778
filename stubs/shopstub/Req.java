// Part of the shop server's stand-in (stubs/), not the real server: one request as the endpoints
// see it, with the query string and form body merged.
package shopstub;

import org.json.JSONObject;

import java.util.Map;

/** One request: its parameters (query and form body merged) and path. */
final class Req {
	/** The path, e.g. /mobile/index.php or /data/upload/.../x.png. */
	final String path;
	private final ShopServer server;
	private final Map<String, String> params;

	Req(ShopServer server, String path, Map<String, String> params) {
		this.server = server;
		this.path = path;
		this.params = params;
	}

	/** The parameter's value, "" when absent. */
	String param(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	/** Whether the parameter was sent with a non-empty value. */
	boolean has(String name) {
		return !param(name).isEmpty();
	}

	/** The parameter as an int, 0 when absent or not a number. */
	int intParam(String name) {
		return intParam(name, 0);
	}

	/** The parameter as an int, def when absent or not a number. */
	int intParam(String name, int def) {
		String v = param(name).trim();
		try {
			return Integer.parseInt(v);
		} catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(v);
			} catch (NumberFormatException e2) {
				return def;
			}
		}
	}

	/** The member whose issued login key is the key parameter, or null. */
	JSONObject member() {
		return server.memberByKey(param("key"));
	}
}
