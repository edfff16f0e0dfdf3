/*
 * Comment data filled by Gson through CommonUtil.gson. haveAvatar has no @Expose, so it is never
 * read from or written to JSON and stays a local flag that starts false.
 */
package com.soldatix.entity;

import com.google.gson.annotations.Expose;

/**
 * 【评论】信息
 */
public class ArticleComment implements IEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * 评论id
	 */
	@Expose
	private Integer id;
	/**
	 * 文章id
	 */
	@Expose
	private Integer articleid;
	/**
	 * 评论人
	 */
	@Expose
	private String user_name;
	/**
	 * 评论人头像
	 */
	@Expose
	private String avatar;
	/**
	 * 评论内容
	 */
	@Expose
	private String content;
	/**
	 * 评论时间
	 */
	@Expose
	private String add_time;
	/**
	 * 是否已回复(1已回复)
	 */
	@Expose
	private String is_reply;
	/**
	 * 回复内容
	 */
	@Expose
	private String reply_content;
	/**
	 * 回复时间
	 */
	@Expose
	private String reply_time;
	/**
	 * 头像是否已加载(本地)
	 */
	private boolean haveAvatar;

	/**
	 * Null when the JSON omits it.
	 */
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getArticleid() {
		return articleid;
	}

	public void setArticleid(Integer articleid) {
		this.articleid = articleid;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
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

	/**
	 * Compare with "1" as a string; null means no reply.
	 */
	public String getIs_reply() {
		return is_reply;
	}

	public void setIs_reply(String is_reply) {
		this.is_reply = is_reply;
	}

	/**
	 * Null when there is no reply; check before displaying.
	 */
	public String getReply_content() {
		return reply_content;
	}

	public void setReply_content(String reply_content) {
		this.reply_content = reply_content;
	}

	public String getReply_time() {
		return reply_time;
	}

	public void setReply_time(String reply_time) {
		this.reply_time = reply_time;
	}

	/**
	 * Local display state only; it is lost on any JSON round trip.
	 */
	public boolean isHaveAvatar() {
		return haveAvatar;
	}

	public void setHaveAvatar(boolean haveAvatar) {
		this.haveAvatar = haveAvatar;
	}
}
