/*
 * Serializable bean for one home-page block made of a title, two rectangles and one square. Each
 * of the three tiles has the same trio of String fields: a type, an image and a data value. The
 * getters and setters pass them through unchanged.
 */
package com.fenlavio.tuopinbang.bean;

import java.io.Serializable;

public class IndexHome4And2  implements Serializable {
	/**
	 * The title is the only field not tied to one of the three tiles.
	 */
	private String title;
	private String rectangle1_type;
	private String rectangle1_image;
	/**
	 * The data value is kept as text whatever the matching type field holds; the bean does not
	 * check the two against each other.
	 */
	private String rectangle1_data;
	private String rectangle2_type;
	private String rectangle2_image;
	private String rectangle2_data;
	private String square_type;
	private String square_image;
	private String square_data;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRectangle1_type() {
		return rectangle1_type;
	}

	public void setRectangle1_type(String rectangle1_type) {
		this.rectangle1_type = rectangle1_type;
	}

	public String getRectangle1_image() {
		return rectangle1_image;
	}

	public void setRectangle1_image(String rectangle1_image) {
		this.rectangle1_image = rectangle1_image;
	}

	public String getRectangle1_data() {
		return rectangle1_data;
	}

	public void setRectangle1_data(String rectangle1_data) {
		this.rectangle1_data = rectangle1_data;
	}

	public String getRectangle2_type() {
		return rectangle2_type;
	}

	public void setRectangle2_type(String rectangle2_type) {
		this.rectangle2_type = rectangle2_type;
	}

	public String getRectangle2_image() {
		return rectangle2_image;
	}

	public void setRectangle2_image(String rectangle2_image) {
		this.rectangle2_image = rectangle2_image;
	}

	public String getRectangle2_data() {
		return rectangle2_data;
	}

	public void setRectangle2_data(String rectangle2_data) {
		this.rectangle2_data = rectangle2_data;
	}

	public String getSquare_type() {
		return square_type;
	}

	public void setSquare_type(String square_type) {
		this.square_type = square_type;
	}

	public String getSquare_image() {
		return square_image;
	}

	public void setSquare_image(String square_image) {
		this.square_image = square_image;
	}

	public String getSquare_data() {
		return square_data;
	}

	public void setSquare_data(String square_data) {
		this.square_data = square_data;
	}

}
