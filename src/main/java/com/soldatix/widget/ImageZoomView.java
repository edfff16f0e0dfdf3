/*
 * Draws one bitmap scaled and placed according to an ImageZoomState that it observes. A notified
 * state change, a new bitmap or a rotation calls invalidate, and onDraw recomputes the destination
 * rectangle from the view size, the bitmap size, the zoom and the pan.
 */
package com.soldatix.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * 可缩放、拖动的图片控件。缩放倍数1时整张图片适应控件大小；
 * ImageZoomState里的中心点（图片上的比例位置）画在控件中心。
 */
public class ImageZoomView extends View implements Observer {

	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final RectF mRectDst = new RectF();
	private Bitmap mBitmap;
	private ImageZoomState mState;

	public ImageZoomView(Context context) {
		super(context);
	}

	public ImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Bitmap bitmap) {
		mBitmap = bitmap;
		invalidate();
	}

	public void setImageZoomState(ImageZoomState state) {
		// Detaching from the old state stops it from redrawing this view. The new state must not
		// be null.
		if (mState != null) {
			mState.deleteObserver(this);
		}
		mState = state;
		mState.addObserver(this);
		invalidate();
	}

	/**
	 * 图片顺时针旋转90度。
	 */
	public void RotateImage() {
		if (mBitmap != null) {
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			// Replaces the bitmap with a rotated copy, so its width and height swap and the fit is
			// recomputed on the next draw.
			mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
			invalidate();
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null || mState == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		int bw = mBitmap.getWidth();
		int bh = mBitmap.getHeight();
		// Example: in a 400×800 view, a 1000×1000 image gets fit 0.4; zoom 2 gives scale 0.8; pan
		// 0.5 gives left = 200 − 0.5×1000×0.8 = −200 and top = 400 − 400 = 0.
		float fit = Math.min(getWidth() / (float) bw, getHeight() / (float) bh);
		float scale = fit * mState.getmZoom();
		float left = getWidth() / 2f - mState.getmPanX() * bw * scale;
		float top = getHeight() / 2f - mState.getmPanY() * bh * scale;
		mRectDst.set(left, top, left + bw * scale, top + bh * scale);
		// A null source rectangle draws the whole bitmap into mRectDst.
		canvas.drawBitmap(mBitmap, null, mRectDst, mPaint);
	}
}
