/*
 * Bean for one article or notice entry with its category and parent category, all kept as Strings.
 * It does not implement Serializable, so it cannot travel as a Serializable Intent extra.
 */
package com.fenlavio.tuopinbang.bean;

public class Notice {
	private String article_id;//文章编号
	private String ac_id;//文章分类编号
	private String ac_name;//文章分类名
	private String ac_parent_id;//所属分类上级id
	private String ac_code;
	private String article_url;
	/**
	 * The time is text, so its format is whatever the setter received; no parsing happens here.
	 */
	private String article_time;//文章时间
	private String article_title;//文章标题
	/**
	 * article_url, ac_code and article_position carry no note; they are stored and returned as
	 * given.
	 */
	private String article_position;

	public String getArticle_id() {
		return article_id;
	}

	public void setArticle_id(String article_id) {
		this.article_id = article_id;
	}

	public String getAc_id() {
		return ac_id;
	}

	public void setAc_id(String ac_id) {
		this.ac_id = ac_id;
	}

	public String getArticle_url() {
		return article_url;
	}

	public void setArticle_url(String article_url) {
		this.article_url = article_url;
	}

	public String getAc_code() {
		return ac_code;
	}

	public void setAc_code(String ac_code) {
		this.ac_code = ac_code;
	}

	public String getArticle_position() {
		return article_position;
	}

	public void setArticle_position(String article_position) {
		this.article_position = article_position;
	}

	public String getArticle_title() {
		return article_title;
	}

	public void setArticle_title(String article_title) {
		this.article_title = article_title;
	}

	public String getArticle_time() {
		return article_time;
	}

	public void setArticle_time(String article_time) {
		this.article_time = article_time;
	}

	public String getAc_name() {
		return ac_name;
	}

	public void setAc_name(String ac_name) {
		this.ac_name = ac_name;
	}

	public String getAc_parent_id() {
		return ac_parent_id;
	}

	public void setAc_parent_id(String ac_parent_id) {
		this.ac_parent_id = ac_parent_id;
	}
}
