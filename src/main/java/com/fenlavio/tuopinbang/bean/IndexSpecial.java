/*
 * Describes a home-page banner by its image string and a type and data pair. The class does not
 * interpret type or data; it only keeps the three strings as set, and each is null until it is
 * filled.
 */
package com.fenlavio.tuopinbang.bean;

import java.io.Serializable;

/**
 * A banner of the home page (adv_list item[]).
 */
public class IndexSpecial implements Serializable {
	private String image;
	private String type;
	private String data;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
