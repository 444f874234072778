/*
 * Carries one line of a store cart at checkout. Besides the cart row, buyer, store and goods
 * fields it shares with CartGoods, it holds int ids for the category, transport and goods common,
 * freight and stock figures, and promotion strings. Each setter stores its argument and each
 * getter returns the field, with no validation or computing, and only the cart id, goods id, name,
 * price, quantity and image url can be read back.
 */
package com.fenlavio.tuopinbang.bean;

import java.io.Serializable;

/**
 * One goods line of a store cart at checkout (store_cart_list.<id>.goods_list[]).
 */
public class Goods_list implements Serializable {
	private int cart_id;
	private int buyer_id;
	private int store_id;
	private String store_name;
	private int goods_id;
	private String goods_name;
	/**
	 * goods_price and goods_num are stored independently of goods_total, and no method recomputes
	 * goods_total. With price 12.5 and quantity 2, the bean holds 25.0 only if the source set
	 * goods_total to that value.
	 */
	private float goods_price;
	private int goods_num;
	private int bl_id;
	/**
	 * state and storage_state are text, while goods_storage and goods_storage_alarm are int
	 * counts; nothing here compares the stock with goods_num or with the alarm level.
	 */
	private String state;
	private String storage_state;
	private int goods_commonid;
	private int gc_id;
	private int transport_id;
	/**
	 * goods_freight is a float and goods_vat an int, and both default to 0 when they are never
	 * set.
	 */
	private float goods_freight;
	private int goods_vat;
	private int goods_storage;
	private int goods_storage_alarm;
	private int is_fcode;
	private int have_gift;
	/**
	 * groupbuy_info and xianshi_info are held as raw strings, not parsed objects, and stay null
	 * when they are never set.
	 */
	private String groupbuy_info;
	private String xianshi_info;
	private String goods_image_url;
	private float goods_total;

	public int getCart_id() {
		return cart_id;
	}

	public void setCart_id(int cart_id) {
		this.cart_id = cart_id;
	}

	public void setBuyer_id(int buyer_id) {
		this.buyer_id = buyer_id;
	}

	public void setStore_id(int store_id) {
		this.store_id = store_id;
	}

	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}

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

	public float getGoods_price() {
		return goods_price;
	}

	public void setGoods_price(float goods_price) {
		this.goods_price = goods_price;
	}

	public int getGoods_num() {
		return goods_num;
	}

	public void setGoods_num(int goods_num) {
		this.goods_num = goods_num;
	}

	public void setBl_id(int bl_id) {
		this.bl_id = bl_id;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setStorage_state(String storage_state) {
		this.storage_state = storage_state;
	}

	public void setGoods_commonid(int goods_commonid) {
		this.goods_commonid = goods_commonid;
	}

	public void setGc_id(int gc_id) {
		this.gc_id = gc_id;
	}

	public void setTransport_id(int transport_id) {
		this.transport_id = transport_id;
	}

	public void setGoods_freight(float goods_freight) {
		this.goods_freight = goods_freight;
	}

	public void setGoods_vat(int goods_vat) {
		this.goods_vat = goods_vat;
	}

	public void setGoods_storage(int goods_storage) {
		this.goods_storage = goods_storage;
	}

	public void setGoods_storage_alarm(int goods_storage_alarm) {
		this.goods_storage_alarm = goods_storage_alarm;
	}

	public void setIs_fcode(int is_fcode) {
		this.is_fcode = is_fcode;
	}

	public void setHave_gift(int have_gift) {
		this.have_gift = have_gift;
	}

	public void setGroupbuy_info(String groupbuy_info) {
		this.groupbuy_info = groupbuy_info;
	}

	public void setXianshi_info(String xianshi_info) {
		this.xianshi_info = xianshi_info;
	}

	public String getGoods_image_url() {
		return goods_image_url;
	}

	public void setGoods_image_url(String goods_image_url) {
		this.goods_image_url = goods_image_url;
	}

	public void setGoods_total(float goods_total) {
		this.goods_total = goods_total;
	}
}
