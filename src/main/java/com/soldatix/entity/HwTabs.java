/*
 * Pairs a numeric expert rank id with its display name. The id is a primitive int, and the only
 * constructor takes both values.
 */
package com.soldatix.entity;

import com.google.gson.annotations.Expose;

/**
 * 【专家】级别标签
 */
public class HwTabs implements IEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * 级别id
	 */
	@Expose
	private int id;
	/**
	 * 级别名称
	 */
	@Expose
	private String types;

	public HwTabs(int id, String types) {
		this.id = id;
		this.types = types;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTypes() {
		return types;
	}

	public void setTypes(String types) {
		this.types = types;
	}
}
