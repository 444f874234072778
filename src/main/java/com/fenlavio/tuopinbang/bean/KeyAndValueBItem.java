/*
 * Holds one spec value: its own key, a keyAndValueB_Key string, its text and a picked flag.
 * nameIsSelect starts false, so no value counts as picked until setNameIsSelect(true) runs.
 */
package com.fenlavio.tuopinbang.bean;

import java.io.Serializable;

/**
 * A value of a spec group; nameIsSelect marks the picked one.
 */
public class KeyAndValueBItem implements Serializable {
	private String key;
	private String keyAndValueB_Key;
	private String value;
	/**
	 * setNameIsSelect changes only this item; if another item in the same list is already marked,
	 * it stays marked unless its own setter is called.
	 */
	private boolean nameIsSelect;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getKeyAndValueB_Key() {
		return keyAndValueB_Key;
	}

	public void setKeyAndValueB_Key(String keyAndValueB_Key) {
		this.keyAndValueB_Key = keyAndValueB_Key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean getNameIsSelect() {
		return nameIsSelect;
	}

	public void setNameIsSelect(boolean nameIsSelect) {
		this.nameIsSelect = nameIsSelect;
	}
}
