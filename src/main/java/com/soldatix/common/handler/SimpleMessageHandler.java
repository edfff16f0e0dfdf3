/*
 * Three callbacks that SimpleHandler calls for the canceled, before-exec and after-exec message
 * codes.
 */
package com.soldatix.common.handler;

public interface SimpleMessageHandler {
	public void doCancel();

	public void doBeforeExec();

	public void doAfterExec();
}
