/*
 * Turns each server call into a blocking HTTP request and returns the response body as a string.
 * Each public method takes its address from Commons, or from the caller, and builds form fields
 * through p, which turns every value into a string. post URL-encodes the non-null fields as a
 * UTF-8 form body, get sends a plain GET, and both read the body through read. Any failure,
 * whether a null address, an I/O error, a timeout or a status other than 200, is logged and
 * becomes "", so callers check for an empty string instead of catching exceptions. returnBitMap
 * follows the same pattern for images but returns null on failure.
 */
package com.fenlavio.tuopinbang.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.fenlavio.tuopinbang.common.Commons;

/**
 * 网络请求：每个方法把参数按服务器的名字发给 Commons 里的地址，返回应答正文（没有正文时为 ""，从不为 null）。
 * 调用者自己开线程；这里的请求都是同步的。
 */
public class CommonService {

	/**
	 * Both values are in milliseconds: 10 s to connect and 20 s with no data while reading.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	// ==首页==
	public static String get_index() {
		return get(Commons.index);
	}

	// ==APK版本==
	public static String apk_version() {
		return get(Commons.apk_version);
	}

	// ==分类==
	public static String goods_class() {
		return get(Commons.goods_class);
	}

	public static String goods_class_(int gc_id) {
		// Int arguments go through String.valueOf in p, so a gc_id of 12 is sent as "12".
		return post(Commons.goods_class_, p("gc_id", gc_id));
	}

	// ==商品列表==
	public static String goods_list_default(int order, int page, int curpage, int gc_id) {
		// Same address as goods_list but with no key field, because post sends only the pairs
		// listed.
		return post(Commons.goods_list, p("order", order), p("page", page), p("curpage", curpage), p("gc_id", gc_id));
	}

	public static String goods_list(int key, int order, int page, int curpage, int gc_id) {
		return post(Commons.goods_list, p("key", key), p("order", order), p("page", page), p("curpage", curpage),
				p("gc_id", gc_id));
	}

	/**
	 * The keyword variants replace gc_id with a keyword string; a null keyword is left out of the
	 * body.
	 */
	public static String goods_list_keyword(int order, int page, int curpage, String keyword) {
		return post(Commons.goods_list, p("order", order), p("page", page), p("curpage", curpage),
				p("keyword", keyword));
	}

	public static String goods_list_keyword_key(int key, int order, int page, int curpage, String keyword) {
		return post(Commons.goods_list, p("key", key), p("order", order), p("page", page), p("curpage", curpage),
				p("keyword", keyword));
	}

	public static String goodss_keyword(String keyword) {
		// Sends only the keyword field, with no order or paging fields.
		return post(Commons.goods_list, p("keyword", keyword));
	}

	// ==商品详情==
	public static String goodsDetail(int goods_id) {
		return post(Commons.goods_detail, p("goods_id", goods_id));
	}

	public static String goodsyouji(int goods_id) {
		return post(Commons.goodsyouji, p("goods_id", goods_id));
	}

	public static String goods_presell() {
		return get(Commons.goods_presell);
	}

	// ==首页导航给出的地址==
	public static String nav_url(String url) {
		// The caller supplies the full address; a null address returns "" without any connection.
		return get(url);
	}

	public static String nav_url1(String url, int page, int curpage) {
		// Posts paging fields to a caller-given address, for lists opened from the home
		// navigation.
		return post(url, p("page", page), p("curpage", curpage));
	}

	public static String guaran(String guaran_id, String guaran_amount) {
		return post(Commons.guaran, p("guaran_id", guaran_id), p("guaran_amount", guaran_amount));
	}

	// ==店铺==
	public static String store_list(String keyword) {
		return post(Commons.store_list, p("keyword", keyword));
	}

	public static String store_info(String key, int store_id) {
		// Here key is a string field, unlike the int key the goods list methods send.
		return post(Commons.store_info, p("key", key), p("store_id", store_id));
	}

	// ==会员==
	public static String checkMemberLogin(String username, String password, String client) {
		// The credentials go as ordinary URL-encoded form fields in the POST body.
		return post(Commons.member_login, p("username", username), p("password", password), p("client", client));
	}

	public static String MemberRegister(String username, String password, String password_confirm, String email,
			String client) {
		return post(Commons.member_register, p("username", username), p("password", password),
				p("password_confirm", password_confirm), p("email", email), p("client", client));
	}

	public static String Memberlogout(String username, String key, String client) {
		return post(Commons.member_logout, p("username", username), p("key", key), p("client", client));
	}

	public static String MemberNall(String key) {
		return post(Commons.member_mall, p("key", key));
	}

	public static String member_info_update(String member_id, String key, String member_truename,
			String member_sex, String member_avatar, String birthday) {
		// Any argument left null is dropped from the body rather than sent as an empty value.
		return post(Commons.member_info_update, p("member_id", member_id), p("key", key),
				p("member_truename", member_truename), p("member_sex", member_sex), p("member_avatar", member_avatar),
				p("birthday", birthday));
	}

