package com.fenlavio.tuopinbang.bean;

import java.io.Serializable;

/**
 * A traceability record of the goods (goodsyouji datas[]).
 */
public class Youji implements Serializable {
	private String youji_title;
	private String youji_time;
	private String goods_name;
	private String goods_pic;
	private String youji_img;

	public String getYouji_title() {
		return youji_title;
	}

	public void setYouji_title(String youji_title) {
		this.youji_title = youji_title;
	}

	public String getYouji_time() {
		return youji_time;
	}

	public void setYouji_time(String youji_time) {
		this.youji_time = youji_time;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getGoods_pic() {
		return goods_pic;
	}

	public void setGoods_pic(String goods_pic) {
		this.goods_pic = goods_pic;
	}

	public String getYouji_img() {
		return youji_img;
	}

	public void setYouji_img(String youji_img) {
		this.youji_img = youji_img;
	}
}
