/*
 * Starts the app as the launcher would and walks the welcome screen, the first-run guide and the
 * main screen's five tabs, comparing what the screens show with StandInServer's store.
 * freshInstall clears the login and the seen version before each test so the welcome screen takes
 * the first-run path. The private helpers drive Robolectric's paused main looper by hand: runFor
 * and runUntil advance the clock and draw so delayed posts and scrolling run, touch and swipeLeft
 * feed motion events, back sends the back key, and page finds a pager page by its left offset.
 */
package com.soldatix.sjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.soldatix.entity.APKInfo;
import com.soldatix.entity.Category;
import com.soldatix.entity.User;
import com.soldatix.local.DBCategory;
import com.soldatix.sjb.more.GuideActivity;
import com.soldatix.sjb.renew.MYDownLoadAPKActivity;
import com.soldatix.sjb.renew.MainActivity;
import com.soldatix.webservice.service.java.UserLoginTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import standin.StandInServer;
import standin.Store;

/** The start from the launcher: welcome, guide, the main screen's tabs and their data. */
public class StartTest extends ServerTestBase {

	/**
	 * The intent a launcher sends, so the welcome screen sees an ordinary start.
	 */
	private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	/**
	 * The server's store, read for the values each screen is expected to show.
	 */
	private final Store store = StandInServer.start().store();

	/** A fresh install: nobody logged in, no version seen (SystemEnv keeps its preferences across tests). */
	@Before
	public void freshInstall() {
		App.getInstance().logout();
		// Version 0 lies below the app's version code, so the welcome screen treats the start as a
		// first run and shows the guide.
		SystemEnv.setRecentlyVersion(0);
	}

	@Test
	public void firstRunGoesThroughTheGuideToTheMainScreen() {
		ActWelcome welcome = start(ActWelcome.class, LAUNCHER);
		assertEquals("版本" + SystemEnv.getVersionName(), text(welcome.findViewById(R.id.txt_version)));
		// follow returns the activity the welcome screen started; by then the categories must
		// already be saved in DBCategory, since their sorted id1 values equal the store's.
		Activity guide = follow(welcome);
		assertEquals(GuideActivity.class, guide.getClass());
		assertEquals(values(store.table("categories"), "id1"),
				DBCategory.findAll().stream().map(Category::getId1).sorted().collect(Collectors.toList()));

		// Each tap turns to the next page; the tap on the third opens the main screen.
		ViewPager pages = (ViewPager) guide.findViewById(R.id.vp);
		// runFor lets each page settle before the tap; a DOWN and UP at one point count as a tap,
		// not a drag, and the current item is checked as 0, 1 and 2.
		for (int i = 0; i < 3; i++) {
			runFor(300, guide);
			assertEquals(i, pages.getCurrentItem());
			touch(guide, MotionEvent.ACTION_DOWN, 160, 200);
			touch(guide, MotionEvent.ACTION_UP, 160, 200);
		}
		MainActivity main = (MainActivity) follow(guide);
		assertTrue(guide.isFinishing());
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.radiogroup);
		// The tab labels in order; the third, R.id.czjnc, is checked and the pager starts on index
		// 2.
		assertEquals("[最新资讯, 教育手机报, 成长纪念册, 专家会客室, 我]", texts(tabs).toString());
		assertEquals(R.id.czjnc, tabs.getCheckedRadioButtonId());
		assertEquals(2, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());

