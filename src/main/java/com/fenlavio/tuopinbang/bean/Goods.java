/*
 * Holds the detail-screen goods: prices as floats, counts and flags as ints, and the spec data as
 * raw JSON strings. No parsing happens here, and each spec string is held exactly as set, while
 * the KeyAndValue family of beans models the parts a spec object is read into. Every accessor
 * reads or writes one field with no checks, so any limit or stock rule is enforced by the code
 * that reads these values.
 */
package com.fenlavio.tuopinbang.bean;

import java.io.Serializable;

/**
 * The goods of the detail screen and its spec data (goods_detail); the spec fields hold JSON text.
 */
public class Goods implements Serializable {
	private int goods_id;
	private String goods_name;
	private String goods_image;
	private float goods_price;
	private float goods_marketprice;
	private int goods_salenum;
	private int goods_click;
	/**
	 * goods_storage is a plain int that can be set to any value, including a negative one, so
	 * stock checks rest with whoever reads getGoods_storage.
	 */
	private int goods_storage;
	private String goods_jingle;
	/**
	 * upper_limit reads 0 on a new instance, which cannot be told apart from a limit of 0 that the
	 * source actually sent.
	 */
	private int upper_limit;
	private int evaluation_good_star;
	private int evaluation_count;
	/**
	 * The is_* and have_gift fields are ints, not booleans, so any test on them is numeric and
	 * depends on the values the source sends. Among them, only is_virtual can be read back here.
	 */
	private int is_fcode;
	private int is_appoint;
	private int is_presell;
	private int have_gift;
	private int is_virtual;
	/**
	 * virtual_limit has its own getter and setter and, like upper_limit, reads 0 when it was never
	 * set.
	 */
	private int virtual_limit;
	private String spec_image;
	/**
	 * spec_image, spec_list, spec_name, spec_value and goods_spec hold text as received. They are
	 * null until set, so code that parses them must handle null as well as malformed JSON.
	 */
	private String spec_list;
	private String spec_name;
	private String spec_value;
	private String goods_spec;

	public int getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(int goods_id) {
		this.goods_id = goods_id;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getGoods_image() {
		return goods_image;
	}

	public void setGoods_image(String goods_image) {
		this.goods_image = goods_image;
	}

	public float getGoods_price() {
		return goods_price;
	}

	public void setGoods_price(float goods_price) {
		this.goods_price = goods_price;
	}

	public void setGoods_marketprice(float goods_marketprice) {
		this.goods_marketprice = goods_marketprice;
	}

	public void setGoods_salenum(int goods_salenum) {
		this.goods_salenum = goods_salenum;
	}

	public void setGoods_click(int goods_click) {
		this.goods_click = goods_click;
	}

	public int getGoods_storage() {
		return goods_storage;
	}

	public void setGoods_storage(int goods_storage) {
		this.goods_storage = goods_storage;
	}

	public void setGoods_jingle(String goods_jingle) {
		this.goods_jingle = goods_jingle;
	}

	public int getUpper_limit() {
		return upper_limit;
	}

	public void setUpper_limit(int upper_limit) {
		this.upper_limit = upper_limit;
	}

	public void setEvaluation_good_star(int evaluation_good_star) {
		this.evaluation_good_star = evaluation_good_star;
	}

	public void setEvaluation_count(int evaluation_count) {
		this.evaluation_count = evaluation_count;
	}

	public void setIs_fcode(int is_fcode) {
		this.is_fcode = is_fcode;
	}

	public void setIs_appoint(int is_appoint) {
		this.is_appoint = is_appoint;
	}

	public void setIs_presell(int is_presell) {
		this.is_presell = is_presell;
	}

	public void setHave_gift(int have_gift) {
		this.have_gift = have_gift;
	}

	public int getIs_virtual() {
		return is_virtual;
	}

	public void setIs_virtual(int is_virtual) {
		this.is_virtual = is_virtual;
	}

	public int getVirtual_limit() {
		return virtual_limit;
	}

	public void setVirtual_limit(int virtual_limit) {
		this.virtual_limit = virtual_limit;
	}

	public String getSpec_image() {
		return spec_image;
	}

	public void setSpec_image(String spec_image) {
		this.spec_image = spec_image;
	}

	public String getSpec_list() {
		return spec_list;
	}

	public void setSpec_list(String spec_list) {
		this.spec_list = spec_list;
	}

	public String getSpec_name() {
		return spec_name;
	}

	public void setSpec_name(String spec_name) {
		this.spec_name = spec_name;
	}

	public String getSpec_value() {
		return spec_value;
	}

	public void setSpec_value(String spec_value) {
		this.spec_value = spec_value;
	}

	public String getGoods_spec() {
		return goods_spec;
	}

	public void setGoods_spec(String goods_spec) {
		this.goods_spec = goods_spec;
	}
}
