package com.soldatix.sjb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Starts the stand-in server; runs the main looper while background tasks answer. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	/**
	 * Lets answers still on their way land while this test's app is up, with the frames they ask
	 * for: Robolectric runs what is left on the main looper when it starts the next test, before
	 * that test's app exists. The clock stays, so nothing that waits for it starts now.
	 */
	@After
	public void letAnswersLand() throws InterruptedException {
		for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; Thread.sleep(20)) {
			idleMain(Duration.ZERO);
		}
		idleMain(Duration.ofMillis(20));
	}

	/** Runs the main looper for d of its clock. */
	static void idleMain(Duration d) {
		try {
			shadowOf(Looper.getMainLooper()).idleFor(d);
		} catch (IllegalStateException e) {
			// Robolectric keeps one instance of a receiver and gives it an ordered broadcast's result when
			// the broadcast is sent: one sent before the last has arrived gets finished twice (both ran).
			if (!"Broadcast already finished".equals(e.getMessage())) throw e;
		}
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Starts an activity as the host starts it. */
	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits for the activity that act starts next and starts it. */
	protected static Activity follow(Activity act) {
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(act).getNextStartedActivity()) != null);
		try {
			Class<? extends Activity> cls = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, next[0]).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
}
