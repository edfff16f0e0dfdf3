/*
 * Hosts ImageDetialFragment as its center frame. It copies the LISTATTACH, category and POSITION
 * extras from the launching intent into that fragment's arguments. It also handles the back key:
 * it closes the sliding menu when that menu is open, and otherwise finishes the activity.
 */
package com.soldatix.sjb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.soldatix.entity.ArticleAttach;
import com.soldatix.entity.Category;

import java.util.ArrayList;

public class ImageDetialActivity extends BaseFragmentActivity {
	private ArrayList<ArticleAttach> list;
	private int position;

	@Override
	protected Fragment getCenterFrame() {
		center = new ImageDetialFragment();
		list = (ArrayList<ArticleAttach>) getIntent().getSerializableExtra(
				"LISTATTACH");
		// POSITION defaults to 0 when the intent does not carry it.
		position = getIntent().getIntExtra("POSITION", 0);
		Category category = (Category) getIntent().getSerializableExtra(
				"category");
		Bundle bundle = new Bundle();
		bundle.putSerializable("LISTATTACH", list);
		bundle.putSerializable("category", category);
		bundle.putInt("POSITION", position);
		center.setArguments(bundle);
		return center;
	}

	@Override
	protected int getTouchMode() {
		return 0;
	}

	/**
	 * 监听返回键
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean b = true;

		// Acts only on the back key's release without repeat, and returns true so the event is
		// consumed. Every other key event is passed to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP
				&& event.getRepeatCount() == 0) {

			if (mSlidingMenu.isMenuShowing())
				mSlidingMenu.toggle();
			else
				finish(); // finish this activity direct.
		} else // call super.
		{
			b = super.dispatchKeyEvent(event);
		}
		return b;
	}
}
