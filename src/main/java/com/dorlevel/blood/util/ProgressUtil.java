/*
 * Holds at most one progress dialog in a static field. show always dismisses the previous dialog
 * first, and hide clears the field, so a second hide does nothing.
 */
package com.dorlevel.blood.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的进度对话框
 */
public class ProgressUtil {

	private static ProgressDialog dialog;

	public static void show(Context context, String msg, boolean cancelable) {
		hide();
		dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setCancelable(cancelable);
		dialog.show();
	}

	public static void hide() {
		if (dialog != null) {
			try {
				// dismiss can throw once the owning window has gone; the field is still cleared
				// below.
				dialog.dismiss();
			} catch (RuntimeException e) {
				// 所属窗口已关闭
			}
			dialog = null;
		}
	}
}
