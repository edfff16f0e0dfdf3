/*
 * Dialog styled with R.style.menuDialog that sits at the bottom of the screen, leaves the content
 * behind it undimmed and closes on an outside touch.
 */
package com.soldatix.sjb.fragment;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

import com.soldatix.sjb.R;

public class MenuDialog extends Dialog {

	public MenuDialog(Context context) {
		super(context, R.style.menuDialog);
		setCanceledOnTouchOutside(true);

		WindowManager.LayoutParams wl = getWindow().getAttributes();
		wl.gravity = Gravity.BOTTOM;
		wl.dimAmount = 0f;
		getWindow().setAttributes(wl);
	}
}
