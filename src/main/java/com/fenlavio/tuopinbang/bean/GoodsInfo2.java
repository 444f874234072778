/*
 * Holds one points-cart entry: the same pgoods_ values as GoodsInfo1 plus quantity and onepoints,
 * all text except the int id. Only the name, image, points and quantity have getters, while the
 * other setters just store their argument.
 */
package com.fenlavio.tuopinbang.bean;

import java.io.Serializable;

/**
 * A points cart entry (pointprod_list[]).
 */
public class GoodsInfo2 implements Serializable {
	private int pgoods_id;
	private String pgoods_name;
	private String pgoods_image;
	private String pgoods_price;
	private String pgoods_points;
	private String pgoods_storage;
	/**
	 * quantity is a String, so any product of points and quantity needs both values parsed first:
	 * "20" and "3" give 20 × 3 = 60, and an empty or null string must be handled before parsing.
	 */
	private String quantity;
	private String onepoints;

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

	public void setPgoods_price(String pgoods_price) {
		this.pgoods_price = pgoods_price;
	}

	public String getPgoods_points() {
		return pgoods_points;
	}

	public void setPgoods_points(String pgoods_points) {
		this.pgoods_points = pgoods_points;
	}

	public void setPgoods_storage(String pgoods_storage) {
		this.pgoods_storage = pgoods_storage;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public void setOnepoints(String onepoints) {
		this.onepoints = onepoints;
	}
}
