/*
 * Replaces every hook with a no-op, so an operation runs with no dialog and no toast. doAfterExec
 * is still inherited, so the status is read and dispatched, but each branch it reaches does
 * nothing.
 */
package com.soldatix.common.handler;

import android.content.Context;

import com.soldatix.webservice.IWSO;
import com.soldatix.webservice.WSOResponse;

public class DummyMessageHandler extends SimpleMessageHandlerImpl {
	public DummyMessageHandler(Context act,
			IWSO<? extends WSOResponse<?>> wso) {
		super(act, wso);
	}

	@Override
	public void doBeforeExec() {
	}

	@Override
	public void doCancel() {
	}

	@Override
	protected void doIOError() {
	}

	@Override
	protected void doServerError(String message) {
	}

	@Override
	protected void doError(String message) {
	}

	@Override
	protected void doSuccess(WSOResponse<?> result) {
	}
}
