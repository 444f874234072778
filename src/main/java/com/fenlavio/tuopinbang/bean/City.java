/*
 * Stores a region-picker entry as an int id and a display name; both setters overwrite the field
 * as given, and a new instance reads 0 and null until filled.
 */
package com.fenlavio.tuopinbang.bean;

import java.io.Serializable;

/**
 * A city or county of the region picker (area_list[] area_id, area_name).
 */
public class City implements Serializable {
	private int city_id;
	private String city_name;

	public int getCity_id() {
		return city_id;
	}

	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}
}
