/*
 * Hosts the settings screen: it creates a SettingFragment as the center frame and reports touch
 * mode 2.
 */
package com.soldatix.sjb.fragment;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

/**
 *设置主窗口
 * 
 *
 */
public class SettingMainActivity extends BaseFragmentActivity {
	
	@Override
	protected Fragment getCenterFrame() {
		center=new SettingFragment();
		
		return center;
	}

	@Override
	protected int getTouchMode() {
		return 2;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = true;
		// Only the first release of the back key (repeat count 0) closes the activity; every other
		// key event goes to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_UP&& event.getRepeatCount() == 0) {// 点击的是返回键
			this.finish();
        } else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}
}
