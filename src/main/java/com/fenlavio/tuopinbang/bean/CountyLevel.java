/*
 * Serializable pair of a county-level id and its display name, with plain getters and setters.
 */
package com.fenlavio.tuopinbang.bean;

import java.io.Serializable;

public class CountyLevel implements Serializable {
	/**
	 * A primitive int, so an unset bean reads 0.
	 */
	private int county_level_id;
	private String county_level_name;

	public int getCounty_level_id() {
		return county_level_id;
	}

	public void setCounty_level_id(int county_level_id) {
		this.county_level_id = county_level_id;
	}

	public String getCounty_level_name() {
		return county_level_name;
	}

	public void setCounty_level_name(String county_level_name) {
		this.county_level_name = county_level_name;
	}
}
