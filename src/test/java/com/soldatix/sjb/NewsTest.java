/*
 * Exercises news, issue, article and comment screens of the new main screen, which is reached
 * through ActWelcome, and then the same features in the old fragment.MainActivity shell. All of
 * them run against the StandInServer store, which is reset before each test. Static helpers locate
 * pages and lists, read list contents as plain strings, fake touch gestures, add rows to store
 * tables and post comments through the reply dialog. Most waits go through settle, which advances
 * the main looper's clock, so delayed posts such as list loads and the banner timer fire. Tests
 * then check order, page sizes and the screen each tap leads to.
 */
package com.soldatix.sjb;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soldatix.entity.Article;
import com.soldatix.entity.ArticleComment;
import com.soldatix.entity.ArticleQh;
import com.soldatix.entity.Category;
import com.soldatix.local.DBCategory;
import com.soldatix.sjb.fragment.ArticleSearchListActivity;
import com.soldatix.util.UIUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** News, issues, article detail, comments and keyword search: new UI, then the old UI's screens. */
public class NewsTest extends ServerTestBase {

	@Before
	public void reset() {
		StandInServer.start().store().reset();
	}

	/** Runs the main looper with its clock (lists load 500 ms after a pull starts). */
	static void settle(BooleanSupplier cond) {
		// Each check first advances the main looper's clock by 100 ms, so posts the app delays run
		// while waitUntil repeats the check.
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return cond.getAsBoolean();
		});
	}

	/** From the launcher as a returning user: categories load, then the main screen. */
	static FragmentActivity main() {
		// The current version code is stored as the recent version before ActWelcome starts.
		SystemEnv.setRecentlyVersion(SystemEnv.getVersionCode());
		return (FragmentActivity) follow(start(ActWelcome.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)));
	}

	/** Page pos of the main screen, by its FragmentPagerAdapter tag. */
	static View page(FragmentActivity main, int pos) {
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>". For a
		// page the adapter has not made yet, findFragmentByTag returns null, and getView then
		// throws a NullPointerException.
		return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + pos).getView();
	}

	static View root(Object o) {
		// Accepts either an Activity or a View, so the same lookups work on whole screens and on
		// single pages.
		return o instanceof Activity ? ((Activity) o).getWindow().getDecorView() : (View) o;
	}

	static ListView list(Object o) {
		// The ListView with id lv is searched inside the pull-to-refresh container, not across the
		// whole tree.
		return root(o).findViewById(R.id.pullrefresh_lv).findViewById(R.id.lv);
	}

	static String text(Object o, int id) {
		return ((TextView) root(o).findViewById(id)).getText().toString();
	}

	/** What a list shows: article titles, issue numbers, comment texts. */
	static List<String> rows(ListView lv) {
		List<String> r = new ArrayList<>();
		// Positions whose item is none of the three types, such as header views, add nothing to
		// the result.
		for (int i = 0; i < lv.getCount(); i++) {
			Object o = lv.getItemAtPosition(i);
			if (o instanceof Article) r.add(((Article) o).getTitle());
			if (o instanceof ArticleQh) r.add(((ArticleQh) o).getQh());
			if (o instanceof ArticleComment) r.add(((ArticleComment) o).getContent());
		}
		return r;
	}

	static void swipe(View v, int x0, int y0, int x1, int y1) {
		// The down event, 20 evenly spaced moves 1 ms apart and the up event at t + 30 all share
		// one start time. For example, from y 60 to y 900, each move adds (900 - 60) / 20 = 42 px.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 20; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 20, y0 + (y1 - y0) * i / 20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	static void scrollDown(ListView lv, int rows) {
		// Selecting the last row scrolls the list to its end, which loads the next page. The wait
		// then lasts until the list holds exactly rows entries.
		lv.setSelection(rows(lv).size() - 1);
		settle(() -> rows(lv).size() == rows);
	}

	static void add(String table, Object... kv) {
		JsonObject o = new JsonObject();
		// Arguments are key/value pairs, and each value is stored as a string through "" + value.
		// An odd number of arguments throws ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < kv.length; i += 2) o.addProperty((String) kv[i], "" + kv[i + 1]);
		StandInServer.start().store().table(table).add(o);
	}

	static void addNews(int n, String title, String time) {
		// Each id is 100 plus the table's size at that moment, so each row added gets a distinct,
		// growing id. Every row is given channel 7 and category 71, and its content repeats the
		// title prefix.
		for (int i = 0; i < n; i++)
			add("articles", "id", 100 + StandInServer.start().store().table("articles").size(), "title", title + i, "content", title,
					"add_time", time, "channel_id", 7, "category_id", 71);
	}

	/** Taps view, types into the comment dialog it opens and sends. */
	static void comment(View view, String text) {
		view.performClick();
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.replycontent)).setText(text);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnReply).performClick();
		// Advances the clock by a single 100 ms step, letting the send's posted work start.
		settle(() -> true);
	}

	static Activity newsDetail() {
		FragmentActivity main = main();
		main.findViewById(R.id.zxzx).performClick();
		ListView lv = list(page(main, 0));
		settle(() -> rows(lv).size() > 0);
		// A null view is passed because the item click only needs the position. Position 0 is the
		// first article.
		lv.performItemClick(null, 0, 0);
		return follow(main);
	}

	@Test
	public void newsListPagesAndRefreshes() {
		// These 20 rows are dated 2001, so they sort after the store's own news.
		addNews(20, "旧闻", "2001-01-01 00:00:00");
		FragmentActivity main = main();
		main.findViewById(R.id.zxzx).performClick();
		ListView lv = list(page(main, 0));
		settle(() -> rows(lv).size() == 20);
		assertEquals("全市中小学开展读书月活动", rows(lv).get(0));
		// The 25 rows are the first page of 20 plus the rest; the oldest, 旧闻19, comes last, at
		// index 24.
		scrollDown(lv, 25);
		assertEquals("旧闻19", rows(lv).get(24));
		lv.setSelection(0);
		settle(() -> lv.getFirstVisiblePosition() == 0);
		addNews(1, "快讯", "2099-01-01 00:00:00");
		// A downward drag from the top of the list triggers pull-to-refresh.
		swipe(page(main, 0).findViewById(R.id.pullrefresh_lv), 100, 60, 100, 900);
		settle(() -> rows(lv).get(0).equals("快讯0"));
		// The refresh reloads only the first page: the newest item 快讯0 leads, and the count drops
		// back to 20.
		assertEquals(20, rows(lv).size());
	}

	@Test
	public void hotNewsBannerTurnsAndOpensItsArticle() {
		FragmentActivity main = main();
		View page = page(main, 0);
		ViewPager vp = page.findViewById(R.id.adv_pager);
		settle(() -> vp.getAdapter() != null);
		// The adapter has the 2 hot news plus one wrap page.
		assertEquals(2 + 1, vp.getAdapter().getCount());
		// it turns to the second hot news after 5 s; a finger on it stops it
		settle(() -> text(page, R.id.title).equals("亲子运动会报名通知"));
		long t = SystemClock.uptimeMillis();
		// Touch down stops the automatic turning. The wait below lets the pager settle exactly on
		// a page boundary.
		vp.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		settle(() -> vp.getScrollX() == vp.getWidth() * vp.getCurrentItem());
		String shown = text(page, R.id.title);
		for (int i = 0; i < vp.getChildCount(); i++)
			if (vp.getChildAt(i).getLeft() == vp.getScrollX()) vp.getChildAt(i).performClick();
		// A cancel ends the touch sequence begun with ACTION_DOWN.
		vp.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 10, 10, 0));
		Activity det = follow(main);
		assertEquals(shown, text(det, R.id.title));
		assertEquals("最新资讯", text(det, R.id.bar_title));
	}

	@Test
	public void hotNewsBannerEndsAtItsWrapPage() {
		FragmentActivity main = main();
		ViewPager vp = page(main, 0).findViewById(R.id.adv_pager);
		settle(() -> vp.getAdapter() != null);
		vp.setCurrentItem(1); // the user swipes on; the wrap page after it is made
		// Asking for item 3 lands on index 2, the wrap page, which is the last of the three.
		vp.setCurrentItem(vp.getCurrentItem() + 2);
		assertEquals(2, vp.getCurrentItem()); // 2 hot news + 1 wrap page
	}

	@Test
	public void redDotShowsWhenANewerNewsComesFirst() {
		FragmentActivity main = main();
		settle(() -> rows(list(page(main, 0))).size() > 0);
		// The red dot starts visible because the newest news comes first.
		assertEquals(View.VISIBLE, main.findViewById(R.id.dot).getVisibility());
		main.findViewById(R.id.zxzx).performClick();
		// Opening the news tab hides the dot, and a second main screen keeps it hidden while
		// nothing newer exists.
		assertEquals(View.GONE, main.findViewById(R.id.dot).getVisibility());
		FragmentActivity again = start(com.soldatix.sjb.renew.MainActivity.class, new Intent());
		settle(() -> rows(list(page(again, 0))).size() > 0);
		assertEquals(View.GONE, again.findViewById(R.id.dot).getVisibility());
		// A news item dated 2099 becomes the newest, so a third main screen shows the dot again.
		addNews(1, "快讯", "2099-01-01 00:00:00");
		FragmentActivity third = start(com.soldatix.sjb.renew.MainActivity.class, new Intent());
		settle(() -> third.findViewById(R.id.dot).getVisibility() == View.VISIBLE);
	}

	/** Opens 教育手机报 on its first category's issues, then chooses 教师版 from the category menu. */
	private static ListView teachersEdition(FragmentActivity main) {
		main.findViewById(R.id.jysjb).performClick();
		ListView lv = list(page(main, 1));
		// The issue list first shows the first category's issues, 1103 down to 1101.
		settle(() -> rows(lv).equals(asList("1103", "1102", "1101")));
		page(main, 1).findViewById(R.id.bar_btn_right1).performClick();
		View pop = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
		((ListView) pop.findViewById(R.id.listView)).performItemClick(null, 1, 0);
		assertEquals("教师版", text(page(main, 1), R.id.bar_btn_right1));
		return lv;
	}

	@Test
	public void issuesOfAChosenCategoryOpenWithTheirArticles() {
		// Adds 20 issues, 1000 to 1019, in category 12. The key name channe_id is used as the
		// store expects it.
		for (int i = 0; i < 20; i++) add("issues", "qh", 1000 + i, "category_id", 12, "channe_id", 1);
		FragmentActivity main = main();
		ListView lv = teachersEdition(main);
		settle(() -> rows(lv).size() == 20);
		// Issues are listed newest first: the two store issues 1202 and 1201, then 1019 downward.
		assertEquals(asList("1202", "1201", "1019"), rows(lv).subList(0, 3));
		// 22 rows are the 20 added issues plus the 2 from the store, reached over two pages.
		scrollDown(lv, 22);

		lv.performItemClick(null, 0, 0);
		Activity qh = follow(main);
		ListView arts = list(qh);
		settle(() -> rows(arts).equals(asList("新课标下的课堂提问", "作业设计的分层实践")));
		View pager = qh.findViewById(R.id.pull_refresh_viewpager);
		// A drag to the right turns to the neighbouring issue. Its articles replace the list, and
		// its 总第1201期 label is checked below.
		swipe(pager, 20, 200, 300, 200);
		settle(() -> rows(arts).equals(asList("班主任工作经验谈")));
		assertEquals("总第1201期", text(qh, R.id.zqh));
		// a guest opens an article older than half a year
		arts.performItemClick(null, 0, 0);
		Activity det = follow(qh);
		assertEquals("班主任工作经验谈", text(det, R.id.title));
		assertEquals("教育手机报", text(det, R.id.bar_title));
		// Dragging back to the left returns to the issue with two articles.
		swipe(pager, 300, 200, 0, 200);
		settle(() -> rows(arts).size() == 2);
	}

	@Test
	public void aChosenCategoryWithoutIssuesShowsNoneOfTheLastOnes() {
		// Every issue in category 12 is removed. The list must then end up empty rather than keep
		// the previous category's issues.
		StandInServer.start().store().table("issues").removeIf(o -> "12".equals(o.get("category_id").getAsString()));
		FragmentActivity main = main();
		ListView lv = teachersEdition(main);
		settle(() -> rows(lv).isEmpty());
	}

	@Test
	public void articleDetailShowsContentSizesTextAndShares() throws Exception {
		// a fresh install has no text size yet (the old UI's detail saves one)
		Field saved = UIUtil.class.getDeclaredField("textsize");
		saved.setAccessible(true);
		saved.set(null, null);
		Activity det = newsDetail();
		assertEquals("全市中小学开展读书月活动", text(det, R.id.title));
		assertEquals("1评论", text(det, R.id.btnReply));
		WebView wv = det.findViewById(R.id.webView);
		assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.startsWith("<p>读书月期间各校将举办朗读比赛和好书推荐会。</p>"));
		// Each press of the size button moves one step through this cycle, NORMAL → LARGER →
		// LARGEST → SMALLEST → SMALLER and back to NORMAL.
		for (TextSize size : new TextSize[] { TextSize.LARGER, TextSize.LARGEST, TextSize.SMALLEST, TextSize.SMALLER, TextSize.NORMAL }) {
			det.findViewById(R.id.bar_btn_right).performClick();
			assertEquals(size, wv.getSettings().getTextSize());
		}
		det.findViewById(R.id.bar_btn_right1).performClick();
		// The share takes the article's title, its content without HTML tags as text, and an image
		// URL ending in news_1.png.
		assertEquals("全市中小学开展读书月活动", OnekeyShare.getLastShared().get("title"));
		assertEquals("读书月期间各校将举办朗读比赛和好书推荐会。", OnekeyShare.getLastShared().get("text"));
		assertTrue(OnekeyShare.getLastShared().get("imageUrl").toString().endsWith("/files/news_1.png"));
	}

	@Test
	public void commentsArePostedAndListedWithTheirCount() {
		Activity det = newsDetail();
		List<JsonObject> stored = StandInServer.start().store().table("comments");
		comment(det.findViewById(R.id.replycontent), "");
		assertTrue(ShadowToast.showedToast("评论内容不能为空!"));
		// The empty comment was refused, so the table still holds the store's 5 comments.
		assertEquals(5, stored.size());
		// the box takes 140 characters at most
		comment(det.findViewById(R.id.replycontent), new String(new char[141]).replace('\0', '长'));
		settle(() -> stored.size() == 6);
		String posted = stored.get(5).get("content").getAsString();
		assertEquals(140, posted.length());

		det.findViewById(R.id.btnReply).performClick();
		Activity list = follow(det);
		ListView lv = list(list);
		// The comment list shows the newest first, so the posted comment precedes the store's one.
		settle(() -> rows(lv).equals(asList(posted, "支持读书月")));
		assertEquals("评论数(2)", text(list, R.id.plNumber));
		comment(list.findViewById(R.id.replycontent), "第二条");
		settle(() -> rows(lv).size() == 3);
		assertEquals("第二条", rows(lv).get(0));
		assertEquals("评论数(3)", text(list, R.id.plNumber));
	}

	@Test
	public void searchFindsByKeywordPageByPage() {
		addNews(20, "读书+笔记", "2001-01-01 00:00:00");
		FragmentActivity main = main();
		main.findViewById(R.id.zxzx).performClick();
		page(main, 0).findViewById(R.id.bar_btn_right).performClick();
		Activity search = follow(main);
		ListView lv = list(search);
		// nothing is searched without a keyword
		search.findViewById(R.id.search).performClick();
		// Twenty settle steps advance the clock by 2 s, giving an empty search time to show its
		// toast and list nothing.
		for (int i = 0; i < 20; i++) settle(() -> true);
		assertTrue(ShadowToast.showedToast("请输入关键字进行搜索!"));
		assertEquals(0, rows(lv).size());
		((TextView) search.findViewById(R.id.textStr)).setText("读书");
		search.findViewById(R.id.search).performClick();
		// "读书" matches the 20 added titles plus the store's article, 21 in all. The first page
		// shows 20 of them, and scrollDown fetches the 21st.
		settle(() -> rows(lv).size() == 20);
		assertEquals("全市中小学开展读书月活动", rows(lv).get(0));
		scrollDown(lv, 21);
		lv.performItemClick(null, 0, 0);
		assertEquals("全市中小学开展读书月活动", text(follow(search), R.id.title));
		((TextView) search.findViewById(R.id.textStr)).setText("+笔记7");
		search.findViewById(R.id.search).performClick();
		settle(() -> rows(lv).equals(asList("读书+笔记7")));
	}

	// ---- the old UI: fragment.MainActivity, the fragments it hosts and the screens it starts ----

	static com.soldatix.sjb.fragment.MainActivity oldMain() {
		return start(com.soldatix.sjb.fragment.MainActivity.class, new Intent());
	}

	/** The sliding menus hold views with the same ids. */
	static View center(Activity act) {
		// Lookups go through center_frame because the sliding menus hold views with the same ids.
		return act.findViewById(R.id.center_frame);
	}

	static ListView oldList(Activity act) {
		// The wait ends once the center frame holds a pull-to-refresh list, which may only appear
		// after a fragment switch.
		settle(() -> center(act).findViewById(R.id.pull_refresh_list) != null);
		return ((PullToRefreshListView) center(act).findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	@Test
	public void oldHomeShowsIssueRowsAndHotNewsAndOpensAnIssue() {
		Activity main = oldMain();
		ListView rows = main.findViewById(R.id.listView);
		// Three rows, one per edition.
		settle(() -> rows.getCount() == 3);
		assertEquals(2 + 1, ((ViewPager) main.findViewById(R.id.adv_pager)).getAdapter().getCount());
		assertTrue(text(rows.getChildAt(0), R.id.tv).matches("家长版\\d{4}年第3期"));
		Gallery g = rows.getChildAt(0).findViewById(R.id.gallery0);
		// The click goes to the gallery's selected item, as a tap on it would.
		g.performItemClick(g.getSelectedView(), g.getSelectedItemPosition(), 0);
		Activity qh = follow(main);
		ListView arts = oldList(qh);
		// The opened issue lists its two articles. A drag to the right then turns to the
		// neighbouring issue's two.
		settle(() -> rows(arts).equals(asList("开学季：如何帮孩子调整作息", "孩子沉迷手机怎么办")));
		swipe(qh.findViewById(R.id.pull_refresh_viewpager), 20, 200, 300, 200);
		settle(() -> rows(arts).equals(asList("亲子阅读的十个小方法", "周末家庭活动推荐")));
	}

	@Test
	public void oldMenuListsIssuesAndNewsAndCommentsArePosted() {
		com.soldatix.sjb.fragment.MainActivity main = oldMain();
		// The wait lasts until category 71 is saved locally, since selectItem takes a Category
		// found through DBCategory.
		settle(() -> DBCategory.find("71") != null);
		main.selectItem(DBCategory.find("12"));
		ListView qhs = oldList(main);
		settle(() -> rows(qhs).equals(asList("1202", "1201")));
		main.selectItem(DBCategory.find("71"));
		// The wait lasts until the center shows a new list, so the news list is not confused with
		// the issue list.
		settle(() -> oldList(main) != qhs);
		ListView lv = oldList(main);
		settle(() -> rows(lv).equals(asList("全市中小学开展读书月活动", "义务教育招生政策解读", "去年教育工作回顾")));
		// Position 0 is the pull-to-refresh header, so position 1 opens the first article.
		lv.performItemClick(null, 1, 0);
		Activity det = follow(main);
		assertEquals("全市中小学开展读书月活动", text(center(det), R.id.title));
		center(det).findViewById(R.id.pl).performClick();
		Activity list = follow(det);
		ListView cv = oldList(list);
		settle(() -> rows(cv).equals(asList("支持读书月")));
		assertEquals("评论数(1)", text(center(list), R.id.plNumber));
		comment(center(list).findViewById(R.id.pl), "旧界面评论");
		settle(() -> rows(cv).size() == 2);
		assertEquals("旧界面评论", rows(cv).get(0));
		center(list).findViewById(R.id.pl).performClick(); // the dialog opens again, empty
		assertEquals("", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.replycontent));
		assertEquals("评论数(2)", text(center(list), R.id.plNumber));
		// the page's own box posts its own text
		((TextView) center(list).findViewById(R.id.replycontent)).setText("同意+1&支持");
		center(list).findViewById(R.id.btnReply).performClick();
		settle(() -> rows(cv).size() == 3);
		assertEquals("同意+1&支持", rows(cv).get(0));
	}

	@Test
	public void oldCommentAnsweredAfterItsScreenClosed() {
		com.soldatix.sjb.fragment.MainActivity main = oldMain();
		settle(() -> DBCategory.find("71") != null);
		main.selectItem(DBCategory.find("71"));
		ListView lv = oldList(main);
		settle(() -> rows(lv).size() == 3);
		lv.performItemClick(null, 1, 0);
		Activity det = follow(main);
		center(det).findViewById(R.id.pl).performClick();
		// The comment screen is built by hand so the test can destroy it right after sending.
		org.robolectric.android.controller.ActivityController<com.soldatix.sjb.fragment.ArticleCommentListActivity> c = org.robolectric.Robolectric
				.buildActivity(com.soldatix.sjb.fragment.ArticleCommentListActivity.class, shadowOf(det).getNextStartedActivity()).setup();
		settle(() -> rows(oldList(c.get())).size() == 1);
		((TextView) center(c.get()).findViewById(R.id.replycontent)).setText("先走一步");
		center(c.get()).findViewById(R.id.btnReply).performClick();
		// The screen is paused, stopped and destroyed before the reply arrives. The toast and the
		// stored row must still appear.
		c.pause().stop().destroy();
		settle(() -> ShadowToast.showedToast("评论成功!"));
		List<JsonObject> stored = StandInServer.start().store().table("comments");
		assertEquals("先走一步", stored.get(stored.size() - 1).get("content").getAsString());
	}

	@Test
	public void oldSearchesFindByKeyword() {
		com.soldatix.sjb.fragment.MainActivity main = oldMain();
		Category search = new Category();
		// A Category with channel id "0" selects the search screen.
		search.setChannelid("0");
		main.selectItem(search);
		ListView lv = oldList(main);
		settle(() -> rows(lv).size() == 15); // opened from the menu it lists everything
		((TextView) center(main).findViewById(R.id.textStr)).setText("读书");
		center(main).findViewById(R.id.search).performClick();
		settle(() -> rows(lv).equals(asList("全市中小学开展读书月活动")));
		// When TITLE is given as an extra, the search screen lists the matches for that word on
		// start.
		Activity s = start(ArticleSearchListActivity.class, new Intent().putExtra("TITLE", "安全"));
		ListView sl = oldList(s);
		settle(() -> rows(sl).equals(asList("暑期安全教育讲座", "寒假安全提醒")));
		// Position 1 opens the first result, because position 0 is the list header.
		sl.performItemClick(null, 1, 0);
		assertEquals("暑期安全教育讲座", text(center(follow(s)), R.id.title));
	}
}
