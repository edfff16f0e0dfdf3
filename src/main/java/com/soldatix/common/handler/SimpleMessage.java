/*
 * Wraps an Android Message taken from the global pool by Message.obtain and tagged with an
 * IMessage code. Its factory overloads also fill arg1, arg2 and obj. SimpleHandler unwraps it with
 * getMessage before dispatch.
 */
package com.soldatix.common.handler;

import android.os.Message;

public class SimpleMessage implements IMessage {
	private Message msg = null;

	public SimpleMessage(int messageId) {
		msg = Message.obtain();
		msg.what = messageId;
	}

	/**
	 * Returns the wrapped instance itself, so the factories below write their arguments straight
	 * into it.
	 */
	public Message getMessage() {
		return msg;
	}

	public static SimpleMessage generateMessage(int messageId) {
		SimpleMessage message = new SimpleMessage(messageId);
		return message;
	}

	public static SimpleMessage generateMessage(int messageId, int param1) {
		SimpleMessage message = new SimpleMessage(messageId);
		message.getMessage().arg1 = param1;
		return message;
	}

	public static SimpleMessage generateMessage(int messageId, int param1,
			int param2) {
		SimpleMessage message = new SimpleMessage(messageId);
		message.getMessage().arg1 = param1;
		message.getMessage().arg2 = param2;
		return message;
	}

	public static SimpleMessage generateMessage(int messageId, Object obj) {
		SimpleMessage message = new SimpleMessage(messageId);
		message.getMessage().obj = obj;
		return message;
	}

	public static SimpleMessage generateMessage(int messageId, int param1,
			Object obj) {
		SimpleMessage message = new SimpleMessage(messageId);
		message.getMessage().arg1 = param1;
		message.getMessage().obj = obj;
		return message;
	}

	/**
	 * For example, generateMessage(MESSAGE_AFTER_EXEC, 1, 2, data) yields what 4, arg1 1, arg2 2
	 * and obj data. Fields an overload does not set keep the values Message.obtain gave them.
	 */
	public static SimpleMessage generateMessage(int messageId, int param1,
			int param2, Object obj) {
		SimpleMessage message = new SimpleMessage(messageId);
		message.getMessage().arg1 = param1;
		message.getMessage().arg2 = param2;
		message.getMessage().obj = obj;
		return message;
	}
}
