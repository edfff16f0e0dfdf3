/*
 * Callback base whose methods do nothing or only log; GenericTask calls onProgressUpdate,
 * onSuccess and onError on the UI thread. Subclasses override only the results they need.
 */
package com.soldatix.common.task;

import android.content.Context;
import android.util.Log;

/**
 * 任务回调，在UI线程中执行；子类只覆盖关心的结果
 */
public class SimpleTaskListener {
	private static final String TAG = "SimpleTaskListener";

	protected Context context = null;

	public SimpleTaskListener() {
	}

	/**
	 * Stored for subclasses; the base methods never use it.
	 */
	public SimpleTaskListener(Context context) {
		this.context = context;
	}

	/**
	 * 进度更新，上传任务的param为已完成的百分比(Integer)
	 */
	public void onProgressUpdate(GenericTask task, Object param, Object tag) {
	}

	protected void onSuccess(TaskResult.TaskResultItem result, Object tag) {
	}

	/**
	 * 按错误类型分发到onLocalError、onNetworkError、onServerError，返回true表示已处理
	 */
	protected boolean onError(TaskResult result, Object tag) {
		switch (result.getStatus()) {
		case TaskResult.NETWORK_ERROR:
			onNetworkError(tag);
			break;
		case TaskResult.SERVER_ERROR:
			onServerError(tag);
			break;
		default:
			// LOCAL_ERROR and any unlisted status code both arrive here, with the raw code and
			// message.
			onLocalError(result.getStatus(), result.getMessage(), tag);
			break;
		}
		// GenericTask ignores this return value.
		return true;
	}

	protected void onLocalError(Integer errorCode, String errorMessage, Object tag) {
		Log.d(TAG, "本地错误:" + errorMessage);
	}

	protected void onNetworkError(Object tag) {
		Log.d(TAG, "网络错误");
	}

	protected void onServerError(Object tag) {
		Log.d(TAG, "服务器错误");
	}
}
