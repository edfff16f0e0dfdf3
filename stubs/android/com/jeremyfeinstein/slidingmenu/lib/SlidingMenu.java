// Stand-in for the SlidingMenu library's com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (not served
// by any registry): a FrameLayout holding the content above a left and/or right menu. Only the
// members the app calls.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0, RIGHT = 1, LEFT_RIGHT = 2;
	public static final int TOUCHMODE_MARGIN = 0, TOUCHMODE_FULLSCREEN = 1, TOUCHMODE_NONE = 2;

	private View mContent, mMenu, mSecondaryMenu;
	/** the menu now open, null while the content shows */
	private View mShowing;
	private int mMode = LEFT, mTouchMode = TOUCHMODE_MARGIN, mBehindOffset, mShadowWidth;
	private float mFadeDegree, mDownX, mDownY;
	private final int mSlop, mMargin;

	public SlidingMenu(Context context) {
		super(context);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMargin = (int) (48 * context.getResources().getDisplayMetrics().density);
	}

	public void setContent(View v) {
		if (mContent != null) removeView(mContent);
		mContent = v;
		addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		apply();
	}

	public void setMenu(View v) {
		if (mMenu != null) removeView(mMenu);
		mMenu = v;
		addView(v, 0);
		apply();
	}

	public void setSecondaryMenu(int layoutRes) {
		if (mSecondaryMenu != null) removeView(mSecondaryMenu);
		mSecondaryMenu = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
		addView(mSecondaryMenu, 0);
		apply();
	}

	public void setMode(int mode) {
		mMode = mode;
		apply();
	}

	/** width of the content left showing beside an open menu */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		apply();
	}

	/**
	 * The shadow width and fade degree are only stored; the library draws a shadow beside the
	 * content and fades the menu as it opens, and nothing here does either.
	 */
	public void setShadowWidth(int width) {
		mShadowWidth = width;
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	public void showMenu() {
		open(mMode == RIGHT ? rightMenu() : leftMenu());
	}

	public void showSecondaryMenu() {
		open(rightMenu());
	}

	public void showContent() {
		open(null);
	}

	public void toggle() {
		if (isMenuShowing())
			showContent();
		else
			showMenu();
	}

	public boolean isMenuShowing() {
		return mShowing != null;
	}

	private View leftMenu() {
		return mMode == RIGHT ? null : mMenu;
	}

	/** in RIGHT mode a secondary menu, when set, covers the primary one on the right side */
	private View rightMenu() {
		if (mMode == LEFT) return null;
		if (mSecondaryMenu != null) return mSecondaryMenu;
		return mMode == RIGHT ? mMenu : null;
	}

	/**
	 * Opening and closing jump straight to the end position with no animation, unlike the library,
	 * which scrolls the content across.
	 */
	private void open(View menu) {
		mShowing = menu;
		apply();
	}

	private void apply() {
		View left = leftMenu();
		for (View m : new View[] { mMenu, mSecondaryMenu }) {
			if (m == null) continue;
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
					m == left ? Gravity.LEFT : Gravity.RIGHT);
			if (m == left)
				lp.rightMargin = mBehindOffset;
			else
				lp.leftMargin = mBehindOffset;
			m.setLayoutParams(lp);
			m.setVisibility(m == mShowing ? VISIBLE : GONE);
		}
		if (mContent != null) {
			int shift = mShowing == null ? 0 : getWidth() - mBehindOffset;
			mContent.setTranslationX(mShowing == left ? shift : -shift);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		apply();
	}

	/** x lies on the strip of content still showing beside the open menu */
	private boolean onContent(float x) {
		float t = mContent == null ? 0 : mContent.getTranslationX();
		return t > 0 ? x >= t : x <= getWidth() + t;
	}

	private boolean canSwipe() {
		if (mShowing != null || mTouchMode == TOUCHMODE_FULLSCREEN) return true;
		if (mTouchMode == TOUCHMODE_NONE) return false;
		return (leftMenu() != null && mDownX <= mMargin)
				|| (rightMenu() != null && mDownX >= getWidth() - mMargin);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			return mShowing != null && onContent(mDownX);
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			return canSwipe() && dx > mSlop && dx > Math.abs(ev.getY() - mDownY);
		}
		return false;
	}

	/**
	 * The content does not follow the finger during a swipe; the open or close is decided only on
	 * ACTION_UP, whereas the library drags the content along with the touch.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - mDownX;
			if (Math.abs(dx) <= mSlop) {
				// a tap on the content beside an open menu closes it
				if (mShowing != null && onContent(ev.getX())) showContent();
			} else if (mShowing != null) {
				if ((mShowing == leftMenu()) == (dx < 0)) showContent();
			} else if (canSwipe()) {
				open(dx > 0 ? leftMenu() : rightMenu());
			}
		}
		return true;
	}
}
