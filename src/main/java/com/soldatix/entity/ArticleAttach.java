/*
 * Image attachment filled by Gson. All eleven fields carry @Expose, and the JSON keys must match
 * the camel-case field names.
 */
package com.soldatix.entity;

import com.google.gson.annotations.Expose;

/**
 * 【成长记录】图片(文章附件)信息
 */
public class ArticleAttach implements IEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * 附件id
	 */
	@Expose
	private Integer id;
	/**
	 * 文章id
	 */
	@Expose
	private Integer articleid;
	/**
	 * 图片地址
	 */
	@Expose
	private String filePath;
	/**
	 * 描述
	 */
	@Expose
	private String content;
	/**
	 * 上传者头像
	 */
	@Expose
	private String avatar;
	/**
	 * 上传者昵称
	 */
	@Expose
	private String nickName;
	/**
	 * 上传者用户名
	 */
	@Expose
	private String userName;
	/**
	 * 评论数
	 */
	@Expose
	private String commentNumber;
	/**
	 * 点赞数
	 */
	@Expose
	private String zanNumber;
	/**
	 * 标签
	 */
	@Expose
	private String types;
	/**
	 * 当前用户是否已点赞
	 */
	@Expose
	private boolean zan;

	/**
	 * An Integer, so it is null when the key is absent.
	 */
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * Links to the article; it is an Integer, while Article keeps its id as a string.
	 */
	public Integer getArticleid() {
		return articleid;
	}

	public void setArticleid(Integer articleid) {
		this.articleid = articleid;
	}

	/**
	 * Path or address exactly as sent in the JSON; it is not resolved here.
	 */
	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Comment count as text; it must be parsed to do arithmetic.
	 */
	public String getCommentNumber() {
		return commentNumber;
	}

	public void setCommentNumber(String commentNumber) {
		this.commentNumber = commentNumber;
	}

	/**
	 * Like count as text; updating it locally means parsing and formatting it again.
	 */
	public String getZanNumber() {
		return zanNumber;
	}

	public void setZanNumber(String zanNumber) {
		this.zanNumber = zanNumber;
	}

	public String getTypes() {
		return types;
	}

	public void setTypes(String types) {
		this.types = types;
	}

	/**
	 * A primitive, so a missing key leaves it false, not null.
	 */
	public boolean isZan() {
		return zan;
	}

	public void setZan(boolean zan) {
		this.zan = zan;
	}
}
