/*
 * Pairs the cart total with its rows. sum is its own float and is never recomputed from the rows,
 * and the list reference is stored and returned as is, so it stays null until setCartGoods_list
 * runs.
 */
package com.fenlavio.tuopinbang.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The cart total and its goods rows.
 */
public class CartList implements Serializable {
	private float sum;
	private List<CartGoods> cartGoods_list;

	public float getSum() {
		return sum;
	}

	public void setSum(float sum) {
		this.sum = sum;
	}

	public List<CartGoods> getCartGoods_list() {
		return cartGoods_list;
	}

	public void setCartGoods_list(List<CartGoods> cartGoods_list) {
		this.cartGoods_list = cartGoods_list;
	}
}
