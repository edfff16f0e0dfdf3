/*
 * AsyncTask base that delivers results on the UI thread. Progress values and the final TaskResult
 * go to the optional listener, together with the tag set by setTagObject. A SUCCESS status calls
 * onSuccess with the result item, and any other status calls onError.
 */
package com.soldatix.common.task;

import android.os.AsyncTask;

/**
 * 后台任务基类：结果和进度都交给SimpleTaskListener在UI线程处理
 */
public abstract class GenericTask extends AsyncTask<TaskRequest, Object, TaskResult> {
	protected SimpleTaskListener listener = null;
	protected Object tag = null;

	public void setListener(SimpleTaskListener listener) {
		this.listener = listener;
	}

	public void setTagObject(Object tag) {
		this.tag = tag;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		// Only the first value of each publishProgress call is forwarded.
		if (listener != null && values.length > 0) {
			listener.onProgressUpdate(this, values[0], tag);
		}
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		// With no listener, the result is dropped.
		if (listener == null) {
			return;
		}
		if (result.getStatus() == TaskResult.SUCCESS) {
			listener.onSuccess(result.getItem(), tag);
		} else {
			listener.onError(result, tag);
		}
	}
}
