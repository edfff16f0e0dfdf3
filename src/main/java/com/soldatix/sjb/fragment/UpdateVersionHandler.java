/*
 * Asks the server for the newest version and opens the download screen when it is newer than the
 * installed one. The constructor may show a progress dialog, and doUpdate starts UpdateVersionTask
 * with a message from updateHandler. The handler hides the dialog, shows any error, or passes the
 * APKInfo to doCheckAndSkip. isShow controls only the "no update" and "already latest" notices;
 * errors are always shown.
 */
package com.soldatix.sjb.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.soldatix.entity.APKInfo;
import com.soldatix.sjb.SystemEnv;
import com.soldatix.sjb.renew.MYDownLoadAPKActivity;
import com.soldatix.util.UIUtil;
import com.soldatix.webservice.service.java.UpdateVersionTask;
import com.dorlevel.blood.util.ProgressUtil;

/**
 * 版本升级处理类
 *
 */
public class UpdateVersionHandler{

	private Context context;
	
	private boolean isShow = false;
	
	/**
	 * 构造函数
	 * 
	 * @param context
	 * 系统上下文
	 */
	public UpdateVersionHandler(Activity context,boolean isShowProgress) {
		this.context = context;
		this.isShow = isShowProgress;
		
		// The dialog appears in the constructor, so doUpdate is expected to follow; updateHandler
		// hides it when the reply arrives.
		if(isShowProgress){
			ProgressUtil.show(context, "正在查询新版本信息...", false);
		}
	}

	public void doUpdate() {
		Message msg = this.updateHandler.obtainMessage();
		UpdateVersionTask task = new UpdateVersionTask(msg);
		task.execute();
	}
	
	/**
	 * 请求消息处理
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressUtil.hide();

			if (msg.arg1 != 0) {
				String errMsg = msg.obj.toString();
				doToast(errMsg);
			} else {
				switch (msg.arg1) {
				case 0:
					APKInfo newapkInfo = (APKInfo) msg.obj;
					doCheckAndSkip(newapkInfo);
					break;
				}
			}
		}
	};
	
	/**
	 * 检查当前版本的版本号是否为服务器最新
	 * 
	 * @param apkInfo
	 * 服务端最新版本信息
	 */
	private void doCheckAndSkip(APKInfo apkInfo) {
		// Missing info or a null URL means there is nothing to download.
		if(apkInfo==null||apkInfo.getUrl()==null){
			if(isShow){
			   doToast("没有可更新版本");
			}
			return;
		}
		
		// The download starts only when the local version code compares strictly lower than the
		// server's.
		if (SystemEnv.getVersionCode().compareTo(apkInfo.getVersionCode()) >= 0) {// 当前版本不低于服务器端版本
			if (isShow) {
				doToast("当前版本已是最新");
			}
		} else {
			Intent intent = new Intent(context, MYDownLoadAPKActivity.class);
			intent.putExtra("APKInfo", apkInfo);
			context.startActivity(intent);

		}
	}

	/**
	 * 弹出提示
	 * 
	 * @param message
	 * 
	 */
	private void doToast(String message) {
		UIUtil.doToast(message);
	}
}
