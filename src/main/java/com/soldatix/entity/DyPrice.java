/*
 * Holds one subscription price option. newsid holds the periodical type id it belongs to, price is
 * the unit price and type is the subscription unit. toString returns type, so a dropdown bound to
 * these objects shows the unit text and not the amount.
 */
package com.soldatix.entity;

import com.google.gson.annotations.Expose;

/**
 * 【订阅】价格
 */
public class DyPrice implements IEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * id
	 */
	@Expose
	private Integer id;
	/**
	 * 期刊类型id
	 */
	@Expose
	private Integer newsid;
	/**
	 * 单价
	 */
	@Expose
	private Double price;
	/**
	 * 订阅单位
	 */
	@Expose
	private String type;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getNewsid() {
		return newsid;
	}

	public void setNewsid(Integer newsid) {
		this.newsid = newsid;
	}

	/**
	 * Boxed, so it is null when the server sends no price.
	 */
	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * 下拉框显示名称
	 */
	@Override
	public String toString() {
		return type;
	}
}
