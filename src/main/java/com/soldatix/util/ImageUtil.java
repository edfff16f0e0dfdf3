/*
 * Decodes local image files with power-of-two subsampling, puts them into ImageViews, writes
 * bitmaps to files, starts the camera and converts between dp and px. getImage(path, width,
 * height, exact) does the decoding, and every loader here calls it with its own target size.
 * getPicture returns the path it told the camera to write to, because this class reads no result
 * intent; the caller finds the photo there once the REQUEST_PICTURE result comes back.
 */
package com.soldatix.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * 图片工具类
 */
public final class ImageUtil {
	/**
	 * 拍照的请求码
	 */
	public static final int REQUEST_PICTURE = 99;
	/**
	 * 未指定尺寸时解码的最大边长
	 */
	private static final int MAX_SIZE = 1280;

	private ImageUtil() {
	}

	/**
	 * 读取本地图片，过大时缩小
	 */
	public static Bitmap getImage(String path) {
		return getImage(path, MAX_SIZE, MAX_SIZE, false);
	}

	/**
	 * 读取本地图片，按不小于width×height的尺寸采样；exact为true时再缩放为width×height
	 */
	public static Bitmap getImage(String path, int width, int height, boolean exact) {
		if (path == null) {
			return null;
		}
		// 本地图片经大图浏览时被加上了图片服务器地址
		if (!new File(path).exists() && path.startsWith(AfinalUtil.Host)) {
			// The host prefix is removed only when the full string names no existing file, so a
			// real local path that happens to start with the host is left as it is.
			path = path.substring(AfinalUtil.Host.length());
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the dimensions into opts and allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// A missing or undecodable file leaves the bounds non-positive, so the method returns null
		// before the full decode.
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Doubles the sample only while the halved image still covers the target on both sides, so
		// the decoded size never drops below width×height. Example: 4000×3000 with a 1280×1280
		// target gives 2000×1500, which still covers it, so the sample becomes 2; 1000×750 would
		// not cover it, so the sample stays 2.
		while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (exact && bitmap != null) {
			// The bitmap is stretched to exactly width×height, so the aspect ratio is not kept.
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		return bitmap;
	}

	/**
	 * 原图路径：服务器只保存一种尺寸，原图地址就是图片路径本身
	 */
	public static String getOImage(String path) {
		return path;
	}

	/**
	 * 把本地图片按width×height采样后显示
	 */
	public static void loadImage(ImageView iv, String path, int width, int height) {
		Bitmap bitmap = getImage(path, width, height, false);
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
		}
	}

	/**
	 * 把本地图片按屏幕宽度采样后显示
	 */
	public static void loadImage2(ImageView iv, String path) {
		// Screen width is used for both sides, so each side of the decoded image stays at least
		// that large.
		int width = UIUtil.getWidth();
		Bitmap bitmap = getImage(path, width, width, false);
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
		}
	}

	/**
	 * 保存图片到path，ext为".PNG"时存为PNG，否则为JPEG
	 */
	public static boolean saveBitmapFile(Bitmap bitmap, String path, String ext) {
		// The comparison ignores case, so ".png" also selects PNG; a null ext selects JPEG.
		Bitmap.CompressFormat format = ".PNG".equalsIgnoreCase(ext) ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
		try {
			FileOutputStream os = new FileOutputStream(path);
			try {
				// Quality 100 applies to JPEG, and PNG ignores it. The finally block closes the
				// stream even if compress throws.
				return bitmap.compress(format, 100, os);
			} finally {
				os.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A failure to open or to close the file also returns false.
			return false;
		}
	}

	/**
	 * 拍照，照片存到getSDImagePath()下，结果以请求码99返回；返回照片路径，无法拍照时为null
	 */
	public static String getPicture(Activity act) {
		String dir = FileUtil.getSDImagePath();
		if (dir == null) {
			UIUtil.doToast("请插入存储卡");
			return null;
		}
		// Nothing is inserted between dir and the name, so dir must end with a separator for the
		// file to land inside it.
		String path = dir + UUID.randomUUID().toString().replaceAll("-", "") + ".jpg";
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera app write the full photo to this path.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		try {
			act.startActivityForResult(intent, REQUEST_PICTURE);
		} catch (ActivityNotFoundException e) {
			UIUtil.doToast("你的手机无法拍照。");
			return null;
		}
		return path;
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: 11dp at
		// density 1.5 gives 16.5 + 0.5 = 17.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Rounds the same way: 17px at density 1.5 gives 11.33 + 0.5, truncated to 11.
		return (int) (pxValue / scale + 0.5f);
	}
}
