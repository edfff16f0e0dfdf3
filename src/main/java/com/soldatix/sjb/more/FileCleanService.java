/*
 * Deletes the SD cache directory on a background thread and reports the outcome on the main thread
 * to an optional listener. cleanCache creates, wires and starts a task; doInBackground returns
 * false when no cache path is available, and onPostExecute calls onSuccess or onFailed from that
 * result.
 */
package com.soldatix.sjb.more;

import android.os.AsyncTask;
import android.util.Log;

import com.soldatix.util.FileUtil;

public class FileCleanService extends AsyncTask<Void, Void, Boolean> {
	
	private static final String TAG = "FileCleanService";
	private OnFileCleanListener listener;
	
	
	
	public void setOnFileCleanListener(OnFileCleanListener listener) {
		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		boolean isDelete = false;
		if (FileUtil.getSDCachePath() != null) {
			isDelete = FileUtil.deleteDir(FileUtil.getSDCachePath());
			Log.d(TAG, "清除成功:" + isDelete);
		}

		return isDelete;

	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (listener != null) {
			if (result)
				listener.onSuccess();
			else
				listener.onFailed();
		}
	}

	public static void cleanCache(OnFileCleanListener listener) {
		FileCleanService service = new FileCleanService();
		service.setOnFileCleanListener(listener);
		// A new instance is made per call because an AsyncTask can be executed only once.
		service.execute((Void) null);
	}
	public interface OnFileCleanListener {
		public void onSuccess();
		public void onFailed();
	}
}
