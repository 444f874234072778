package com.fenlavio.tuopinbang.bean;

import java.io.Serializable;
import java.util.List;

/**
 * An order of a group (order_list[]).
 */
public class Order_list implements Serializable {
	private int order_id;
	private String order_sn;
	private String pay_sn;
	private int store_id;
	private String store_name;
	private int buyer_id;
	private String buyer_name;
	private String buyer_email;
	private String add_time;
	private String payment_code;
	private String payment_time;
	private String finnshed_time;
	private float goods_amount;
	private float order_amount;
	private float rcb_amount;
	private float pd_amount;
	private float shipping_fee;
	private int evaluation_state;
	private int order_state;
	private int refund_state;
	private int lock_state;
	private int delete_state;
	private float refund_amount;
	private String delay_time;
	private int order_from;
	private String shipping_code;
	private String state_desc;
	private String payment_name;
	private String if_cancel;
	private String if_receive;
	private String if_lock;
	private String if_deliver;
	private List<Extend_order_goods> extend_order_goods_list;

	public int getOrder_id() {
		return order_id;
	}

	public void setOrder_id(int order_id) {
		this.order_id = order_id;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public void setPay_sn(String pay_sn) {
		this.pay_sn = pay_sn;
	}

	public void setStore_id(int store_id) {
		this.store_id = store_id;
	}

	public String getStore_name() {
		return store_name;
	}

	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}

	public void setBuyer_id(int buyer_id) {
		this.buyer_id = buyer_id;
	}

	public void setBuyer_name(String buyer_name) {
		this.buyer_name = buyer_name;
	}

	public void setBuyer_email(String buyer_email) {
		this.buyer_email = buyer_email;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public void setPayment_code(String payment_code) {
		this.payment_code = payment_code;
	}

	public void setPayment_time(String payment_time) {
		this.payment_time = payment_time;
	}

	public void setFinnshed_time(String finnshed_time) {
		this.finnshed_time = finnshed_time;
	}

	public void setGoods_amount(float goods_amount) {
		this.goods_amount = goods_amount;
	}

	public float getOrder_amount() {
		return order_amount;
	}

	public void setOrder_amount(float order_amount) {
		this.order_amount = order_amount;
	}

	public void setRcb_amount(float rcb_amount) {
		this.rcb_amount = rcb_amount;
	}

	public void setPd_amount(float pd_amount) {
		this.pd_amount = pd_amount;
	}

	public float getShipping_fee() {
		return shipping_fee;
	}

	public void setShipping_fee(float shipping_fee) {
		this.shipping_fee = shipping_fee;
	}

	public void setEvaluation_state(int evaluation_state) {
		this.evaluation_state = evaluation_state;
	}

	public void setOrder_state(int order_state) {
		this.order_state = order_state;
	}

	public void setRefund_state(int refund_state) {
		this.refund_state = refund_state;
	}

	public void setLock_state(int lock_state) {
		this.lock_state = lock_state;
	}

	public void setDelete_state(int delete_state) {
		this.delete_state = delete_state;
	}

	public void setRefund_amount(float refund_amount) {
		this.refund_amount = refund_amount;
	}

	public void setDelay_time(String delay_time) {
		this.delay_time = delay_time;
	}

	public void setOrder_from(int order_from) {
		this.order_from = order_from;
	}

	public void setShipping_code(String shipping_code) {
		this.shipping_code = shipping_code;
	}

	public void setState_desc(String state_desc) {
		this.state_desc = state_desc;
	}

	public String getPayment_name() {
		return payment_name;
	}

	public void setPayment_name(String payment_name) {
		this.payment_name = payment_name;
	}

	public void setIf_cancel(String if_cancel) {
		this.if_cancel = if_cancel;
	}

	public void setIf_receive(String if_receive) {
		this.if_receive = if_receive;
	}

	public void setIf_lock(String if_lock) {
		this.if_lock = if_lock;
	}

	public void setIf_deliver(String if_deliver) {
		this.if_deliver = if_deliver;
	}

	public List<Extend_order_goods> getExtend_order_goods_list() {
		return extend_order_goods_list;
	}

	public void setExtend_order_goods_list(List<Extend_order_goods> extend_order_goods_list) {
		this.extend_order_goods_list = extend_order_goods_list;
	}
}
