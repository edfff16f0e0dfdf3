/*
 * Holds two text values, about and lx, each marked with Gson's @Expose and read or written only
 * through plain getters and setters.
 */
package com.soldatix.entity;

import com.google.gson.annotations.Expose;

/**
 * 【关于我们】信息
 * 
 */
public class About {

	@Expose
	private String about;
	@Expose
	private String lx;

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public String getLx() {
		return lx;
	}

	public void setLx(String lx) {
		this.lx = lx;
	}
}
