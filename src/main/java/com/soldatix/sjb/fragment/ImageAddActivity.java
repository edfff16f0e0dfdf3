/*
 * Hosts ImageAddFragment as the center frame and passes the "category" intent extra on as its
 * argument. The first release of the back key closes the sliding menu if it is open and otherwise
 * finishes the activity.
 */
package com.soldatix.sjb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.soldatix.entity.Category;

public class ImageAddActivity extends BaseFragmentActivity  {

	@Override
	protected Fragment getCenterFrame() {
		center = new ImageAddFragment();
		Category category = (Category) getIntent().getSerializableExtra("category");
		Bundle bundle = new Bundle();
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
		boolean result = true;
		// Only an unrepeated release of the back key is handled here and returns true; all other
		// events, including the back key going down, go to the superclass.
		if((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction()==KeyEvent.ACTION_UP)&&(event.getRepeatCount() ==0))
		{
			if (mSlidingMenu.isMenuShowing()){
				mSlidingMenu.toggle();
			}else{
				finish();
			}
		}else{
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}
}
