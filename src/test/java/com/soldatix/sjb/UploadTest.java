package com.soldatix.sjb;

import static com.soldatix.sjb.PhotoTest.run;
import static com.soldatix.sjb.PhotoTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.soldatix.common.uploadlist.ActUpLoadList;
import com.soldatix.common.uploadlist.UpLoadFileUtil;
import com.soldatix.entity.User;
import com.soldatix.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;
import standin.Store;

/** The upload queue: UpLoadFileUtil, UpLoadReceiver, the image host, and the list the notification opens. */
public class UploadTest extends ServerTestBase {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		StandInServer.start().store().reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UpLoadFileUtil.isLoading = false; // a new process
	}

	static String picture(String name) {
		String path = FileUtil.getSDImagePath() + name;
		try (FileOutputStream out = new FileOutputStream(path)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return path;
	}

	static long attaches(String articleId) {
		return StandInServer.start().store().table("attaches").stream().filter(x -> x.get("articleid").getAsString().equals(articleId)).count();
	}

	static Notification notification(Context app) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(UpLoadFileUtil.NOTIFICATION_UPLOAD);
	}

	static String rows(Activity list) {
		return texts(list.findViewById(R.id.listview));
	}

	@Test
	public void queuedPicturesReachTheImageHostAndTheNotificationOpensTheList() {
		User me = PhotoTest.login();
		String path = picture("a.jpg");
		UpLoadFileUtil.upLoad(app, "31", "" + me.getId(), path, "1");
		UpLoadFileUtil.upLoad(app, "31", "" + me.getId(), FileUtil.getSDImagePath() + "gone.jpg", "1");
		run(() -> attaches("31") == 3 && notification(app) != null
				&& "文件上传已完成".equals(notification(app).extras.getCharSequence(Notification.EXTRA_TEXT).toString()));
		JsonObject sent = StandInServer.start().store().table("attaches").get(5);
		assertEquals(new File(path).length(), new File(StandInServer.start().uploadDir(), new File(sent.get("filePath").getAsString()).getName()).length());

		Intent open = shadowOf(notification(app).contentIntent).getSavedIntent();
		Activity list = start(ActUpLoadList.class, open);
		assertTrue(rows(list), rows(list).matches("gone.jpg\\|源文件已删除\\|a.jpg\\|已完成 .*"));
	}
}
