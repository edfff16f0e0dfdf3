/*
 * Holds one question put to an expert: title, text, time asked, the target expert's id and name,
 * whether the asker has read the reply, a comment count, and the asking User as a nested object.
 * Ids, time and count are kept as strings just as they were delivered.
 */
package com.soldatix.entity;

import com.google.gson.annotations.Expose;

/**
 * 【专家咨询】提问信息
 */
public class ExpertorAsk implements IEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * 提问id
	 */
	@Expose
	private String id;
	/**
	 * 标题
	 */
	@Expose
	private String title;
	/**
	 * 内容
	 */
	@Expose
	private String content;
	/**
	 * 提问时间
	 */
	@Expose
	private String add_time;
	/**
	 * 专家id
	 */
	@Expose
	private String expert_id;
	/**
	 * 专家姓名
	 */
	@Expose
	private String expertorName;
	/**
	 * 提问人是否已读回复(0未读)
	 */
	@Expose
	private int isRead;
	/**
	 * 评论数
	 */
	@Expose
	private String plnumber;
	/**
	 * 提问人
	 */
	@Expose
	private User user;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getExpert_id() {
		return expert_id;
	}

	public void setExpert_id(String expert_id) {
		this.expert_id = expert_id;
	}

	public String getExpertorName() {
		return expertorName;
	}

	public void setExpertorName(String expertorName) {
		this.expertorName = expertorName;
	}

	/**
	 * 0 means the asker has not read the reply; as a primitive it also reads 0 when the field is
	 * absent, so a missing value looks the same as unread.
	 */
	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	/**
	 * The comment count is a string and must be parsed before any arithmetic.
	 */
	public String getPlnumber() {
		return plnumber;
	}

	public void setPlnumber(String plnumber) {
		this.plnumber = plnumber;
	}

	/**
	 * The whole asker record is nested here, not just an id.
	 */
	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
