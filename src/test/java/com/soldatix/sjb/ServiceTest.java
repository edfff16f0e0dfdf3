/*
 * Checks three app-wide behaviours under Robolectric. In the first, the test changes the process
 * importance that ActivityManager reports and waits for AppStatusService's running notification to
 * appear in the background and go in the foreground. In the second, CrashHandler is re-initialised
 * over a recording default handler, and a thread's uncaught exception must be both saved in
 * SystemEnv and passed on. In the third, the back-key exit runs with System.exit turned into a
 * SecurityException, and the test checks the stopped services, the logout, the cleared
 * notifications and the killed process. Because the exit shuts HttpUtil's shared client down, that
 * test puts a new client in place.
 */
package com.soldatix.sjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.soldatix.common.task.CrashHandler;
import com.soldatix.entity.User;
import com.soldatix.sjb.renew.MainActivity;
import com.soldatix.sjb.zzmessage.PushService2;
import com.soldatix.util.HttpUtil;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowProcess;

/** AppStatusService's background notification, the crash record and the new shell's exit. */
public class ServiceTest extends ServerTestBase {

	private final Context app = App.getInstance();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	private void setImportance(int importance) {
		// The list holds one entry for this package, and every call replaces it, so only the given
		// importance is reported.
		RunningAppProcessInfo p = new RunningAppProcessInfo(app.getPackageName(), 1, null);
		p.importance = importance;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
	}

	@Test
	public void backgroundShowsOngoingNotificationThatReopensCurrentScreen() {
		ActWelcome welcome = start(ActWelcome.class, null);
		Intent status = shadowOf(welcome).getNextStartedService();
		assertEquals(AppStatusService.class.getName(), status.getComponent().getClassName());
		// The service is built from the intent the welcome screen started, and it is run through
		// onStartCommand with start id 1.
		ServiceController<AppStatusService> c = Robolectric.buildService(AppStatusService.class, status).create().startCommand(0, 1);
		// The notification must reopen this activity, the screen shown when the app goes to the
		// background.
		MainActivity main = start(MainActivity.class, new Intent());
		try {
			setImportance(RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
			waitUntil(() -> shadowOf(nm).getNotification(App.NOTFICATION_RUNING_ID) != null);
			Notification n = shadowOf(nm).getNotification(App.NOTFICATION_RUNING_ID);
			assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
			// The pending intent's saved intent names the class to bring back.
			Intent back = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(main.getClass().getName(), back.getComponent().getClassName());

			setImportance(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
			waitUntil(() -> shadowOf(nm).getNotification(App.NOTFICATION_RUNING_ID) == null);
		} finally {
			// Destroying the service in finally stops it from posting into later tests.
			c.destroy();
		}
	}

	@Test
	public void uncaughtExceptionIsRecordedThenPassedOn() throws Exception {
		User user = new User();
		user.setId(7);
		// The crash record keeps the logged-in user's id, so 7 is expected below.
		App.getInstance().login(user);
		Throwable[] passed = new Throwable[1];
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// CrashHandler is already the default handler when the test starts.
		assertSame(CrashHandler.getInstance(), before);
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> passed[0] = e);
		// Calling init again after the swap makes CrashHandler the default again, with the
		// recorder as the handler it passes the crash on to.
		CrashHandler.getInstance().init(app);
		try {
			Thread t = new Thread(() -> {
				throw new IllegalStateException("坏了");
			});
			t.start();
			// join makes sure the uncaught exception has been handled before anything is asserted.
			t.join();
		} finally {
			// 还原：CrashHandler 之前没有处理器（JVM 默认）
			Thread.setDefaultUncaughtExceptionHandler(null);
			// Calling init with no default set restores CrashHandler over the JVM's default.
			CrashHandler.getInstance().init(app);
		}
		assertEquals("坏了", passed[0].getMessage());
		assertTrue(SystemEnv.iscrash());
		assertEquals("7", SystemEnv.getSavedUserId());
		assertEquals(SystemEnv.getDeviceKey(), SystemEnv.getSavedDeviceDey());
		assertTrue(SystemEnv.getSavedDate().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertTrue(SystemEnv.getSavedMobileInfo().contains("model#"));
		assertEquals("坏了", SystemEnv.getSavedErrorTitle());
		assertTrue(SystemEnv.getSavedResult().contains("IllegalStateException"));
	}

	/** The exit shut HttpUtil's shared client down; the process lives on here, so later tests get a new one. */
	private static void renewHttpClient() throws ReflectiveOperationException {
		// client is a private static field, so it is read and replaced by reflection.
		Field f = HttpUtil.class.getDeclaredField("client");
		f.setAccessible(true);
		HttpClient dead = (HttpClient) f.get(null);
		// The new manager reuses the old client's parameters and scheme registry, so later
		// requests are built as before.
		f.set(null, new DefaultHttpClient(new ThreadSafeClientConnManager(dead.getParams(),
				dead.getConnectionManager().getSchemeRegistry()), dead.getParams()));
	}

	@Test
	public void backConfirmStopsServicesAndLogsOut() throws Exception {
		App.getInstance().login(new User());
		MainActivity main = start(MainActivity.class, new Intent());
		// A notification is posted so the exit can be seen to clear it.
		nm.notify(App.NOTIFICATION_ZZMESSAGE, new Notification());
		// The back key asks for confirmation first.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		SecurityManager sm = System.getSecurityManager();
		// All permission checks pass, so the manager can be set back later, while checkExit turns
		// System.exit into an exception that carries the status.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Running the looper lets any exit steps posted by the click go ahead.
			shadowOf(Looper.getMainLooper()).idle();
			// Reached only if nothing called System.exit.
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(sm);
			renewHttpClient();
		}
		ShadowApplication sa = shadowOf(main.getApplication());
		// The stops are checked in order, AppStatusService first and then PushService2.
		assertEquals(AppStatusService.class.getName(), sa.getNextStoppedService().getComponent().getClassName());
		assertEquals(PushService2.class.getName(), sa.getNextStoppedService().getComponent().getClassName());
		assertNull(App.getInstance().getLoginUser());
		assertTrue(main.isFinishing());
		assertEquals(0, shadowOf(nm).size());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
