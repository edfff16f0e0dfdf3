/*
 * Response holder for Gson whose exposed fields carry two JSON payloads, a string, a total count,
 * and an error code and message.
 */
package com.dorlevel.blood.pojo;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;

public class BaseInfo {
	@Expose
	public JsonElement info;
	@Expose
	public JsonElement info2;
	@Expose
	public String info3;

	@Expose
	public int totalNumber;
	/**
	 * These initial values stand until a deserialized value replaces them.
	 */
	@Expose
	public String errCode = "999";

	@Expose
	public String errMessage = "网络异常";
}
