/*
 * Holds a subscription order as returned by the server: order number, periodical title, payment
 * method name, status code, amount, number of copies, order time, subscription period and the
 * periodical type id in newsType. Money, copies and all times are strings, so this class does no
 * arithmetic or date checks.
 */
package com.soldatix.entity;

import com.google.gson.annotations.Expose;

/**
 * 【订阅】订单信息
 */
public class Subscribeinfos implements IEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * 订单id
	 */
	@Expose
	private Integer id;
	/**
	 * 订单号
	 */
	@Expose
	private String subscribeNo;
	/**
	 * 期刊名称
	 */
	@Expose
	private String title;
	/**
	 * 付款方式
	 */
	@Expose
	private String type;
	/**
	 * 状态:1已生成 2已确认 3已完成 4已取消 5已作废
	 */
	@Expose
	private int status;
	/**
	 * 金额
	 */
	@Expose
	private String amount;
	/**
	 * 份数
	 */
	@Expose
	private String quantity;
	/**
	 * 下单时间
	 */
	@Expose
	private String addTime;
	/**
	 * 订阅开始时间
	 */
	@Expose
	private String begintime;
	/**
	 * 订阅结束时间
	 */
	@Expose
	private String endtime;
	/**
	 * 期刊类型(栏目id)
	 */
	@Expose
	private Integer newsType;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getSubscribeNo() {
		return subscribeNo;
	}

	public void setSubscribeNo(String subscribeNo) {
		this.subscribeNo = subscribeNo;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Codes run 1 to 5: created, confirmed, completed, cancelled, voided. A missing value reads 0,
	 * which matches none of them.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * A string, so it must be parsed before summing or comparing amounts.
	 */
	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getBegintime() {
		return begintime;
	}

	public void setBegintime(String begintime) {
		this.begintime = begintime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	/**
	 * Holds the same kind of periodical type id as DyPrice.newsid.
	 */
	public Integer getNewsType() {
		return newsType;
	}

	public void setNewsType(Integer newsType) {
		this.newsType = newsType;
	}
}
