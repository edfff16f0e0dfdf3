/*
 * Shows a caller-supplied view while an operation runs and hides it when the operation ends,
 * keeping the inherited toast reporting. A null view just skips the visibility changes.
 */
package com.soldatix.common.handler;

import android.app.Activity;
import android.view.View;

import com.soldatix.webservice.IWSO;
import com.soldatix.webservice.WSOResponse;

public class CustomViewMessageHandler extends SimpleMessageHandlerImpl {
	private View view = null;

	public CustomViewMessageHandler(Activity act,
			IWSO<? extends WSOResponse<?>> wso, View view) {
		super(act, wso);
		this.view = view;
	}

	@Override
	public void doBeforeExec() {
		super.doBeforeExec();
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void doAfterExec() {
		// The view is hidden before the inherited status dispatch, so the result hooks already see
		// it gone.
		if (view != null) {
			view.setVisibility(View.GONE);
		}
		super.doAfterExec();
	}
}
