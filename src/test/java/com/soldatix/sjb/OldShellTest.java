/*
 * Drives the old sliding-menu shell, fragment.MainActivity, and the screens it leads to, on a
 * 360x640 dp screen set by @Config. Checks read the screen through texts(), which joins every
 * visible text with '|'. home() waits until the center fragment shows an issue. menu() opens the
 * left menu, and clickRow taps a row by its text. drag() fakes a long press, a move and a release.
 * order() reduces the sortable issue rows to their edition names.
 */
package com.soldatix.sjb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.*;
import android.widget.*;

import com.soldatix.entity.Article;
import com.soldatix.sjb.fragment.*;
import com.soldatix.sjb.more.*;
import com.soldatix.sjb.renew.JYSJBDetialActivity;
import com.soldatix.widget.MyCustomTitleBar;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.sharesdk.onekeyshare.OnekeyShare;

/** The old sliding-menu shell (fragment.MainActivity), started by an explicit intent. */
@Config(qualifiers = "w360dp-h640dp")
public class OldShellTest extends ServerTestBase {

	@Test
	public void menuSwitchesCenterByChannel() {
		MainActivity act = home();
		ExpandableListView menu = menu(act);
		// clickRow picks the last matching row, so the first click opens the group and the second
		// reaches the child now shown below it.
		clickRow(menu, "专家会客室"); // the group opens
		clickRow(menu, "专家会客室"); // its child
		assertFalse(act.getSlidingMenu().isMenuShowing());
		waitUntil(() -> center(act) instanceof ExpertorListFragment && texts(center(act).getView()).contains("张丽华"));
		// Opens the menu again before tapping a view inside it.
		menu(act);
		act.findViewById(R.id.searchLayout).performClick();
		waitUntil(() -> center(act) instanceof SearchListFragment);
		clickRow(menu(act), "返回首页面");
		waitUntil(() -> center(act) instanceof MainFragment);
		menu(act);
		act.findViewById(R.id.sz).performClick();
		assertTrue(follow(act) instanceof SettingMainActivity);
	}

	@Test
	public void choiceInAnotherOldScreenSwitchesTheRunningShell() {
		// The shell is built through a controller so a new intent can later be delivered to this
		// same running instance.
		ActivityController<MainActivity> shell = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
		waitUntil(() -> texts(center(shell.get()).getView()).contains("期"));
		SettingMainActivity other = start(SettingMainActivity.class, new Intent());
		ExpandableListView menu = menu(other);
		clickRow(menu, "最新资讯");
		clickRow(menu, "教育新闻");
		// The other screen's menu choice starts MainActivity rather than switching anything
		// itself.
		Intent back = shadowOf(other).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		// Delivering that intent to the running shell changes its center fragment to
		// HdListFragment showing education news.
		shell.newIntent(back);
		waitUntil(() -> center(shell.get()) instanceof HdListFragment && texts(center(shell.get()).getView()).contains("义务教育招生政策解读"));
	}

