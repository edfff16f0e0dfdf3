/*
 * Builds per-purpose folders under a fixed directory on external storage, creating them on demand
 * and returning null when storage is not mounted. On top of that it offers deletion, size, opening
 * and save/restore helpers. The path getters all go through getSDPath. The cache folder also holds
 * text saved by name, and the serialized photo list that saveObjects writes and readObjects reads
 * back.
 */
package com.soldatix.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Locale;

/**
 * SD卡目录和文件操作；SD卡不可用时各路径为null
 */
public final class FileUtil {
	private static final String ROOT = "/sjb/";
	private static final String PHOTOLIST = "SJBPHOTOLIST";

	private FileUtil() {
	}

	/**
	 * SD卡上的应用子目录（不存在则创建），以"/"结尾
	 */
	private static String getSDPath(String dir) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + ROOT + dir
				+ "/";
		File file = new File(path);
		if (!file.exists()) {
			// Creates any missing parent folders as well.
			file.mkdirs();
		}
		return path;
	}

	public static String getSDCachePath() {
		return getSDPath("cache");
	}

	public static String getSDCropPath() {
		return getSDPath("crop");
	}

	public static String getSDImagePath() {
		return getSDPath("image");
	}

	public static String getSDDownloadPath() {
		return getSDPath("download");
	}

	/**
	 * FinalBitmap缓存目录，不以"/"结尾
	 */
	public static String getSDAFinalPath() {
		String path = getSDPath("afinal");
		// Drops the trailing slash: a path ending in "afinal/" becomes one ending in "afinal".
		return path == null ? null : path.substring(0, path.length() - 1);
	}

	/**
	 * 大图目录，不以"/"结尾
	 */
	public static String getSDBigImagePath() {
		String path = getSDPath("bigimage");
		return path == null ? null : path.substring(0, path.length() - 1);
	}

	public static boolean isExist(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean deleteFile(String path) {
		File file = new File(path);
		// Only regular files are deleted; a directory path returns false and nothing is removed.
		return file.isFile() && file.delete();
	}

	/**
	 * 删除目录及其下所有文件
	 */
	public static boolean deleteDir(String path) {
		return deleteDir(new File(path));
	}

	private static boolean deleteDir(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					// Recursion empties each subdirectory before its own delete. The inner results
					// are not checked, only the final one.
					deleteDir(f);
				} else {
					f.delete();
				}
			}
		}
		// Also true when the directory is already gone, so a missing path counts as deleted.
		return dir.delete() || !dir.exists();
	}

	/**
	 * 文件或目录（含子目录）的总字节数
	 */
	public static Long getFileSize(File file) {
		long size = 0;
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					// Sums recursively. A missing file or a directory that cannot be listed adds
					// 0.
					size += getFileSize(f);
				}
			}
		} else if (file.exists()) {
			size = file.length();
		}
		return size;
	}

	/**
	 * 用系统中能处理该类型的程序打开文件
	 */
	public static void openFile(Context context, String path) {
		File file = new File(path);
		String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString())
				.toLowerCase(Locale.US);
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets this start from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			UIUtil.doToast("没有可以打开该文件的程序");
		}
	}

	/**
	 * 把文本保存到缓存目录下的name文件
	 */
	public static void saveToFile(String name, String content) {
		String dir = getSDCachePath();
		// Does nothing when storage is not mounted or there is no content.
		if (dir == null || content == null) {
			return;
		}
		try {
			FileOutputStream os = new FileOutputStream(dir + name);
			try {
				// Written as UTF-8, replacing any earlier file of the same name.
				os.write(content.getBytes("UTF-8"));
			} finally {
				os.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存所选图片列表
	 */
	public static void saveObjects(List<String> list) throws IOException {
		ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(getSDCachePath()
				+ PHOTOLIST));
		try {
			// Replaces the list from any earlier call; readObjects hands it back as a plain Object
			// for callers to cast.
			os.writeObject(list);
		} finally {
			os.close();
		}
	}

	/**
	 * 读取所选图片列表，没有保存过时为null
	 */
	public static Object readObjects() {
		String dir = getSDCachePath();
		if (dir == null || !isExist(dir + PHOTOLIST)) {
			return null;
		}
		try {
			ObjectInputStream is = new ObjectInputStream(new FileInputStream(dir + PHOTOLIST));
			try {
				return is.readObject();
			} finally {
				is.close();
			}
		} catch (Exception e) {
			// Any read or deserialization failure is logged and reported as null, like a missing
			// file.
			e.printStackTrace();
			return null;
		}
	}
}
