/*
 * Makes sure a remote file is present in a local directory and reports the result through a
 * DownLoadFileListener. The static loadFile method is the entry point. It builds the target path
 * from the URL's last path segment and reports success at once if that file exists. Otherwise it
 * creates a DownloadFile holding the URL, path and listener, and starts a DownloadFileTask through
 * doLoadFile. The task's callbacks send a non-null raw result to onFileLoadSuccess and every other
 * outcome to onFileLoadFail, always with the original URL.
 */
package com.soldatix.common.tools;

import android.util.Log;

import com.soldatix.common.task.DownloadFileTask;
import com.soldatix.common.task.SimpleTaskListener;
import com.soldatix.common.task.TaskResult;
import com.soldatix.sjb.App;

import java.io.File;

public class DownloadFile {

	private DownLoadFileListener listener ;
	
	private String downloadUrl ;
	
	private String filePath ;
	
	public DownloadFile(String url, String filepath)
	{
		this.downloadUrl = url ;
		this.filePath = filepath ;
	}
	
	public void setDownloadImageListener(DownLoadFileListener l)
	{
		listener = l ;
	}
	
	private void doLoadFile(String url)
	{
		// Every callback reads the listener field, so setDownloadImageListener must run before
		// this method; loadFile does that.
		DownloadFileTask downloadFileTask = new DownloadFileTask(url, new SimpleTaskListener(App.getInstance().getApplicationContext()){

			@Override
			protected void onSuccess(TaskResult.TaskResultItem result,
					Object tag) {
				String fileNameString = result.getRawResult();
                if (fileNameString != null) {
                    // The path reported is the task's raw result, not the filePath field.
                    listener.onFileLoadSuccess(fileNameString, downloadUrl);
                } else {
                    listener.onFileLoadFail(downloadUrl);
                }
			}

			@Override
			protected void onLocalError(Integer errorCode, String errorMessage,
					Object tag) {
				listener.onFileLoadFail(downloadUrl);
				Log.d("downloadImage", "对不起，系统发生错误:" + errorMessage);
			}

			@Override
			protected void onNetworkError(Object tag) {
				listener.onFileLoadFail(downloadUrl);
				Log.d("downloadImage", "发生网络错误");
			}

			@Override
			protected void onServerError(Object tag) {
				listener.onFileLoadFail(downloadUrl);
				Log.d("downloadImage", "调用服务器发生错误");
			}
     
        });
		downloadFileTask.setDownloadFileName(filePath);
		// The tag is the URL, but these callbacks identify the request through the downloadUrl
		// field instead.
		downloadFileTask.setTagObject(url);
        downloadFileTask.execute();
	}
	
	public static boolean isFileExit(String path)
	{
		try {
			// A null path counts as not existing.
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
	
	public static void loadFile(DownLoadFileListener lsn, String url, String sdPath)
	{
		if(url==null)
		{
			Log.d("downloadImage", "url为空");
			lsn.onFileLoadFail(url);
			return;
		}
		int i = url.lastIndexOf("/");
		if(i==-1)
		{
			Log.d("downloadImage", "url不正确");
			lsn.onFileLoadFail(url);
			return;
		}
		String fileName = url.substring(i);
		String filePath = sdPath + fileName;
		if(isFileExit(filePath))
		{
			lsn.onFileLoadSuccess(filePath, url);
		}
		else
		{
			DownloadFile downloadImage = new DownloadFile(url, filePath);
			downloadImage.setDownloadImageListener(lsn);
			downloadImage.doLoadFile(url);
		}
	}
}
