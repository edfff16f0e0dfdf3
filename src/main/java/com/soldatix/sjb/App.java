/*
 * Application subclass holding process-wide static state: the singleton set in onCreate, the
 * logged-in user and a lazily built DBHelper. onCreate also registers CrashHandler with the
 * application context.
 */
package com.soldatix.sjb;

import android.app.Application;
import android.content.res.Configuration;

import com.soldatix.common.task.CrashHandler;
import com.soldatix.common.uploadlist.DBHelper;
import com.soldatix.entity.User;

public class App extends Application {

	/**
	 * Ids passed to NotificationManager; AppStatusService posts and cancels with
	 * NOTFICATION_RUNING_ID, so each id replaces its own earlier notification.
	 */
	public static final int NOTIFICATION_PEDNING_ID = 1;
	public static final int NOTIFICATION_NOTICE_ID = 2;
	public static final int NOTIFICATION_APK_ID = 3;
	public static final int NOTFICATION_RUNING_ID=4;
	public static final int NOTIFICATION_NEWTODO=5;
	public static final int NOTIFICATION_NEWMAIL=6;
	public static final int NOTIFICATION_NEW_MESSAGE=7;
	public static final int NOTIFICATION_ZZMESSAGE=8;

	private static final float TARGET_HEAP_UTILIZATION = 0.75f;
	private static final int CWJ_HEAP_SIZE = 8 * 1024 * 1024;
	public static Boolean isInit=false;

	/**
	 * Returns the instance stored by onCreate; if that has not run yet, it constructs a plain App
	 * instead.
	 */
	public static App getInstance() {
		if (singleton == null) {
			singleton = new App();
		}
		return singleton;
	};

	private static DBHelper dbHelper;
	// 单例模式

	private static App singleton = null;
	private static User loginUser=null;
	
	public final void login(User loginUser) {
		App.loginUser=loginUser;
	}
	public final User getLoginUser(){
		return loginUser;
	}
	public final void logout() {
		loginUser=null;
	}

	/**
	 * A user counts as logged in only when set and getIsLock() is not 1, so a locked user is
	 * treated like no user.
	 */
	public final boolean isLogin() {
		if (loginUser == null) {
			return false;
		} else {
			if (loginUser.getIsLock() == 1) {
				// 帐户已被锁定
				return false;
			} else {

				return true;
			}
		}
	}
	public static void setInstance(App singleton) {
		App.singleton = singleton;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		singleton = this;
		CrashHandler crashHandler = CrashHandler.getInstance();  
        //注册crashHandler
        crashHandler.init(getApplicationContext());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	public static DBHelper getDbHelper() {
		if (dbHelper == null) {
			// Built on the first call with whatever singleton holds at that moment, then reused.
			dbHelper = new DBHelper(singleton);
		}
		return dbHelper;
	}


}
