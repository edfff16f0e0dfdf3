/*
 * Turns the final status of a web-service operation into a call to one of several hooks, each of
 * them empty, so subclasses choose which outcomes to act on. It needs no context and does nothing
 * before execution.
 */
package com.soldatix.common.handler;

import com.soldatix.webservice.IWSO;
import com.soldatix.webservice.SimpleStatus;
import com.soldatix.webservice.WSOResponse;

public class BackgroundHandler implements SimpleMessageHandler {
	protected IWSO<? extends WSOResponse<?>> wso = null;

	public BackgroundHandler(IWSO<? extends WSOResponse<?>> wso) {
		this.wso = wso;
	}

	@Override
	public void doCancel() {

	}

	@Override
	public void doBeforeExec() {
	}

	@Override
	public void doAfterExec() {
		// IOERROR is checked before the result is read, so doIOError runs without calling
		// getResult. A status other than the five checked here leads to no call at all.
		SimpleStatus status = wso.getStatus();
		if (status == SimpleStatus.IOERROR) {
			doIOError();
		} else {
			WSOResponse<?> response = wso.getResult();
			if (status == SimpleStatus.SUCCESS) {
				doSuccess(response);
			} else if (status == SimpleStatus.CANCEL) {
				doCancel();
			} else {
				String message = null;
				if (response != null) {
					message = response.Error.getErrorMessage();
				}
				if (status == SimpleStatus.SERVERERROR) {
					doServerError(message);
				} else if (status == SimpleStatus.LOCALERROR) {
					doError(message);
				}
			}
		}
	}

	protected void doSuccess(WSOResponse<?> result) {

	}

	protected void doIOError() {

	}

	protected void doServerError(String message) {

	}

	protected void doError(String message) {
	}

}
