/*
 * Queries the media store for image file paths.
 */
package com.soldatix.muilphoto;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册的公共查询。
 */
public class ImageCommon {

	/**
	 * 媒体库里最新加入的图片路径，最新的在前，最多maxCount张。
	 */
	public static List<String> getLatestImagePaths(Context context, int maxCount) {
		List<String> paths = new ArrayList<String>();
		// Rows come newest first by date added, so stopping after maxCount rows keeps the latest
		// ones; a maxCount of 0 or less gives an empty list, as does a null cursor.
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor == null) {
			return paths;
		}
		try {
			while (paths.size() < maxCount && cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		return paths;
	}
}
