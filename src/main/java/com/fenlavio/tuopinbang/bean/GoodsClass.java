/*
 * Describes a top category by an int id and a name, plus an image string; a new instance holds id
 * 0 and null strings until the setters run.
 */
package com.fenlavio.tuopinbang.bean;

import java.io.Serializable;

/**
 * A top goods category (class_list[]).
 */
public class GoodsClass implements Serializable {
	private int gc_id;
	private String gc_name;
	private String image;

	public int getGc_id() {
		return gc_id;
	}

	public void setGc_id(int gc_id) {
		this.gc_id = gc_id;
	}

	public String getGc_name() {
		return gc_name;
	}

	public void setGc_name(String gc_name) {
		this.gc_name = gc_name;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
