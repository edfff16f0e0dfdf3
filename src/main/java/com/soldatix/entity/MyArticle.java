/*
 * Holds one article the user submitted, as listed back from the server: title, submission time,
 * review state and body text.
 */
package com.soldatix.entity;

import com.google.gson.annotations.Expose;

/**
 * 【我的文章】信息
 */
public class MyArticle implements IEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * 标题
	 */
	@Expose
	private String title;
	/**
	 * 提交时间
	 */
	@Expose
	private String addTime;
	/**
	 * 审核状态
	 */
	@Expose
	private String stateStr;
	/**
	 * 内容
	 */
	@Expose
	private String content;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	/**
	 * The review state arrives as display text, not a code, so branching on it means comparing
	 * strings.
	 */
	public String getStateStr() {
		return stateStr;
	}

	public void setStateStr(String stateStr) {
		this.stateStr = stateStr;
	}

	public String getContent() {
		return content;
	}
}
