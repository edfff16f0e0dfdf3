/*
 * Serializes a map, with any nested maps and lists, to JSON text through one Gson instance.
 */
package com.soldatix.sharesdk;

import com.google.gson.Gson;

import java.util.HashMap;

/**
 * 把分享平台返回的用户资料（HashMap，可嵌套Map和List）转成JSON文本。
 */
public class JsonUtils {

	private Gson gson = new Gson();

	public String fromHashMap(HashMap<String, Object> map) {
		return gson.toJson(map);
	}
}
