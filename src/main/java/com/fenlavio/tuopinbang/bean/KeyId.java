/*
 * Wraps a single key string, stored and returned as given.
 */
package com.fenlavio.tuopinbang.bean;

import java.io.Serializable;

/**
 * A picked spec value id.
 */
public class KeyId implements Serializable {
	private String key;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
