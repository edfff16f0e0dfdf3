/*
 * SimpleTask that streams the response body of url into the file named by downloadFileName through
 * HttpUtil.getStream, creating parent directories first. setDownloadFileName must be called before
 * execute because the path is read in the background. If an IOException or RuntimeException
 * occurs, the partial file is deleted and the exception is rethrown, so SimpleTask turns it into
 * an error status. On success, rawResult holds the absolute path.
 */
package com.soldatix.common.task;

import android.os.AsyncTask;

import com.soldatix.util.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 下载文件到setDownloadFileName指定的路径，成功时rawResult为保存的路径
 */
public class DownloadFileTask extends SimpleTask {
	private String url;
	private String downloadFileName;

	public DownloadFileTask(String url, SimpleTaskListener listener) {
		this.url = url;
		setListener(listener);
	}

	public void setDownloadFileName(String downloadFileName) {
		this.downloadFileName = downloadFileName;
	}

	/**
	 * 在线程池中执行，不阻塞其它AsyncTask
	 */
	public void execute() {
		// Runs on the shared pool instead of the serial default executor.
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new TaskRequest());
	}

	@Override
	protected void executeTask(TaskRequest request, TaskResult.TaskResultItem item)
			throws IOException {
		// A null name throws NullPointerException here, which SimpleTask reports as LOCAL_ERROR.
		final File file = new File(downloadFileName);
		// A bare file name has no parent directory to create.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try {
			HttpUtil.getStream(url, new HttpUtil.onInputStreamListener() {
				@Override
				public void onStream(String url, InputStream is, long length) throws IOException {
					// Overwrites any existing file; the finally block closes it even when reading
					// fails partway.
					OutputStream os = new FileOutputStream(file);
					try {
						byte[] buffer = new byte[8192];
						int n;
						while ((n = is.read(buffer)) != -1) {
							os.write(buffer, 0, n);
						}
					} finally {
						os.close();
					}
				}
			});
		} catch (IOException | RuntimeException e) {
			// 不留下不完整的文件，否则下次会被当作已下载
			file.delete();
			// The multi-catch keeps the original exception type, so the
			// IOException/RuntimeException split in SimpleTask still applies.
			throw e;
		}
		item.setRawResult(file.getAbsolutePath());
	}
}
