/*
 * Drives cropping on a CropImageView. crop posts a task to the main thread that works out a
 * centered box in bitmap pixels, hands it to the view, then calls the listener. cropAndSave reads
 * the box back and cuts that region from the bitmap. Between the two calls the view owns the box,
 * so the user's drags change what cropAndSave returns; cropCancel drops any pending crop task and
 * clears the box.
 */
package com.soldatix.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

/**
 * 在CropImageView上裁剪图片。crop(bitmap)放上居中的裁剪框，准备好后调用监听的doFinish；
 * cropAndSave返回裁剪框内的图片。
 */
public class CropImage {

	public interface onRunnableFinishListenner {
		void doFinish();
	}

	// 裁剪框初始占图片较短一边的比例
	private static final float INITIAL_SCALE = 0.8f;

	private final CropImageView mImageView;
	private final int mAspect;
	private final boolean mKeepAspect;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private onRunnableFinishListenner mListenner;

	/**
	 * @param aspect 裁剪框初始宽高比（宽:高 = aspect:1），0表示与图片相同
	 * @param keepAspect 改变裁剪框大小时是否保持宽高比
	 */
	public CropImage(Context context, CropImageView imageView, int aspect, boolean keepAspect) {
		mImageView = imageView;
		// An int ratio, so only whole-number ratios such as 1:1 or 2:1 can be asked for.
		mAspect = aspect;
		mKeepAspect = keepAspect;
	}

	public void setListenner(onRunnableFinishListenner listenner) {
		mListenner = listenner;
	}

	/**
	 * 为这张图片放上裁剪框。裁剪框在主线程的下一轮消息里设置，之后调用doFinish。
	 */
	public void crop(final Bitmap bitmap) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				int w = bitmap.getWidth();
				int h = bitmap.getHeight();
				// Example with aspect 0 on a 1000x600 bitmap: ratio 1000/600 ≈ 1.667, width
				// min(1000, 1000)*0.8 = 800, height 480, box (100,60)-(900,540).
				float aspect = mAspect > 0 ? mAspect : w / (float) h;
				float cw = Math.min(w, h * aspect) * INITIAL_SCALE;
				float ch = cw / aspect;
				float left = (w - cw) / 2;
				float top = (h - ch) / 2;
				// Passing 0 lets the user resize freely; a ratio makes the view hold it while a
				// corner is dragged.
				mImageView.setCropRect(new RectF(left, top, left + cw, top + ch), mKeepAspect ? aspect : 0);
				if (mListenner != null) {
					mListenner.doFinish();
				}
			}
		});
	}

	/** 去掉裁剪框 */
	public void cropCancel() {
		// Removes a crop task not yet run, so it cannot put a box back after the cancel.
		mHandler.removeCallbacksAndMessages(null);
		mImageView.setCropRect(null, 0);
	}

	/**
	 * 返回裁剪框内的图片；没有裁剪框时返回原图。
	 */
	public Bitmap cropAndSave(Bitmap bitmap) {
		RectF rectF = mImageView.getCropRect();
		if (rectF == null) {
			return bitmap;
		}
		// Rounding each edge can push the right or bottom a pixel past the bitmap, which the
		// intersect below trims off before createBitmap.
		int left = Math.round(rectF.left);
		int top = Math.round(rectF.top);
		Rect r = new Rect(left, top, left + Math.round(rectF.width()), top + Math.round(rectF.height()));
		r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
	}
}
