/*
 * Runs three of the app's network tasks against StandInServer and checks the Message that each
 * sends to a Handler on the main looper. A success has arg1 0 and the parsed object, a rejected
 * login has a code other than 0 or 999 with the server's text, and an unreachable server has 999
 * with 网络错误. The slot got is shared by all tests and must be cleared before a second task in the
 * same test, or await returns the first reply at once.
 */
package com.soldatix.sjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.soldatix.entity.APKInfo;
import com.soldatix.entity.Category;
import com.soldatix.util.Md5Util;
import com.soldatix.webservice.service.java.CategoryDownLoadTask;
import com.soldatix.webservice.service.java.UpdateVersionTask;
import com.soldatix.webservice.service.java.UserLoginTask;

import java.util.List;

import org.junit.Test;

import standin.StandInServer;

/** The tasks' three outcomes through HttpUrlConnectionLoader against the stand-in server. */
public class ProtocolTest extends ServerTestBase {

	private final Message[] got = new Message[1];
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Copied because the looper recycles the message once this method returns.
			got[0] = Message.obtain(msg);
		}
	};

	private Message await() {
		waitUntil(() -> got[0] != null);
		return got[0];
	}

	@Test
	public void categoriesAndVersionComeBackInTheMessage() {
		new CategoryDownLoadTask(handler.obtainMessage(), "").execute();
		Message msg = await();
		assertEquals(0, msg.arg1);
		List<Category> list = (List<Category>) msg.obj;
		assertFalse(list.isEmpty());
		assertTrue(list.stream().anyMatch(c -> "1".equals(c.getChannelid())));

		got[0] = null;
		new UpdateVersionTask(handler.obtainMessage()).execute();
		APKInfo info = (APKInfo) await().obj;
		// The server offers a version newer than the app's own, so an update is due.
		assertTrue(Integer.valueOf(info.getVersionCode()) > SystemEnv.getVersionCode());
		assertTrue(info.getUrl().endsWith(".apk"));
	}

	@Test
	public void serverErrorGivesItsCodeAndMessage() throws Exception {
		String key = Md5Util.getMd5("DTcms").toUpperCase().substring(0, 8);
		// The wrong password is encrypted the same way as a real one, so the server rejects it for
		// the password itself rather than for its format.
		String pwd = Md5Util.toHexString(Md5Util.encrypt("wrong-password", key)).toUpperCase();
		new UserLoginTask(handler.obtainMessage(), "username=13800000001&userpwd=" + pwd).execute();
		Message msg = await();
		assertNotEquals(0, msg.arg1);
		assertNotEquals(999, msg.arg1);
		assertEquals("密码错误", msg.obj);
	}

	@Test
	public void noServerGivesNetworkError() {
		// Stopping the server leaves nothing to connect to.
		StandInServer.stop();
		try {
			new CategoryDownLoadTask(handler.obtainMessage(), "").execute();
			Message msg = await();
			assertEquals(999, msg.arg1);
			assertEquals("网络错误", msg.obj);
		} finally {
			// Restarting in finally keeps the server up for later tests, even when an assertion
			// fails.
			StandInServer.start();
		}
	}
}
