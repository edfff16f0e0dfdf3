/*
 * Update package details filled by Gson. Every field carries @Expose, so CommonUtil.gson maps all
 * five from JSON keys with the same names.
 */
package com.soldatix.entity;

import com.google.gson.annotations.Expose;

/**
 * 【版本更新】安装包信息
 */
public class APKInfo implements IEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * 版本号
	 */
	@Expose
	private Integer versionCode;
	/**
	 * 版本名称
	 */
	@Expose
	private String versionName;
	/**
	 * 更新说明
	 */
	@Expose
	private String versionDesc;
	/**
	 * 下载地址
	 */
	@Expose
	private String url;
	/**
	 * 发布日期
	 */
	@Expose
	private String date;

	/**
	 * An Integer, so it is null when the JSON omits it, and unboxing that null in a comparison
	 * throws NullPointerException.
	 */
	public Integer getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(Integer versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getVersionDesc() {
		return versionDesc;
	}

	public void setVersionDesc(String versionDesc) {
		this.versionDesc = versionDesc;
	}

	/**
	 * The address arrives exactly as sent in the JSON and is not checked here.
	 */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Kept as raw text and never parsed into a date here.
	 */
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
