/*
 * Hosts the full expert profile screen, which is opened from the detail screen's description text.
 * It passes the "EXPERTOR" and "category" intent extras to a new profile fragment as arguments
 * under the same keys. The first back-key release without repeats closes an open side menu, or
 * finishes the activity when the menu is hidden; every other key event goes to the base class.
 */
package com.soldatix.sjb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.soldatix.entity.Category;
import com.soldatix.entity.Expertor;

public class ExpertorDetialInfoActivity extends BaseFragmentActivity {

	private Expertor				expertor;

	@Override
	protected Fragment getCenterFrame() {
		center = new ExpertorDetialInfoFragment();

		expertor = (Expertor) getIntent().getSerializableExtra("EXPERTOR");
		Category category = (Category) getIntent().getSerializableExtra("category");
		Bundle bundle = new Bundle();
		bundle.putSerializable("EXPERTOR", expertor);
		bundle.putSerializable("category", category);
		center.setArguments(bundle);
		return center;
	}

	@Override
	protected int getTouchMode() {
		return 0;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = true;

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
				&& event.getRepeatCount() == 0) {
			if (mSlidingMenu.isMenuShowing()) {
				mSlidingMenu.toggle();
			} else{
				this.finish();
			}
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

}
