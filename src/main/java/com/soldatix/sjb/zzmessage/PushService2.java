/*
 * A background service that polls the logged-in user's inbox count and highest message id once a
 * minute. It raises a notification when that id grows. onStartCommand restores app state if
 * needed, builds the reply handler and restarts a timer whose task starts a
 * GetMessageCountAndMaxIDTask. The handler compares each reply with the last result saved in
 * preferences under the user id. The first reply for a user is only stored as a baseline, with no
 * notification.
 */
package com.soldatix.sjb.zzmessage;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;

import com.soldatix.entity.User;
import com.soldatix.local.DBUser;
import com.soldatix.sjb.App;
import com.soldatix.sjb.R;
import com.soldatix.sjb.SystemEnv;
import com.soldatix.util.Md5Util;
import com.soldatix.util.PreferenceUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 站內消息：定时访问网络判断是否有新的消息并在通知栏提示用户查看
 */
public class PushService2 extends Service {
	/**
	 * The poll period in milliseconds, one minute.
	 */
	private final static int GET_NEW_TASK_TIME = 1000 * 60;
	private static Context context = App.getInstance().getApplicationContext();
	private ZZMessageCountAndMaxID item;
	/**
	 * Set on each timer tick and used by the handler as the preferences key, so a reply is saved
	 * under the user from the latest tick.
	 */
	private static String userId;
	private Handler handler;
	private Timer timer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.arg1) {
				case 0:
					item = (ZZMessageCountAndMaxID) msg.obj;
					ZZMessageCountAndMaxID item2 = PreferenceUtil
							.find(userId, ZZMessageCountAndMaxID.class);
					// 收件箱有新的信息；首次只记下基准
					if (item != null && (item2 == null
							|| (Integer.parseInt(item.getMaxID() == null ? "0" : item.getMaxID())) > (Integer
									.parseInt(item2.getMaxID() == null ? "0" : item2.getMaxID())))) {
						// Ids are compared as integers, with null read as 0. For example, a saved
						// 41 and a new 42 is saved and notified, while an equal or lower id
						// changes nothing.
						PreferenceUtil.save(item, userId);
						if (item2 != null) {
							showNotification(App.NOTIFICATION_ZZMESSAGE);
						}
					}
					break;
				default:
				}
			}
		};
	}

	private void resetSystemEnv() {
		App app = (App) getApplication();
		// When the process restarts without the app set up, this marks the app set up, reloads the
		// stored user and logs in again, so polling has a user.
		if (app == null || (!App.isInit)) {// app被系统回收或没有初始化
			App.setInstance(app);
			App.isInit = true;
			SystemEnv.setWebServiceURL(false);
			User user = DBUser.find();
			App.getInstance().login(user);
			Log.e("ActBase", "系统资源被回收,App恢复");
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		resetSystemEnv();
		initHandler();
		// Each start command stops the previous timer before creating a new one, so only one timer
		// polls at a time.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				// With no logged-in user, this tick sends nothing and the timer keeps running.
				User loginUser = App.getInstance().getLoginUser();
				if (loginUser == null) {
					return;
				}
				userId = loginUser.getId() + "";
				String key = Md5Util.getMd5Key(userId);
				// The handler was created on the thread that ran onStartCommand, so replies are
				// handled there and not on the timer thread.
				Message msg = handler.obtainMessage();
				new GetMessageCountAndMaxIDTask(msg, "uid=" + userId + "&MD5Key=" + key).execute();

			}
		}, 0, GET_NEW_TASK_TIME);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * 显示通知
	 * 
	 * @param NOTIFICATION
	 */
	private void showNotification(int NOTIFICATION) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// 定义Notification的各种属性
		Notification notification = new Notification();
		notification.icon = R.drawable.logo_32; // 设置该notification的icon
		// Only the lights use the device default; vibration and sound are set separately below.
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.when = System.currentTimeMillis(); // 设置该notification的时间戳
		if (NOTIFICATION == App.NOTIFICATION_ZZMESSAGE) {
			notification.tickerText = "您有新站内消息";
		}

		notification.sound = Uri.parse("android.resource://" + App.getInstance().getPackageName() + "/2131034112");

		Intent intent = new Intent();
		if (NOTIFICATION == App.NOTIFICATION_ZZMESSAGE) {
			intent.setClass(context, ActZZMessage.class);
		}
		// NEW_TASK is needed to start an activity from a service; CLEAR_TOP with SINGLE_TOP reuses
		// an open list screen instead of stacking another.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_UPDATE_CURRENT with request code 0 replaces the extras of an earlier pending intent
		// for the same screen.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// 振动效果
		Vibrator vibrator = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
		// 参数一：等待时间与震动时间交替，参数二 -1：不重复
		vibrator.vibrate(new long[] { 0, 300 }, -1);
		// 点击跳转
		if (NOTIFICATION == App.NOTIFICATION_ZZMESSAGE) {
			// The title, text and click target are set only for the inbox notification type.
			notification.setLatestEventInfo(context, "消息提醒", "您有新站内消息", contentIntent);
		}
		// 用上面的属性发起Notification
		notificationManager.notify(NOTIFICATION, notification);
	}
}
