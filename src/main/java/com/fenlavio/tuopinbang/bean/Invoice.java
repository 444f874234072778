/*
 * Holds the short form of a member invoice, with the same id, title and content fields that
 * Inv_info has under the same names, each kept and returned as set.
 */
package com.fenlavio.tuopinbang.bean;

import java.io.Serializable;

/**
 * An invoice of the member (invoice_list[]).
 */
public class Invoice implements Serializable {
	private int inv_id;
	private String inv_title;
	private String inv_content;

	public int getInv_id() {
		return inv_id;
	}

	public void setInv_id(int inv_id) {
		this.inv_id = inv_id;
	}

	public String getInv_title() {
		return inv_title;
	}

	public void setInv_title(String inv_title) {
		this.inv_title = inv_title;
	}

	public String getInv_content() {
		return inv_content;
	}

	public void setInv_content(String inv_content) {
		this.inv_content = inv_content;
	}
}
