/*
 * Serializable wrapper around a single payment serial number string, with a getter and setter.
 */
package com.fenlavio.tuopinbang.bean;

import java.io.Serializable;

public class Pay_sn implements Serializable {
	private String pay_sn;//string 支付编号	[1]

	public String getPay_sn() {
		return pay_sn;
	}

	public void setPay_sn(String pay_sn) {
		this.pay_sn = pay_sn;
	}
}
