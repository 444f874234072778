/*
 * Holds one points-goods entry using the pgoods_ field names. The id is an int, and the name,
 * image, points, price and storage are all kept as strings. Every field can be both written and
 * read, and nothing is checked or converted on the way.
 */
package com.fenlavio.tuopinbang.bean;

import java.io.Serializable;

/**
 * A points goods entry (pgoods_*).
 */
public class GoodsInfo1 implements Serializable {
	private int pgoods_id;
	private String pgoods_name;
	private String pgoods_image;
	/**
	 * pgoods_points and pgoods_storage are text, so any numeric comparison on points or stock
	 * needs parsing first, and a null value must be handled before that.
	 */
	private String pgoods_points;
	private String pgoods_price;
	private String pgoods_storage;

	public int getPgoods_id() {
		return pgoods_id;
	}

	public void setPgoods_id(int pgoods_id) {
		this.pgoods_id = pgoods_id;
	}

	public String getPgoods_name() {
		return pgoods_name;
	}

	public void setPgoods_name(String pgoods_name) {
		this.pgoods_name = pgoods_name;
	}

	public String getPgoods_image() {
		return pgoods_image;
	}

	public void setPgoods_image(String pgoods_image) {
		this.pgoods_image = pgoods_image;
	}

	public String getPgoods_points() {
		return pgoods_points;
	}

	public void setPgoods_points(String pgoods_points) {
		this.pgoods_points = pgoods_points;
	}

	public String getPgoods_price() {
		return pgoods_price;
	}

	public void setPgoods_price(String pgoods_price) {
		this.pgoods_price = pgoods_price;
	}

	public String getPgoods_storage() {
		return pgoods_storage;
	}

	public void setPgoods_storage(String pgoods_storage) {
		this.pgoods_storage = pgoods_storage;
	}
}
