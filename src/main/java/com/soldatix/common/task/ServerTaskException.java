/*
 * SimpleTask catches this type separately and reports it as SERVER_ERROR.
 */
package com.soldatix.common.task;

/**
 * 服务器端错误，如HTTP 5xx或返回格式不正确
 */
public class ServerTaskException extends TaskException {
	private static final long serialVersionUID = 1L;

	public ServerTaskException(String message) {
		super(message);
	}
}
