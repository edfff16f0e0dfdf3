/*
 * Holds the server's error message for a response typed by T; Error is created with each instance,
 * so a new response starts with an empty error, not null.
 */
package com.soldatix.webservice;

/**
 * WebService响应，T为结果类型；Error保存服务器返回的错误信息
 */
public class WSOResponse<T> {
	public WSOError Error = new WSOError();

	public static class WSOError {
		public String ErrorMessage;

		public String getErrorMessage() {
			return ErrorMessage;
		}
	}
}
