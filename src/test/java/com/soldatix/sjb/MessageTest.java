/*
 * Tests site messages against the store returned by StandInServer.start(). Before each test the
 * store is reset and user 13800000001 is logged in through UserLoginTask. PushService2 is driven
 * directly through Robolectric's ServiceController. Its polls are observed in two ways: the
 * ZZMessageCountAndMaxID record that PreferenceUtil saves under the user id, and the notification
 * held by the NotificationManager shadow. The list tests start ActZZMessage and count only data
 * rows. The last test follows a tap into the detail screen and its attachment.
 */
package com.soldatix.sjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.soldatix.entity.User;
import com.soldatix.local.DBUser;
import com.soldatix.sjb.zzmessage.ActZZMessage;
import com.soldatix.sjb.zzmessage.ActZZmessageDetial;
import com.soldatix.sjb.zzmessage.PushService2;
import com.soldatix.sjb.zzmessage.ZZMessageCountAndMaxID;
import com.soldatix.util.FileUtil;
import com.soldatix.util.PreferenceUtil;
import com.soldatix.webservice.service.java.UserLoginTask;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;
import standin.Store;

/** Site messages: PushService2's notification, the list, marking read and the attachment. */
public class MessageTest extends ServerTestBase {

	private final Store store = StandInServer.start().store();
	private NotificationManager nm;

