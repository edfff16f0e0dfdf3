/*
 * Dialog in the menuDialog style, pinned to the bottom of the screen, with no background dimming
 * and closed by touching outside it.
 */
package com.soldatix.common.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

import com.soldatix.sjb.R;

public class MenuDialog extends Dialog {

	public MenuDialog(Context context) {
		super(context,R.style.menuDialog);
		setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
		wmlp.gravity = Gravity.BOTTOM;
		// A dimAmount of 0 leaves the content behind the dialog fully visible.
		wmlp.dimAmount = 0f;
		getWindow().setAttributes(wmlp);
	}
	
}
