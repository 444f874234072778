/*
 * Serializable invoice-content option: its text plus a selection flag that stays false until
 * setChoosed is called.
 */
package com.fenlavio.tuopinbang.bean;

import java.io.Serializable;

public class InvoiceContent implements Serializable {
	private String content;
	private boolean isChoosed;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isChoosed() {
		return isChoosed;
	}

	public void setChoosed(boolean choosed) {
		isChoosed = choosed;
	}
}
