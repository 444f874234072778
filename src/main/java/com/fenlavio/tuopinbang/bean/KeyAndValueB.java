/*
 * Groups a spec key, a second string held in a field named getKey, a value and a list of
 * KeyAndValueBItem entries. The list reference is stored and returned as is, so changes made
 * through it show up in this group, and the list stays null until it is set.
 */
package com.fenlavio.tuopinbang.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A spec group (spec_value): its id, its name and its values.
 */
public class KeyAndValueB implements Serializable {
	private String key;
	/**
	 * This field is itself named getKey, so its accessors are getGetKey and setGetKey, which are
	 * distinct from getKey, the accessor that reads key.
	 */
	private String getKey;
	private String value;
	private List<KeyAndValueBItem> keyAndValueBItemList;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getGetKey() {
		return getKey;
	}

	public void setGetKey(String getKey) {
		this.getKey = getKey;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public List<KeyAndValueBItem> getKeyAndValueBItemList() {
		return keyAndValueBItemList;
	}

	public void setKeyAndValueBItemList(List<KeyAndValueBItem> keyAndValueBItemList) {
		this.keyAndValueBItemList = keyAndValueBItemList;
	}
}
