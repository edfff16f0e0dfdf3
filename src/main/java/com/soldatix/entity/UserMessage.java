/*
 * Holds one message in the user's inbox: id, title, content, send time and read flag. The
 * snake_case field names are used as is, so with Gson's default naming the JSON keys must match
 * them.
 */
package com.soldatix.entity;

import com.google.gson.annotations.Expose;

/**
 * 【我的消息】信息
 */
public class UserMessage implements IEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * 消息id
	 */
	@Expose
	private Integer id;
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
	 * 发送时间
	 */
	@Expose
	private String post_time;
	/**
	 * 是否已读(0未读)
	 */
	@Expose
	private String is_read;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPost_time() {
		return post_time;
	}

	public void setPost_time(String post_time) {
		this.post_time = post_time;
	}

	/**
	 * A string in which "0" means unread, so compare it as text and not as a number.
	 */
	public String getIs_read() {
		return is_read;
	}

	public void setIs_read(String is_read) {
		this.is_read = is_read;
	}
}
