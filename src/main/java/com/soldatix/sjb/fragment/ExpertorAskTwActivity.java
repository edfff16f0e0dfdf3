/*
 * Hosts ExpertorAskTwFragment, copying the intent's category and expertor extras into its
 * arguments under the same keys, which the fragment reads in onCreateView.
 */
package com.soldatix.sjb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.soldatix.entity.Category;
import com.soldatix.entity.Expertor;

/**
 * 专家提问
 * 
 * 
 */
public class ExpertorAskTwActivity extends BaseFragmentActivity {

	@Override
	protected Fragment getCenterFrame() {
		center = new ExpertorAskTwFragment();
		Category category = (Category) getIntent().getSerializableExtra(
				"category");
		Expertor expertor = (Expertor) getIntent().getSerializableExtra(
				"expertor");
		Bundle args = new Bundle();
		args.putSerializable("category", category);
		args.putSerializable("expertor", expertor);
		center.setArguments(args);
		return center;
	}

	@Override
	protected int getTouchMode() {
		return 0;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// On back release, not repeat, an open sliding menu is closed first and the activity
		// finishes only when the menu is already closed; the key is consumed either way.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP
				&& event.getRepeatCount() == 0) {
			if (mSlidingMenu.isMenuShowing()) {
				mSlidingMenu.toggle();
			} else {
				finish();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
