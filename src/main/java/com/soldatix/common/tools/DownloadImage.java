/*
 * Loads an image for a URL as a BitmapDrawable, trying three sources in turn: the in-memory
 * ImageCache, a local file named after the URL's last path segment, and a fresh download.
 * loadImage does the cache and disk lookups on a new background thread. It posts the outcome to a
 * Handler, which calls the listener or starts doLoadImage on the handler's thread. A successful
 * download decodes the saved file and stores the bitmap in ImageCache under the URL, so later
 * requests are served from memory. A network error falls back to any cached bitmap before
 * reporting failure.
 */
package com.soldatix.common.tools;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.soldatix.common.task.DownloadFileTask;
import com.soldatix.common.task.SimpleTaskListener;
import com.soldatix.common.task.TaskResult;
import com.soldatix.sjb.App;
import com.soldatix.util.ImageCache;
import com.soldatix.util.ImageUtil;

import java.io.File;

public class DownloadImage {
	/**
	 * Resolved once when the class loads, so the App instance must already exist before
	 * DownloadImage is first used.
	 */
	private static Resources resources = App.getInstance().getApplicationContext().getResources();

	private DownloadImageListener listener ;
	
	private String downloadUrl ;
	
	private String filePath ;
	
	public DownloadImage(String url, String filepath)
	{
		this.downloadUrl = url ;
		this.filePath = filepath ;
	}
	
	public void setDownloadImageListener(DownloadImageListener l)
	{
		listener = l ;
	}
	
	private void doLoadImage(String imgUrl)
	{
		DownloadFileTask downloadFileTask = new DownloadFileTask(imgUrl, new SimpleTaskListener(App.getInstance().getApplicationContext()){

			@Override
			protected void onSuccess(TaskResult.TaskResultItem result,
					Object tag) {
				String fileNameString = result.getRawResult();
                if (fileNameString != null) {
                	// A downloaded file that does not decode counts as a failure, the same as a
                	// null result.
                	Bitmap bitmap = ImageUtil.getImage(fileNameString) ;
                	if(bitmap != null)
                	{
                		// Caching comes before the listener call, so a repeated loadImage for this
                		// URL takes the memory-cache branch and skips the disk.
                		ImageCache.putBitmap(downloadUrl, bitmap);
                		BitmapDrawable bd = new BitmapDrawable(resources, bitmap);
                		listener.onImageLoadSuccess(bd, downloadUrl);
                	}else
                	{
                        listener.onImageLoadFail(downloadUrl);
                	}
                } else {
                	listener.onImageLoadFail(downloadUrl);
                }
			}

			@Override
			protected void onLocalError(Integer errorCode, String errorMessage,
					Object tag) {
				listener.onImageLoadFail(downloadUrl);
				Log.d("downloadImage", "对不起，系统发生错误:" + errorMessage);
			}

			@Override
			protected void onNetworkError(Object tag) {
				
				// The cache may have been filled by another load of the same URL since this
				// request began, which lets an offline request still succeed.
				Bitmap bitmap = ImageCache.getBitmap(downloadUrl);
				if(bitmap!=null){
					Resources resources = App.getInstance().getApplicationContext().getResources();
					BitmapDrawable bd = new BitmapDrawable(resources, bitmap);
					listener.onImageLoadSuccess(bd,downloadUrl);
				}
				else
				{
					listener.onImageLoadFail(downloadUrl);
					Log.d("downloadImage", "发生网络错误");				
				}
			}

			@Override
			protected void onServerError(Object tag) {
				listener.onImageLoadFail(downloadUrl);
				Log.d("downloadImage", "调用服务器发生错误");
			}
     
        });
		downloadFileTask.setDownloadFileName(filePath);
		downloadFileTask.setTagObject(imgUrl);
        downloadFileTask.execute();
	}
	
	public static boolean isFileExit(String path)
	{
		try {
			if (path != null) {
				File f = new File(path);
				if (!f.exists()) {
					return false;
				} else {
					return true;
				}
			}
		} catch (Exception e) {
			return true;
		}
		return false;
	}
	
	public static void loadImage(final DownloadImageListener lsn, final String url, final String filePath)
	{
		if(url==null)
		{
			Log.d("downloadImage", "url为空");
			lsn.onImageLoadFail(url);
			return;
		}
		// 0: memory cache hit, 1: loaded from local file, 2: bad url, 3: start download
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					BitmapDrawable d1 = (BitmapDrawable) msg.obj;
					lsn.onImageLoadSuccess(d1, url);
					break;
				case 1:
					BitmapDrawable d2 = (BitmapDrawable) msg.obj;
					lsn.onImageLoadSuccess(d2, url);
					break;
				case 2:
					lsn.onImageLoadFail(url);
					break;
				case 3:
					DownloadImage downloadImage = (DownloadImage) msg.obj;
					// The download is started from the handler's thread, not the worker thread.
					downloadImage.doLoadImage(url);
					break;
				}
				super.handleMessage(msg);
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				Bitmap bitmap = ImageCache.getBitmap(url);
				if (bitmap != null) {
					BitmapDrawable b = new BitmapDrawable(resources, bitmap);
					msg.what = 0;
					msg.obj = b;
					handler.sendMessage(msg);
				} else {
					// The file name and path are derived as in DownloadFile.loadFile: URL
					// ".../x.png" with filePath "/big" gives "/big/x.png".
					int i = url.lastIndexOf("/");
					if(i==-1)
					{
						Log.d("downloadImage", "url不正确");
						msg.what = 2 ;
						handler.sendMessage(msg);
						return;
					}
					String fileName = url.substring(i);
					String oPath = filePath + fileName;
					if (isFileExit(oPath)) {
						bitmap = ImageUtil.getImage(oPath);
						if (bitmap != null) {
							BitmapDrawable b = new BitmapDrawable(
									resources, bitmap);
							msg.what = 1;
							msg.obj = b;
							handler.sendMessage(msg);
						} else {
							// A local file that exists but does not decode is deleted and
							// downloaded again to the same path.
							new File(oPath).delete();
							DownloadImage downloadImage = new DownloadImage(url, oPath);
							downloadImage.setDownloadImageListener(lsn);
							msg.what = 3;
							msg.obj = downloadImage ;
							handler.sendMessage(msg);
						}
					} else {
						DownloadImage downloadImage = new DownloadImage(url, oPath);
						downloadImage.setDownloadImageListener(lsn);
						msg.what = 3;
						msg.obj = downloadImage ;
						handler.sendMessage(msg);
					}
				}
			}
		}.start();
	}
}
