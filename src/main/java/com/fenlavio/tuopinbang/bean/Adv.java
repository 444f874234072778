/*
 * Serializable bean for one advertisement or recommendation entry, with plain getters and setters.
 */
package com.fenlavio.tuopinbang.bean;

import java.io.Serializable;

/**
 * 功能：广告 itms列表
 */

public class Adv implements Serializable {
	/**
	 * All four fields are Strings even where the note says int, so any numeric use needs parsing
	 * first.
	 */
	private String id;// int 商品推荐位编号	[1]
	private String to_type;// int 推荐到的类型，1为商品，2为店铺	[1]
	private String imgurl;// image 推荐图URL	[2]
	private String to_id;// int 商品或店铺 ID	[3]

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTo_type() {
		return to_type;
	}

	public void setTo_type(String to_type) {
		this.to_type = to_type;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getTo_id() {
		return to_id;
	}

	public void setTo_id(String to_id) {
		this.to_id = to_id;
	}

}
