/*
 * Shows a LoadingDialog while an operation runs and lets the user cancel it by back press or an
 * outside touch. When the operation ends it dismisses the dialog and hands off to the inherited
 * status reporting. doBeforeExec must run before doAfterExec or doCancel, because it creates the
 * dialog those methods dismiss.
 */
package com.soldatix.common.handler;

import android.app.Activity;
import android.content.DialogInterface;

import com.soldatix.webservice.IWSO;
import com.soldatix.webservice.WSOResponse;
import com.soldatix.widget.LoadingDialog;

public class LoadingDialogHandler extends SimpleMessageHandlerImpl {
	private LoadingDialog dialog = null;
	private String message = null;
	/**
	 * Makes sure wso.cancel() is called once per execution even if the cancel listener fires
	 * again. It is reset to true in each doBeforeExec.
	 */
	private boolean isFirst = true;

	public LoadingDialogHandler(Activity act,
			IWSO<? extends WSOResponse<?>> wso) {
		super(act, wso);
	}

	public void setMessage(String message) {
		this.message = message;
	}

	protected String getMessage() {
		return message == null ? "正在加载数据..." : message;
	}

	/**
	 * A subclass can return false to make the dialog ignore back presses and outside touches.
	 */
	protected boolean getCancelable() {
		return true;
	}

	@Override
	public void doCancel() {
		dialog.dismiss();
		super.doCancel();
	}

	@Override
	public void doBeforeExec() {
		isFirst = true;
		dialog = new LoadingDialog(context, 0, getMessage());
		dialog.setCanceledOnTouchOutside(getCancelable());
		dialog.setCancelable(getCancelable());
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (isFirst) {
					isFirst = false;
					wso.cancel();
				}
			}
		});
		dialog.show();
	}

	@Override
	public void doAfterExec() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		super.doAfterExec();
	}

}
