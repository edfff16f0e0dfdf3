/*
 * Holds one WebView text size value; the enum serializes by name, which suits IEntity's
 * Serializable contract.
 */
package com.soldatix.entity;

import android.webkit.WebSettings;

public class MyTextSize implements IEntity {
	private static final long serialVersionUID = 1L;
	/**
	 * 字体大小
	 */
	private WebSettings.TextSize textsize;

	public WebSettings.TextSize getTextsize() {
		return textsize;
	}

	public void setTextsize(WebSettings.TextSize textsize) {
		this.textsize = textsize;
	}
}
