/*
 * Pairs a spec group key with its display value as two strings, the same shape as KeyAndValue;
 * both are stored and returned unchanged and are null until set.
 */
package com.fenlavio.tuopinbang.bean;

import java.io.Serializable;

/**
 * A spec group id and its name (spec_name).
 */
public class KeyAndValuetop implements Serializable {
	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