		// The silent version check finds the server's newer version and offers it.
		Intent[] update = new Intent[1];
		// The version check runs in the background, so the test waits for the started intent; its
		// APKInfo extra carries a version code above the installed one.
		waitUntil(() -> (update[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(MYDownLoadAPKActivity.class.getName(), update[0].getComponent().getClassName());
		APKInfo info = (APKInfo) update[0].getSerializableExtra("APKInfo");
		assertTrue(Integer.valueOf(info.getVersionCode()) > SystemEnv.getVersionCode());

		// The next start of the same version goes straight to the main screen.
		assertEquals(MainActivity.class, follow(start(ActWelcome.class, LAUNCHER)).getClass());
	}

	@Test
	public void guideLeavesBySwipeOnTheLastPageOrBack() {
		// The VERSION extra marks the guide as part of a start, so leaving it opens the main
		// screen.
		GuideActivity guide = start(GuideActivity.class, new Intent().putExtra("VERSION", 1));
		ViewPager pages = (ViewPager) guide.findViewById(R.id.vp);
		// The swipes from page 0 to 1 and from 1 to 2 only turn the page; runFor(1000) lets the
		// scroll finish, and no activity is started.
		for (int i = 1; i <= 2; i++) {
			swipeLeft(guide);
			runFor(1000, guide);
			assertEquals(i, pages.getCurrentItem());
			assertNull(shadowOf(guide).getNextStartedActivity());
		}
		// A swipe on the last page, index 2, starts the main screen exactly once and finishes the
		// guide.
		swipeLeft(guide);
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(guide).getNextStartedActivity());
		assertTrue(guide.isFinishing());

		guide = start(GuideActivity.class, new Intent().putExtra("VERSION", 1));
		// Back on a fresh guide started with VERSION also goes to the main screen.
		back(guide);
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

		// Opened from the settings (no version), it only closes.
		guide = start(GuideActivity.class, new Intent());
		back(guide);
		assertNull(shadowOf(guide).getNextStartedActivity());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void everyTabAndTheRightMenuShowServerData() {
		// Logging in and marking the current version as seen make the welcome screen go straight
		// to the main screen.
		App.getInstance().login(login("13800000001"));
		SystemEnv.setRecentlyVersion(SystemEnv.getVersionCode());
		MainActivity main = (MainActivity) follow(start(ActWelcome.class, LAUNCHER));
		ViewPager pages = (ViewPager) main.findViewById(R.id.viewpager);
		// The second page lists the issues of the first category of channel 1, so its expected
		// titles come from issues with that category_id.
		String firstCategory = DBCategory.findByChannelId(1).get(0).getId1();
		// Ids of the channel 9 articles, used to count their attachments for the picture page.
		List<String> photos = values(store.table("articles"), a -> a.get("channel_id").getAsString().equals("9"), "id");
		List<List<String>> shown = List.of(
				values(store.table("articles"), a -> a.get("channel_id").getAsString().equals("7"), "title"),
				values(store.table("issues"), i -> i.get("category_id").getAsString().equals(firstCategory), "articletitle"),
				values(store.table("articles"), a -> a.get("channel_id").getAsString().equals("9"), "content"),
				values(store.table("experts"), e -> true, "expertorName"));
		// Rows of the lists; the pictures go three to a row.
		int[] rows = { shown.get(0).size(), shown.get(1).size(),
				(values(store.table("attaches"), x -> photos.contains(x.get("articleid").getAsString()), "id").size() + 2) / 3,
				shown.get(3).size() };
		// For each of the first four pages, waits until the list, footer excluded, holds exactly
		// the expected row count and at least min(2, n) expected texts are on screen; not every
		// row is laid out, so two matches are enough, and an empty list needs none. Pictures go
		// three to a row, rounded up: 7 attachments give (7 + 2) / 3 = 3 rows.
		for (int i = 0; i < 4; i++) {
			View page = page(pages, i);
			ListView list = (ListView) page.findViewById(R.id.lv);
			List<String> want = shown.get(i);
			int n = rows[i];
			runUntil(() -> list.getCount() - list.getFooterViewsCount() == n
					&& texts(page).stream().filter(want::contains).count() >= Math.min(2, n), main);
		}
		// Page 4 is the 我 page: it shows the user's nickname from the store and an unread count in
		// full-width parentheses.
		assertTrue(texts(page(pages, 4)).contains(store.user("13800000001").get("nickName").getAsString()));
		View unread = page(pages, 4).findViewById(R.id.number);
		runUntil(() -> text(unread).matches("（\\d+）"), main);

		// The radio buttons switch the pages.
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.radiogroup);
		// The order 0, 1, 3, 4, 2 visits every tab and ends back on index 2, the page the
		// right-menu step below uses.
		for (int i : new int[] { 0, 1, 3, 4, 2 }) {
			tabs.getChildAt(i).performClick();
			runFor(300, main);
			assertEquals(i, pages.getCurrentItem());
			assertEquals(tabs.getChildAt(i).getId(), tabs.getCheckedRadioButtonId());
		}

		// 成长纪念册's 我的 opens the right menu with the user's own pictures.
		page(pages, 2).findViewById(R.id.bar_btn_right).performClick();
		// The right menu must list the content of every channel 9 article whose _userid is 1.
		View right = main.findViewById(R.id.right_frame);
		List<String> mine = values(store.table("articles"),
				a -> a.get("channel_id").getAsString().equals("9") && a.get("_userid").getAsInt() == 1, "content");
		runUntil(() -> right.isShown() && texts(right).containsAll(mine), main);
	}

	/** Logs in the way the app does and returns the server's user. */
	private static User login(String userName) {
		// The handler copies the message with Message.obtain because the looper recycles the
		// original after handleMessage returns.
		Message[] got = new Message[1];
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got[0] = Message.obtain(msg);
			}
		};
		// The task sends a login form whose password has passed through Store.encrypt, and posts
		// its result to h's message; got[0].obj then holds the User.
		new UserLoginTask(h.obtainMessage(), "username=" + userName + "&userpwd=" + Store.encrypt("123456")).execute();
		waitUntil(() -> got[0] != null);
		return (User) got[0].obj;
	}

	private static List<String> values(List<JsonObject> rows, String key) {
		// Sorted, so it can be compared with the sorted DBCategory ids whatever the table order.
		return values(rows, r -> true, key).stream().sorted().collect(Collectors.toList());
	}

	private static List<String> values(List<JsonObject> rows, java.util.function.Predicate<JsonObject> which, String key) {
		// Keeps the rows' order; a row without the key gives null from get and fails with a
		// NullPointerException.
		return rows.stream().filter(which).map(r -> r.get(key).getAsString()).collect(Collectors.toList());
	}

	/** The pager's page i (pages are laid out side by side). */
	private static View page(ViewPager pager, int i) {
		for (int c = 0; c < pager.getChildCount(); c++) {
			// Children are not kept in page order, so page i is matched by its left edge at i
			// times the pager width: with a width of, say, 320, page 2 starts at 640. A page not
			// laid out fails the test.
			if (pager.getChildAt(c).getLeft() == i * pager.getWidth()) {
				return pager.getChildAt(c);
			}
		}
		throw new AssertionError("no page " + i);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** The texts of the visible text views under v. */
	private static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		// An invisible or gone view is left out together with everything under it; children are
		// visited in order, so texts come out in layout order.
		if (v.getVisibility() == View.VISIBLE) {
			if (v instanceof TextView) {
				out.add(text(v));
			}
			for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	/** Runs the main looper as the clock goes on (delayed posts run) and draws, which moves scrolling. */
	private static void runUntil(BooleanSupplier cond, Activity act) {
		// Gives up after ten seconds of wall time; each round advances the looper 50 ms and sleeps
		// 20 ms so background threads can post their results.
		long end = System.currentTimeMillis() + 10000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			runFor(50, act);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private static void runFor(int ms, Activity act) {
		// Steps in 25 ms slices and draws the window after each, so scrollers compute their next
		// position; runFor(300) makes 12 steps, and a value not divisible by 25 rounds up a step.
		// A 1x1 bitmap is enough to run draw.
		for (int t = 0; t < ms; t += 25) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			act.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		}
	}

	private static void touch(Activity act, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both now, and the looper idles 10 ms so each event is
		// handled before the next one.
		act.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	private static void swipeLeft(Activity act) {
		touch(act, MotionEvent.ACTION_DOWN, 300, 200);
		// Drags 280 px left, from x 300 through 28 moves of 10 px down to 20, which turns to the
		// next page.
		for (int x = 290; x >= 20; x -= 10) {
			touch(act, MotionEvent.ACTION_MOVE, x, 200);
		}
		touch(act, MotionEvent.ACTION_UP, 20, 200);
	}

	private static void back(Activity act) {
		// Both DOWN and UP are needed, since Activity handles the back key when the UP follows a
		// tracked DOWN.
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
