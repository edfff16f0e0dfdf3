/*
 * Drives the settings screens of the current and the older UI through Robolectric against the
 * server that ServerTestBase provides. It checks the update download and install, the cache size
 * and clearing, the guide, the about page, feedback checks and storage, and logout. Each test
 * starts from the state AccountTest's fresh() sets up. The helpers start, click, open, text, type,
 * toast, waitUntil, loginAs and store come from ServerTestBase or AccountTest's static imports.
 */
package com.soldatix.sjb;

import static com.soldatix.sjb.AccountTest.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.soldatix.sjb.fragment.SettingMainActivity;
import com.soldatix.sjb.more.ActAbout;
import com.soldatix.sjb.more.ActFeedback;
import com.soldatix.sjb.more.GuideActivity;
import com.soldatix.sjb.renew.*;
import com.soldatix.util.FileUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;

/** Settings of 我 (and of the old UI): update, cache, guide, about, feedback, logout. */
public class SettingsTest extends ServerTestBase {

	@Before
	public void fresh() {
		// Runs AccountTest's @Before method on a throwaway instance, so every test here starts
		// from the same state the account tests do.
		new AccountTest().fresh();
	}

	/**
	 * Both about screens use the R.id.about WebView, and the HTML reaches it through
	 * loadDataWithBaseURL after the activity opens, so this waits for the first load before
	 * returning its data.
	 */
	private static String page(Activity act) {
		WebView w = (WebView) act.findViewById(R.id.about);
		waitUntil(() -> shadowOf(w).getLastLoadDataWithBaseURL() != null);
		return shadowOf(w).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void updateDownloadsTheApkForTheInstaller() throws Exception {
		MYSettingActivity s = start(MYSettingActivity.class, null);
		click(s, R.id.layout_update);
		// The installed version is below the server's, so tapping update opens the download screen
		// showing the server's version name.
		MYDownLoadAPKActivity d = open(s, MYDownLoadAPKActivity.class);
		assertEquals("2.0", text(d, R.id.etxt_version));
		// The download writes sjb-2.0.apk into the SD download path, then starts the installer
		// with ACTION_VIEW and the APK MIME type for that file; its bytes must equal the server's
		// file.
		click(d, R.id.download);
		Intent[] install = new Intent[1];
		// The one-element array lets the lambda hand the started intent out of waitUntil.
		waitUntil(() -> (install[0] = shadowOf(d).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(FileUtil.getSDDownloadPath(), "sjb-2.0.apk");
		assertEquals(apk.getPath(), install[0].getData().getPath());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/sjb-2.0.apk")), Files.readAllBytes(apk.toPath()));

		// the device already has that version
		shadowOf(s.getPackageManager()).getInternalMutablePackageInfo(s.getPackageName()).versionCode = 2;
		// With the installed versionCode raised to 2, the same tap only toasts that the version is
		// current.
		click(s, R.id.layout_update);
		toast("当前版本已是最新");
	}

	@Test
	public void cacheSizeShownThenCleared() throws Exception {
		// 2048 zero bytes in the cache directory read as 2.00KB (2048 / 1024, two decimals); after
		// clearing it reads 0.00B, and a second clear reports nothing to clear.
		Files.write(new File(FileUtil.getSDCachePath(), "x").toPath(), new byte[2048]);
		MYSettingActivity s = start(MYSettingActivity.class, null);
		waitUntil(() -> text(s, R.id.txt_tip_clear).equals("当前缓存：2.00KB"));
		click(s, R.id.layout_clear);
		toast("缓存清理成功");
		waitUntil(() -> text(s, R.id.txt_tip_clear).equals("当前缓存：0.00B"));
		click(s, R.id.layout_clear);
		toast("没有缓存需要清理");
	}

	@Test
	public void guideAboutFeedbackLogout() {
		loginAs("13800000001");
		MYSettingActivity s = start(MYSettingActivity.class, null);
		click(s, R.id.layout_guide);
		open(s, GuideActivity.class);
		click(s, R.id.layout_about);
		assertEquals("教育手机报客户端，提供手机报阅读、最新资讯、成长纪念册和专家会客室。<br>客服电话：400-000-0000  邮箱：service@example.com",
				page(open(s, MYAboutActivity.class)));

		click(s, R.id.layout_feedback);
		MYFeedBackActivity f = open(s, MYFeedBackActivity.class);
		// Empty text is refused first, then 201 characters, one over the 200 limit: new char[201]
		// holds 201 NUL characters, and replace turns each into 字.
		click(f, R.id.btn_submit);
		toast("请输入反馈问题");
		type(f, R.id.etxt_feedback, new String(new char[201]).replace('\0', '字'));
		click(f, R.id.btn_submit);
		toast("字数不能超过200字符");
		type(f, R.id.etxt_feedback, "字体太小&行距太密");
		click(f, R.id.btn_submit);
		toast("反馈成功，感谢您的支持！");
		// Accepted feedback is the first row of the server's feedback table, with the logged-in
		// name; the & in the text must arrive inside the content unsplit.
		JsonObject sent = store().table("feedback").get(0);
		assertEquals("字体太小&行距太密", sent.get("content").getAsString());
		assertEquals("13800000001", sent.get("username").getAsString());

		click(s, R.id.logout);
		toast("退出登录成功!");
		assertFalse(App.getInstance().isLogin());
		// Logout returns to the main screen with FLAG_ACTIVITY_CLEAR_TOP set; a second logout
		// finds nobody logged in.
		assertTrue((open(s, MainActivity.class).getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		click(s, R.id.logout);
		toast("您尚未登录!");
	}

	@Test
	public void oldSettings() {
		loginAs("13800000001");
		SettingMainActivity s = start(SettingMainActivity.class, null);
		// The old screen also fills in the cache size; only the prefix is checked because the
		// cache contents vary.
		waitUntil(() -> text(s, R.id.txt_tip_clear).startsWith("当前缓存："));
		click(s, R.id.layout_about);
		assertTrue(page(open(s, ActAbout.class)).endsWith("<br>客服电话：400-000-0000  邮箱：service@example.com"));
		click(s, R.id.layout_feedback);
		ActFeedback f = open(s, ActFeedback.class);
		// The + in the text must survive the request unchanged, as the stored content shows.
		type(f, R.id.etxt_feedback, "字体太小+行距太密");
		click(f, R.id.btn_submit);
		toast("反馈成功，感谢您的支持！");
		assertEquals("字体太小+行距太密", store().table("feedback").get(0).get("content").getAsString());
		click(s, R.id.logout);
		toast("退出登录成功!");
		// The old UI logs out to the fragment package's MainActivity, not the renew one.
		open(s, com.soldatix.sjb.fragment.MainActivity.class);
	}
}
