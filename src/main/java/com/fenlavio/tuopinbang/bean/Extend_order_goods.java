/*
 * Carries one order line: int identifiers for the line, order, goods, store, buyer, promotion and
 * category, plus the quantity, two prices and an image url. Each accessor reads or writes one
 * field directly, so values stay exactly as they were supplied.
 */
package com.fenlavio.tuopinbang.bean;

import java.io.Serializable;

/**
 * One goods line of an order (extend_order_goods[]).
 */
public class Extend_order_goods implements Serializable {
	private int rec_id;
	private int order_id;
	private int goods_id;
	private String goods_name;
	/**
	 * goods_price and goods_pay_price are independent floats; nothing here derives either one from
	 * the other or from goods_num, so both must be set from the source data.
	 */
	private float goods_price;
	private int goods_num;
	private float goods_pay_price;
	private int store_id;
	private int buyer_id;
	private int goods_type;
	private int promotions_id;
	/**
	 * commis_rate is kept as text rather than a number, so it must be parsed before it is used in
	 * any calculation, and a null value must be handled first.
	 */
	private String commis_rate;
	private int gc_id;
	private String goods_image_url;

	public void setRec_id(int rec_id) {
		this.rec_id = rec_id;
	}

	public void setOrder_id(int order_id) {
		this.order_id = order_id;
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

	public void setGoods_price(float goods_price) {
		this.goods_price = goods_price;
	}

	public int getGoods_num() {
		return goods_num;
	}

	public void setGoods_num(int goods_num) {
		this.goods_num = goods_num;
	}

	public float getGoods_pay_price() {
		return goods_pay_price;
	}

	public void setGoods_pay_price(float goods_pay_price) {
		this.goods_pay_price = goods_pay_price;
	}

	public void setStore_id(int store_id) {
		this.store_id = store_id;
	}

	public void setBuyer_id(int buyer_id) {
		this.buyer_id = buyer_id;
	}

	public void setGoods_type(int goods_type) {
		this.goods_type = goods_type;
	}

	public void setPromotions_id(int promotions_id) {
		this.promotions_id = promotions_id;
	}

	public void setCommis_rate(String commis_rate) {
		this.commis_rate = commis_rate;
	}

	public void setGc_id(int gc_id) {
		this.gc_id = gc_id;
	}

	public String getGoods_image_url() {
		return goods_image_url;
	}

	public void setGoods_image_url(String goods_image_url) {
		this.goods_image_url = goods_image_url;
	}
}
