/*
 * Groups orders that share one pay_sn. pay_amount is stored as its own float and is not summed
 * from order_list_list, and the list is returned by reference and stays null until
 * setOrder_list_list runs.
 */
package com.fenlavio.tuopinbang.bean;

import java.io.Serializable;
import java.util.List;

/**
 * An order group that is paid at once (order_group_list[]).
 */
public class Order_group_list implements Serializable {
	private String pay_sn;
	/**
	 * add_time is kept as text as received and is not parsed here.
	 */
	private String add_time;
	private float pay_amount;
	private List<Order_list> order_list_list;

	public String getPay_sn() {
		return pay_sn;
	}

	public void setPay_sn(String pay_sn) {
		this.pay_sn = pay_sn;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public float getPay_amount() {
		return pay_amount;
	}

	public void setPay_amount(float pay_amount) {
		this.pay_amount = pay_amount;
	}

	public List<Order_list> getOrder_list_list() {
		return order_list_list;
	}

	public void setOrder_list_list(List<Order_list> order_list_list) {
		this.order_list_list = order_list_list;
	}
}
