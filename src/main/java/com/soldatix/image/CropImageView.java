/*
 * Shows the image fitted and centered and paints a crop box over it, shading everything outside.
 * The box is stored in bitmap pixels; each draw and touch converts through the image matrix plus
 * padding, so the box stays on the same pixels if the view changes size. A press near a corner
 * starts a resize anchored at the opposite corner, a press inside starts a move, and later move
 * events change the box within the bitmap bounds. CropImage sets and reads the box through the
 * package-private methods.
 */
package com.soldatix.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 显示待裁剪图片（适应控件大小居中）并在上面画裁剪框。
 * 裁剪框用图片坐标保存：框内拖动移动裁剪框，拖动四个角改变大小；框外区域变暗。
 */
public class CropImageView extends ImageView {

	// 拖动角的判定范围和裁剪框最小边长（dp）
	private static final int HANDLE_DP = 24;
	private static final int MIN_SIZE_DP = 32;
	/**
	 * Drag state chosen on ACTION_DOWN and used by ACTION_MOVE; any other action resets it to
	 * NONE.
	 */
	private static final int NONE = 0, MOVE = 1, RESIZE = 2;

	private final Paint mOutsidePaint = new Paint();
	private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mCropRect;
	private float mAspect;
	private int mMode = NONE;
	// 改变大小时固定不动的对角（图片坐标）
	private float mAnchorX, mAnchorY;
	private float mLastX, mLastY;

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		// Semi-transparent black used to shade the area outside the box.
		mOutsidePaint.setColor(0x99000000);
		mFramePaint.setColor(Color.WHITE);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(3);
	}

	/**
	 * 换一张图片并重新适应控件大小；resetCrop为true时去掉原来的裁剪框。
	 */
	public void setImageBitmapResetBase(Bitmap bitmap, boolean resetCrop) {
		// FIT_CENTER again so the image matrix keeps the mapping getViewMatrix relies on.
		setScaleType(ScaleType.FIT_CENTER);
		setImageBitmap(bitmap);
		if (resetCrop) {
			setCropRect(null, 0);
		}
	}

	/**
	 * rect为图片坐标，null表示不显示裁剪框；aspect大于0时改变大小保持宽高比。
	 */
	void setCropRect(RectF rect, float aspect) {
		mCropRect = rect;
		mAspect = aspect;
		// Drops any drag in progress so it does not act on the new box.
		mMode = NONE;
		invalidate();
	}

	RectF getCropRect() {
		return mCropRect;
	}

	/** 图片坐标到控件坐标 */
	private Matrix getViewMatrix() {
		// The image matrix maps drawable pixels into the content area, which begins after the
		// padding, so padding is added to get view coordinates.
		Matrix m = new Matrix(getImageMatrix());
		m.postTranslate(getPaddingLeft(), getPaddingTop());
		return m;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mCropRect == null || getDrawable() == null) {
			return;
		}
		RectF r = new RectF();
		getViewMatrix().mapRect(r, mCropRect);
		// The full view clockwise and the box counterclockwise make the box a hole under the
		// default non-zero fill, so only the outside is shaded.
		Path outside = new Path();
		outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
		outside.addRect(r, Path.Direction.CCW);
		canvas.drawPath(outside, mOutsidePaint);
		canvas.drawRect(r, mFramePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mCropRect == null || getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		Matrix toImage = new Matrix();
		// Touch points are mapped back to bitmap pixels to match mCropRect; scale turns one view
		// pixel into bitmap pixels for the dp sizes.
		getViewMatrix().invert(toImage);
		float[] p = { event.getX(), event.getY() };
		toImage.mapPoints(p);
		float scale = toImage.mapRadius(1f);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Example: density 2 with the bitmap shown at half size (scale 2) gives a corner reach
			// of 24*2*2 = 96 bitmap pixels.
			float handle = HANDLE_DP * getResources().getDisplayMetrics().density * scale;
			mMode = NONE;
			// Each row is a corner followed by its opposite corner, which stays fixed as the
			// anchor during the resize.
			float[][] corners = { { mCropRect.left, mCropRect.top, mCropRect.right, mCropRect.bottom },
					{ mCropRect.right, mCropRect.top, mCropRect.left, mCropRect.bottom },
					{ mCropRect.left, mCropRect.bottom, mCropRect.right, mCropRect.top },
					{ mCropRect.right, mCropRect.bottom, mCropRect.left, mCropRect.top } };
			// The loop does not stop at a match, so when handles overlap on a small box the last
			// matching corner in this order wins.
			for (float[] c : corners) {
				if (Math.abs(p[0] - c[0]) < handle && Math.abs(p[1] - c[1]) < handle) {
					mMode = RESIZE;
					mAnchorX = c[2];
					mAnchorY = c[3];
				}
			}
			// Corners take priority, so a press on a corner inside the box resizes rather than
			// moves.
			if (mMode == NONE && mCropRect.contains(p[0], p[1])) {
				mMode = MOVE;
			}
			mLastX = p[0];
			mLastY = p[1];
			// Returning true for every press keeps the rest of the gesture coming here, even when
			// it hit neither a corner nor the box.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mMode == MOVE) {
				moveBy(p[0] - mLastX, p[1] - mLastY);
			} else if (mMode == RESIZE) {
				resizeTo(p[0], p[1], MIN_SIZE_DP * getResources().getDisplayMetrics().density * scale);
			}
			mLastX = p[0];
			mLastY = p[1];
			invalidate();
			return true;
		// Up, cancel and any other action end the drag.
		default:
			mMode = NONE;
			return true;
		}
	}

	private void moveBy(float dx, float dy) {
		int w = getDrawable().getIntrinsicWidth();
		int h = getDrawable().getIntrinsicHeight();
		// Limits the step so the box stops at the bitmap edges; e.g. with left at 10, a step of
		// -25 becomes -10.
		dx = Math.max(-mCropRect.left, Math.min(w - mCropRect.right, dx));
		dy = Math.max(-mCropRect.top, Math.min(h - mCropRect.bottom, dy));
		mCropRect.offset(dx, dy);
	}

	private void resizeTo(float x, float y, float minSize) {
		int w = getDrawable().getIntrinsicWidth();
		int h = getDrawable().getIntrinsicHeight();
		// The finger is clamped to the bitmap first so the box cannot grow past an edge on the
		// finger's side.
		x = Math.max(0, Math.min(w, x));
		y = Math.max(0, Math.min(h, y));
		// The minimum size keeps the box from collapsing as the finger nears or crosses the
		// anchor.
		float width = Math.max(minSize, Math.abs(x - mAnchorX));
		float height = Math.max(minSize, Math.abs(y - mAnchorY));
		if (mAspect > 0) {
			// 保持宽高比：取较小的一边，使裁剪框不超出手指位置
			if (width / height > mAspect) {
				// Example with ratio 2: a drag giving 300 by 100 trims width to 200; one giving
				// 100 by 100 trims height to 50.
				width = height * mAspect;
			} else {
				height = width / mAspect;
			}
		}
		// The box grows toward whichever side of the anchor the finger is on.
		float left = x < mAnchorX ? mAnchorX - width : mAnchorX;
		float top = y < mAnchorY ? mAnchorY - height : mAnchorY;
		RectF r = new RectF(left, top, left + width, top + height);
		// A candidate past a bitmap edge, which the minimum size or ratio can cause near an edge,
		// is dropped and the previous box kept.
		if (r.left >= 0 && r.top >= 0 && r.right <= w && r.bottom <= h) {
			mCropRect.set(r);
		}
	}
}
