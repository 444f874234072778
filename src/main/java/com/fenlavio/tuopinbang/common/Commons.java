/*
 * Holds the app's server endpoint addresses as string constants, a few static fields for runtime
 * values the whole app shares, and static helpers that check strings for emptiness, phone and
 * email shape, and an embedded HTTP address. Each endpoint is built once, when the class loads, by
 * appending an act/op query to a base address, so callers only add their own parameters. The city,
 * registration, protocol, email and image fields are public and not final, so any code can
 * overwrite them and every reader sees the last value written. The fields set to null stay null
 * until something assigns them. The helpers keep no state and can be called in any order.
 */
package com.fenlavio.tuopinbang.common;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All members are static, so the class is used through its name without creating an instance.
 */
public class Commons {

	// 电话号码
	public static final String phoneNumber = "13000000000";

	/**
	 * Ends in a slash, so every constant below that appends "index.php?..." forms a valid path.
	 * goods_body ends with an empty goods_id= parameter, so callers must append the id themselves,
	 * and goods_class_ holds exactly the same value as goods_class.
	 */
	public static final String WEB_URL = "http://www.mall.example/mobile/";
	/**
	 * Has no trailing slash, unlike WEB_URL, so anything built on it, such as bang_f, must supply
	 * the leading "/mobile/..." itself.
	 */
	public static final String WEB_URLs = "http://www.mall.example";// web端
	// ==分类列表==
	public static final String goods_class = WEB_URL + "index.php?act=goods_class";
	// ==分类列表==
	public static final String goods_class_ = WEB_URL + "index.php?act=goods_class";

	// APK版本
	public static final String apk_version = WEB_URL + "index.php?act=index&op=apk_version";

	// 主页地址
	public static final String index = WEB_URL + "index.php?act=index";

	// 会员中心主页
	public static final String member_mall = WEB_URL + "index.php?act=member_index";

	// 文章页
	public static final String bang_f = WEB_URLs + "/mobile/member/index.php?act=article&op=article_edit&article_id=44";

	public static final String guaran = WEB_URL + "index.php?act=guaran";

	// 专题活动
	public static final String special = WEB_URL + "index.php?act=index&op=special";
	// 地区
	public static final String area_list = WEB_URL + "index.php?act=member_address&op=area_list";
	// ==商品详情==
	public static final String goods_detail = WEB_URL + "index.php?act=goods&op=goods_detail";

	// ==积分商品详情==
	public static final String pointprod = WEB_URL + "index.php?act=pointprod&op=pinfo";
	// ==商品详情内容==
	public static final String goods_body = WEB_URL + "index.php?act=goods&op=goods_body&goods_id=";
	// ==商品列表==
	public static final String goods_list = WEB_URL + "index.php?act=goods&op=goods_list";
	public static final String goodsyouji = WEB_URL + "index.php?act=goods&op=goodsyouji";

	// ==加入购物车==
	public static final String cart_add = WEB_URL + "index.php?act=member_cart&op=cart_add";

	// ==积分加入购物车==
	public static final String add_pointcart = WEB_URL + "index.php?act=pointcart&op=add";

	// 立即兑换1
	public static final String step1 = WEB_URL + "index.php?act=pointcart&op=step1";
	// 立即兑换2
	public static final String step2 = WEB_URL + "index.php?act=pointcart&op=step2";
	// 立即兑换3
	public static final String step3 = WEB_URL + "index.php?act=pointcart&op=step3";

	// ==加入收藏夹==
	public static final String favorites_add = WEB_URL + "index.php?act=member_favorites&op=favorites_add";
	// ==取消收藏==
	public static final String favorites_delete = WEB_URL + "index.php?act=member_favorites&op=favorites_del";
	// ==预售==
	public static final String goods_presell = WEB_URL + "index.php?act=goods_presell&op=index";
	// ==收藏夹列表==
	public static final String favorites_list = WEB_URL + "index.php?act=member_favorites&op=favorites_list";

