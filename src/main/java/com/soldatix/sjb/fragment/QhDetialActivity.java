/*
 * Hosts a QhDetialFragment, handing it the ArticleQh from the launching intent's "ARTICLEQH" extra
 * through its arguments under the same key.
 */
package com.soldatix.sjb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.soldatix.entity.ArticleQh;

public class QhDetialActivity extends BaseFragmentActivity {

	@Override
	protected Fragment getCenterFrame() {
		ArticleQh item = (ArticleQh) this.getIntent().getSerializableExtra("ARTICLEQH");
		center = new QhDetialFragment();
		Bundle bundle=new Bundle();
		bundle.putSerializable("ARTICLEQH", item);
		center.setArguments(bundle);
		return center;
	}
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Releasing Back without repeat closes the sliding menu if it is open and otherwise
		// finishes the activity; every other key event takes the default path.
		boolean flag = true;
		int keyCode = event.getKeyCode();
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP
				&& event.getRepeatCount() == 0) {
			if (mSlidingMenu.isMenuShowing()) {
				mSlidingMenu.toggle();
			} else {
				finish();
			}
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

}
