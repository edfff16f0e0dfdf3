/*
 * Holds one payment method offered when subscribing: a boxed id and the address of its icon image.
 */
package com.soldatix.entity;

import com.google.gson.annotations.Expose;

/**
 * 【订阅】付款方式
 */
public class Payment implements IEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * id
	 */
	@Expose
	private Integer id;
	/**
	 * 图标地址
	 */
	@Expose
	private String url;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
