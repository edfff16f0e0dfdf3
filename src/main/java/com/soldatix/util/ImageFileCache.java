/*
 * Stores images as JPEG files named by their url under the SD-card cache directory, and decodes
 * them back on request. putBitmap writes a file only when none exists yet, then records its byte
 * length in an LruCache whose budget is total bytes. When an entry leaves that cache, entryRemoved
 * deletes the matching file. Only files written through putBitmap on this instance count toward
 * the budget.
 */
package com.soldatix.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFileCache {

	private static final String TAG = "ImageFileCache";
	private static String cacheDir = FileUtil.getSDCachePath();
	/**
	 * 40 × 1024 × 1024 = 41,943,040 bytes of JPEG files in total, not a number of entries.
	 */
	private static final int MAX_CACHE_SIZE = 1024*1024*40;
	
	private final LruCache<String, Long> fileCache = new LruCache<String,Long>(MAX_CACHE_SIZE) {
		
		protected int sizeOf(String key,Long value) {
			// Each entry weighs its recorded file length, so the LruCache evicts
			// least-recently-used files once their summed sizes pass the budget.
			return value.intValue();
		}
		
		// Deletes the file whenever an entry leaves the cache, whether by eviction, explicit
		// removal or replacement under the same key.
		protected void entryRemoved(boolean evicted,String key,Long oldvalue,Long newValue) {
			File f = getFile(key);
			if (f!= null) {
				f.delete();
			}
		}
		
	};


	
	/**
	 * If the SD path was unavailable at class load, it is looked up again here on each call until
	 * it is found.
	 */
	private String getCacheDir() {
		if (cacheDir == null) {
			cacheDir = FileUtil.getSDCachePath();
		}
		return cacheDir;
	}

	/**
	 * 获取文件的存储路径
     * @param url  文件链接
	 * @return 文件的存储路径
	 */
	public final File getFile(String url) {
		// The url is used directly as a file name relative to the cache directory; only an
		// existing regular file is returned, otherwise null.
		File f = new File(getCacheDir(), url);
		if (!f.exists() || (!f.isFile())) {
			Log.w(TAG,"文件不存在");
			f = null;
		}
		return f;
	}
	/**
	 * 获取图片的临时存储路径
     * @param url  图片链接
	 * @return 存储路径
	 */

    public final FileOutputStream getOutputStream(String url) {
        FileOutputStream f = null;
        if (getCacheDir() != null) {
            try {
                // The path is the cache directory string followed directly by url.
                f = new FileOutputStream(getCacheDir()+url);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return f;
    }

    /**
     * 将图片存入文件缓存
     *
     * @param url 图片链接
     * @param bitmap 图片Bitmap
     * @return 是否保存成功
     */
    public boolean putBitmap(String url, Bitmap bitmap) {
        boolean bOK = true;
        FileOutputStream os = null;
        // 判断文件是否已经存在
        if (getFile(url) != null) {
            Log.v("tag", "文件已经存在");
            return bOK;
        }
        // 将Bitmap存入文件缓存
        try {
            os = getOutputStream(url);
            if (os == null) {
                Log.v("tag", "文件没有保存目录");
                bOK = false;
            } else {
                // Quality 100 is the highest JPEG quality; compress returns false when encoding
                // fails.
                bOK = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            }
        } finally {
            // 关闭连接及释放资源
            if (os != null) {
                try {
                    os.flush();
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (bOK) {
            synchronized (fileCache) {
                // The size is read back from the written file, so the budget counts the real bytes
                // on disk.
                fileCache.put(url, getFile(url).length());
            }
        } else if (os != null) {
            // A failed compress may leave a partial file, so it is deleted; when the stream could
            // not be opened, no file was created.
            new File(getCacheDir()+url).delete();
        }
        return bOK;
    }

	/**
	 * 获取缓存中的图片
     * @param url  图片链接
	 * @return 返回Bitmap
	 */
	public Bitmap getBitmap(String url) {
		File f = getFile(url);
		Bitmap bitmap = null;
		if (f != null) {
			// Decodes from the same concatenated path that getOutputStream wrote to.
			Bitmap b = ImageUtil.getImage(getCacheDir()+url);
			if (b != null) {
				return b;
			}
		}
		return bitmap;
	}

}
