package com.fenlavio.tuopinbang.bean;

import java.io.Serializable;

/**
 * A goods entry of a store (search_list_goods[]).
 */
public class Search_list_goods implements Serializable {
	private int goods_id;
	private int store_id;
	private String goods_name;
	private String goods_image;
	private String goods_price;
	private String goods_salenum;

	public int getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(int goods_id) {
		this.goods_id = goods_id;
	}

	public void setStore_id(int store_id) {
		this.store_id = store_id;
	}

	public String getGoods_name() {
		return goods_name;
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

	public String getGoods_price() {
		return goods_price;
	}

	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}

	public void setGoods_salenum(String goods_salenum) {
		this.goods_salenum = goods_salenum;
	}
}
