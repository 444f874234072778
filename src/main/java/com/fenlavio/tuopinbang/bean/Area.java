/*
 * Holds an area id together with its display name as a plain Serializable bean that can be passed
 * whole between components.
 */
package com.fenlavio.tuopinbang.bean;

import java.io.Serializable;

/**
 * A province of the region picker (area_list[] area_id, area_name).
 */
public class Area implements Serializable {
	private int area_id;
	private String area_name;

	public int getArea_id() {
		return area_id;
	}

	public void setArea_id(int area_id) {
		this.area_id = area_id;
	}

	public String getArea_name() {
		return area_name;
	}

	public void setArea_name(String area_name) {
		this.area_name = area_name;
	}
}