	@Test
	public void backClosesMenuThenAsksToExitAndMenuKeyOffersExit() {
		MainActivity act = home();
		act.showLeft();
		// With the menu open, the first back only closes it. The second back shows the exit dialog
		// without finishing.
		key(act, KeyEvent.KEYCODE_BACK);
		assertFalse(act.getSlidingMenu().isMenuShowing());
		key(act, KeyEvent.KEYCODE_BACK);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing() && texts(ask.getWindow().getDecorView()).contains("是否确定退出系统?"));
		assertFalse(act.isFinishing());
		ask.dismiss();
		key(act, KeyEvent.KEYCODE_MENU);
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu instanceof com.soldatix.sjb.fragment.MenuDialog && menu.isShowing());
		assertTrue(menu.findViewById(R.id.rl_menu).hasOnClickListeners());
	}

	@Test
	public void draggedOrderSurvivesRestart() {
		MainActivity act = home();
		ListView rows = editMode(act);
		assertEquals("家长版|教师版|校园版", order(rows)); // the server's order
		// Dragging row 0 onto row 2 moves 家长版 to the end.
		drag(rows, 0, 2);
		assertEquals("教师版|校园版|家长版", order(rows));
		((MyCustomTitleBar) center(act).getView().findViewById(R.id.title_bar)).mGetBtnRight().performClick();
		act.finish();

		MainActivity again = home();
		ListView shown = (ListView) center(again).getView().findViewById(R.id.listView);
		waitUntil(() -> "教师版|校园版|家长版".equals(order(shown)));
		// Outside edit mode the same drag leaves the order unchanged.
		drag(shown, 0, 1); // out of edit mode the handle is hidden: no drag
		assertEquals("教师版|校园版|家长版", order(shown));
		ListView rows2 = editMode(again);
		drag(rows2, 0, 1);
		assertEquals("校园版|教师版|家长版", order(rows2));
	}

	@Test
	public void centerLeadsToPersonalScreens() {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED); // icons are saved
		// Starts logged out, so the login entry first leads to the login screen.
		App.getInstance().logout();
		MainActivity act = home();
		menu(act);
		act.findViewById(R.id.login).performClick();
		Activity login = follow(act);
		((EditText) login.findViewById(R.id.etxt_username)).setText("13800000001");
		((EditText) login.findViewById(R.id.etxt_password)).setText("123456");
		login.findViewById(R.id.btn_login_online).performClick();
		waitUntil(() -> App.getInstance().isLogin());
		// Once logged in, the same entry opens the personal center.
		act.findViewById(R.id.login).performClick();
		Activity center = follow(act);
		assertTrue(texts(center.getWindow().getDecorView()).contains("小明妈妈"));
		// Each entry holds a view id, the screen class it must open and a text that screen must
		// come to show.
		Object[][] screens = { { R.id.zl, ActMyProfile.class, "和平路1号" }, { R.id.mm, ActModifyPwd.class, "提交" },
				{ R.id.tw, ExpertorMyAskListActivity.class, "孩子写作文没话可写" }, { R.id.sjz, MyTimeLineActivity.class, "第一次去海边" } };
		for (Object[] s : screens) {
			center.findViewById((Integer) s[0]).performClick();
			Activity a = follow(center);
			assertEquals(s[1], a.getClass());
			waitUntil(() -> texts(a.getWindow().getDecorView()).contains((String) s[2]));
		}
		center.findViewById(R.id.tg).performClick();
		MyArticleList2 articles = (MyArticleList2) follow(center);
		String[] titles = { "我的育儿日记", "陪孩子读书的一年", "周末见闻", "家门口的图书馆" };
		// Each pager page is made current in turn, and the wait lasts until its list shows the
		// expected title.
		for (int i = 0; i < 4; i++) {
			((android.support.v4.view.ViewPager) articles.findViewById(R.id.viewpager)).setCurrentItem(i);
			View page = articles.getPagerView().get(i);
			String t = titles[i];
			waitUntil(() -> texts(page).contains(t));
		}
		clickRow((ListView) articles.getPagerView().get(3).findViewById(android.R.id.list), "家门口的图书馆");
		Activity detail = follow(articles);
		// The detail screen must show the title, the 已通过 status and the 投稿内容 label in that order.
		assertTrue(texts(detail.getWindow().getDecorView()).matches(".*家门口的图书馆.*已通过.*投稿内容.*"));
		center.findViewById(R.id.dy).performClick();
		MyDyActivity dy = (MyDyActivity) follow(center);
		waitUntil(() -> ((Spinner) dy.findViewById(R.id.sjblx)).getCount() == 4);
		((MyCustomTitleBar) dy.findViewById(R.id.title_bar)).mGetBtnLeft().performClick();
		Activity orders = follow(dy);
		waitUntil(() -> texts(orders.getWindow().getDecorView()).contains("202401010001"));
		App.getInstance().logout();
	}

	@Test
	public void pullingUpPastMyLastArticleKeepsIt() {
		com.soldatix.entity.User me = new com.soldatix.entity.User();
		me.setId(1);
		App.getInstance().login(me);
		MyArticleList2 articles = start(MyArticleList2.class, new Intent());
		View page = articles.getPagerView().get(0);
		waitUntil(() -> texts(page).contains("我的育儿日记"));
		com.handmark.pulltorefresh.library.PullToRefreshListView list = page.findViewById(R.id.pull_refresh_list);
		// An upward drag from y 500 to y 20 pulls for page 2, which is empty.
		NewsTest.swipe(list, 100, 500, 100, 20); // pulls up for page 2, which is empty
		assertTrue(list.isRefreshing());
		waitUntil(() -> !list.isRefreshing());
		// The empty second page must not remove the first page's article.
		assertTrue(texts(page).contains("我的育儿日记"));
		App.getInstance().logout();
	}

	@Test
	public void shareCutsTitleAndText() {
		Article a = new Article();
		// The title has 30 characters and is cut to its first 27 plus "...".
		a.setTitle("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十");
		// Once the tags are stripped, the content has 41 characters and is likewise cut to 27 plus
		// "...".
		a.setContent("<p>甲乙丙丁戊己庚辛壬癸甲乙丙丁戊己庚辛壬癸甲乙丙丁戊己庚辛壬癸甲乙丙丁戊己庚辛壬癸子</p>");
		JYSJBDetialActivity act = start(JYSJBDetialActivity.class, new Intent().putExtra("Article", a));
		((MyCustomTitleBar) act.findViewById(R.id.title_bar)).mGetBtnRight1().performClick();
		java.util.Map<String, Object> s = OnekeyShare.getLastShared();
		assertEquals("一二三四五六七八九十一二三四五六七八九十一二三四五六七...", s.get("title"));
		assertEquals("甲乙丙丁戊己庚辛壬癸甲乙丙丁戊己庚辛壬癸甲乙丙丁戊己庚...", s.get("text"));
		assertEquals(true, s.get("silent")); // no content editor asked for
	}

	private static MainActivity home() {
		MainActivity act = start(MainActivity.class, new Intent());
		// "期" appears in the issue rows, so their presence shows the center has loaded.
		waitUntil(() -> texts(center(act).getView()).contains("期"));
		return act;
	}

	private static Fragment center(android.support.v4.app.FragmentActivity act) {
		return act.getSupportFragmentManager().findFragmentById(R.id.center_frame);
	}

	private static ExpandableListView menu(BaseFragmentActivity act) {
		act.showLeft();
		// Idling after showLeft lets the menu's views be laid out before the expandable list is
		// returned.
		shadowOf(Looper.getMainLooper()).idle();
		return (ExpandableListView) act.findViewById(R.id.expand);
	}

	private static ListView editMode(MainActivity act) {
		clickRow(menu(act), "首页版本排序");
		ListView rows = (ListView) center(act).getView().findViewById(R.id.listView);
		// The wait lasts until all three edition rows are shown.
		waitUntil(() -> order(rows).split("\\|").length == 3);
		return rows;
	}

	private static String order(ListView rows) {
		// For example, "|家长版2024年第3期|教师版2024年第3期|校园版2024年第3期" loses each issue label and then the
		// leading '|', giving "家长版|教师版|校园版".
		return texts(rows).replaceAll("\\d+年第\\d+期|^\\|", "");
	}

	/** Long-presses row from at the left edge (where the edit-mode handle is) and lets go over row to. */
	private static void drag(ListView list, int from, int to) {
		shadowOf(Looper.getMainLooper()).idle();
		View a = list.getChildAt(from), b = list.getChildAt(to);
		// x sits 5 px inside the row's left padding, where the handle is. y0 and y1 are the
		// vertical centres of the two rows.
		float x = a.getPaddingLeft() + 5, y0 = a.getTop() + a.getHeight() / 2f, y1 = b.getTop() + b.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y0, 0));
		// Advancing the clock by one second while the finger is held makes the press a long press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y1, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void key(Activity act, int code) {
		act.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		act.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the last shown row with text, as the list's own item click does. */
	private static void clickRow(AbsListView list, String text) {
		shadowOf(Looper.getMainLooper()).idle();
		// Searching from the bottom gives the last shown match. The adapter position is the first
		// visible position plus the child index.
		for (int i = list.getChildCount() - 1; i >= 0; i--)
			if (texts(list.getChildAt(i)).contains(text)) {
				int pos = list.getFirstVisiblePosition() + i;
				list.performItemClick(list.getChildAt(i), pos, list.getItemIdAtPosition(pos));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		fail("no row " + text);
	}

	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		// Views that are not VISIBLE are skipped together with all their children, and a null view
		// gives "". For example, a layout holding the TextViews "a" and "b" gives "|a|b".
		if (v != null && v.getVisibility() == View.VISIBLE) {
			if (v instanceof TextView) sb.append('|').append(((TextView) v).getText());
			if (v instanceof ViewGroup)
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}
}
