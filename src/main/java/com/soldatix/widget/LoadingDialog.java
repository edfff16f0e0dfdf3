/*
 * Builds a dialog with a title-less window, shows the comm_loading_dialog layout in it, and places
 * the message given to the constructor into loading_message when the dialog is created.
 */
package com.soldatix.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.soldatix.sjb.R;

/**
 * 加载中对话框：转圈和一行提示文字。theme为0时用系统默认的对话框主题。
 */
public class LoadingDialog extends Dialog {

	private String message;

	public LoadingDialog(Context context, int theme, String message) {
		super(context, theme);
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, otherwise it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comm_loading_dialog);
		TextView tv = (TextView) findViewById(R.id.loading_message);
		tv.setText(message);
	}
}
