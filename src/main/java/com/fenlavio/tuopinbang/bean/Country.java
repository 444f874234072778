/*
 * Holds the country entry of the region picker as an int id and a name; the setters store values
 * unchanged, and the fields read 0 and null until they run.
 */
package com.fenlavio.tuopinbang.bean;

import java.io.Serializable;

/**
 * The country row of the region picker.
 */
public class Country implements Serializable {
	private int country_id;
	private String country_name;

	public int getCountry_id() {
		return country_id;
	}

	public void setCountry_id(int country_id) {
		this.country_id = country_id;
	}

	public String getCountry_name() {
		return country_name;
	}

	public void setCountry_name(String country_name) {
		this.country_name = country_name;
	}
}
