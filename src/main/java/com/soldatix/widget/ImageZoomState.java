/*
 * Observable zoom and pan model for ImageZoomView. Each setter calls setChanged only when the
 * value really changes, and observers hear nothing until the caller invokes notifyObservers, so
 * several setters can be batched into one redraw.
 */
package com.soldatix.widget;

import java.util.Observable;

/**
 * 图片缩放状态：缩放倍数（1为适应控件）和显示中心点在图片上的位置（0~1，0.5为图片中心）。
 * 修改后调用notifyObservers，观察它的ImageZoomView就会重绘。
 */
public class ImageZoomState extends Observable {

	private static final float MIN_ZOOM = 0.25f;
	private static final float MAX_ZOOM = 8f;

	private float mZoom = 1f;
	private float mPanX = 0.5f;
	private float mPanY = 0.5f;

	public float getmZoom() {
		return mZoom;
	}

	/** 超出0.25~8的值取边界值 */
	public void setmZoom(float zoom) {
		// Clamps the input: 10 becomes 8 and 0.1 becomes 0.25. The pan setters do not clamp.
		float z = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		if (z != mZoom) {
			mZoom = z;
			setChanged();
		}
	}

	public float getmPanX() {
		return mPanX;
	}

	public void setmPanX(float panX) {
		if (panX != mPanX) {
			mPanX = panX;
			setChanged();
		}
	}

	public float getmPanY() {
		return mPanY;
	}

	public void setmPanY(float panY) {
		if (panY != mPanY) {
			mPanY = panY;
			setChanged();
		}
	}
}
