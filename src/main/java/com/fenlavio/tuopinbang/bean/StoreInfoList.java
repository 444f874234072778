package com.fenlavio.tuopinbang.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A store with its goods (nav_url1 datas[]).
 */
public class StoreInfoList implements Serializable {
	private String store_id;
	private String store_name;
	private String store_avatar;
	private String store_logo;
	private List<Search_list_goods> search_list_goods_list;

	public String getStore_id() {
		return store_id;
	}

	public void setStore_id(String store_id) {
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

	public void setStore_logo(String store_logo) {
		this.store_logo = store_logo;
	}

	public List<Search_list_goods> getSearch_list_goods_list() {
		return search_list_goods_list;
	}

	public void setSearch_list_goods_list(List<Search_list_goods> search_list_goods_list) {
		this.search_list_goods_list = search_list_goods_list;
	}
}
