/*
 * Adds no behavior of its own and inherits every toast and the status dispatch of
 * SimpleMessageHandlerImpl unchanged.
 */
package com.soldatix.common.handler;

import android.app.Activity;

import com.soldatix.webservice.IWSO;
import com.soldatix.webservice.WSOResponse;

public class SilenceMessageHandler extends SimpleMessageHandlerImpl {
	public SilenceMessageHandler(Activity act,
			IWSO<? extends WSOResponse<?>> wso) {
		super(act, wso);
	}
}
