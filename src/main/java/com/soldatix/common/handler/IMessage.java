/*
 * Codes stored in Message.what. SimpleHandler acts only on canceled, before-exec and after-exec,
 * and ignores the other two.
 */
package com.soldatix.common.handler;

public interface IMessage {
	public static final int MESSAGE_SUCCCESS = 0;

	public static final int MESSAGE_ERROR = 1;

	public static final int MESSAGE_CANCELED = 2;

	public static final int MESSAGE_BEFORE_EXEC = 3;

	public static final int MESSAGE_AFTER_EXEC = 4;

}
