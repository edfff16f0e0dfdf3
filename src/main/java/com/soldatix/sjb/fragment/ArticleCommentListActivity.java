/*
 * Opens ArticleCommentFragment as the centre frame, passing the intent extras "Article" and
 * "Title" as the arguments "ARTICLE" and "TITLE". It returns touch mode 2 to the base activity.
 * Releasing the back key closes an open sliding menu, or otherwise finishes the activity.
 */
package com.soldatix.sjb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.soldatix.entity.Article;

public class ArticleCommentListActivity extends BaseFragmentActivity {

	@Override
	protected Fragment getCenterFrame() {
		center = new ArticleCommentFragment();

		Article article = (Article)getIntent().getSerializableExtra("Article");
		String title = getIntent().getStringExtra("Title");
		Bundle readpackage = new Bundle();
		readpackage.putSerializable("ARTICLE", article);
		readpackage.putString("TITLE", title);


		center.setArguments(readpackage);
		return center;
	}
	
	@Override
	protected int getTouchMode() {
		return 2;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only a non-repeated back release is consumed here; every other event is handled by the
		// superclass.
		boolean isDowned = true;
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
