/*
 * Drives the app's expert question-and-answer screens through Robolectric: the new UI's page in
 * the main screen's view pager and the old UI's separate activities. All tests share a Store whose
 * tables they seed, change and inspect. Each test starts by resetting the store and logging out,
 * then opens screens and waits for text to appear with until, which advances the main looper in
 * 100 ms steps between checks. Helpers read what is shown by walking view trees and adapter rows,
 * tap rows, fill the latest dialog, and build the activities the app asked to start.
 */
package com.soldatix.sjb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.soldatix.entity.User;
import com.soldatix.local.DBCategory;
import com.soldatix.sjb.fragment.*;
import com.soldatix.sjb.renew.*;
import com.soldatix.webservice.service.java.UserLoginTask;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.Store;

/** 专家会客室 (new UI) and the old UI's expert screens, through the screens, against the stand-in server. */
public class ExpertTest extends ServerTestBase {
	/**
	 * The server is started when each test instance is created, and its store is shared by every
	 * helper and test here.
	 */
	private final Store store = StandInServer.start().store();
	private Activity main;

	@Before
	public void fresh() {
		store.reset();
		// Logging out makes each test begin as a guest, so only tests that call login act as a
		// user.
		App.getInstance().logout();
	}

	/**
	 * Each check first runs 100 ms of main-looper time, so posted work and delayed callbacks get
	 * to run; waitUntil decides how often to check and when to fail.
	 */
	static void until(BooleanSupplier cond) {
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return cond.getAsBoolean();
		});
	}

	static View v(Object o) {
		// An activity is searched from its window's decor view; any other argument must already be
		// a View, or the cast throws.
		return o instanceof Activity ? ((Activity) o).getWindow().getDecorView() : (View) o;
	}

	/**
	 * Collects text depth-first, adding "|" after each TextView's text and skipping any view that
	 * is not VISIBLE along with its children; for example, a row showing "张丽华" and then "x" yields
	 * "张丽华|x|".
	 */
	static String texts(Object o) {
		View v = v(o);
		if (v.getVisibility() != View.VISIBLE) return "";
		String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	static ListView list(View v) {
		// isShown requires every ancestor to be visible too, so a list on a hidden page is passed
		// over and the search returns the first list shown in depth-first order, or null.
		if (v instanceof ListView && v.isShown()) return (ListView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = list(((ViewGroup) v).getChildAt(i));
			if (l != null) return l;
		}
		return null;
	}

	/** The texts of the rows of the list on o, a row a line. */
	static String rows(Object o) {
		ListView lv = list(v(o));
		String s = "";
		// Each position the adapter counts is built fresh with no convertView, so rows scrolled
		// out of view are read as well; with no list or adapter the result is "".
		for (int p = 0; lv != null && lv.getAdapter() != null && p < lv.getAdapter().getCount(); p++) s += texts(lv.getAdapter().getView(p, null, lv)) + "\n";
		return s;
	}

	static void show(Object o, String text) {
		try {
			// The text may be in any visible TextView or in any adapter row.
			until(() -> texts(o).contains(text) || rows(o).contains(text));
		} catch (AssertionError e) {
			// Replaces the bare timeout error with one that dumps both the screen texts and the
			// rows.
			throw new AssertionError(text + " not in " + texts(o) + "\n" + rows(o));
		}
	}

	/** The row of the list on o that shows text; tapped when tap. */
	static View row(Object o, String text, boolean tap) {
		show(o, text);
		ListView lv = list(v(o));
		// Once show has found the text, the loop takes the first adapter position whose row
		// contains it.
		for (int p = 0;; p++) {
			View row = lv.getAdapter().getView(p, null, lv);
			if (!texts(row).contains(text)) continue;
			// The position is passed both as the position and as the id.
			if (tap) lv.performItemClick(row, p, p);
			return row;
		}
	}

	static void tap(Object o, String text) {
		row(o, text, true);
	}

	static void click(Object o, int id) {
		v(o).findViewById(id).performClick();
	}

	/**
	 * Sets the text directly, without key events.
	 */
	static void type(Object o, int id, String text) {
		((TextView) v(o).findViewById(id)).setText(text);
	}

	/** Types into the dialog last opened and presses its button. */
	static void reply(int field, String text, int button) {
		// The field and the button are both looked up by id in the decor view of the newest
		// dialog.
		View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		type(d, field, text);
		click(d, button);
	}

	/** Starts the newest screen of that class the app started (passing over others, e.g. the update prompt). */
	static <T extends Activity> T go(Class<T> cls) {
		// The one-element array lets the lambda store the intent it finds.
		Intent[] got = { null };
		until(() -> {
			// Every check drains the whole started-activity queue and keeps only the first intent
			// for cls that it meets, so other intents, including later ones for cls in the same
			// drain, are dropped and later go calls never see them.
			for (Intent n; (n = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
				if (got[0] == null && n.getComponent().getClassName().equals(cls.getName())) got[0] = n;
			return got[0] != null;
		});
		// The captured intent is only recorded, so the activity is built from it here and taken
		// through setup to a resumed, visible state.
		return Robolectric.buildActivity(cls, got[0]).setup().get();
	}

	static String toast() {
		// Running pending main-looper work first lets a toast posted from a callback be counted;
		// the result is null if no toast was shown.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	static void login(String name) {
		Message[] got = { null };
		// The callback copies the message with Message.obtain, because the handler recycles the
		// original after dispatch; it returns true because the copy is never null.
		new UserLoginTask(new Handler(Looper.getMainLooper(), m -> (got[0] = Message.obtain(m)) != null).obtainMessage(),
				"username=" + name + "&userpwd=" + Store.encrypt("123456")).execute();
		until(() -> got[0] != null);
		// The message's obj is taken to be the logged-in User and is handed to App.
		App.getInstance().login((User) got[0].obj);
	}

	/** The app from its launcher (which stores the categories), then the main screen's 专家会客室 page. */
	private View zjhks() {
		start(ActWelcome.class, new Intent(Intent.ACTION_MAIN));
		// The launcher saves the categories in the background, so the test waits for channel 10 to
		// have rows before it opens the main screen.
		until(() -> !DBCategory.findByChannelId(10).isEmpty());
		main = start(com.soldatix.sjb.renew.MainActivity.class, new Intent());
		click(main, R.id.zjhks);
		return page("选择类别");
	}

	private View page(String marker) {
		ViewGroup vp = (ViewGroup) main.findViewById(R.id.viewpager);
		// Pages are searched in child order, and only pages the pager has already created are
		// children; the first page whose visible text holds the marker is returned.
		for (int i = 0;; i++) if (texts(vp.getChildAt(i)).contains(marker)) return vp.getChildAt(i);
	}

	private static View popup() {
		// The sort and filter menus open as popup windows, so this returns the content of the
		// newest one.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	// ---- new UI ----

	/** 22 experts 专家0..专家21 beside the seed's 3: a search for 专家 finds two pages. */
	private void addExperts() {
		// Ids 10 to 31 stay clear of the seed's ids, and JsonParser accepts the lenient JSON here
		// (unquoted keys, single quotes).
		for (int i = 0; i < 22; i++) store.table("experts").add(JsonParser.parseString("{id:" + (10 + i) + ",expertorName:'专家" + i + "'}").getAsJsonObject());
	}

	private static int found(Object o) {
		// A limit of -1 keeps a trailing empty piece, so every occurrence counts, including any
		// "专家" in other row text; for example, "专家0|\n专家1|\n" splits into 3 pieces and gives 2.
		return rows(o).split("专家", -1).length - 1;
	}

	@Test
	public void expertListPagesFiltersByLevelSortsAndSearches() {
		addExperts();
		// Index 2 is the third seeded expert; 999 views put it first when sorted by views,
		// descending.
		store.table("experts").get(2).addProperty("clickCount", 999);
		store.table("experts").get(2).addProperty("expertorDes", "教育学教授，研究家庭教育+学习方法。");
		View page = zjhks();
		// A page holds 20 rows: the 3 seeded experts plus 专家0 to 专家16, so 专家17 is still missing.
		show(page, "专家16");
		assertFalse(rows(page).contains("专家17"));
		ListView lv = list(page);
		// Clicking the adapter's last row loads the next page.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		show(page, "专家21");

		click(page, R.id.lbpx);
		assertTrue(rows(popup()).startsWith("全部|\n特级教师|\n心理咨询师|"));
		tap(popup(), "心理咨询师");
		until(() -> rows(page).startsWith("李明远") && !rows(page).contains("张丽华"));
		click(page, R.id.lbpx);
		tap(popup(), "全部");
		click(page, R.id.mrpx);
		tap(popup(), "浏览数降序");
		until(() -> rows(page).startsWith("王建国"));

		click(page, R.id.bar_btn_right);
		android.app.Dialog search = ShadowDialog.getLatestDialog();
		reply(R.id.content, "教育+学习", R.id.search);
		assertFalse(search.isShowing());
		// split drops trailing empty strings, so a length of 2 means exactly two rows.
		until(() -> rows(page).split("\n").length == 2 && rows(page).startsWith("王建国"));
		click(page, R.id.bar_btn_right);
		reply(R.id.content, "专家", R.id.search);
		until(() -> found(page) == 20);
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		show(page, "专家21");
		// The second page still matches "专家" only because it is searched with the same keyword, so
		// 20 + 2 = 22.
		assertEquals(22, found(page)); // the next page keeps the keyword
	}

	@Test
	public void expertsAsksWithHeaderCountAndProfileRows() {
		tap(zjhks(), "张丽华");
		Activity asks = go(ZJHKSAskListActivity.class);
		show(asks, "(2)");
		assertTrue(texts(asks).contains("张丽华") && rows(asks).contains("孩子写作文没话可写"));
		click(asks, R.id.detial);
		String detail = texts(go(ZJHKSExpertorDetialActivity.class));
		// The profile fields must appear in this order across the detail screen's texts.
		assertTrue(detail, detail.matches(".*1995~2010\\|.*市实验小学\\|.*语文教师\\|.*省级优秀教师\\|.*阅读习惯培养\\|.*2010~至今.*"));
	}

	@Test
	public void hotAsksOpenTheAskWithItsExpertAndAnswers() {
		click(zjhks(), R.id.bar_btn_right1);
		Activity hot = go(ZJHKSHotAskListActivity.class);
		show(hot, "(3)");
		// The hot list shows 3 asks, and this seeded ask is not among them.
		assertFalse(rows(hot).contains("孩子考试前很紧张"));
		tap(hot, "家庭作业要不要陪");
		Activity ask = go(ZJHKSAskDetialActivity.class);
		show(ask, "放手后作业错很多怎么办");
		assertTrue(rows(ask), rows(ask).matches("(?s).*王建国\\|[^\\n]*逐步放手.*"));
	}

	@Test
	public void askWhoseExpertIsGoneStillShowsItsAnswers() {
		click(zjhks(), R.id.bar_btn_right1);
		Activity hot = go(ZJHKSHotAskListActivity.class);
		// The expert is removed after the list has loaded, so only the detail screen's lookup
		// misses it.
		store.table("experts").removeIf(e -> e.get("id").getAsInt() == 3);
		tap(hot, "家庭作业要不要陪");
		Activity ask = go(ZJHKSAskDetialActivity.class);
		show(ask, "逐步放手");
		assertEquals("专家不存在", toast());
	}

	@Test
	public void askPostedThroughTheScreenShowsInTheExpertsList() {
		login("13800000003");
		View page = zjhks();
		row(page, "张丽华", false).findViewById(R.id.wytw).performClick();
		Activity ask = go(ZJHKSAskActivity.class);
		click(ask, R.id.submit);
		assertEquals("问题不能为空!", toast());
		type(ask, R.id.title, "数学作业 3+5=8");
		click(ask, R.id.submit);
		assertEquals("问题详细描述不能为空!", toast());
		type(ask, R.id.content, "在学校很少发言&举手");
		click(ask, R.id.submit);
		until(ask::isFinishing);
		tap(page, "张丽华");
		Activity asks = go(ZJHKSAskListActivity.class);
		show(asks, "(3)");
		// The new ask is listed first, under the asker's masked name, with its title as the row's
		// last text.
		assertTrue(rows(asks).startsWith("阳**爸|") && rows(asks).split("\n")[0].endsWith("|数学作业 3+5=8|"));
		// The seed holds 4 asks, so index 4 is the new one, and the "&" is stored as typed.
		assertEquals("在学校很少发言&举手", store.table("asks").get(4).get("content").getAsString());
	}

	@Test
	public void askersVisitClearsTheUnreadCountAndFollowsUpAnotherReaderComments() {
		login("13800000001");
		View page = zjhks();
		// The unread count appears in full-width parentheses on the 我的提问 page.
		show(page("我的提问"), "（1）");
		tap(page, "张丽华");
		Activity asks = go(ZJHKSAskListActivity.class);
		tap(asks, "孩子写作文没话可写");
		Activity ask = go(ZJHKSAskDetialActivity.class);
		show(ask, "先让孩子说");
		assertFalse(ask.findViewById(R.id.pllayout).isShown());
		click(ask, R.id.zwconent);
		reply(R.id.replycontent, "错字&病句怎么改？", R.id.btnReply);
		show(ask, "错字&病句怎么改？");
		// A fresh main screen is started so the count is loaded again after the visit.
		main = start(com.soldatix.sjb.renew.MainActivity.class, new Intent());
		show(page("我的提问"), "（0）");

		login("13800000003");
		// The asks screen from the first user is reused, now acting as the second user.
		tap(asks, "孩子写作文没话可写");
		ask = go(ZJHKSAskDetialActivity.class);
		click(ask, R.id.plconent);
		reply(R.id.replycontent, "很有用&实用", R.id.btnReply);
		Activity comments = go(ZJHKSAskCommentActivity.class);
		show(comments, "很有用&实用");
		assertTrue(texts(comments).contains("评论数(2)"));
		click(comments, R.id.replycontent);
		reply(R.id.replycontent, "谢谢分享", R.id.btnReply);
		show(comments, "评论数(3)");
		assertTrue(rows(comments).contains("谢谢分享"));
	}

	@Test
	public void guestsAreSentToLoginWhereTheCodeChecksAndTheServerRefusesTheirAsk() {
		View page = zjhks();
		row(page, "张丽华", false).findViewById(R.id.wytw).performClick();
		assertEquals("您未登录，不能提问!", toast());
		// Pager item 4 stays selected, so a guest is not moved off the page.
		assertEquals(4, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
		tap(page, "张丽华");
		Activity asks = go(ZJHKSAskListActivity.class);
		click(asks, R.id.pl);
		assertEquals("您未登录，不能提问!", toast());
		// the title button opens the ask screen without a check; the asker is then user 0
		click(asks, R.id.bar_btn_right);
		Activity ask = go(ZJHKSAskActivity.class);
		type(ask, R.id.title, "x".repeat(141));
		click(ask, R.id.submit);
		assertEquals("问题字数不能超过140字符", toast());
		type(ask, R.id.title, "孩子不爱说话");
		type(ask, R.id.content, "在学校很少发言");
		click(ask, R.id.submit);
		until(() -> "请先登录".equals(toast()));
		// Still 4 asks, so the server stored nothing.
		assertEquals(4, store.table("asks").size());
	}

	// ---- old UI ----

	@Test
	public void oldUiListDetailProfileAskingAndComments() {
		addExperts();
		login("13800000001");
		start(ActWelcome.class, new Intent(Intent.ACTION_MAIN));
		until(() -> !DBCategory.findByChannelId(10).isEmpty());
		// The old UI's main activity receives the first channel-10 category through newIntent
		// after setup.
		View list = v(Robolectric.buildActivity(com.soldatix.sjb.fragment.MainActivity.class, new Intent()).setup()
				.newIntent(new Intent().putExtra("category", DBCategory.findByChannelId(10).get(0))).get());
		show(list, "王建国");
		click(list, R.id.bar_btn_right);
		reply(R.id.content, "专家", R.id.search);
		until(() -> found(list) == 20);
		ListView lv = list(list);
		// The list is scrolled near its end before an upward swipe on the pull-to-refresh list,
		// which loads more rows.
		lv.setSelection(lv.getCount() - 2);
		until(() -> lv.getLastVisiblePosition() >= lv.getCount() - 2);
		NewsTest.swipe(list.findViewById(R.id.pull_refresh_list), 100, 350, 100, 0);
		show(list, "专家21");
		assertEquals(22, found(list)); // the next page keeps the keyword
		click(list, R.id.lbpx);
		tap(popup(), "特级教师");
		until(() -> !rows(list).contains("李明远"));
		tap(list, "张丽华");
		Activity detail = go(ExpertorDetialActivity.class);
		show(detail, "(2)");
		click(detail, R.id.detial);
		show(go(ExpertorDetialInfoActivity.class), "1995~2010");
		click(detail, R.id.bar_btn_right);
		Activity tw = go(ExpertorAskTwActivity.class);
		type(tw, R.id.title, "数学作业 3+5=8");
		type(tw, R.id.content, "在学校很少发言");
		click(tw, R.id.submit);
		until(tw::isFinishing);
		tap(list, "张丽华");
		detail = go(ExpertorDetialActivity.class);
		show(detail, "(3)");
		show(detail, "数学作业 3+5=8");

		tap(detail, "怎样培养阅读兴趣");
		Activity ask = go(ExpertorAskDetialActivity.class);
		show(ask, "从孩子喜欢的动画故事书开始");
		click(ask, R.id.pl);
		go(ExpertorAskCommentListActivity.class);
		type(ask, R.id.plconent, "很有用&实用");
		click(ask, R.id.pl);
		Activity comments = go(ExpertorAskCommentListActivity.class);
		show(comments, "很有用&实用");
		type(comments, R.id.replycontent, "谢谢&分享");
		click(comments, R.id.btnReply);
		until(() -> rows(comments).contains("谢谢&分享"));
		click(comments, R.id.pl);
		// The dialog's view is kept so the test can check after sending that the reply field was
		// cleared.
		View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		reply(R.id.replycontent, "说得好+1", R.id.btnReply);
		show(comments, "说得好+1");
		assertEquals("", ((TextView) d.findViewById(R.id.replycontent)).getText().toString());
	}

	@Test
	public void oldUiAskWhoseExpertIsGoneStillShowsItsAnswers() {
		login("13800000001");
		click(start(MyCenterActivity.class, new Intent()), R.id.tw);
		Activity mine = go(ExpertorMyAskListActivity.class);
		store.table("experts").removeIf(e -> e.get("id").getAsInt() == 1);
		tap(mine, "孩子写作文没话可写");
		show(go(ExpertorAskDetialActivity.class), "先让孩子说");
	}

	@Test
	public void oldUiMyAsksAskersVisitAndFollowUp() {
		login("13800000001");
		click(start(MyCenterActivity.class, new Intent()), R.id.tw);
		Activity mine = go(ExpertorMyAskListActivity.class);
		show(mine, "孩子写作文没话可写");
		// The askNumber view shows the count of this user's asks, 2.
		assertEquals("2", ((TextView) mine.findViewById(R.id.askNumber)).getText());
		// An ask with an unread answer has a bold title, and a read one has the default typeface.
		assertSame(Typeface.DEFAULT_BOLD, ((TextView) row(mine, "孩子写作文没话可写", false).findViewById(R.id.name)).getTypeface());
		assertSame(Typeface.DEFAULT, ((TextView) row(mine, "孩子考试前很紧张", false).findViewById(R.id.name)).getTypeface());
		tap(mine, "孩子写作文没话可写");
		Activity ask = go(ExpertorAskDetialActivity.class);
		show(ask, "先让孩子说");
		assertTrue(rows(ask).contains("张丽华|"));
		type(ask, R.id.zwconent, "错字&病句怎么改？");
		click(ask, R.id.zwbutton);
		until(() -> rows(ask).contains("错字&病句怎么改？"));
		// After the asker visits, no answer in the store is left with isRead 0.
		assertEquals(0, store.table("answers").stream().filter(a -> a.get("isRead").getAsInt() == 0).count());
	}
}
