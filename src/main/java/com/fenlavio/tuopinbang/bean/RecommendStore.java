package com.fenlavio.tuopinbang.bean;

import java.io.Serializable;

/**
 * A store found by keyword (store_list datas[]).
 */
public class RecommendStore implements Serializable {
	private int store_id;
	private String store_name;
	private String store_avatar;

	public int getStore_id() {
		return store_id;
	}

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
}
