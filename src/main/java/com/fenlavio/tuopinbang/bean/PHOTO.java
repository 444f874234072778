package com.fenlavio.tuopinbang.bean;

import java.io.Serializable;

/**
 * A photo of the goods, handed to the big picture screen.
 */
public class PHOTO implements Serializable {
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
