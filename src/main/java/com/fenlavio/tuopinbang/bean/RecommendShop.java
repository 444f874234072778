package com.fenlavio.tuopinbang.bean;

import java.io.Serializable;

/**
 * A recommended store (store_recommend[], store_list[]).
 */
public class RecommendShop implements Serializable {
	private int store_id;
	private String store_name;
	private String member_id;
	private String member_name;
	private String store_avatar;
	private String guaran_name;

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

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public String getStore_avatar() {
		return store_avatar;
	}

	public void setStore_avatar(String store_avatar) {
		this.store_avatar = store_avatar;
	}

	public String getGuaran_name() {
		return guaran_name;
	}

	public void setGuaran_name(String guaran_name) {
		this.guaran_name = guaran_name;
	}
}
