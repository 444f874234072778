/*
 * Holds one member invoice: the ids and state as ints, and the title, content, company
 * registration and recipient details as strings. Every setter stores its argument as given, and
 * the four getters return inv_id, inv_title, inv_content and content unchanged.
 */
package com.fenlavio.tuopinbang.bean;

import java.io.Serializable;

/**
 * An invoice of the member (buy_step1 inv_info, invoice_list[]).
 */
public class Inv_info implements Serializable {
	private int inv_id;
	private int member_id;
	/**
	 * inv_state is an int whose values are not interpreted here, and it reads 0 on a new instance.
	 */
	private int inv_state;
	private String inv_title;
	/**
	 * inv_content and content are two separate strings, each with its own accessors. Setting one
	 * never changes the other, so getContent returns null unless setContent was called.
	 */
	private String inv_content;
	private String content;
	/**
	 * The company, code, registration and recipient fields are independent strings. No field
	 * requires or clears another, so a partly filled invoice is held as is.
	 */
	private String inv_company;
	private String inv_code;
	private String inv_reg_addr;
	private String inv_reg_phone;
	private String inv_reg_bname;
	private String inv_reg_baccount;
	private String inv_rec_name;
	private String inv_rec_mobphone;
	private String inv_rec_province;
	private String inv_goto_addr;

	public int getInv_id() {
		return inv_id;
	}

	public void setInv_id(int inv_id) {
		this.inv_id = inv_id;
	}

	public void setMember_id(int member_id) {
		this.member_id = member_id;
	}

	public void setInv_state(int inv_state) {
		this.inv_state = inv_state;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setInv_company(String inv_company) {
		this.inv_company = inv_company;
	}

	public void setInv_code(String inv_code) {
		this.inv_code = inv_code;
	}

	public void setInv_reg_addr(String inv_reg_addr) {
		this.inv_reg_addr = inv_reg_addr;
	}

	public void setInv_reg_phone(String inv_reg_phone) {
		this.inv_reg_phone = inv_reg_phone;
	}

	public void setInv_reg_bname(String inv_reg_bname) {
		this.inv_reg_bname = inv_reg_bname;
	}

	public void setInv_reg_baccount(String inv_reg_baccount) {
		this.inv_reg_baccount = inv_reg_baccount;
	}

	public void setInv_rec_name(String inv_rec_name) {
		this.inv_rec_name = inv_rec_name;
	}

	public void setInv_rec_mobphone(String inv_rec_mobphone) {
		this.inv_rec_mobphone = inv_rec_mobphone;
	}

	public void setInv_rec_province(String inv_rec_province) {
		this.inv_rec_province = inv_rec_province;
	}

	public void setInv_goto_addr(String inv_goto_addr) {
		this.inv_goto_addr = inv_goto_addr;
	}
}
