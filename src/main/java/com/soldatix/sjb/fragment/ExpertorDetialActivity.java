/*
 * Hosts the expert detail screen inside the sliding-menu base activity. getCenterFrame creates the
 * list fragment and copies the "EXPERTOR" and "category" intent extras into its arguments under
 * the same keys, which the fragment reads back in onCreateView. A single back-key release closes
 * an open side menu first, and finishes the activity only when the menu is hidden.
 */
package com.soldatix.sjb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.soldatix.entity.Category;
import com.soldatix.entity.Expertor;

public class ExpertorDetialActivity extends BaseFragmentActivity {

	private ExpertorDetialFragment	fragment;
	private Expertor			expertor;

	@Override
	protected Fragment getCenterFrame() {
		center = new ExpertorDetialFragment();

		fragment = (ExpertorDetialFragment) center;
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
			} else {
				this.finish();
			}
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

}