	// 地址列表
	public static final String member_address_list = WEB_URL + "index.php?act=member_address&op=address_list";
	// 地址详情
	public static final String member_address_list_detail = WEB_URL + "index.php?act=member_address&op=address_info";
	// 添加地址
	public static final String member_address_add = WEB_URL + "index.php?act=member_address&op=address_add";
	// 修改地址
	public static final String member_address_edit = WEB_URL + "index.php?act=member_address&op=address_edit";
	// 删除地址
	public static final String member_address_delete = WEB_URL + "index.php?act=member_address&op=address_del";

	// ==会员登录==
	public static final String member_login = WEB_URL + "index.php?act=login";
	// ==注册==
	public static final String member_register = WEB_URL + "index.php?act=login&op=register";

	// ==商家列表==
	public static final String store_list = WEB_URL + "index.php?act=store_list";
	// ==商家信息==
	public static final String store_info = WEB_URL + "index.php?act=store&op=store_info";
	// ==店铺商品分类==
	public static final String store_goods_class = WEB_URL + "index.php?act=store&op=store_goods_class";
	// ==会员登出==
	public static final String member_logout = WEB_URL + "index.php?act=logout";
	// ==留言==
	public static final String feedback_add = WEB_URL + "index.php?act=member_feedback&op=feedback_add";

	// ==会员信息==
	public static final String member_info_update = WEB_URL + "index.php?act=member_index&op=member";

	// ==修改密码==
	public static final String modify_pwd = WEB_URL + "index.php?act=member_index&op=modify_pwd";
	// ==购物车列表==
	public static final String cart_list = WEB_URL + "index.php?act=member_cart&op=cart_list";
	// ==购物车删除==
	public static final String cart_delete = WEB_URL + "index.php?act=member_cart&op=cart_del";
	// ==购物车加减==
	public static final String cart_edit_quantity = WEB_URL + "index.php?act=member_cart&op=cart_edit_quantity";
	// ==购买 第一步==
	public static final String buy_step1 = WEB_URL + "index.php?act=member_buy&op=buy_step1";
	// ==购买 第二步==
	public static final String buy_step2 = WEB_URL + "index.php?act=member_buy&op=buy_step2";
	// ==更换收货地址（运费）==
	public static final String change_address = WEB_URL + "index.php?act=member_buy&op=change_address";
	// ==代金券列表==
	public static final String voucher_list = WEB_URL + "index.php?act=member_voucher&op=voucher_list";
	// ==支付方式==
	public static final String payment_list = WEB_URL + "index.php?act=member_payment&op=payment_list";
	// ==支付==
	public static final String pay = WEB_URL + "index.php?act=member_payment&op=pay";
	// ==虚拟订单支付==
	public static final String vr_pay = WEB_URL + "index.php?act=member_payment&op=vr_pay";
	// ==虚拟商品购买 第一步==
	public static final String vr_buy_step1 = WEB_URL + "index.php?act=member_vr_buy&op=buy_step1";
	// ==虚拟商品购买 第二步==
	public static final String vr_buy_step2 = WEB_URL + "index.php?act=member_vr_buy&op=buy_step2";
	// ==虚拟商品购买 第三步==
	public static final String vr_buy_step3 = WEB_URL + "index.php?act=member_vr_buy&op=buy_step3";

	// ==订单列表==
	public static final String order_list = WEB_URL + "index.php?act=member_order&op=order_list";
	// ==取消订单==
	public static final String order_cancel = WEB_URL + "index.php?act=member_order&op=order_cancel";
	// ==发票列表==
	public static final String invoice_list = WEB_URL + "index.php?act=member_invoice&op=invoice_list";
	// ==删除发票==
	public static final String invoice_delete = WEB_URL + "index.php?act=member_invoice&op=invoice_del";

	// ==添加发票==
	public static final String invoice_add = WEB_URL + "index.php?act=member_invoice&op=invoice_add";
	// ==发票内容列表==
	public static final String invoice_content_list = WEB_URL + "index.php?act=member_invoice&op=invoice_content_list";
	// ==确认收货==
	public static final String order_receive = WEB_URL + "index.php?act=member_order&op=order_receive";

