/*
 * Carries one article record as a set of strings, each marked @Expose so Gson can map it to and
 * from JSON, and it is Serializable through IEntity. No method validates or converts anything.
 * Every getter returns the field as last set or parsed, or null if it was never filled.
 */
package com.soldatix.entity;

import com.google.gson.annotations.Expose;

/**
 * 
 * 【曝行动】信息
 * 
 */
public class ArticleQh implements IEntity {
	/**
	 * Static, so Gson skips it; it only fixes the Java serialization identity of the class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 栏目id
	 */
	@Expose
	private String category_id;
	/**
	 * Kept apart from category_id and cateid; nothing here ties these three identifiers together.
	 */
	@Expose
	private String channe_id;
	/**
	 * 栏目id
	 */
	@Expose
	private String cateid;
	/**
	 * 栏目名称
	 */
	@Expose
	private String catename;
	/**
	 * Stored as text, so a caller that needs a number must parse it first.
	 */
	@Expose
	private String clicks;
	@Expose
	private String dqqh;

	@Expose
	private String articletitle;
	/**
	 * 图片
	 */
	@Expose
	private String imagurl;
	/**
	 * 年份
	 */
	@Expose
	private String nf;
	/**
	 * 期号
	 */
	@Expose
	private String qh;

	public String getClicks() {
		return clicks;
	}

	public void setClicks(String clicks) {
		this.clicks = clicks;
	}

	public String getArticletitle() {
		return articletitle;
	}

	public void setArticletitle(String articletitle) {
		this.articletitle = articletitle;
	}

	public String getCatename() {
		return catename;
	}

	public void setCatename(String catename) {
		this.catename = catename;
	}

	public String getCateid() {
		return cateid;
	}

	public void setCateid(String cateid) {
		this.cateid = cateid;
	}

	public String getImagurl() {
		return imagurl;
	}

	public void setImagurl(String imagurl) {
		this.imagurl = imagurl;
	}

	public String getNf() {
		return nf;
	}

	public void setNf(String nf) {
		this.nf = nf;
	}

	public String getDqqh() {
		return dqqh;
	}

	public void setDqqh(String dqqh) {
		this.dqqh = dqqh;
	}

	public String getQh() {
		return qh;
	}

	public void setQh(String qh) {
		this.qh = qh;
	}

	public String getChanne_id() {
		return channe_id;
	}

	public void setChanne_id(String channe_id) {
		this.channe_id = channe_id;
	}

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

}
