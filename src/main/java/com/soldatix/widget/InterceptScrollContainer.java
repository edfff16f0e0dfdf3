/*
 * Lets a parent list take the touch events away from this layout's children. While the flag is
 * set, every gesture is intercepted and this view also refuses it, so it travels back up to the
 * outer list.
 */
package com.soldatix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 容器：setIsIntercept(true)时拦截触摸事件，子控件（如横向滑动的Gallery）收不到，
 * 事件交给外层列表处理（例如拖动排序）；false时照常传给子控件。
 */
public class InterceptScrollContainer extends LinearLayout {

	private boolean isIntercept = false;

	public InterceptScrollContainer(Context context) {
		super(context);
	}

	public InterceptScrollContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIsIntercept(boolean isIntercept) {
		this.isIntercept = isIntercept;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once this returns true, the rest of the gesture goes to this container's onTouchEvent
		// and no longer reaches the children.
		return isIntercept || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 拦截时不消费，事件回到外层列表
		return !isIntercept && super.onTouchEvent(ev);
	}
}
