/*
 * Describes one column record as strings marked @Expose for Gson: identifiers, parent link,
 * titles, link and image URLs, content, SEO text and sort key. Beside them sits a boolean
 * selection flag that is not exposed. A Gson instance restricted to @Expose fields leaves that
 * flag out of JSON in both directions, so it keeps its default unless setChecked is called.
 * Getters and setters only copy values, and none of them checks or converts anything.
 */
package com.soldatix.entity;

import com.google.gson.annotations.Expose;

public class Category implements IEntity {
	private static final long serialVersionUID = 1L;

	private boolean isChecked = false;

	/**
	 * 调用标识
	 */
	@Expose
	private String callindex;
	/**
	 * 频道id，ChannelID
	 */
	@Expose
	private String channelid;
	@Expose
	private String class_LAYER;
	@Expose
	private String class_LIST;
	/**
	 * 内容Content
	 */
	@Expose
	private String content;
	/**
	 * 栏目id
	 */
	@Expose
	private String id;

	/**
	 * Separate from id; nothing here keeps the two in step.
	 */
	@Expose
	private String id1;
	/**
	 * 图片地址，ImgURL
	 */
	@Expose
	private String img_URL;
	/**
	 * 栏目链接地址，LinkURL
	 */
	@Expose
	private String link_URL;
	/**
	 * 栏目标题，Name
	 */
	@Expose
	private String name;

	/**
	 * Held as text like id, with no check that it names an existing column.
	 */
	@Expose
	private String parentid;
	@Expose
	private String seo_DES;
	@Expose
	private String seo_KEYWORDS;
	@Expose
	private String seo_TITLE;
	/**
	 * A string, so sorting by it compares text: "10" comes before "9" unless a caller parses it
	 * first.
	 */
	@Expose
	private String sort_ID;
	/**
	 * 栏目标题，Title
	 */
	@Expose
	private String title;
	/**
	 * 栏目标题，Title1
	 */
	@Expose
	private String title1;

	/**
	 * Uses the is-prefix, so bean introspection sees a boolean property called checked.
	 */
	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId1() {
		return id1;
	}

	public void setId1(String id1) {
		this.id1 = id1;
	}

	public String getChannelid() {
		return channelid;
	}

	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}

	public String getTitle1() {
		return title1;
	}

	public void setTitle1(String title1) {
		this.title1 = title1;
	}

	public String getCallindex() {
		return callindex;
	}

	public void setCallindex(String callindex) {
		this.callindex = callindex;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public String getClass_LIST() {
		return class_LIST;
	}

	public void setClass_LIST(String class_LIST) {
		this.class_LIST = class_LIST;
	}

	public String getClass_LAYER() {
		return class_LAYER;
	}

	public void setClass_LAYER(String class_LAYER) {
		this.class_LAYER = class_LAYER;
	}

	public String getSort_ID() {
		return sort_ID;
	}

	public void setSort_ID(String sort_ID) {
		this.sort_ID = sort_ID;
	}

	public String getLink_URL() {
		return link_URL;
	}

	public void setLink_URL(String link_URL) {
		this.link_URL = link_URL;
	}

	public String getImg_URL() {
		return img_URL;
	}

	public void setImg_URL(String img_URL) {
		this.img_URL = img_URL;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSeo_TITLE() {
		return seo_TITLE;
	}

	public void setSeo_TITLE(String seo_TITLE) {
		this.seo_TITLE = seo_TITLE;
	}

	public String getSeo_KEYWORDS() {
		return seo_KEYWORDS;
	}

	public void setSeo_KEYWORDS(String seo_KEYWORDS) {
		this.seo_KEYWORDS = seo_KEYWORDS;
	}

	public String getSeo_DES() {
		return seo_DES;
	}

	public void setSeo_DES(String seo_DES) {
		this.seo_DES = seo_DES;
	}

}
