/*
 * Holds the member's user name, key and member_id, all as strings. member_id is text here although
 * other beans use int ids, so comparing them needs a conversion, and every value is null until
 * set.
 */
package com.fenlavio.tuopinbang.bean;

import java.io.Serializable;

/**
 * The logged-in member kept by PreferencesService.
 */
public class MemberInfo implements Serializable {
	private String userName;
	private String key;
	private String member_id;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}
}
