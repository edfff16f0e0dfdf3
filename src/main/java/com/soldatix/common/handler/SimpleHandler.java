/*
 * Routes SimpleMessage codes to the matching SimpleMessageHandler hook through an Android Handler
 * that wraps one handler instance.
 */
package com.soldatix.common.handler;

import android.os.Handler;
import android.os.Message;

public final class SimpleHandler implements IMessage {
	private static class MySimpleHandler extends Handler {
		private SimpleMessageHandler handler = null;

		public MySimpleHandler(SimpleMessageHandler handler) {
			this.handler = handler;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes with no case here, such as MESSAGE_SUCCCESS and MESSAGE_ERROR, fall to default
			// and are dropped.
			switch (msg.what) {
			case MESSAGE_CANCELED:
				handler.doCancel();
				break;
			case MESSAGE_BEFORE_EXEC:
				handler.doBeforeExec();
				break;
			case MESSAGE_AFTER_EXEC:
				handler.doAfterExec();
				break;
			default:
				break;
			}
		}
	}

	private MySimpleHandler handler = null;

	public SimpleHandler(SimpleMessageHandler simpleMessageHandler) {
		handler = new MySimpleHandler(simpleMessageHandler);
	}

	public void sendMessage(SimpleMessage message) {
		// dispatchMessage runs handleMessage at once on the calling thread instead of queueing the
		// message. The hooks therefore run on whatever thread calls sendMessage.
		handler.dispatchMessage(message.getMessage());
	}
}
