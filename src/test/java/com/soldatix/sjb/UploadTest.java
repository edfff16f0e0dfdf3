package com.soldatix.sjb;

import static com.soldatix.sjb.PhotoTest.attached;
import static com.soldatix.sjb.PhotoTest.jpeg;
import static com.soldatix.sjb.PhotoTest.run;
import static com.soldatix.sjb.PhotoTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.soldatix.common.uploadlist.ActUpLoadList;
import com.soldatix.common.uploadlist.UpLoadFileUtil;
import com.soldatix.entity.User;
import com.soldatix.util.FileUtil;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

/** The upload queue: UpLoadFileUtil, UpLoadReceiver, the image host's upload, the list the notification opens. */
public class UploadTest extends ServerTestBase {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		StandInServer.start().store().reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a new process with an empty queue
		UpLoadFileUtil.isLoading = false;
		UpLoadFileUtil.isShowNotification = true;
		App.getDbHelper().getDb().delete("uploadfile", null, null);
	}

	String queue(User me, String name) {
		String path = FileUtil.getSDImagePath() + name;
		UpLoadFileUtil.upLoad(app, "31", "" + me.getId(), name.startsWith("gone") ? path : jpeg(path), "1");
		return path;
	}

	/** Opens the upload list once the broadcasts sent so far have arrived. */
	static Activity open(Intent intent) {
		run(() -> shadowOf(Looper.getMainLooper()).isIdle());
		return start(ActUpLoadList.class, intent);
	}

	static String rows(Activity list) {
		return texts(list.findViewById(R.id.listview));
	}

	@Test
	public void queuedPicturesReachTheImageHostAndTheNotificationOpensTheList() {
		String path = queue(PhotoTest.login(), "a.jpg");
		queue(App.getInstance().getLoginUser(), "gone.jpg");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		run(() -> attached("31", 3) && shadowOf(nm).getNotification(UpLoadFileUtil.NOTIFICATION_UPLOAD) != null
				&& "文件上传已完成".equals(shadowOf(nm).getNotification(UpLoadFileUtil.NOTIFICATION_UPLOAD).extras.getCharSequence(Notification.EXTRA_TEXT).toString()));
		String sent = StandInServer.start().store().table("attaches").get(5).get("filePath").getAsString();
		assertEquals(new File(path).length(), new File(StandInServer.start().uploadDir(), new File(sent).getName()).length());

		Activity list = open(shadowOf(shadowOf(nm).getNotification(UpLoadFileUtil.NOTIFICATION_UPLOAD).contentIntent).getSavedIntent());
		assertTrue(rows(list), rows(list).matches("gone.jpg\\|源文件已删除\\|a.jpg\\|已完成 .*"));
	}

	/** The list opened on a.jpg and b.jpg, queued while nobody was logged in: the rows wait. */
	private Activity openWithTwoWaiting() {
		User me = PhotoTest.login();
		App.getInstance().logout();
		queue(me, "a.jpg");
		queue(me, "b.jpg");
		run(() -> shadowOf(Looper.getMainLooper()).isIdle());
		App.getInstance().login(me);
		return open(new Intent());
	}

	@Test
	public void theListPausesAndResumesWaitingRowsAndDeletesSelectedOnes() {
		Activity list = openWithTwoWaiting();
		ListView rows = list.findViewById(R.id.listview);
		assertEquals("a.jpg|正在等待...|b.jpg|正在等待...|", rows(list));

		// pausing a lets the queue go on to b; a goes up once resumed
		rows.getChildAt(0).findViewById(R.id.btn).performClick();
		run(() -> rows(list).matches("a.jpg\\|暂停上传\\|b.jpg\\|已完成 .*") && attached("31", 3));
		rows.getChildAt(0).findViewById(R.id.btn).performClick();
		// a broadcast may have reloaded the list again: its rows are bound to the new entries once it is laid out
		run(() -> rows(list).matches("a.jpg\\|已完成 .*\\|b.jpg\\|已完成 .*") && attached("31", 4) && !rows.isLayoutRequested());

		// a long press starts selecting; the selected row goes
		rows.getChildAt(0).performLongClick();
		rows.getChildAt(0).performClick();
		list.findViewById(R.id.btn_delete).performClick();
		PhotoTest.yes();
		run(() -> rows(list).matches("b.jpg\\|已完成 .*"));
	}

	@Test
	public void aSelectionStartsAfreshAndOutlastsAnUploadsProgress() {
		Activity list = openWithTwoWaiting();
		ListView rows = list.findViewById(R.id.listview);
		TextView all = list.findViewById(R.id.btn_ckall);
		// 全选, then Back: the next selection offers 全选 again
		rows.getChildAt(0).performLongClick();
		all.performClick();
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		run(() -> shadowOf(Looper.getMainLooper()).isIdle() && !rows.isLayoutRequested());
		rows.getChildAt(0).performLongClick();
		assertEquals("全选", all.getText().toString());
		// an upload's progress comes while choosing: the chosen row still goes
		rows.getChildAt(0).performClick();
		app.sendOrderedBroadcast(new Intent("com.soldatix.sjb.UPLOAD_FILE").setPackage(app.getPackageName()).putExtra("STATUS", "2"), null);
		run(() -> shadowOf(Looper.getMainLooper()).isIdle());
		list.findViewById(R.id.btn_delete).performClick();
		PhotoTest.yes();
		run(() -> rows(list).equals("b.jpg|正在等待...|"));
	}

	@Test
	public void anUploadThatFailedIsListedAndRetried() {
		User me = PhotoTest.login();
		List<String> statuses = new CopyOnWriteArrayList<String>();
		IntentFilter first = new IntentFilter("com.soldatix.sjb.UPLOAD_FILE");
		first.setPriority(1000);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				statuses.add(intent.getStringExtra("STATUS"));
			}
		}, first);
		StandInServer.stop();
		try {
			queue(me, "a.jpg");
			run(() -> statuses.contains("3"));
			// the queue tries a failed row again until the user leaves
			App.getInstance().logout();
			run(() -> !UpLoadFileUtil.isLoading && shadowOf(Looper.getMainLooper()).isIdle());
		} finally {
			StandInServer.start();
		}
		App.getInstance().login(me);
		Activity list = open(new Intent());
		assertEquals("a.jpg|上传失败|", rows(list));
		((ListView) list.findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.btn).performClick();
		run(() -> rows(list).matches("a.jpg\\|已完成 .*") && attached("31", 3));
	}
}
