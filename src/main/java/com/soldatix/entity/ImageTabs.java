/*
 * Holds an image tag from the server plus a local checked flag. checked has no Expose mark, so a
 * Gson set to honour only exposed fields neither reads nor writes it.
 */
package com.soldatix.entity;

import com.google.gson.annotations.Expose;

/**
 * 【成长记录】图片标签
 */
public class ImageTabs implements IEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * 标签id
	 */
	@Expose
	private Integer id;
	/**
	 * 标签名称
	 */
	@Expose
	private String types;
	/**
	 * 是否选中(本地)
	 */
	private boolean checked;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTypes() {
		return types;
	}

	public void setTypes(String types) {
		this.types = types;
	}

	/**
	 * Local selection state only; it starts false after parsing.
	 */
	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
