/*
 * Default handler that reports each outcome of a web-service operation as a toast with fixed
 * default text. doAfterExec reads the wso status and picks a hook. Subclasses override hooks to
 * change what is shown.
 */
package com.soldatix.common.handler;

import android.content.Context;

import com.soldatix.util.UIUtil;
import com.soldatix.webservice.IWSO;
import com.soldatix.webservice.SimpleStatus;
import com.soldatix.webservice.WSOResponse;

public class SimpleMessageHandlerImpl implements SimpleMessageHandler {
	protected Context context = null;

	protected IWSO<? extends WSOResponse<?>> wso = null;

	public SimpleMessageHandlerImpl(Context act,
			IWSO<? extends WSOResponse<?>> wso) {
		this.context = act;
		this.wso = wso;
	}

	@Override
	public void doCancel() {
		UIUtil.doToast("操作已取消");
	}

	@Override
	public void doBeforeExec() {
	}

	@Override
	public void doAfterExec() {
		// With a null context the whole dispatch is skipped and no hook runs.
		if (context != null) {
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
					// For example, SERVERERROR with a response whose error message is set passes
					// that text to doServerError. With no response the message stays null and the
					// default text is used. Statuses not matched here call no hook.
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
	}

	protected void doSuccess(WSOResponse<?> result) {
		UIUtil.doToast("操作成功");
	}

	protected void doIOError() {
		UIUtil.doToast("无法访问服务器,可能网络异常");
	}

	protected void doServerError(String message) {
		// A null message falls back to the fixed default text.
		UIUtil.doToast(message == null ? "服务器发生错误" : message);
	}

	protected void doError(String message) {
		UIUtil.doToast(message == null ? "对不起，系统发生错误" : message);
	}

}
