/*
 * Serializable bean for a logged-in member's profile summary: balances, order counts, favourites,
 * points and personal details. Every field is a String, including counts, balances, the sex code
 * and the birthday, so callers must parse them before any arithmetic or comparison. The getters
 * and setters only store and return the given reference.
 */
package com.fenlavio.tuopinbang.bean;

import java.io.Serializable;

public class MemberInfoLogin implements Serializable {
	private String available_rc_balance;// string 代金币余额	[1]
	private String user_name;// string 用户名	[2]
	private String avatar;// string 用户头像	[3]
	/**
	 * The three order counts are text; an unset one is null, not "0".
	 */
	private String order_nopay_count;// int 待付款订单 [4]
	private String order_noreceipt_count;// int 待收货订单	[5]
	private String order_noeval_count;// int	[6]
	private String favorites_goods;// int 我的收藏（商品收藏数）	[7]
	private String favorites_store;// int 我的收藏（店铺收藏数）	[8]
	/**
	 * The balance stays text, so this bean does no rounding or number formatting.
	 */
	private String predepoit;// float 可用余额	[9]
	/**
	 * The code is stored as the given text; nothing here checks that it is one of the three listed
	 * values.
	 */
	private String member_sex;// int 会员性别 1:'男' 2:'女' 3:'保密'	[10]
	private String member_id;//int  用户ID	[11]
	/**
	 * A date kept as plain text; its format is whatever the setter was given.
	 */
	private String birthday;// date 生日	[12]
	private String point;// int 积分	[13]
	private String email;// string 邮箱	[14]

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getOrder_noreceipt_count() {
		return order_noreceipt_count;
	}

	public void setOrder_noreceipt_count(String order_noreceipt_count) {
		this.order_noreceipt_count = order_noreceipt_count;
	}

	public String getAvailable_rc_balance() {
		return available_rc_balance;
	}

	public void setAvailable_rc_balance(String available_rc_balance) {
		this.available_rc_balance = available_rc_balance;
	}

	public String getOrder_noeval_count() {
		return order_noeval_count;
	}

	public void setOrder_noeval_count(String order_noeval_count) {
		this.order_noeval_count = order_noeval_count;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFavorites_goods() {
		return favorites_goods;
	}

	public void setFavorites_goods(String favorites_goods) {
		this.favorites_goods = favorites_goods;
	}

	public String getFavorites_store() {
		return favorites_store;
	}

	public void setFavorites_store(String favorites_store) {
		this.favorites_store = favorites_store;
	}

	public String getPredepoit() {
		return predepoit;
	}

	public void setPredepoit(String predepoit) {
		this.predepoit = predepoit;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getOrder_nopay_count() {
		return order_nopay_count;
	}

	public void setOrder_nopay_count(String order_nopay_count) {
		this.order_nopay_count = order_nopay_count;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getMember_sex() {
		return member_sex;
	}

	public void setMember_sex(String member_sex) {
		this.member_sex = member_sex;
	}
}
