/*
 * Hosts MyTimeLineFragment in the center of a sliding-menu screen, and makes the back key close an
 * open menu before it closes the screen.
 */
package com.soldatix.sjb.fragment;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

public class MyTimeLineActivity extends BaseFragmentActivity {
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = false;
        // Acts only on the first release of back, so holding the key or its press event does not
        // close the menu twice or finish the screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && event.getRepeatCount() == 0) {
            if (mSlidingMenu.isMenuShowing()) {
                mSlidingMenu.toggle();
            } else {
                finish();
            }
            ret = true;
        } else {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

    @Override
    protected Fragment getCenterFrame() {
        center = new MyTimeLineFragment();
        return center;
    }

    @Override
    protected int getTouchMode() {
        return 0;
    }
}
