/*
 * Holds one member address, with ints for the address, area and city ids and the default flag, and
 * strings for the name, area text, street address and phones. Each setter stores its argument, and
 * area_info is a separate string that is not built from area_id or city_id.
 */
package com.fenlavio.tuopinbang.bean;

import java.io.Serializable;

/**
 * An address of the member (address_list[]).
 */
public class MemberAddress implements Serializable {
	private int address_id;
	private String true_name;
	private int area_id;
	private int city_id;
	private String area_info;
	private String address;
	/**
	 * tel_phone and mob_phone are kept separately. Only mob_phone has a getter, and neither is
	 * checked for format.
	 */
	private String tel_phone;
	private String mob_phone;
	/**
	 * is_default is an int, not a boolean. Nothing here keeps only one address marked as default,
	 * so setting it on one instance leaves the others unchanged.
	 */
	private int is_default;

	public int getAddress_id() {
		return address_id;
	}

	public void setAddress_id(int address_id) {
		this.address_id = address_id;
	}

	public String getTrue_name() {
		return true_name;
	}

	public void setTrue_name(String true_name) {
		this.true_name = true_name;
	}

	public void setArea_id(int area_id) {
		this.area_id = area_id;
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
}
