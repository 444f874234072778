/*
 * Holds one cart row as plain mutable state: each setter stores its argument unchanged and each
 * getter returns the field, with no checks or derived values. Because the class is Serializable
 * with no declared serialVersionUID, its stream id is computed from the class's members, so
 * adding, removing or renaming a field changes it.
 */
package com.fenlavio.tuopinbang.bean;

import java.io.Serializable;

/**
 * One goods row of the cart (cart_list[]); choosed marks it as picked for checkout.
 */
public class CartGoods implements Serializable {
	private int cart_id;
	private int buyer_id;
	private int store_id;
	private String store_name;
	private int goods_id;
	private String goods_name;
	private float goods_price;
	/**
	 * goods_sum is stored as given, and nothing here keeps it equal to goods_price times
	 * goods_num: with price 9.5 and quantity 2 the row holds 19.0 only if the source set goods_sum
	 * to 19.0.
	 */
	private float goods_sum;
	private int goods_num;
	private String goods_image_url;
	/**
	 * choosed is false on a new instance, so a row counts as unpicked until setChoosed(true) is
	 * called.
	 */
	private boolean choosed;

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

	public float getGoods_sum() {
		return goods_sum;
	}

	public void setGoods_sum(float goods_sum) {
		this.goods_sum = goods_sum;
	}

	public int getGoods_num() {
		return goods_num;
	}

	public void setGoods_num(int goods_num) {
		this.goods_num = goods_num;
	}

	public String getGoods_image_url() {
		return goods_image_url;
	}

	public void setGoods_image_url(String goods_image_url) {
		this.goods_image_url = goods_image_url;
	}

	public boolean isChoosed() {
		return choosed;
	}

	public void setChoosed(boolean choosed) {
		this.choosed = choosed;
	}
}
