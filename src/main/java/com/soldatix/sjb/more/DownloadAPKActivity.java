/*
 * Shows the details of an available update, downloads its package over HTTP on a worker thread and
 * hands the file to the system installer. fillData reads the APKInfo extra that
 * UpdateVersionHandler puts in the intent. The download button opens a progress dialog and starts
 * DownloadApkThread, which writes the file to the SD download directory and reports back through
 * the handler with the integer message codes. The handler runs on the UI thread and updates or
 * dismisses the dialog; on DOWNLOAD_FINISH it calls installApk, which rebuilds the same file path
 * from the URL and checks package name and signature before launching the installer. The volatile
 * cancelUpdate flag is the state shared between the dialog's cancel button and the worker thread.
 */
package com.soldatix.sjb.more;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * 下载更新应用
 */
public class DownloadAPKActivity extends Activity {

	/* 下载所用窗口 */
	private ProgressDialog dialog = null;

	/* 是否中断下载 */
	private volatile boolean cancelUpdate = false;

	/**
	 * Message codes the download thread sends to handler, read from msg.what in handleMessage.
	 */
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int SDK_ERROR = 3;
	private static final int FILETYPE_ERROR = 4;
	private static final int DOWNLOAD_ERROR = 5;
	private static final int CANCEL_DOWNLOAD = 6;

	private MyCustomTitleBar mTitleBar;
	private EditText etxtRemark, etxtVersion, etxtTime;
	private Button btnDownload, btnUnDownload;

	/**
	 * Application context captured when the class is first loaded, so the static doToast needs no
	 * reference to this activity.
	 */
	private static Context context = App.getInstance()
			.getApplicationContext();

