/*
 * Holds one pre-sale item's id, name, image value and two prices, the current price and the market
 * price. Both prices are Strings, so they are shown as received and must be parsed before any
 * arithmetic.
 */
package com.fenlavio.tuopinbang.bean;

import java.io.Serializable;

/**
 * A pre-sale goods entry (goods_presell datas[]).
 */
public class Book implements Serializable {
	private int goods_id;
	private String goods_name;
	private String goods_image_url;
	private String goods_price;
	private String goods_marketprice;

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

	public String getGoods_image_url() {
		return goods_image_url;
	}

	public void setGoods_image_url(String goods_image_url) {
		this.goods_image_url = goods_image_url;
	}

	public String getGoods_price() {
		return goods_price;
	}

	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}

	public String getGoods_marketprice() {
		return goods_marketprice;
	}

	public void setGoods_marketprice(String goods_marketprice) {
		this.goods_marketprice = goods_marketprice;
	}
}
