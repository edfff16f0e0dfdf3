/*
 * Holds one entry of an expert's career history, the element type of Expertor's list: a start and
 * end year, the unit and post held, awards won, and a remark. Every value is a plain string, the
 * years included, so nothing here checks their format or that the end comes after the start.
 */
package com.soldatix.entity;

import com.google.gson.annotations.Expose;

/**
 * 【专家】履历
 */
public class ExpertorDetial implements IEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * 开始年份
	 */
	@Expose
	private String startYear;
	/**
	 * 结束年份
	 */
	@Expose
	private String endYear;
	/**
	 * 单位
	 */
	@Expose
	private String department;
	/**
	 * 职务
	 */
	@Expose
	private String job;
	/**
	 * 获奖情况
	 */
	@Expose
	private String winDetail;
	/**
	 * 备注
	 */
	@Expose
	private String consider;

	public String getStartYear() {
		return startYear;
	}

	public void setStartYear(String startYear) {
		this.startYear = startYear;
	}

	/**
	 * Kept as text; it may be null when the server sends no end year.
	 */
	public String getEndYear() {
		return endYear;
	}

	public void setEndYear(String endYear) {
		this.endYear = endYear;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getWinDetail() {
		return winDetail;
	}

	public void setWinDetail(String winDetail) {
		this.winDetail = winDetail;
	}

	public String getConsider() {
		return consider;
	}

	public void setConsider(String consider) {
		this.consider = consider;
	}
}
