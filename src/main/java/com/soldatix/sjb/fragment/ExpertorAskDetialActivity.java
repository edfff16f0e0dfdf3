/*
 * Hosts ExpertorAskDetialFragment, passing on the ExpertorAsk from its intent under "EXPERTORASK",
 * and on the back key closes an open sliding menu before it finishes.
 */
package com.soldatix.sjb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.soldatix.entity.ExpertorAsk;

public class ExpertorAskDetialActivity extends BaseFragmentActivity {
	@Override
	protected Fragment getCenterFrame() {
		// The fragment is stored in the inherited center field and reads the question from this
		// bundle.
		center = new ExpertorAskDetialFragment();
		ExpertorAsk ask=(ExpertorAsk)getIntent().getSerializableExtra("EXPERTORASK");
		Bundle bundle = new Bundle();
		bundle.putSerializable("EXPERTORASK", ask);
		center.setArguments(bundle);
		return center;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP
				&& event.getRepeatCount() == 0) {
			if (mSlidingMenu.isMenuShowing()) {
				mSlidingMenu.toggle();
			} else {
				this.finish();
			}
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}
}
