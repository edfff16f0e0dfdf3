/*
 * String-keyed parameter bag for a task: put replaces an earlier value for the same key, and get
 * returns null for an absent key.
 */
package com.soldatix.common.task;

import java.util.HashMap;

/**
 * 任务参数
 */
public class TaskRequest {
	private HashMap<String, Object> params = new HashMap<String, Object>();

	public void put(String key, Object value) {
		params.put(key, value);
	}

	public Object get(String key) {
		return params.get(key);
	}
}
