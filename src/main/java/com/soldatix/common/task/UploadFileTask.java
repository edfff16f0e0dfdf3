/*
 * SimpleTask that posts the multipart entity through HttpUtil.postStream and stores the server's
 * response text as rawResult. The anonymous listener turns byte counts into whole percentages and
 * publishes a value only when it changes. Its onCancel answers isCancelled, so it reports a
 * cancelled task.
 */
package com.soldatix.common.task;

import android.os.AsyncTask;

import com.soldatix.util.HttpUtil;

import java.io.IOException;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * 以multipart方式POST上传，进度(0-100的Integer)交给listener.onProgressUpdate，
 * rawResult为服务器返回内容
 */
public class UploadFileTask extends SimpleTask {
	private String url;
	private MultipartEntity entity;
	/**
	 * Starts at -1 so the first computed percentage, even 0, is always published.
	 */
	private int lastProgress = -1;

	public UploadFileTask(String url, MultipartEntity entity, SimpleTaskListener listener) {
		this.url = url;
		this.entity = entity;
		setListener(listener);
	}

	/**
	 * 在线程池中执行，不阻塞其它AsyncTask
	 */
	public void execute() {
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new TaskRequest());
	}

	@Override
	protected void executeTask(TaskRequest request, TaskResult.TaskResultItem item)
			throws IOException {
		String result = HttpUtil.postStream(url, entity, new HttpUtil.onOutputStreamListener() {
			@Override
			public void onStream(String url, long bytesWritten, long totalSize) {
				// An unknown or zero total produces no progress at all.
				if (totalSize > 0) {
					// The product is a long, so large files do not overflow before dividing; for
					// example, 512000 of 2048000 bytes gives 25.
					int progress = (int) (bytesWritten * 100 / totalSize);
					// 百分比变化时才通知
					if (progress != lastProgress) {
						lastProgress = progress;
						publish(progress);
					}
				}
			}

			@Override
			public boolean onCancel(String url) {
				return isCancelled();
			}
		});
		item.setRawResult(result);
	}
}