	public static String modify_pwd(String key, String member_id, String old_password, String new_password) {
		return post(Commons.modify_pwd, p("key", key), p("member_id", member_id), p("old_password", old_password),
				p("new_password", new_password));
	}

	// ==地区==
	public static String AreaList(String key) {
		return post(Commons.area_list, p("key", key));
	}

	public static String CityList(String key, int area_id) {
		// Same address as AreaList; adding area_id is the only difference in the request.
		return post(Commons.area_list, p("key", key), p("area_id", area_id));
	}

	// ==收货地址==
	public static String MemberAddressList(String key) {
		return post(Commons.member_address_list, p("key", key));
	}

	public static String MemberAddressListDetail(String key, int address_id) {
		return post(Commons.member_address_list_detail, p("key", key), p("address_id", address_id));
	}

	// email 是服务器的 tel_phone（编辑页把 tel_phone 读回邮箱栏），telNum 是 mob_phone
	public static String MemberAddressAdd(String key, String true_name, int city_id, int area_id, String area_info,
			String address, String email, String telNum) {
		return post(Commons.member_address_add, p("key", key), p("true_name", true_name), p("city_id", city_id),
				p("area_id", area_id), p("area_info", area_info), p("address", address), p("tel_phone", email),
				p("mob_phone", telNum));
	}

	public static String MemberAddressEdit(String key, int address_id, String true_name, int area_id, int city_id,
			String area_info, String address, String telNum, String email) {
		// The parameter order differs from MemberAddressAdd (area_id before city_id, telNum before
		// email), but each value still goes to the same server field.
		return post(Commons.member_address_edit, p("key", key), p("address_id", address_id),
				p("true_name", true_name), p("city_id", city_id), p("area_id", area_id), p("area_info", area_info),
				p("address", address), p("tel_phone", email), p("mob_phone", telNum));
	}

	public static String MemberAddressDelete(String key, int address_id) {
		return post(Commons.member_address_delete, p("key", key), p("address_id", address_id));
	}

	// ==购物车==
	public static String carAdd(String key, int goods_id, int quantity) {
		return post(Commons.cart_add, p("key", key), p("goods_id", goods_id), p("quantity", quantity));
	}

	public static String carList(String key) {
		return post(Commons.cart_list, p("key", key));
	}

	public static String carDelete(String key, int cart_id) {
		return post(Commons.cart_delete, p("key", key), p("cart_id", cart_id));
	}

	public static String carEditQuantity(String key, int cart_id, int quantity) {
		return post(Commons.cart_edit_quantity, p("key", key), p("cart_id", cart_id), p("quantity", quantity));
	}

	// ==购买==
	// 立即购买：cart_id 为 "goods_id|数量"，不经购物车
	public static String buyNow(String key, String cart_id) {
		return post(Commons.buy_step1, p("key", key), p("cart_id", cart_id), p("ifcart", 0));
	}

	public static String buyNowCart(String key, String cart_id, int ifcart) {
		// ifcart is passed through as given; buyNow fixes it at 0.
		return post(Commons.buy_step1, p("key", key), p("cart_id", cart_id), p("ifcart", ifcart));
	}

	public static String buyNowCart(String key, String cart_id, int ifcart, int address_id, String vat_hash,
			String offpay_hash, String offpay_hash_batch, String pay_name, int invoice_id, String voucher,
			int pd_pay, String password, String fcode) {
		// Null string arguments are dropped, while int arguments are always sent, so an invoice_id
		// of 0 goes as "0".
		return post(Commons.buy_step2, p("key", key), p("cart_id", cart_id), p("ifcart", ifcart),
				p("address_id", address_id), p("vat_hash", vat_hash), p("offpay_hash", offpay_hash),
				p("offpay_hash_batch", offpay_hash_batch), p("pay_name", pay_name), p("invoice_id", invoice_id),
				p("voucher", voucher), p("pd_pay", pd_pay), p("password", password), p("fcode", fcode));
	}

	public static String changeAddress(String key, String freight_hash, int city_id, int area_id) {
		return post(Commons.change_address, p("key", key), p("freight_hash", freight_hash), p("city_id", city_id),
				p("area_id", area_id));
	}

	// ==发票==
	public static String invoiceList(String key) {
		return post(Commons.invoice_list, p("key", key));
	}

	public static String invoiceDelete(String key, int inv_id) {
		return post(Commons.invoice_delete, p("key", key), p("inv_id", inv_id));
	}

	public static String invoiceAdd(String key, String inv_title_select, String inv_title, String inv_content) {
		return post(Commons.invoice_add, p("key", key), p("inv_title_select", inv_title_select),
				p("inv_title", inv_title), p("inv_content", inv_content));
	}

	public static String invoiceContentList(String key) {
		return post(Commons.invoice_content_list, p("key", key));
	}

	// ==订单==
	public static String orderLists(String key, int page, int curpage, int order_state) {
		// page is the page size and curpage the page number; order_state filters the list.
		return post(Commons.order_list, p("key", key), p("page", page), p("curpage", curpage),
				p("order_state", order_state));
	}

