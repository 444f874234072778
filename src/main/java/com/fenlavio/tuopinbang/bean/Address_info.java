/*
 * Holds one delivery address as separate fields: recipient name, area and city ids with the area
 * text, street address, phones, a default flag and further ids. Being Serializable, the whole
 * object can be written and restored as one value.
 */
package com.fenlavio.tuopinbang.bean;

import java.io.Serializable;

/**
 * A delivery address of the member, from buy_step1 address_info or address_list[].
 * It travels as a broadcast extra, so it is Serializable.
 */
public class Address_info implements Serializable {
	private int address_id;
	private int member_id;
	private String true_name;
	private int area_id;
	private int city_id;
	private String area_info;
	private String address;
	private String tel_phone;
	private String mob_phone;
	/**
	 * An int flag that getIs_default returns unchanged.
	 */
	private int is_default;
	private int dlyp_id;
	/**
	 * choosed has a setter but no getter here, as do member_id, tel_phone and dlyp_id. Their
	 * values still stay with the object and are written when it is serialized.
	 */
	private boolean choosed;

	public int getAddress_id() {
		return address_id;
	}

	public void setAddress_id(int address_id) {
		this.address_id = address_id;
	}

	public void setMember_id(int member_id) {
		this.member_id = member_id;
	}

	public String getTrue_name() {
		return true_name;
	}

	public void setTrue_name(String true_name) {
		this.true_name = true_name;
	}

	public int getArea_id() {
		return area_id;
	}

	public void setArea_id(int area_id) {
		this.area_id = area_id;
	}

	public int getCity_id() {
		return city_id;
	}

	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}

	public String getArea_info() {
		return area_info;
	}

	public void setArea_info(String area_info) {
		this.area_info = area_info;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setTel_phone(String tel_phone) {
		this.tel_phone = tel_phone;
	}

	public String getMob_phone() {
		return mob_phone;
	}

	public void setMob_phone(String mob_phone) {
		this.mob_phone = mob_phone;
	}

	public int getIs_default() {
		return is_default;
	}

	public void setIs_default(int is_default) {
		this.is_default = is_default;
	}

	public void setDlyp_id(int dlyp_id) {
		this.dlyp_id = dlyp_id;
	}

	public void setChoosed(boolean choosed) {
		this.choosed = choosed;
	}
}
