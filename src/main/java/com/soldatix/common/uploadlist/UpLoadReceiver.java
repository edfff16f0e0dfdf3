/*
 * Turns the upload broadcast into the next upload step: for STATUS "0", "1", "3", "4", "5", "6" or
 * "8" it calls UpLoadFileUtil.upLoadRecord. Any other status, including "2" (progress) and "7"
 * (network down), is ignored.
 */
package com.soldatix.common.uploadlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpLoadReceiver extends BroadcastReceiver {
	public UpLoadReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.soldatix.sjb.UPLOAD_FILE".equals(action)) {
			// A missing extra gives null, which matches no case, so nothing happens.
			String status = intent.getStringExtra("STATUS");
			if ("0".equals(status)) {// 存放文件
				UpLoadFileUtil.upLoadRecord(context);
			}
			if ("1".equals(status)) {
				UpLoadFileUtil.upLoadRecord(context);
			}
			if ("3".equals(status)) {// 上传失败
				UpLoadFileUtil.upLoadRecord(context);
			}
			if ("4".equals(status)) {// 上传成功
				UpLoadFileUtil.upLoadRecord(context);
			}
			 if ("5".equals(status)) {
				 UpLoadFileUtil.upLoadRecord(context);
			 }
			if ("6".equals(status)) {// 上传文件不存在
				UpLoadFileUtil.upLoadRecord(context);
			}
            if ("8".equals(status)) {// 网络连接
                UpLoadFileUtil.upLoadRecord(context);
            }
		}
	}
}
