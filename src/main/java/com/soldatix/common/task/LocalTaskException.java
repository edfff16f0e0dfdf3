/*
 * Unchecked client-side failure; SimpleTask reports it as LOCAL_ERROR.
 */
package com.soldatix.common.task;

/**
 * 客户端错误，如HTTP 4xx或本地数据不正确
 */
public class LocalTaskException extends TaskException {
	private static final long serialVersionUID = 1L;

	public LocalTaskException(String message) {
		super(message);
	}
}
