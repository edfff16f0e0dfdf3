/*
 * A ViewPager that does not take over touches falling in the vertical band of one registered view.
 * This lets that view handle horizontal swipes itself. setTouchView stores the view and a vertical
 * offset, which onInterceptTouchEvent uses to turn the view's screen position into the pager's
 * coordinates.
 */
package com.soldatix.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MyViewPager extends ViewPager {
	private int offset;
	private View touchView;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (touchView != null) {
			float ey = event.getY();
			int[] location = new int[2];
			touchView.getLocationOnScreen(location);
			int height = touchView.getHeight();
			// The view's position is in screen coordinates while event.getY is relative to this
			// pager; for example, a view at screen y 300 with offset 100 covers pager rows 200 to
			// 200+height, with both ends excluded.
			int y = location[1] - offset;
			if (ey > y && ey < y + height) {
				return false;
			}
		}
		return super.onInterceptTouchEvent(event);
	}

	/**
	 * 不拦滑动事件的控件
	 * 
	 * @return
	 */
	public View getTouchView() {
		return touchView;
	}

	/**
	 * 不拦滑动事件的控件
	 */
	public void setTouchView(View touchView, int offset) {
		this.touchView = touchView;
		this.offset = offset;
	}
}
