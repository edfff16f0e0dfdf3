/*
 * Models one message in an expert question-and-answer thread: the article it belongs to, sender
 * and receiver ids, the text, a timestamp string and three status flags. Every numeric field is a
 * boxed Integer. A JSON reply that omits a key therefore leaves the field null rather than zero.
 */
package com.soldatix.entity;

import com.google.gson.annotations.Expose;

/**
 * 
 * 【专家咨询】问答栏目消息信息
 * 
 */
public class ExpertorAskAnswer implements IEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * 消息id
	 */
	@Expose
	private Integer id;
	/**
	 * 文章id
	 */
	@Expose
	private Integer articleId;
	/**
	 * 接收id
	 */
	@Expose
	private Integer recieveId;
	/**
	 * 发送id
	 */
	@Expose
	private Integer sendId;
	/**
	 * 是否是专家回复的
	 */
	@Expose
	private Integer isExpert;
	/**
	 * 审核状态
	 */
	@Expose
	private Integer isCheck;
	/**
	 * 文本信息
	 */
	@Expose
	private String contents;
	/**
	 * 时间
	 */
	@Expose
	private String addDate;
	/**
	 * 是否读取
	 */
	@Expose
	private Integer isRead;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getArticleId() {
		return articleId;
	}

	public void setArticleId(Integer articleId) {
		this.articleId = articleId;
	}

	public Integer getRecieveId() {
		return recieveId;
	}

	public void setRecieveId(Integer recieveId) {
		this.recieveId = recieveId;
	}

	public Integer getSendId() {
		return sendId;
	}

	public void setSendId(Integer sendId) {
		this.sendId = sendId;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	/**
	 * The date stays as the raw string; nothing here parses it or checks its format.
	 */
	public String getAddDate() {
		return addDate;
	}

	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}

	/**
	 * Returns the boxed flag as stored. Unboxing a null value into an int throws
	 * NullPointerException, so callers must check for null first.
	 */
	public Integer getIsRead() {
		return isRead;
	}

	public void setIsRead(Integer isRead) {
		this.isRead = isRead;
	}

	/**
	 * The same null rule applies; isExpert is a nullable Integer, not a boolean.
	 */
	public Integer getIsExpert() {
		return isExpert;
	}

	public void setIsExpert(Integer isExpert) {
		this.isExpert = isExpert;
	}

	public Integer getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(Integer isCheck) {
		this.isCheck = isCheck;
	}

}
