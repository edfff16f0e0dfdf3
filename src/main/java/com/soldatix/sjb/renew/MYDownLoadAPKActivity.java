/*
 * Shows the details of an update package passed in the launching Intent under the "APKInfo" key,
 * and on request downloads that package on a background thread and hands it to the system
 * installer. The UI thread shows a ProgressDialog and starts DownloadApkThread. The thread reports
 * progress and each outcome back through handler messages, and the handler updates or dismisses
 * the dialog and, on DOWNLOAD_FINISH, calls installApk. The cancel button and the thread share the
 * volatile cancelUpdate flag. getFileName derives the name used both for saving and for
 * installing, so both steps resolve the same file under FileUtil.getSDDownloadPath().
 */
package com.soldatix.sjb.renew;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.soldatix.entity.APKInfo;
import com.soldatix.sjb.App;
import com.soldatix.sjb.AppStatusService;
import com.soldatix.sjb.R;
import com.soldatix.sjb.SystemEnv;
import com.soldatix.sjb.zzmessage.PushService2;
import com.soldatix.util.DialogUtil;
import com.soldatix.util.FileUtil;
import com.soldatix.util.HttpUtil;
import com.soldatix.util.UIUtil;
import com.soldatix.widget.MyCustomTitleBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MYDownLoadAPKActivity extends Activity {

	/**
	 * Taken from the App instance when the class loads, so doToast can show toasts from a static
	 * method without an activity reference.
	 */
	private static Context context = App.getInstance()
			.getApplicationContext();

	/**
	 * Message codes that DownloadApkThread sends to handler; each maps to one branch of
	 * handleMessage.
	 */
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int SDK_ERROR = 3;
	private static final int FILETYPE_ERROR = 4;
	private static final int DOWNLOAD_ERROR = 5;
	private static final int CANCEL_DOWNLOAD = 6;
	/**
	 * Volatile because the dialog's cancel button writes it on the UI thread and DownloadApkThread
	 * reads it. The thread resets it to false after acting on it, so the next download starts
	 * uncancelled.
	 */
	private volatile boolean cancelUpdate = false;

	private ProgressDialog dialog = null;
	private EditText etxtRemark;
	private EditText etxtVersion;
	private EditText etxtTime;
	private Button btnDownload, btnUnDownload;
	private MyCustomTitleBar mTitleBar;
	/**
	 * Set by fillData from the Intent extra; the download button and installApk both read its URL.
	 */
	private APKInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resetSystemEnv();
		setContentView(R.layout.new_my_downloadapk);
		mTitleBar = (MyCustomTitleBar) findViewById(R.id.title_bar);

		mTitleBar
				.mSetOnLeftButtonClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		etxtRemark = (EditText) findViewById(R.id.etxt_remark);
		etxtVersion = (EditText) findViewById(R.id.etxt_version);
		etxtTime = (EditText) findViewById(R.id.etxt_time);
		btnDownload = (Button) findViewById(R.id.download);
		btnUnDownload = (Button) findViewById(R.id.unDownload);
		
		
		btnDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDownloadDialog(info.getUrl());
			}
		});
		
		btnUnDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// Runs after the listeners are wired; if the Intent carries no APKInfo the activity
		// finishes instead of filling the fields.
		fillData();

	}

	

	/**
	 * 按下回退键，关闭当前页面
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Closes only on ACTION_UP with repeat count 0, so a held back key finishes once; every
		// other event goes to the default dispatch.
		boolean flag = true;
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_UP)
				&& (event.getRepeatCount() == 0)) {
			finish();
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}
	
	
	/**
	 * Asks for confirmation first; only the yes branch calls exitSys, and no does nothing.
	 */
	public void logout() {
		DialogUtil.confirm(this, "是否确定退出系统?",
				new DialogUtil.ConfirmListener() {
					@Override
					public void yes() {
						exitSys();
					}

					@Override
					public void no() {
					}
				});
	}
	
	/**
	 * Starts the given activity and finishes this one, so back does not return here.
	 */
	private void transfer(Class<?> clazz) {
		Intent intent = new Intent(this, clazz);
		startActivity(intent);
		finish();
	}
	
	protected void exitSys() {
		// Tears down in order: shuts the HTTP client, clears all notifications, stops both
		// background services, logs out, finishes, then kills the process and exits the VM.
		HttpUtil.shutdown();
		// 删除全部通知
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
		// 停止服务
		Intent intent = new Intent(this, AppStatusService.class);
		stopService(intent);
		// 需要将推送服务也停止
		Intent pushintent = new Intent(this, PushService2.class);
		stopService(pushintent);
		// 退出登录
		App.getInstance().logout();
		// 结束当前活动
		finish();
		// 杀掉进程
		android.os.Process.killProcess(android.os.Process.myPid());
		// 退出系统
		System.exit(0);

	}

	private void fillData() {
		info = (APKInfo)getIntent().getSerializableExtra("APKInfo");
		if(info == null){
			finish();
		}else{
			etxtRemark.setText(info.getVersionDesc());
			etxtVersion.setText(info.getVersionName());
			etxtTime.setText(info.getDate());
		}
	}

	

	/**
	 * 重置environment 和 Application同时解决初始化问题
	 */
	private void resetSystemEnv() {
		// The flag is set when the Application object is null or App.isInit is false. Only then
		// are the App instance and the web-service URL restored. Runs in onCreate and again in
		// onResume.
		boolean flag = false;
		App app = (App) getApplication();
		if (app == null) {
			flag = true;
		} else {
			if (!App.isInit) {
				flag = true;
			}
		}

		// 如果app为null或尚未初始化，需要还原参数
		if (flag) {
			App.setInstance(app);
			SystemEnv.setWebServiceURL(true);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		resetSystemEnv();
		setCurrentAct();

	}

	private void setCurrentAct() {
		UIUtil.setCurrent(this);
	}

	private String getFileName(final String downloadUrl) {
		String fileName = null;
		try {
			URL newurl = new URL(downloadUrl);
			String path = newurl.getPath();
			if ((path == null) || (path.equals(""))) {
				fileName = null;
			} else {
				fileName = path.substring(path.lastIndexOf("/") + 1)
						.toLowerCase();
				if (!fileName.endsWith(".apk")) {
					fileName = null;
				}
			}
		} catch (Exception ex) {
			fileName = null;
		}
		return fileName;
	}

	
	
	private void installApk() {
		try {
			// Rebuilds the same path DownloadApkThread wrote to, from the same URL and download
			// directory; any exception here ends in the error toast.
			String url = info.getUrl();
			String pk = FileUtil.getSDDownloadPath();
			File file = new File(pk, getFileName(url));
			Uri uri = Uri.fromFile(file);
			Intent localIntent = new Intent();
			// NEW_TASK plus the package-archive MIME type routes the file to the system's package
			// installer.
			localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			localIntent.setAction(Intent.ACTION_VIEW);
			String type = "application/vnd.android.package-archive";
			localIntent.setDataAndType(uri, type);
			startActivity(localIntent);
		} catch (Exception e) {
			doToast("下载出错");
		}

	}

	private void showDownloadDialog(final String url) {

		// Kept in a field so handler can update and dismiss it. The cancel button only sets
		// cancelUpdate; the thread notices it at its next check and replies with CANCEL_DOWNLOAD.
		dialog = new ProgressDialog(this);
		dialog.setTitle("下载更新包");
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancelUpdate = true;
			}
		});
		// 点击对话框以外部分时不让对话框消失
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// Started after the dialog is shown, so every progress message finds a visible dialog.
		new DownloadApkThread(url).start();

	}

	/**
	 * Built on the UI thread when the activity is constructed, so handleMessage runs on the main
	 * thread, where dialog may be touched.
	 */
	private Handler handler = new Handler() { // handle be notified
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				// A negative arg1 means the server gave no content length, so the bar switches to
				// indeterminate.
				if (msg.arg1 < 0) {
					dialog.setIndeterminate(true);
				} else {
					dialog.setProgress(msg.arg1);
				}
				break;
			case DOWNLOAD_FINISH:
				dialog.dismiss();
				doToast("下载完成，正在安装");
				installApk();
				break;
			case SDK_ERROR:
				dialog.dismiss();
				doToast("无法保存到SD卡中");
				break;
			case FILETYPE_ERROR:
				dialog.dismiss();
				doToast("不是有效的更新包");
				break;
			case DOWNLOAD_ERROR:
				dialog.dismiss();
				doToast("下载失败");
				break;

			case CANCEL_DOWNLOAD:
				dialog.dismiss();
				break;

			default:
				break;
			}
		}
	};

	private class DownloadApkThread extends Thread {

		private String downloadUrl = null;

		public DownloadApkThread(String url) {
			downloadUrl = url;
		}

		@Override
		public void run() {
			try {
				String fd = FileUtil.getSDDownloadPath();
				// A null download directory is reported as SDK_ERROR before any network access.
				if (fd == null) {
					handler.sendEmptyMessage(SDK_ERROR);
				} else {
					File fileDir = new File(fd);
					if (!fileDir.exists()) {
						// mkdir creates only the last directory level, so the parent path must
						// already exist.
						fileDir.mkdir();
					}
					String fileName = getFileName(downloadUrl);
					if (fileName == null) {
						handler.sendEmptyMessage(FILETYPE_ERROR);
					} else {
						File tempFile = new File(fd, fileName);
						// Any earlier copy with the same name is removed before the new download
						// starts.
						if (tempFile.exists()) {
							tempFile.delete();
						}
						// Cancellation is checked once before the connection is opened and again
						// on every read.
						if (cancelUpdate) {
							handler.sendEmptyMessage(CANCEL_DOWNLOAD);
							cancelUpdate = false;
						} else {
							URL url = new URL(downloadUrl);
							HttpURLConnection conn = (HttpURLConnection) url
									.openConnection();
							conn.connect();

							// getContentLength returns -1 when the response has no length header,
							// which drives the indeterminate case below.
							int length = conn.getContentLength();

							InputStream is = null;
							FileOutputStream fos = null;
							try {
								is = conn.getInputStream();
								fos = new FileOutputStream(tempFile);
								int count = 0;
								byte[] buf = new byte[1024];
								while (true) {
									if (cancelUpdate) {
										handler.sendEmptyMessage(CANCEL_DOWNLOAD);
										cancelUpdate = false;
										break;
									}
									int numread = is.read(buf);
									count += numread;
									// For example, length 2048 and count 1024 give 1024/2048*100 =
									// 50.0, sent as progress 50; when length is 0 or less, -1 is
									// sent.
									float temp = length > 0 ? (float) count / length * 100 : -1;
									int progress = (int) temp;

									Message msg = new Message();
									msg.what = DOWNLOAD;
									msg.arg1 = progress;
									handler.sendMessage(msg);
									// read returns -1 at end of stream; the progress message for
									// this pass is sent first, then DOWNLOAD_FINISH, and nothing
									// more is written.
									if (numread <= 0) {
										// 下载完成处理该文件
										handler.sendEmptyMessage(DOWNLOAD_FINISH);
										break;
									}
									fos.write(buf, 0, numread);
								}
							} finally {
								// The finally block closes both streams on finish, cancel or
								// exception; after a cancel, the partly written file stays on
								// disk.
								if (fos != null) {
									fos.close();
								}
								if (is != null) {
									is.close();
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, such as a bad URL or an I/O error during the transfer, reaches the
				// UI only as DOWNLOAD_ERROR.
				handler.sendEmptyMessage(DOWNLOAD_ERROR);
			}
		}
	}

	private static void doToast(String string) {
		Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
	}
}
