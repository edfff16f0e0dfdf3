/*
 * Subclasses fill the fresh result item inside executeTask, which runs in doInBackground with the
 * first TaskRequest, or an empty one if none was given. The status stays SUCCESS unless an
 * exception escapes. Errors that are not exceptions are not caught here.
 */
package com.soldatix.common.task;

import android.util.Log;

import java.io.IOException;

/**
 * 执行executeTask并把异常转换为结果状态：IOException为网络错误，
 * ServerTaskException为服务器错误，其它异常为本地错误
 */
public abstract class SimpleTask extends GenericTask {
	private static final String TAG = "SimpleTask";

	protected abstract void executeTask(TaskRequest request, TaskResult.TaskResultItem item)
			throws IOException;

	protected void log(String msg) {
		Log.d(TAG, msg);
	}

	/**
	 * 进度通知，转给listener.onProgressUpdate
	 */
	protected void publish(Object progress) {
		// GenericTask forwards only this single value to the listener.
		publishProgress(progress);
	}

	@Override
	protected TaskResult doInBackground(TaskRequest... params) {
		// execute() with no arguments still gets an empty request.
		TaskRequest request = params.length > 0 ? params[0] : new TaskRequest();
		TaskResult result = new TaskResult(new TaskResult.TaskResultItem());
		try {
			executeTask(request, result.getItem());
		} catch (IOException e) {
			log("网络错误:" + e);
			result.setStatus(TaskResult.NETWORK_ERROR);
			result.setMessage(e.getMessage());
		} catch (ServerTaskException e) {
			log("服务器错误:" + e.getMessage());
			result.setStatus(TaskResult.SERVER_ERROR);
			result.setMessage(e.getMessage());
		} catch (RuntimeException e) {
			log("本地错误:" + e);
			result.setStatus(TaskResult.LOCAL_ERROR);
			// The message can be null, for example from a bare NullPointerException.
			result.setMessage(e.getMessage());
		}
		return result;
	}
}
