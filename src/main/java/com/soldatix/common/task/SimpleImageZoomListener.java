/*
 * Touch listener that drives an ImageZoomState. One finger pans once it has moved farther than the
 * touch slop from where it went down. Two fingers zoom by the ratio of their current spacing to
 * their spacing when the second finger landed. Each change calls notifyObservers. setZoomState
 * must be called first; until then every event is left to the view.
 */
package com.soldatix.common.task;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.soldatix.widget.ImageZoomState;

/**
 * ImageZoomView的触摸处理：一个手指拖动图片，两个手指张合缩放。
 * 拖动或缩放开始后，控件本身的点击被取消，所以单击仍能触发控件的OnClickListener。
 */
public class SimpleImageZoomListener implements View.OnTouchListener {

	private ImageZoomState mState;
	/**
	 * Last pointer position; each pan step uses the difference from it.
	 */
	private float mX;
	private float mY;
	/**
	 * Where the gesture started; the slop check measures from here, not from the last move.
	 */
	private float mDownX;
	private float mDownY;
	/**
	 * Zero means no pinch is active.
	 */
	private float mStartDist;
	private float mStartZoom;
	/**
	 * True once panning or zooming has taken the gesture from the view.
	 */
	private boolean mHandled;

	public void setZoomState(ImageZoomState state) {
		mState = state;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (mState == null) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mX = mDownX = event.getX();
			mY = mDownY = event.getY();
			mStartDist = 0;
			mHandled = false;
			// 不可点击的控件要在这里接下整个手势
			return !v.isClickable();
		case MotionEvent.ACTION_POINTER_DOWN:
			// Only the second finger starts a pinch; a third finger changes nothing.
			if (event.getPointerCount() == 2) {
				mStartDist = spacing(event);
				mStartZoom = mState.getmZoom();
				takeOver(v, event);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() >= 2 && mStartDist > 0) {
				// For example, start spacing 200 px, start zoom 1.5 and current spacing 300 px
				// give 1.5 × 300 / 200 = 2.25.
				mState.setmZoom(mStartZoom * spacing(event) / mStartDist);
				mState.notifyObservers();
				return true;
			}
			float slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
			if (!mHandled && Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > slop) {
				takeOver(v, event);
			}
			// A view with zero size is skipped so the pan divisions below never divide by zero.
			if (mHandled && v.getWidth() > 0 && v.getHeight() > 0) {
				float zoom = mState.getmZoom();
				// Pan is a fraction of the view size scaled by zoom. In a 1000 px wide view at
				// zoom 2, dragging 100 px to the right lowers panX by 0.05.
				mState.setmPanX(mState.getmPanX() - (event.getX() - mX) / (v.getWidth() * zoom));
				mState.setmPanY(mState.getmPanY() - (event.getY() - mY) / (v.getHeight() * zoom));
				mState.notifyObservers();
			}
			mX = event.getX();
			mY = event.getY();
			// Returns false until the slop is passed, so the view's own touch handling keeps
			// seeing small movements.
			return mHandled;
		case MotionEvent.ACTION_POINTER_UP:
			// Zoom stops here and starts again only when another finger goes down.
			mStartDist = 0;
			// 松开一个手指后以剩下的手指为准继续拖动
			int index = event.getActionIndex() == 0 ? 1 : 0;
			mX = event.getX(index);
			mY = event.getY(index);
			return true;
		default:
			return mHandled;
		}
	}

	/** 从控件那里接过手势：给控件一个取消事件，这样松手时不算点击 */
	private void takeOver(View v, MotionEvent event) {
		if (!mHandled) {
			mHandled = true;
			// A copy is used so the real event is not altered; it is recycled after use.
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			v.onTouchEvent(cancel);
			cancel.recycle();
		}
	}

	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		// Straight-line distance between the first two pointers.
		return (float) Math.sqrt(x * x + y * y);
	}
}
