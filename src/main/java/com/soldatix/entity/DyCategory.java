/*
 * Holds one periodical category sent by the server, with its id, title and the subscription prices
 * offered for it. toString returns the title, so a dropdown adapter that shows items by toString
 * displays the category name.
 */
package com.soldatix.entity;

import com.google.gson.annotations.Expose;
import java.util.List;

/**
 * 【订阅】期刊类型
 */
public class DyCategory implements IEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * id
	 */
	@Expose
	private Integer id;
	/**
	 * 名称
	 */
	@Expose
	private String title;
	/**
	 * 订阅价格
	 */
	@Expose
	private List<DyPrice> pricelist;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns the stored list itself, or null when the payload carried no prices.
	 */
	public List<DyPrice> getPricelist() {
		return pricelist;
	}

	public void setPricelist(List<DyPrice> pricelist) {
		this.pricelist = pricelist;
	}

	/**
	 * 下拉框显示名称
	 */
	@Override
	public String toString() {
		return title;
	}
}