	/* 处理下载的handler */
	private Handler handler = new Handler() {
		// Runs on the main thread, so it is where the dialog is touched once the download has
		// started; every code except DOWNLOAD dismisses the dialog.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				/* 设置进度条的当前位置 */
				if (msg.arg1 < 0) {
					// A negative value means the server gave no content length, so the bar
					// switches to indeterminate instead of showing a percentage.
					dialog.setIndeterminate(true);
				} else {
					dialog.setProgress(msg.arg1);
				}
				break;
			case CANCEL_DOWNLOAD:
				/* 取消下载 */
				dialog.dismiss();
				break;
			case DOWNLOAD_ERROR:
				dialog.dismiss();
				doToast("下载失败");
				break;
			case DOWNLOAD_FINISH:
				/* 关闭下载对话框 */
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
			default:
				break;
			}
		}
	};
	private APKInfo info;

	@Override
	protected void onCreate(final Bundle icicle) {
		super.onCreate(icicle);

		// Runs before the layout is set so the App singleton and web-service address are in place
		// even when App.isInit is false.
		resetSystemEnv();
		setContentView(R.layout.downloadapk);

		mTitleBar = (MyCustomTitleBar) findViewById(R.id.title_bar);
		mTitleBar.mSetOnRightButtonClickListener(new View.OnClickListener() {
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
			public void onClick(View v) {
				// info is set by fillData at the end of onCreate; if the extra was missing,
				// fillData has already called finish.
				showDownloadDialog(info.getUrl());
			}
		});
		btnUnDownload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		fillData();
	}
	

	/**
	 * 返回按钮事件
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A released back key with no repeat closes the screen and is reported as consumed; all
		// other key events go to the default dispatch.
		boolean isDespatched = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP
				&& event.getRepeatCount() == 0) {
			finish();
		} else {
			isDespatched = super.dispatchKeyEvent(event);
		}

		return isDespatched;
	}

	/**
	 * 退出系统
	 */
	public void logout() {
		// Only a yes answer shuts the application down; no leaves everything as it is.
		DialogUtil.confirm(this, "是否确定退出系统?",
				new DialogUtil.ConfirmListener() {
					public void yes() {
						exitSys();
					}
					public void no() {
					}
				});
	}

	/*
	 * 进行页面跳转，即界面切换
	 */
	private void transfer(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
		finish();
	}

	protected void exitSys() {
		// Shutdown order: network client, notifications, both background services, user session,
		// this activity, and finally the whole process.
		HttpUtil.shutdown();
		// 取消通知
		NotificationManager mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mManager.cancelAll();
		Intent toKeepAlive = new Intent(this, AppStatusService.class);
		stopService(toKeepAlive);
		Intent intent = new Intent(this, PushService2.class);
		stopService(intent);
		App.getInstance().logout();
		finish();
		// 杀死该应用进程
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	
	private void fillData() {
		Intent intent = getIntent();
		Serializable data = intent.getSerializableExtra("APKInfo");
		// Without the APKInfo extra there is nothing to show or download, so the screen closes.
		if (data == null) {
			finish();
		} else {
			info = (APKInfo) data;
			etxtRemark.setText(info.getVersionDesc());
			etxtVersion.setText(info.getVersionName());
			etxtTime.setText(info.getDate());
		}
	}
	
	private void resetSystemEnv() {
		// 初始化Application
		App app = (App) getApplication();
		if (app == null || !App.isInit) {
			App.setInstance(app);
			SystemEnv.setWebServiceURL(true);// 设置webService地址
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		resetSystemEnv();
		setCurrentAct();
	}
	/** 设置当前Activity */
	private void setCurrentAct() {
		UIUtil.setCurrent(this);
	}

	/**
	 * 从网络地址中获取文件名，不是apk文件时返回null。
	 */
	private String getFileName(String url) {
		String fileName = null;
		try {
			URL downloadUrl = new URL(url);
			fileName = downloadUrl.getPath();
			if (fileName == null || fileName.equals("")) {
				return null;
			}

			fileName = fileName
					.substring(fileName.lastIndexOf("/") + 1)
					.toLowerCase();

			if (fileName.endsWith(".apk") == false) {
				fileName = null;
			}
		} catch (Exception e) {
			fileName = null;
		}

		return fileName;
	}

	/**
	 * 下载完成后自动安装新版本。
	 */
	private void installApk() {
		try {
			/* 调用系统安装程序 */
			String url = info.getUrl();
			String dir = FileUtil.getSDDownloadPath();
			// Derives the file name from the same URL the download thread used, so both refer to
			// one file in the download directory.
			String fileName = getFileName(url);
			File f = new File(dir, fileName);
			// The installer is started only when the archive's package name matches this app and
			// its signatures equal the installed ones.
			if (!hasSameSignature(f)) {
				doToast("不是有效的更新包");
				return;
			}
			Uri urio = Uri.fromFile(f);
			Intent intent = new Intent();
			// The installer is opened as a view intent on the file URI with the package-archive
			// MIME type.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			String type = "application/vnd.android.package-archive";
			intent.setDataAndType(urio, type);
			startActivity(intent);
			
		} catch (Exception e) {
			doToast("下载出错");
		}
	}

	/**
	 * 判断安装包与当前应用的包名和签名是否一致。
	 */
	private boolean hasSameSignature(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// An unreadable archive, one without signatures, or missing installed signatures all
			// count as a mismatch.
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed.signatures == null) {
				return false;
			}
			// Arrays.equals compares element by element, so both signature arrays must match in
			// length and order.
			return getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 显示下载进度对话框并开始下载
	 */
	private void showDownloadDialog(String url) {
		/* 显示下载对话框 */
		dialog = new ProgressDialog(this);
		dialog.setTitle("下载更新包");
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Cancel only sets the flag; the worker thread notices it before connecting or between
		// reads and then sends CANCEL_DOWNLOAD.
		dialog.setButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				cancelUpdate = true;
			}
		});

		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		/* 开启一个新的线程下载 */
		DownloadApkThread downLoadThread = new DownloadApkThread(url);
		downLoadThread.start();
	}

	/**
	 * 下载文件的线程
	 */
	private class DownloadApkThread extends Thread {
		private String downloadUrl = null;

		public DownloadApkThread(String url) {
			downloadUrl = url;
		}

		public void run() {
			try {
				String dir = FileUtil.getSDDownloadPath();
				if (dir == null) {
					handler.sendEmptyMessage(SDK_ERROR);
				} else {

					File file = new File(dir);

					// mkdir creates only the last directory level, so it succeeds only when the
					// parent of the download path already exists.
					if (!file.exists()) {
						file.mkdir();
					}

					String fileName = getFileName(downloadUrl);

					if (fileName == null) {
						handler.sendEmptyMessage(FILETYPE_ERROR);
					} else {
						File apkFile = new File(dir, fileName);

						// An earlier file with the same name is removed so the download starts
						// from an empty file.
						if (apkFile.exists()) {
							apkFile.delete();
						}

						int count = 0;

						// A cancel pressed before the connection opens is handled here; the flag
						// is cleared so the next download is not cancelled at once.
						if (cancelUpdate) {
							handler.sendEmptyMessage(CANCEL_DOWNLOAD);
							cancelUpdate = false;
						} else {
							URL url = new URL(downloadUrl);

							HttpURLConnection conn = (HttpURLConnection) url
									.openConnection();
							conn.connect();
							// getContentLength returns -1 when the length is unknown, which leads
							// to the -1 progress value below.
							int length = conn.getContentLength();
							InputStream is = null;

							FileOutputStream fos = null;

							try {
								is = conn.getInputStream();
								fos = new FileOutputStream(apkFile);
								byte buf[] = new byte[1024];

								/* 循环读取数据 */
								while (!cancelUpdate) {
									int numread = is.read(buf);
									count += numread;
									/* 更新进度 */
									int progress = length > 0
											? (int) (((float) count / length) * 100)
											: -1;
									Message msg = new Message();
									msg.what = DOWNLOAD;
									msg.arg1 = progress;
									handler.sendMessage(msg);

									// read returns -1 at end of stream; the finish message is
									// sent, and return still runs the finally block that closes
									// both streams.
									if (numread <= 0) {
										/* 下载完成通知安装 */
										handler.sendEmptyMessage(DOWNLOAD_FINISH);
										return;
									}

									fos.write(buf, 0, numread);
								}
								/* 下载被取消 */
								handler.sendEmptyMessage(CANCEL_DOWNLOAD);
								cancelUpdate = false;
							} finally {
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
				// Any network or file failure reaches the UI as DOWNLOAD_ERROR.
				e.printStackTrace();
				handler.sendEmptyMessage(DOWNLOAD_ERROR);
			}
		}
	}
	
	private static void doToast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
	
	
}
