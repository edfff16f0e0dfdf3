/*
 * Opens a DetialFragment as the centre frame and hands it the Article from the intent extra
 * "Article" under the argument key "ARTICLE". The back key first closes an open sliding menu, and
 * only then finishes the activity.
 */
package com.soldatix.sjb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.soldatix.entity.Article;

public class ArticelDetialMain extends BaseFragmentActivity {

	@Override
	protected Fragment getCenterFrame() {
		center = new DetialFragment();

		Article article = (Article) getIntent().getSerializableExtra(
				"Article");
		Bundle readpackage = new Bundle();
		readpackage.putSerializable("ARTICLE", article);
		center.setArguments(readpackage);
		return center;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isDowned = true;
		// Only the release of a non-repeated back press is handled here and consumed; its down
		// event and every other key go to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP
				&& event.getRepeatCount() == 0) {
			if (mSlidingMenu.isMenuShowing()) {
				mSlidingMenu.toggle();
			} else {
				this.finish();
			}

		} else {
			return super.dispatchKeyEvent(event);
		}
		return isDowned;
	}

}