	@Before
	public void setUp() {
		// Reset comes first, so rows added by an earlier test, such as those from addSiteMessage,
		// do not change what this test's login, polls and lists see.
		store.reset();
		nm = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		App.isInit = true;
		// The handler keeps a copy made with Message.obtain(msg) because the looper recycles the
		// original once handleMessage returns. The one-element array lets the lambda below read
		// what the anonymous class wrote.
		Message[] got = new Message[1];
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got[0] = Message.obtain(msg);
			}
		};
		// The password goes into the query string only after passing through Store.encrypt.
		new UserLoginTask(h.obtainMessage(), "username=13800000001&userpwd=" + Store.encrypt("123456")).execute();
		waitUntil(() -> got[0] != null);
		// The reply's obj carries the User, and logging it in makes it the current user for the
		// test body.
		App.getInstance().login((User) got[0].obj);
	}

	/**
	 * Builds a new service each time and delivers a single start command with flags 0 and startId
	 * 1. Callers destroy the returned controller once the state they wait for appears.
	 */
	private static ServiceController<PushService2> poll() {
		return Robolectric.buildService(PushService2.class).create().startCommand(0, 1);
	}

	/**
	 * The adapter count includes header and footer views. For example, an adapter count of 4 with
	 * one header and one footer gives 2 data rows.
	 */
	private static int rows(ListView lv) {
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	@Test
	public void newMessageNotifiesAndListShowsIt() throws InterruptedException {
		// 启动程序：ActWelcome 依次启动 AppStatusService 和 PushService2
		ShadowActivity welcome = shadowOf(start(ActWelcome.class, null));
		// The first started service is discarded, so push holds the second one.
		welcome.getNextStartedService();
		Intent push = welcome.getNextStartedService();
		assertEquals(PushService2.class.getName(), push.getComponent().getClassName());
		// Unlike poll(), this builds the service from the exact intent ActWelcome sent.
		ServiceController<PushService2> first = Robolectric.buildService(PushService2.class, push).create().startCommand(0, 1);
		// A record under id "1" shows that the first poll for the logged-in user has finished.
		waitUntil(() -> PreferenceUtil.find("1", ZZMessageCountAndMaxID.class) != null);
		// 换成另一个用户：服务一分钟后的下一次轮询跟着他，退出的用户的新消息不再提醒
		User me = App.getInstance().getLoginUser();
		User other = new User();
		other.setId(3);
		App.getInstance().login(other);
		// The message is addressed to user 1 while user 3 is logged in.
		store.addSiteMessage(1, "新的站内消息", "<p>内容</p>");
		Thread.sleep(60000);
		// A record under "3" shows the later poll ran for the new user. No notification may exist
		// because the new message belongs to user 1.
		waitUntil(() -> PreferenceUtil.find("3", ZZMessageCountAndMaxID.class) != null);
		first.destroy();
		assertNull(shadowOf(nm).getNotification(App.NOTIFICATION_ZZMESSAGE));

		App.getInstance().login(me);
		// A fresh service polling for user 1 again finds the message added above.
		ServiceController<PushService2> second = poll();
		waitUntil(() -> shadowOf(nm).getNotification(App.NOTIFICATION_ZZMESSAGE) != null);
		second.destroy();
		Notification n = shadowOf(nm).getNotification(App.NOTIFICATION_ZZMESSAGE);
		assertEquals("android.resource://com.soldatix.sjb/" + R.raw.im, n.sound.toString());

		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ActZZMessage.class.getName(), open.getComponent().getClassName());
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP;
		// Masking with these three flags checks that each is set, while any other flags are
		// allowed.
		assertEquals(flags, open.getFlags() & flags);
		ListView lv = start(ActZZMessage.class, open).findViewById(R.id.lv_message);
		// Three data rows: the new message plus the rows the reset store already holds for this
		// user. The first data row follows the headers.
		waitUntil(() -> rows(lv) == 3);
		TextView title = lv.getChildAt(lv.getHeaderViewsCount()).findViewById(R.id.txt_title);
		assertEquals("新的站内消息", title.getText().toString());
		assertEquals(Color.RED, title.getCurrentTextColor());
	}

	@Test
	public void scrollingToTheEndFetchesTheNextPage() {
		// Twenty new messages plus the 2 that a fresh store lists (see the last test) make 22 in
		// all. The first page shows 20 of them.
		for (int i = 0; i < 20; i++) {
			store.addSiteMessage(1, "消息" + i, "");
		}
		ActZZMessage act = start(ActZZMessage.class, new Intent());
		ListView lv = act.findViewById(R.id.lv_message);
		waitUntil(() -> rows(lv) == 20);
		// Selecting past the last shown row scrolls the list to its end, which makes the screen
		// fetch the next page.
		lv.setSelection(20);
		waitUntil(() -> rows(lv) == 22);
	}

	@Test
	public void nobodyLoggedInStartsWithoutFailing() throws InterruptedException {
		// 上次登录的用户还留在本机，但没人登录：谁也不轮询
		User me = App.getInstance().getLoginUser();
		// The user is saved locally as the last user and then logged out. A later start therefore
		// finds a stored user while nobody is logged in.
		me.setIsLast(1);
		DBUser.saveLoginUser(me);
		App.getInstance().logout();
		ServiceController<PushService2> c = poll();
		// The sleep and the idle give any poll, and any callback it posts, time to run before the
		// absence of a record is checked.
		Thread.sleep(2000);
		shadowOf(Looper.getMainLooper()).idle();
		c.destroy();
		assertNull(PreferenceUtil.find("1", ZZMessageCountAndMaxID.class));
	}

	@Test
	public void tappingUnreadMarksItReadAndOpensItsAttachment() {
		// The external storage state is set to mounted so that FileUtil.getSDCachePath can be used
		// for the download.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActZZMessage act = start(ActZZMessage.class, new Intent());
		ListView lv = act.findViewById(R.id.lv_message);
		waitUntil(() -> rows(lv) == 2);
		// 最新的在前：rid 2（未读、有附件）
		int pos = lv.getHeaderViewsCount();
		lv.performItemClick(lv.getChildAt(pos), pos, 0);
		Activity detail = follow(act);
		assertEquals(ActZZmessageDetial.class, detail.getClass());
		// The row with rid 2 in the rmessages table must now have isRead set to "1".
		JsonObject m = store.table("rmessages").stream().filter(r -> r.get("rid").getAsInt() == 2).findFirst().get();
		assertEquals("1", m.get("isRead").getAsString());
		assertEquals("期末家长会安排", ((TextView) detail.findViewById(R.id.etxt_title)).getText().toString());

		detail.findViewById(R.id.layout_attach).performClick();
		Intent[] view = new Intent[1];
		// The assignment inside the lambda keeps the first started activity that appears, so the
		// loop ends once the viewer intent exists.
		waitUntil(() -> (view[0] = shadowOf(App.getInstance()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, view[0].getAction());
		File file = new File(FileUtil.getSDCachePath(), "pic_2.png");
		assertEquals(file.getAbsolutePath(), view[0].getData().getPath());
		// The attachment must have been written to pic_2.png in the cache directory with at least
		// one byte.
		assertTrue(file.length() > 0);
	}
}