	// ==虚拟订单列表==
	public static final String vr_order_list = WEB_URL + "index.php?act=member_vr_order&op=order_list";
	// ==虚拟订单 即将过期列表==
	public static final String indate_code_list = WEB_URL + "index.php?act=member_vr_order&op=indate_code_list";

	// ==虚拟订单 取消订单==
	public static final String vr_order_cancel = WEB_URL + "index.php?act=member_vr_order&op=order_cancel";

	// ==物流列表==
	public static final String search_deliver = WEB_URL + "index.php?act=member_order&op=search_deliver";

	// Wap地址
	public static final String wap_URL = "http://www.mall.example/wap/tmpl/product_detail.html?";

	// 定位城市 ID
	public static String cityid = "403";
	// 定位城市 NAME
	public static String cityname = "贵阳";
	// 推送注册ID
	public static String RegistrationID = null;

	// 协议信息
	public static String protocol = null;

	// 邮箱
	public static String email = null;
	// IOS图片
	public static String ios_img = null;
	// Android图片
	public static String android_img = null;

	/**
	 * Returns false for null or empty input because TextUtils.isEmpty covers both cases, so unlike
	 * isMobile it does not throw on null.
	 */
	public static boolean isMobileNO(String mobiles) {
		// String.matches needs the whole string to fit, so exactly 11 digits are required.
		// "13812345678" passes, while "1381234567" (10 digits), "12812345678" (second digit 2) and
		// a number with surrounding spaces all fail.
		String telRegex = "[1][43587]\\d{9}";// 第1位为数字1，第2位为3、4、5、7、8中的一个，后面是9位0～9的数字。
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}

	// 判断 是不是 null 或者是空白
	public static boolean IsNull(String str) {
		// The null test comes first so the later calls never run on a null reference. trim drops
		// leading and trailing characters up to the space code, so "   " counts as empty, and the
		// equals("") test gives the same answer as the trim test alone.
		return str == null || str.equals("") || str.trim().length() <= 0;
	}

	// 判断 是不是 null 或者是空白 或者是 0
	public static boolean IsNull1(String str) {
		// Only the exact string "0" adds a case: " 0 " trims to length 1 and "00" equals nothing
		// here, so both return false.
		return str == null || str.equals("") || str.equals("0") || str.trim().length() <= 0;
	}

	// 验证手机号码
	public static boolean isMobile(String str) {
		Pattern p = null;
		Matcher m = null;
		boolean b = false;
		// The pattern is compiled on every call, and the ^ and $ anchors change nothing because
		// matches already requires the whole input to fit.
		p = Pattern.compile("^[1][3,4,5,7,8][0-9]{9}$");
		// Pattern.matcher throws NullPointerException for null, so callers must check str first,
		// for example with NoNull.
		m = p.matcher(str);
		b = m.matches();
		return b;
	}

	/**
	 * 验证邮箱格式
	 */
	public static boolean emailFormat(String email) {
		boolean tag = true;

		final String pattern1 = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		final Pattern pattern = Pattern.compile(pattern1);
		final Matcher mat = pattern.matcher(email);
		// find alone would accept a match anywhere, but the anchors force the whole string to
		// match. A null email throws from matcher before this point.
		if (!mat.find()) {
			tag = false;
		}
		return tag;
	}

	// 验证不是 null 也不是空白
	public static boolean NoNull(String str) {
		// Is the exact logical negation of IsNull for every input, so null yields false.
		return str != null && !str.equals("") && str.trim().length() > 0;
	}

	// 验证是否包含 HTTP 地址
	public static boolean HasHTTP(String str) {

		Pattern pattern = Pattern.compile("http://(([a-zA-z0-9]|-){1,}\\.){1,}[a-zA-z0-9]{1,}-*");
		Matcher matcher = pattern.matcher(str);

		return matcher.find();

	}
}