	public static String orderCancel(String key, int order_id) {
		return post(Commons.order_cancel, p("key", key), p("order_id", order_id));
	}

	public static String order_receive(String key, int order_id) {
		return post(Commons.order_receive, p("key", key), p("order_id", order_id));
	}

	public static String search_deliver(String key, int order_id) {
		return post(Commons.search_deliver, p("key", key), p("order_id", order_id));
	}

	// ==收藏==
	public static String favoritesList(String key, int page, int curpage) {
		return post(Commons.favorites_list, p("key", key), p("page", page), p("curpage", curpage));
	}

	public static String favoritesDelete(String key, int fav_id) {
		return post(Commons.favorites_delete, p("key", key), p("fav_id", fav_id));
	}

	public static String favoritesAdd(String key, int goods_id) {
		return post(Commons.favorites_add, p("key", key), p("goods_id", goods_id));
	}

	// ==支付==
	public static String paymentList(String key) {
		return post(Commons.payment_list, p("key", key));
	}

	public static String pay(String key, String pay_sn, String payment_code) {
		// pay_sn and payment_code are sent as given.
		return post(Commons.pay, p("key", key), p("pay_sn", pay_sn), p("payment_code", payment_code));
	}

	// ==积分兑换==
	public static String pointprod(int id) {
		return post(Commons.pointprod, p("id", id));
	}

	public static String add_pointcart(String key, String pgoods_id, String quantity) {
		// pgoods_id and quantity are taken as strings and sent unchanged.
		return post(Commons.add_pointcart, p("key", key), p("pgoods_id", pgoods_id), p("quantity", quantity));
	}

	public static String step1(String key) {
		// step1, step2 and step3 each post to their own address; step2 adds address_options and
		// step3 adds order_id.
		return post(Commons.step1, p("key", key));
	}

	public static String step2(String key, String address_options) {
		return post(Commons.step2, p("key", key), p("address_options", address_options));
	}

	public static String step3(String key, String order_id) {
		return post(Commons.step3, p("key", key), p("order_id", order_id));
	}

	// ==图片==
	public static Bitmap returnBitMap(String url) {
		// A null or empty address gives null without opening a connection.
		if (url == null || url.length() == 0) {
			return null;
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoInput(true);
			in = conn.getInputStream();
			// decodeStream returns null for data it cannot decode. An error status makes
			// getInputStream throw, and the catch turns that into null too.
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			Log.d("CommonService", "returnBitMap " + url + ": " + e);
			return null;
		} finally {
			// The stream is closed before disconnect, and close skips it when the connection
			// failed before it was opened.
			close(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static NameValuePair p(String name, Object value) {
		// A null value stays null so that post can skip it; anything else is sent as its
		// String.valueOf text.
		return new BasicNameValuePair(name, value == null ? null : String.valueOf(value));
	}

	// 表单 POST（UTF-8）；值为 null 的参数不发送
	private static String post(String url, NameValuePair... params) {
		if (url == null) {
			return "";
		}
		StringBuilder body = new StringBuilder();
		HttpURLConnection conn = null;
		OutputStream out = null;
		try {
			for (NameValuePair param : params) {
				// Skipped pairs add no separator, so there are no empty "name=" entries and no
				// stray '&'.
				if (param.getValue() == null) {
					continue;
				}
				if (body.length() > 0) {
					body.append('&');
				}
				// For example, p("gc_id", 3) and p("keyword", "a b") become "gc_id=3&keyword=a+b",
				// because URLEncoder writes spaces as '+'.
				body.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			// The body is encoded before connecting so that its exact byte length is known for the
			// fixed-length mode.
			byte[] data = body.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// This sets Content-Length to data.length and streams the body without buffering it,
			// so exactly that many bytes must be written.
			conn.setFixedLengthStreamingMode(data.length);
			out = conn.getOutputStream();
			out.write(data);
			out.flush();
			// The response is read only after the whole body has been flushed.
			return read(conn);
		} catch (Exception e) {
			Log.d("CommonService", "post " + url + ": " + e);
			return "";
		} finally {
			close(out);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String get(String url) {
		if (url == null) {
			return "";
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			return read(conn);
		} catch (Exception e) {
			Log.d("CommonService", "get " + url + ": " + e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	// 应答正文（UTF-8）；HTTP 错误时为 ""
	private static String read(HttpURLConnection conn) throws IOException {
		// Any code other than 200, even another 2xx such as 204, returns ""; the error stream is
		// closed unread.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			close(conn.getErrorStream());
			return "";
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// Reads in 4 KB chunks until read returns -1 at the end of the stream.
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			// The bytes are decoded only once the whole body has been collected, so a multibyte
			// UTF-8 character split across two chunks still decodes correctly.
			return new String(bytes.toByteArray(), "UTF-8");
		} finally {
			close(in);
		}
	}

	/**
	 * Accepts null, since getErrorStream can return none, and ignores errors on close so they
	 * cannot hide the result.
	 */
	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
