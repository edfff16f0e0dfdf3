/*
 * Runs UpdateVersionTask and, if the version it delivers is newer than the running one, opens
 * DownloadAPKActivity with that APKInfo. The constructor may show a progress indicator, and
 * doUpdate hands the task a message obtained from the handler. handleMessage hides the indicator
 * and reads arg1 as a status: non-zero shows msg.obj as text, zero treats msg.obj as the APKInfo.
 * isShow also decides whether the no-update toasts appear, so a silent check only reacts when
 * there is an update.
 */
package com.soldatix.sjb.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.soldatix.entity.APKInfo;
import com.soldatix.sjb.App;
import com.soldatix.sjb.SystemEnv;
import com.soldatix.util.UIUtil;
import com.soldatix.webservice.service.java.UpdateVersionTask;
import com.dorlevel.blood.util.ProgressUtil;

/**
 * 检查当前版本更新
 */
public class UpdateVersionHandler {
	private Context context;
	private boolean isShow = false;

	public UpdateVersionHandler(Activity activity,boolean isShowProgress) {
		context = activity;
		isShow = isShowProgress;
		if (isShowProgress) {
			ProgressUtil.show(App.getInstance(),"正在查询新版本信息...", false);
		}
	}
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ProgressUtil.hide();
			if (msg.arg1 != 0) {
				doToast(msg.obj.toString());
			} else {
				Object obj = null;
				APKInfo nbai = null;
				switch (msg.arg1) {
				case 0:
					obj = msg.obj;
					nbai = (APKInfo) obj;
					doCheckAndSkip(nbai);
					break;

				default:
					break;
				}
			}
		};
	};

	/**
	 * 执行检查更新
	 */
	public void doUpdate() {
		Message msg = handler.obtainMessage();
		UpdateVersionTask task = new UpdateVersionTask(msg);
		task.execute();
	}

	/**
	 * 检查版本更新，如果有新版本，跳转到更新页面
	 */
	private void doCheckAndSkip(APKInfo nbai) {
		if (nbai == null || nbai.getUrl() == null) {
			if (isShow)
				doToast("没有可更新版本");
			return;
		}

		// A result whose version code does not compare higher than the running one is not offered.
		if (SystemEnv.getVersionCode().compareTo(nbai.getVersionCode()) >= 0) {
			if (isShow)
				doToast("当前版本已是最新");
			return;
		}

		Intent intent = new Intent(context, DownloadAPKActivity.class);
		intent.putExtra("APKInfo", nbai);
		context.startActivity(intent);
	}

	private void doToast(String text) {
		UIUtil.doToast(text);
	}
}
