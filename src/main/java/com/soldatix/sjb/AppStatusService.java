/*
 * Background service that keeps a "running in background" notification in step with the app's
 * visibility. onStartCommand starts one polling thread that checks isAppOnForeground every two
 * seconds and either cancels or posts the notification under App.NOTFICATION_RUNING_ID. onDestroy
 * sets the volatile isStop flag so the loop ends, and it cancels the notification.
 */
package com.soldatix.sjb;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.soldatix.util.UIUtil;

import java.util.List;

public class AppStatusService extends Service {

	private ActivityManager activityManager;
	/**
	 * Volatile so the write in onDestroy is seen by the polling thread without locking.
	 */
	private volatile boolean isStop = false;
	private Thread pollThread;

	// 取得Context对象
	private static Context context = App.getInstance().getApplicationContext();
	private String packageName;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// These fields are set before the early return, so every start command refreshes the
		// values the running thread reads.
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		packageName = getPackageName();
		System.out.println("启动服务");
		// The first start command launches the polling thread. Every 2 seconds it hides the
		// notification while the app is in front and posts it otherwise.
		if (pollThread != null && pollThread.isAlive()) {
			// Repeated startService calls end here while the thread lives, so one service instance
			// runs at most one poll loop.
			return super.onStartCommand(intent, flags, startId);
		}
		pollThread = new Thread() {
			public void run() {
				try {
					while (!isStop) {
						boolean isOnTop = isAppOnForeground();
						if (isOnTop) {
							// 关闭通知
							cancelNotification();
						} else {
							// 打开通知栏
							showNotification();
						}
						Thread.sleep(2 * 1000);
					}
					// Reached when the loop sees isStop; an exception, including an interrupted
					// sleep, skips this and ends the thread.
					cancelNotification();
				} catch (Exception e) {
				e.printStackTrace();
				}
			}
		};
		pollThread.start();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 应用程序是否运行在前台
	 */
	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device
		boolean isRuning = false;
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// A null process list counts as background, so the loop posts the notification.
		if (appProcesses == null)
			return isRuning;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// Only a process named exactly like the package with foreground importance counts.
			if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				isRuning = true;
				break;
			}
		}
		return isRuning;
	}

	@Override
	public void onDestroy() {
		System.out.println("终止服务");
		super.onDestroy();

		isStop = true;
		cancelNotification();
	}

	public void showNotification() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		String text = (String) getText(R.string.app_name);
		Notification pushNotification = new Notification(R.drawable.logo_32, text + "正在后台运行", System.currentTimeMillis());
		// 持续显示
		pushNotification.flags |= Notification.FLAG_ONGOING_EVENT;
		// 点击自动清除
		pushNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		pushNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
		// 设置灯光
		pushNotification.defaults = Notification.DEFAULT_LIGHTS;
		pushNotification.ledARGB = 0xff0000ff;
		pushNotification.ledOnMS = 5000; // 闪光时间，毫秒
		// 通知事件
		CharSequence contentTitle = "系统提醒"; // 通知栏标题
		CharSequence contentText = (text + "正在后台运行"); // 通知栏内容

		Intent notificationIntent = new Intent();
		// Targets the class of the activity last registered through UIUtil.setCurrent, so a tap
		// brings up that screen.
		notificationIntent.setClass(context, UIUtil.current.getClass());
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		PendingIntent contentItent = PendingIntent.getActivity(UIUtil.current, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		pushNotification.setLatestEventInfo(context, contentTitle, contentText, contentItent);
		// 把Nitification传递给NotificationManager
		notificationManager.notify(App.NOTFICATION_RUNING_ID, pushNotification);
	}

	/**
	 * 关闭通知
	 */
	public void cancelNotification() {
		NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(App.NOTFICATION_RUNING_ID);
	}
}
