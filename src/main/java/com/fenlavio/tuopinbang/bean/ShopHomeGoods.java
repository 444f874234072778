package com.fenlavio.tuopinbang.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A named group of goods on a store's home tab.
 */
public class ShopHomeGoods implements Serializable {
	private String name;
	private List<GoodsListCommend> grouplist;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<GoodsListCommend> getGrouplist() {
		return grouplist;
	}

	public void setGrouplist(List<GoodsListCommend> grouplist) {
		this.grouplist = grouplist;
	}
}
