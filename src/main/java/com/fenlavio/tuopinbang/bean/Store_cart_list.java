/*
 * Serializable bean for one store's group in a cart response: store name, freight rules and
 * totals, and the list of that store's goods. Unlike most beans here it mixes types: freight is an
 * int flag, store_freight and store_goods_total are floats, and goods_list holds Goods_list
 * objects.
 */
package com.fenlavio.tuopinbang.bean;

import java.io.Serializable;
import java.util.List;

public class Store_cart_list implements Serializable {
	private String key;
	private String store_name;// string 店铺名称	[1]
	/**
	 * An unset bean reads 0 here, which the note treats as freight due.
	 */
	private int freight;// int 是否免运费 1为免运费 0为需要运费	[2]
	private String freight_message;// string 运费运费信息	[3]
	private String store_vouche_list;// string代金券	[4]
	private String store_mansong_rule_list;// string满即送	[5]
	/**
	 * Both float amounts default to 0.0 when never set.
	 */
	private float store_freight;// float店铺运费	[6]
	private float  store_goods_total;// float店铺商品总价	[7]
	/**
	 * The setter stores and the getter returns this same list reference; an unset bean returns
	 * null rather than an empty list.
	 */
	private List<Goods_list> goods_list;// object array 购物车商品列表	[8]

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public float getStore_goods_total() {
		return store_goods_total;
	}

	public void setStore_goods_total(float store_goods_total) {
		this.store_goods_total = store_goods_total;
	}

	public String getStore_name() {
		return store_name;
	}

	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}

	public int getFreight() {
		return freight;
	}

	public void setFreight(int freight) {
		this.freight = freight;
	}

	public String getFreight_message() {
		return freight_message;
	}

	public void setFreight_message(String freight_message) {
		this.freight_message = freight_message;
	}

	public String getStore_vouche_list() {
		return store_vouche_list;
	}

	public void setStore_vouche_list(String store_vouche_list) {
		this.store_vouche_list = store_vouche_list;
	}

	public String getStore_mansong_rule_list() {
		return store_mansong_rule_list;
	}

	public void setStore_mansong_rule_list(String store_mansong_rule_list) {
		this.store_mansong_rule_list = store_mansong_rule_list;
	}

	public float getStore_freight() {
		return store_freight;
	}

	public void setStore_freight(float store_freight) {
		this.store_freight = store_freight;
	}

	public List<Goods_list> getGoods_list() {
		return goods_list;
	}

	public void setGoods_list(List<Goods_list> goods_list) {
		this.goods_list = goods_list;
	}
}
