/*
 * Feeds a gallery that seems endless: getCount returns Integer.MAX_VALUE and getView takes the
 * position modulo the list size, so the items repeat. Each call inflates a new view, loads the
 * image through AfinalUtil, and then, if the ImageView already holds a drawable, replaces it with
 * a copy that has a fading mirrored strip below it. createReflectedImages builds that bitmap and
 * also sets the view's size and scale type.
 */
package com.soldatix.sjb.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldatix.entity.ArticleQh;
import com.soldatix.sjb.R;
import com.soldatix.util.AfinalUtil;
import com.soldatix.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter {

	private Context mContext;
	private List<ArticleQh> mThumbIds = new ArrayList<ArticleQh>();
	/**
	 * width, height and scale are overwritten by each createReflectedImages call with the values
	 * of the last image processed.
	 */
	int width = 0;
	int height = 0;
	float scale = 0;

	public ImageAdapter(Context c, List<ArticleQh> lists) {
		this.mContext = c;
		// The list is kept by reference, and a null list would throw at the size check in getView.
		mThumbIds = lists;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not an ArticleQh.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.g_image_item, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.iv);

		// 加载当前位置的图片并添加倒影
		if (mThumbIds.size() > 0) {
			AfinalUtil.doDisply(imageView, (mThumbIds.get(position % mThumbIds.size()))
					.getImagurl(), AfinalUtil.bmp3, AfinalUtil.bmp3);
			// Reads whatever drawable the view holds just after doDisply; when it is null the
			// reflection step returns false and the view is left unchanged.
			Drawable drawable = imageView.getDrawable();
			createReflectedImages(drawable, imageView);
		}

		return view;
	}

	/**
	 * 创建倒影效果
	 */
	public boolean createReflectedImages(Drawable originalBitmap,
			ImageView mImageView) {
		if (originalBitmap == null) {
			return false;
		}
		// The drawable must be a BitmapDrawable for this cast to work.
		Bitmap originalImage = ((BitmapDrawable) originalBitmap).getBitmap();
		final int reflectionGap = 4;
		width = originalImage.getWidth();
		height = originalImage.getHeight();
		 scale = 300f / (float) height;
		Matrix sMatrix = new Matrix(); 
		// Scaling by 1,1 makes miniBitmap a full-size copy of the source.
		sMatrix.postScale(1,1);
		Bitmap miniBitmap = Bitmap.createBitmap(originalImage, 0, 0,   
						originalImage.getWidth(), originalImage.getHeight(), sMatrix,  
						true);  
		int mwidth = miniBitmap.getWidth();
		int mheight = miniBitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);
		// The reflection flips rows mheight/4 to mheight/2 upside down; a 400-pixel-high image
		// gives rows 100 to 199 as a 100-pixel strip.
		Bitmap reflectionImage = Bitmap.createBitmap(miniBitmap, 0,
				mheight / 4, mwidth, mheight / 4, matrix, false);
		// The output is a quarter taller than the source, so 400 becomes 500.
		Bitmap bitmapWithReflection = Bitmap.createBitmap(mwidth, mheight
				+ mheight / 4, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmapWithReflection);
		canvas.drawBitmap(miniBitmap, 0, 0, null);
		Paint defaultPaint = new Paint();
		// A default Paint draws the 4-pixel gap between the image and the reflection in opaque
		// black.
		canvas.drawRect(0, mheight, mwidth, mheight + reflectionGap, defaultPaint);
		canvas.drawBitmap(reflectionImage, 0, mheight + reflectionGap, null);
		Paint paint = new Paint();
		// The gradient runs from alpha 0x70 to 0, and DST_IN scales the pixels already drawn by
		// that alpha, so the reflection fades toward the bottom.
		LinearGradient shader = new LinearGradient(0, originalImage.getHeight(),
						0, bitmapWithReflection.getHeight() + reflectionGap,
						0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
		paint.setShader(shader);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, mheight, mwidth,
				bitmapWithReflection.getHeight() + reflectionGap, paint);
		mImageView.setImageBitmap(bitmapWithReflection);

		// The view is 110dp wide and 150dp times 5/4 plus 4 pixels tall, the same quarter-taller
		// ratio as the bitmap, and CENTER_CROP fills that box.
		mImageView.setLayoutParams(new LinearLayout.LayoutParams(ImageUtil.dip2px(
				mContext, 110), (int) (ImageUtil.dip2px(mContext, 150) * 5 / 4.0
				+ reflectionGap)));
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return true;
	}

}
