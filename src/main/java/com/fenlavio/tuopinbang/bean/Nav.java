/*
 * Serializable bean for one custom navigation entry. All eight fields are Strings, so the numeric
 * type, location, new-window flag and sort order are held as text such as "1". Getters and setters
 * only store and return them.
 */
package com.fenlavio.tuopinbang.bean;

import java.io.Serializable;

public class Nav implements Serializable {
	private String nav_id;// int 自定义导航ID [1]
	private String nav_type;// int 导航类型 
	// 0 => '自定义导航', 1 => '商品分类',2 => '系统文章',3 => '自定义文章组',5 => '活动' 	[2]
	private String nav_title;// string 导航标题	[3]
	/**
	 * The URL is stored as given; no prefix is added here.
	 */
	private String nav_url;// string 链接URL	[4]
	private String nav_location;// int 导航位置 0 => '头部',1 => '中部',2 => '底部',3 => '箱包市场'	[5]
	private String nav_new_open;// int 是否是新窗口打开 0为否, 1 为是	[6]
	/**
	 * Sort order is text, so sorting on it directly puts "10" before "2"; parse it to sort
	 * numerically.
	 */
	private String nav_sort;// int 导航排序	[7]
	private String item_id;// int 导航分表ID	[8]

	public String getNav_id() {
		return nav_id;
	}

	public void setNav_id(String nav_id) {
		this.nav_id = nav_id;
	}

	public String getNav_type() {
		return nav_type;
	}

	public void setNav_type(String nav_type) {
		this.nav_type = nav_type;
	}

	public String getNav_title() {
		return nav_title;
	}

	public void setNav_title(String nav_title) {
		this.nav_title = nav_title;
	}

	public String getNav_url() {
		return nav_url;
	}

	public void setNav_url(String nav_url) {
		this.nav_url = nav_url;
	}

	public String getNav_location() {
		return nav_location;
	}

	public void setNav_location(String nav_location) {
		this.nav_location = nav_location;
	}

	public String getNav_new_open() {
		return nav_new_open;
	}

	public void setNav_new_open(String nav_new_open) {
		this.nav_new_open = nav_new_open;
	}

	public String getNav_sort() {
		return nav_sort;
	}

	public void setNav_sort(String nav_sort) {
		this.nav_sort = nav_sort;
	}

	public String getItem_id() {
		return item_id;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}

}
