/*
 * Groups the first checkout step's reply into one Serializable object: freight and VAT hashes, an
 * offline-pay flag, available balances, the address, the invoice info and the per-store carts.
 * Address_info, Inv_info and the Store_cart_list entries are nested objects. Any of them that is
 * non-null must itself be Serializable, or writing this object throws NotSerializableException.
 */
package com.fenlavio.tuopinbang.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The reply of buy_step1: hashes, the address, the invoice and the carts per store.
 */
public class Buy_step1 implements Serializable {
	private String freight_hash;
	private String vat_hash;
	private String ifshow_offpay;
	private String available_predeposit;
	private String available_rc_balance;
	private Address_info address_info;
	private Inv_info inv_info;
	private List<Store_cart_list> store_cart_list;

	public String getFreight_hash() {
		return freight_hash;
	}

	public void setFreight_hash(String freight_hash) {
		this.freight_hash = freight_hash;
	}

	public String getVat_hash() {
		return vat_hash;
	}

	public void setVat_hash(String vat_hash) {
		this.vat_hash = vat_hash;
	}

	public String getIfshow_offpay() {
		return ifshow_offpay;
	}

	public void setIfshow_offpay(String ifshow_offpay) {
		this.ifshow_offpay = ifshow_offpay;
	}

	/**
	 * available_predeposit and available_rc_balance have setters but no getters here. They are
	 * kept as the Strings given.
	 */
	public void setAvailable_predeposit(String available_predeposit) {
		this.available_predeposit = available_predeposit;
	}

	public void setAvailable_rc_balance(String available_rc_balance) {
		this.available_rc_balance = available_rc_balance;
	}

	public Address_info getAddress_info() {
		return address_info;
	}

	public void setAddress_info(Address_info address_info) {
		this.address_info = address_info;
	}

	public Inv_info getInv_info() {
		return inv_info;
	}

	public void setInv_info(Inv_info inv_info) {
		this.inv_info = inv_info;
	}

	public List<Store_cart_list> getStore_cart_list() {
		return store_cart_list;
	}

	public void setStore_cart_list(List<Store_cart_list> store_cart_list) {
		this.store_cart_list = store_cart_list;
	}
}
