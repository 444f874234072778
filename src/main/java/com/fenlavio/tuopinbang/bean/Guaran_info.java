/*
 * Holds a store guarantor's name, avatar, mobile and member_dw as strings. Each value is stored
 * unchanged, so an unset one reads null, and only member_name and member_dw can be read back.
 */
package com.fenlavio.tuopinbang.bean;

import java.io.Serializable;

/**
 * The guarantor of a store (store_info guaran_info).
 */
public class Guaran_info implements Serializable {
	private String member_name;
	private String member_avatar;
	private String member_mobile;
	private String member_dw;

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public void setMember_avatar(String member_avatar) {
		this.member_avatar = member_avatar;
	}

	public void setMember_mobile(String member_mobile) {
		this.member_mobile = member_mobile;
	}

	public String getMember_dw() {
		return member_dw;
	}

	public void setMember_dw(String member_dw) {
		this.member_dw = member_dw;
	}
}
