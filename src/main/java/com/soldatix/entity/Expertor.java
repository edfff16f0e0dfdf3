/*
 * Holds one expert's profile as received from the server: identity, portrait, rank name,
 * background, three activity counters and a list of career entries held as ExpertorDetial objects.
 * Every instance field carries the Gson Expose mark, so a Gson set to honour only exposed fields
 * still reads and writes all of them.
 */
package com.soldatix.entity;

import com.google.gson.annotations.Expose;
import java.util.List;

/**
 * 【专家】信息
 */
public class Expertor implements IEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * 专家id
	 */
	@Expose
	private Integer id;
	/**
	 * 姓名
	 */
	@Expose
	private String expertorName;
	/**
	 * 头像
	 */
	@Expose
	private String headImg;
	/**
	 * 级别
	 */
	@Expose
	private String levelName;
	/**
	 * 学历
	 */
	@Expose
	private String education;
	/**
	 * 民族
	 */
	@Expose
	private String nation;
	/**
	 * 政治面貌
	 */
	@Expose
	private String political;
	/**
	 * 简介
	 */
	@Expose
	private String expertorDes;
	/**
	 * 回答数
	 */
	@Expose
	private int answerCount;
	/**
	 * 提问数
	 */
	@Expose
	private int askCount;
	/**
	 * 浏览数
	 */
	@Expose
	private int clickCount;
	/**
	 * 履历
	 */
	@Expose
	private List<ExpertorDetial> detials;

	/**
	 * id is boxed, so this returns null when the payload carried no id.
	 */
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getExpertorName() {
		return expertorName;
	}

	public void setExpertorName(String expertorName) {
		this.expertorName = expertorName;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public String getNation() {
		return nation;
	}

	public void setNation(String nation) {
		this.nation = nation;
	}

	public String getPolitical() {
		return political;
	}

	public void setPolitical(String political) {
		this.political = political;
	}

	public String getExpertorDes() {
		return expertorDes;
	}

	public void setExpertorDes(String expertorDes) {
		this.expertorDes = expertorDes;
	}

	/**
	 * The answer, question and view counters are primitive ints, so they read 0 and not null when
	 * the server leaves them out.
	 */
	public int getAnswerCount() {
		return answerCount;
	}

	public void setAnswerCount(int answerCount) {
		this.answerCount = answerCount;
	}

	public int getAskCount() {
		return askCount;
	}

	public void setAskCount(int askCount) {
		this.askCount = askCount;
	}

	public int getClickCount() {
		return clickCount;
	}

	public void setClickCount(int clickCount) {
		this.clickCount = clickCount;
	}

	/**
	 * Returns the stored list itself, so callers that change it change this expert's data; it is
	 * null if no career entries were sent.
	 */
	public List<ExpertorDetial> getDetials() {
		return detials;
	}

	public void setDetials(List<ExpertorDetial> detials) {
		this.detials = detials;
	}
}
