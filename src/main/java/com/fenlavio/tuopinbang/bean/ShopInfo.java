package com.fenlavio.tuopinbang.bean;

import java.io.Serializable;

/**
 * The store of the store home (store_info).
 */
public class ShopInfo implements Serializable {
	private int store_id;
	private String store_name;
	private String store_avatar;
	private String goods_count;
	private String store_collect;

	public void setStore_id(int store_id) {
		this.store_id = store_id;
	}

	public String getStore_name() {
		return store_name;
	}

	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}

	public String getStore_avatar() {
		return store_avatar;
	}

	public void setStore_avatar(String store_avatar) {
		this.store_avatar = store_avatar;
	}

	public void setGoods_count(String goods_count) {
		this.goods_count = goods_count;
	}

	public void setStore_collect(String store_collect) {
		this.store_collect = store_collect;
	}
}
