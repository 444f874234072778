/*
 * Carries one Item3 list entry in which every value except goods_id is text, including prices,
 * sale counts, ratings and flags. The setters store the text as given, so formatting and empty
 * strings pass through untouched. Only the id, name, price and image can be read back through
 * getters.
 */
package com.fenlavio.tuopinbang.bean;

import java.io.Serializable;

/**
 * A goods entry of the Item3 list (goods_list[]).
 */
public class GoodsITEM3 implements Serializable {
	private int goods_id;
	private String goods_name;
	private String goods_jingle;
	private String store_name;
	/**
	 * goods_price is a String here but a float in Goods and CartGoods, so moving a value between
	 * them needs parsing. For example, Float.parseFloat("19.90") gives 19.9f, while a non-numeric
	 * string throws NumberFormatException.
	 */
	private String goods_price;
	private String is_own_shop;
	private String goods_marketprice;
	private String goods_image;
	private String goods_salenum;
	private String evaluation_good_star;
	private String evaluation_count;
	/**
	 * The flags is_virtual through have_gift, and is_own_shop above, are strings rather than the
	 * ints that Goods uses. Any test on them is therefore a string comparison with equals, not a
	 * numeric one, and a null flag must be handled before a method is called on it.
	 */
	private String is_virtual;
	private String is_presell;
	private String is_fcode;
	private String have_gift;

	public int getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(int goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public void setGoods_jingle(String goods_jingle) {
		this.goods_jingle = goods_jingle;
	}

	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}

	public String getGoods_price() {
		return goods_price;
	}

	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}

	public void setIs_own_shop(String is_own_shop) {
		this.is_own_shop = is_own_shop;
	}

	public void setGoods_marketprice(String goods_marketprice) {
		this.goods_marketprice = goods_marketprice;
	}

	public String getGoods_image() {
		return goods_image;
	}

	public void setGoods_image(String goods_image) {
		this.goods_image = goods_image;
	}

	public void setGoods_salenum(String goods_salenum) {
		this.goods_salenum = goods_salenum;
	}

	public void setEvaluation_good_star(String evaluation_good_star) {
		this.evaluation_good_star = evaluation_good_star;
	}

	public void setEvaluation_count(String evaluation_count) {
		this.evaluation_count = evaluation_count;
	}

	public void setIs_virtual(String is_virtual) {
		this.is_virtual = is_virtual;
	}

	public void setIs_presell(String is_presell) {
		this.is_presell = is_presell;
	}

	public void setIs_fcode(String is_fcode) {
		this.is_fcode = is_fcode;
	}

	public void setHave_gift(String have_gift) {
		this.have_gift = have_gift;
	}
}
