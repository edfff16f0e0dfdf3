/*
 * Checks how each message handler reacts to before, after and cancel messages about a Call, whose
 * status and error message are set just before each message is sent. Messages go through a
 * SimpleHandler wrapping the handler under test, and the main looper is then idled so each message
 * is handled before the assertions, which read the latest dialog and toast from Robolectric's
 * shadows.
 */
package com.soldatix.sjb;

import static com.soldatix.common.handler.IMessage.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.soldatix.common.handler.*;
import com.soldatix.webservice.IWSO;
import com.soldatix.webservice.SimpleStatus;
import com.soldatix.webservice.WSOResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The handler library around a caller's call (IWSO): before, after (by outcome) and cancel. */
@RunWith(RobolectricTestRunner.class)
public class HandlerTest {

	/** The caller's call: its outcome is set before AFTER_EXEC is sent. */
	static class Call implements IWSO<WSOResponse<String>> {
		/**
		 * Stays null for before messages; on after messages the handlers read it to pick the
		 * toast.
		 */
		SimpleStatus status;
		final WSOResponse<String> result = new WSOResponse<String>();
		/**
		 * Counts cancel() calls, so tests can see whether cancelling a dialog reached the call.
		 */
		int cancels;

		public SimpleStatus getStatus() { return status; }
		public WSOResponse<String> getResult() { return result; }
		public void cancel() { cancels++; }
	}

	private final Activity act = Robolectric.setupActivity(Activity.class);
	private final Call call = new Call();

	private void send(SimpleMessageHandler h, int what, SimpleStatus status, String error) {
		call.status = status;
		// The error message is what a server error shows as its toast.
		call.result.Error.ErrorMessage = error;
		new SimpleHandler(h).sendMessage(SimpleMessage.generateMessage(what));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void dialogShowsDuringTheCallAndHidesOnSuccessAndError() {
		LoadingDialogHandler loading = new LoadingDialogHandler(act, call);
		loading.setMessage("正在登录...");
		for (SimpleMessageHandler h : new SimpleMessageHandler[] { loading, new ProgressMessageHandler(act, call) }) {
			send(h, MESSAGE_BEFORE_EXEC, null, null);
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(d.isShowing());
			assertTrue(OldShellTest.texts(d.getWindow().getDecorView()).contains(h == loading ? "正在登录..." : "正在加载数据..."));
			send(h, MESSAGE_AFTER_EXEC, SimpleStatus.SUCCESS, null);
			assertFalse(d.isShowing());
			assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
			send(h, MESSAGE_BEFORE_EXEC, null, null);
			// Each before message opens a new dialog, so d must be fetched again.
			d = ShadowDialog.getLatestDialog();
			send(h, MESSAGE_AFTER_EXEC, SimpleStatus.SERVERERROR, "密码错误");
			assertFalse(d.isShowing());
			assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void cancellingTheDialogCancelsTheCall() {
		LoadingDialogHandler loading = new LoadingDialogHandler(act, call);
		send(loading, MESSAGE_BEFORE_EXEC, null, null);
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, call.cancels);
		// After a cancel, an after message with CANCEL status gives the cancelled toast.
		send(loading, MESSAGE_AFTER_EXEC, SimpleStatus.CANCEL, null);
		assertEquals("操作已取消", ShadowToast.getTextOfLatestToast());

		ProgressMessageHandler progress = new ProgressMessageHandler(act, call);
		send(progress, MESSAGE_BEFORE_EXEC, null, null);
		AlertDialog p = (AlertDialog) ShadowDialog.getLatestDialog();
		// Neither the back key nor cancel() closes the progress dialog.
		p.onBackPressed();
		p.cancel();
		assertTrue(p.isShowing()); // only its button ends it
		p.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, call.cancels);
		// Clearing toasts makes the next assertion see only the toast shown for MESSAGE_CANCELED.
		ShadowToast.reset();
		send(progress, MESSAGE_CANCELED, null, null);
		assertFalse(p.isShowing());
		assertEquals("操作已取消", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void quietHandlersShowNoDialog() {
		send(new SilenceMessageHandler(act, call), MESSAGE_BEFORE_EXEC, null, null);
		// No dialog has been shown anywhere in this test at this point.
		assertNull(ShadowDialog.getLatestDialog());
		send(new SilenceMessageHandler(act, call), MESSAGE_AFTER_EXEC, SimpleStatus.IOERROR, null);
		assertEquals("无法访问服务器,可能网络异常", ShadowToast.getTextOfLatestToast());

		View spinner = new View(act);
		CustomViewMessageHandler custom = new CustomViewMessageHandler(act, call, spinner);
		send(custom, MESSAGE_BEFORE_EXEC, null, null);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		send(custom, MESSAGE_AFTER_EXEC, SimpleStatus.LOCALERROR, null);
		assertEquals(View.GONE, spinner.getVisibility());
		assertEquals("对不起，系统发生错误", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		// Neither DummyMessageHandler nor the BackgroundHandler shows a toast; the override only
		// receives the server's error message.
		send(new DummyMessageHandler(act, call), MESSAGE_AFTER_EXEC, SimpleStatus.SUCCESS, null);
		String[] got = new String[1];
		send(new BackgroundHandler(call) {
			@Override
			protected void doServerError(String message) {
				got[0] = message;
			}
		}, MESSAGE_AFTER_EXEC, SimpleStatus.SERVERERROR, "服务器忙");
		assertEquals("服务器忙", got[0]);
		assertEquals(0, ShadowToast.shownToastCount());
	}
}
