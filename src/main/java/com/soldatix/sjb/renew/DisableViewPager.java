/*
 * A ViewPager that neither intercepts nor consumes touches, so swipes pass on to its children or
 * parent and pages change only from code.
 */
package com.soldatix.sjb.renew;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose pages change only through setCurrentItem: swiping is disabled.
 */
public class DisableViewPager extends ViewPager {

	public DisableViewPager(Context context) {
		super(context);
	}

	public DisableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
