/*
 * Serializable bean for a store's trade summary: id, name, logo and order amount, all kept as
 * Strings.
 */
package com.fenlavio.tuopinbang.bean;

import java.io.Serializable;

public class Sale implements Serializable {
	private String store_id;//店铺id
	private String guaran_name;//店铺名称
	private String store_avatar;//店铺logo
	/**
	 * The amount is text, so sums or comparisons need parsing first.
	 */
	private String order_amount;//交易金额

	public String getOrder_amount() {
		return order_amount;
	}

	public void setOrder_amount(String order_amount) {
		this.order_amount = order_amount;
	}

	public String getStore_id() {
		return store_id;
	}

	public void setStore_id(String store_id) {
		this.store_id = store_id;
	}

	public String getGuaran_name() {
		return guaran_name;
	}

	public void setGuaran_name(String guaran_name) {
		this.guaran_name = guaran_name;
	}

	public String getStore_avatar() {
		return store_avatar;
	}

	public void setStore_avatar(String store_avatar) {
		this.store_avatar = store_avatar;
	}

}
