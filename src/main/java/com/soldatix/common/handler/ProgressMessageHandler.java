/*
 * Shows a spinner progress dialog whose only way out is its button, which asks the operation to
 * cancel. The dialog is closed when the operation ends or is reported canceled, and the outcome
 * then goes to the inherited toast reporting. doBeforeExec builds the dialog, so it must run
 * before doCancel or doAfterExec.
 */
package com.soldatix.common.handler;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.soldatix.webservice.IWSO;
import com.soldatix.webservice.WSOResponse;

public class ProgressMessageHandler extends SimpleMessageHandlerImpl {
	private ProgressDialog dialog = null;
	private String message = null;

	public ProgressMessageHandler(Activity act,
			IWSO<? extends WSOResponse<?>> wso) {
		super(act, wso);

	}

	public void setMessage(String message) {
		this.message = message;
	}

	protected String getMessage() {
		return message == null ? "正在加载数据..." : message;
	}

	@Override
	public void doCancel() {
		dialog.dismiss();
		super.doCancel();
	}

	@Override
	public void doBeforeExec() {
		dialog = new MyProgressDialog(context);
		dialog.setTitle("请稍等...");
		dialog.setMessage(getMessage());
		// The button only requests cancellation. The wso's own status later drives the doCancel or
		// doAfterExec path.
		dialog.setButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				wso.cancel();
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

	/**
	 * Locks the dialog in place: back press and cancel() do nothing, setCancelable always passes
	 * false, and any requested progress style becomes the spinner.
	 */
	private class MyProgressDialog extends ProgressDialog {
		public MyProgressDialog(Context context) {
			super(context);
			this.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}

		public MyProgressDialog(Context context, int theme) {
			super(context, theme);
			this.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}

		@Override
		public void onBackPressed() {

		}

		@Override
		public void setProgressStyle(int style) {
			super.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}

		@Override
		public void cancel() {

		}

		@Override
		public void setCancelable(boolean flag) {

			super.setCancelable(false);

		}
	}

}
