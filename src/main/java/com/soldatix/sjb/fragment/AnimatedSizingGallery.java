/*
 * Zooms the selected gallery item and fades and pushes back the items that are away from the
 * centre. When an item is selected, the previously zoomed view is zoomed back out, and a message
 * carrying the new view is posted with a 100 ms delay. When that message is handled, a
 * ZoomAnimation runs that scales the view from 1.0 to the styled scale and moves it down by a
 * fraction of its height. Because each message carries its view as obj, a zoom that is still
 * pending can be cancelled for that view alone.
 */
package com.soldatix.sjb.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;

import com.soldatix.sjb.R;

public class AnimatedSizingGallery extends Gallery implements AdapterView.OnItemSelectedListener {
	public static final String TAG = "AnimatedSizingGallery";

	private static final int MSG_ZOOM_IN = 1;
	/**
	 * Delay in milliseconds before the zoom starts. If the user scrolls past an item within this
	 * window, zoomOut cancels that item's pending zoom, so it never grows.
	 */
	private static final long DELAY = 100;
	private float mAnimationScale;
	private float mAnimationOffsetY;
	private int mAnimationDuration;
	/**
	 * The view that was last zoomed in, or whose zoom is still pending; zoomOut always acts on
	 * this view.
	 */
	private View mPrev;
	Handler mGalleryHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (msg.what == MSG_ZOOM_IN) {
				// The cast requires every item view to be a LinearLayout, otherwise a
				// ClassCastException is thrown here.
				View view = (LinearLayout) msg.obj;
				Animation animation = new ZoomAnimation(view, 1.0f, mAnimationScale, mAnimationOffsetY, mAnimationDuration);
				if (view != null) {
					view.startAnimation(animation);
				}
			}
		}
	};

	public AnimatedSizingGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Defaults when an attribute is absent: scale 2.0, vertical offset 0 (as a fraction of the
		// view's height), duration 500 ms.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AnimatedSizingGallery);
		// indices 0..2: scale, offsetY, duration
		mAnimationScale = a.getFloat(0, 2.0f);
		mAnimationOffsetY = a.getFloat(1, 0f);
		mAnimationDuration = a.getInteger(2, 500);
		a.recycle();
		
		// The gallery is its own selection listener, so a later setOnItemSelectedListener call
		// would replace it and stop the zooming.
		setOnItemSelectedListener(this);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (mPrev != null) {
			zoomOut();
		}
		mPrev = view;

		// Drops any zoom still queued for this same view, so reselecting it does not run two
		// zooms.
		mGalleryHandler.removeCallbacksAndMessages(view);
		Message msg = Message.obtain(mGalleryHandler, MSG_ZOOM_IN, view);
		mGalleryHandler.sendMessageDelayed(msg, DELAY);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		Log.d(TAG, "onNothingSelected called !!!");
		if (mPrev != null) {
			zoomOut();
			mPrev = null;
		}
	}

	/**
	 * If mPrev's zoom has not started yet, it is simply cancelled; otherwise its running or
	 * finished animation is reversed from its current scale back to 1.0.
	 */
	private void zoomOut() {
		if (mGalleryHandler.hasMessages(MSG_ZOOM_IN, mPrev)) {
			mGalleryHandler.removeCallbacksAndMessages(mPrev);
		} else {
			ZoomAnimation animation = (ZoomAnimation) mPrev.getAnimation();
			if (animation != null) {
				animation.resetForZoomOut();
				mPrev.startAnimation(animation);
			}
		}
	}

	class ZoomAnimation extends Animation {
		private float mOffsetY;
		private int mPivotX, mPivotY;
		private float mFrom, mTo;
		private float mInterpolatedTime;

		public ZoomAnimation(View view, float from, float to, float offsetY, int duration) {
			mFrom = from;
			mTo = to;
			if (view != null) {
				mOffsetY = view.getHeight() * offsetY;
				mPivotX = view.getWidth() / 2;
				mPivotY = view.getHeight() / 2;
			}
			setDuration(duration);
			setFillAfter(true);
		}

		public void resetForZoomOut() {
			reset();
			mOffsetY = 0f;
			setUnselectedAlpha(.4f);
			// Starts from the scale reached at the last frame. For example, with from 1.0, to 2.0
			// and time 0.5, the new range is 1.5 down to 1.0.
			mFrom = mFrom +(mTo-mFrom)*mInterpolatedTime;
			mTo = 1.0f;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// Saved so that resetForZoomOut can begin from the scale last shown.
			mInterpolatedTime = interpolatedTime;
			float scale = (mFrom + (mTo - mFrom) * interpolatedTime);
			Matrix matrix = t.getMatrix();
			if (mOffsetY != 0.0f) {
				matrix.preTranslate(0, mOffsetY * interpolatedTime);
			}
			matrix.preScale(scale, scale, mPivotX, mPivotY);
		}
	}

	protected int getCenterOfChild(View child) {
		return child.getLeft() + child.getWidth() / 2;
	}

	protected int getCenterOfParent() {
		return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
	}

	protected float getOffSet(View child) {
		int cCenter = getCenterOfChild(child);
		int pCenter = getCenterOfParent();
		// Gives the signed distance from the centre as a fraction of the centre x. For example, a
		// child centred at 360 with pCenter 240 gives 0.5; the result is clamped to [-1, 1].
		float offSet = (cCenter - pCenter) / (float) pCenter;
		if (offSet < -1) {
			offSet = -1;
		} else if (offSet > 1) {
			offSet = 1;
		}
		return offSet;
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		t.clear();
		float offSet = getOffSet(child);
		tranformIamgeView(child, t, offSet);
		return true;
	}

	protected void tranformIamgeView(View child, Transformation t, float offSet) {
		Camera localCamera = new Camera();
		Matrix matrix = t.getMatrix();
		localCamera.save();
		// Moves the child away from the camera by up to 200 units at the edges, which shrinks it
		// by perspective; the centred child gets 0.
		localCamera.translate(0, 0, Math.abs(offSet) * 200);
		localCamera.getMatrix(matrix);
		// The pre and post translations make the camera transform act about the child's centre
		// rather than its top-left corner.
		matrix.preTranslate(-child.getMeasuredWidth() / 2, -child.getMeasuredHeight() / 2);
		matrix.postTranslate(child.getMeasuredWidth() / 2, child.getMeasuredHeight() / 2);
		localCamera.restore();
		// Alpha is 1.5 - |offSet|: 1.5 for the centred child, 1.0 at offset 0.5 and 0.5 at the
		// edges.
		t.setAlpha(Math.abs((1 - Math.abs(offSet)) + 0.5f));
	}
}
