/*
 * Serializable bean for one logistics tracking step: a date string and the status text for that
 * step.
 */
package com.fenlavio.tuopinbang.bean;

import java.io.Serializable;

public class SearchDeliver  implements Serializable {
	private String tine;//String 日期
	private String cearch_eliver;//string 物流状态

	public String getTine() {
		return tine;
	}

	public void setTine(String tine) {
		this.tine = tine;
	}

	public String getCearch_eliver() {
		return cearch_eliver;
	}

	public void setCearch_eliver(String cearch_eliver) {
		this.cearch_eliver = cearch_eliver;
	}
}
