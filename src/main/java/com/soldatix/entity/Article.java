/*
 * Article data filled by Gson through CommonUtil.gson. With no renaming annotations, field names
 * such as add_time and img_url must match the JSON keys exactly. Every value except list is a
 * string, so counts and flags arrive as text.
 */
package com.soldatix.entity;

import com.google.gson.annotations.Expose;
import java.util.List;

/**
 * 【文章】信息
 */
public class Article implements IEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * 文章id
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
	 * 发布时间
	 */
	@Expose
	private String add_time;
	/**
	 * 图片地址
	 */
	@Expose
	private String img_url;
	/**
	 * 栏目id
	 */
	@Expose
	private String category_id;
	/**
	 * 频道id
	 */
	@Expose
	private String channel_id;
	/**
	 * 栏目名称
	 */
	@Expose
	private String categorytitle;
	/**
	 * 期号
	 */
	@Expose
	private String period;
	/**
	 * 点击数
	 */
	@Expose
	private String click;
	/**
	 * 是否允许评论(1允许)
	 */
	@Expose
	private String is_msg;
	/**
	 * 评论数
	 */
	@Expose
	private String plnumber;
	/**
	 * 附件(图片)列表
	 */
	@Expose
	private List<ArticleAttach> list;

	/**
	 * The id is text here, while attachments and comments store articleid as an Integer; matching
	 * the two needs a conversion.
	 */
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

	/**
	 * Raw time string from the server, not parsed here.
	 */
	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	/**
	 * Null when the JSON leaves it out; callers must check before loading an image.
	 */
	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public String getChannel_id() {
		return channel_id;
	}

	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
	}

	public String getCategorytitle() {
		return categorytitle;
	}

	public void setCategorytitle(String categorytitle) {
		this.categorytitle = categorytitle;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	/**
	 * Click count as text; it must be parsed to be compared numerically.
	 */
	public String getClick() {
		return click;
	}

	public void setClick(String click) {
		this.click = click;
	}

	/**
	 * Compare with "1" as a string; null or any other value means not allowed.
	 */
	public String getIs_msg() {
		return is_msg;
	}

	public void setIs_msg(String is_msg) {
		this.is_msg = is_msg;
	}

	/**
	 * Comment count as text, like click.
	 */
	public String getPlnumber() {
		return plnumber;
	}

	public void setPlnumber(String plnumber) {
		this.plnumber = plnumber;
	}

	/**
	 * Null, not empty, when the JSON has no list key, so callers must check before iterating.
	 */
	public List<ArticleAttach> getList() {
		return list;
	}

	public void setList(List<ArticleAttach> list) {
		this.list = list;
	}
}
