/*
 * Exercises ordering and paying for subscriptions and the rule that gates article content, through
 * the screens against StandInServer's store. setUp and unpaid reset the store, log out, report
 * external storage mounted, and clear the payment flag and the QZone test identity, so each test
 * starts as a guest whose payments fail. The helpers chain: issue starts an issue screen for a
 * period and category, rows waits for its list's first page, open clicks an article by title, and
 * started reads which screens the click opened, so a test can tell the gate prompt from an opened
 * article. Order status 1 reads 已生成, 3 已完成 and 4 已取消.
 */
package com.soldatix.sjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.alipay.android.msp.demo.AlixPay;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soldatix.entity.Article;
import com.soldatix.entity.ArticleQh;
import com.soldatix.entity.SubscribeinfosList;
import com.soldatix.sjb.fragment.ArticleSearchListActivity;
import com.soldatix.sjb.fragment.MyOrderListActivity;
import com.soldatix.sjb.fragment.QhDetialActivity;
import com.soldatix.sjb.renew.JYSJBQhDetialActivity;
import com.soldatix.sjb.renew.MYArticleSearchAcitivity;
import com.soldatix.sjb.renew.MainActivity;
import com.soldatix.util.PreferenceUtil;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.Store;

/** Subscribe, pay, my orders and the subscription gate, through the screens. */
public class SubscribeTest extends ServerTestBase {
	/**
	 * The prompt a logged-in user gets for an article no subscription of theirs covers.
	 */
	private static final String NOT_SUBSCRIBED = "抱歉，您还没有订阅，不能查看文章内容！是否去订阅？";
	private final Store store = StandInServer.start().store();

	@Before
	public void setUp() {
		// Restores the seeded tables, so orders and dates changed by an earlier test are gone.
		store.reset();
		App.getInstance().logout();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Payments fail until a test calls setTestPaid(true).
		AlixPay.setTestPaid(false);
	}

	@After
	public void unpaid() {
		AlixPay.setTestPaid(false);
		App.getInstance().logout();
		// Drops the QZone identity afterEitherLoginTheGateOpensCoveredArticlesOnly sets, so later
		// logins cannot go through it.
		Platform.setTestIdentity("QZone", null, null, null, null);
	}

	@Test
	public void subscribeCreatesAnOrderUnpaidUntilTheStandInPays() {
		login("13800000001");
		// Period 1202 of category 12 holds an article user 1's subscriptions do not cover, so
		// opening it shows the prompt.
		JYSJBQhDetialActivity issue = issue(JYSJBQhDetialActivity.class, "1202", "12");
		open(rows(issue, R.id.lv), "新课标下的课堂提问");
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(NOT_SUBSCRIBED, shadowOf(prompt).getMessage().toString());
		// Accepting the prompt opens the subscribe form.
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Activity dy = follow(issue);
		Spinner paper = (Spinner) dy.findViewById(R.id.sjblx), kind = (Spinner) dy.findViewById(R.id.dylx);
		RadioGroup payments = (RadioGroup) dy.findViewById(R.id.group);
		// Payment options arrive from the server as radio buttons; two are expected, the second
		// with a left icon.
		waitUntil(() -> payments.getChildCount() == 2);
		assertNotNull(((RadioButton) payments.getChildAt(1)).getCompoundDrawables()[0]);
		assertEquals("家长版", paper.getItemAtPosition(1).toString());
		// idle lets the paper change take effect before the kind is set; after that the price and
		// the end-date row follow the pair chosen.
		paper.setSelection(1);
		idle();
		kind.setSelection(1);
		// For 家长版 with the second kind the price is 30.0 and an end date on 12-31 23:59:59 shows;
		// with the third paper that row is hidden.
		assertEquals("30.0", text(dy, R.id.price));
		waitUntil(() -> dy.findViewById(R.id.xdsjLayout).getVisibility() == View.VISIBLE);
		assertTrue(text(dy, R.id.xdsj).endsWith("-12-31 23:59:59"));
		paper.setSelection(2);
		idle();
		kind.setSelection(1);
		waitUntil(() -> dy.findViewById(R.id.xdsjLayout).getVisibility() == View.GONE);
		((EditText) dy.findViewById(R.id.number)).setText("2");
		// With 2 copies entered and the first payment option checked, the total reads 72.0.
		assertEquals("72.0", text(dy, R.id.totalprice));
		((RadioButton) payments.getChildAt(0)).setChecked(true);
		dy.findViewById(R.id.submit).performClick();

		Activity order = follow(dy);
		// The new order is user 1's third stored order, index 2; the order screen shows its
		// number, and its stored title with the shown amount reads 教师版 72.0.
		JsonObject stored = store.orders(1).get(2);
		assertEquals(stored.get("subscribeNo").getAsString(), text(order, R.id.ddh));
		assertEquals("教师版 72.0", stored.get("title").getAsString() + " " + text(order, R.id.zfje));
		order.findViewById(R.id.submit).performClick();
		// With payments failing the screen toasts 支付未完成, leaves the order at status 1 and stays
		// open.
		idle();
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		assertEquals(1, stored.get("status").getAsInt());
		assertFalse(order.isFinishing());

		AlixPay.setTestPaid(true);
		order.findViewById(R.id.submit).performClick();
		// A paid order moves to status 3 and the subscriptions saved under 1SUBSCRIHEINFOSLIST
		// grow to two before the order screen finishes.
		waitUntil(() -> PreferenceUtil.find("1SUBSCRIHEINFOSLIST", SubscribeinfosList.class).getList().size() == 2);
		assertTrue(order.isFinishing());
		assertEquals(3, stored.get("status").getAsInt());
	}

	@Test
	public void paidOrderOpensTheArticleTheGateBlocked() {
		login("13800000001");
		// Article 6 is dated today and user 1's second order set back to status 1, so the gate
		// blocks until that order is paid.
		today("6");
		store.orders(1).get(1).addProperty("status", 1);
		JYSJBQhDetialActivity issue = issue(JYSJBQhDetialActivity.class, "1202", "12");
		ListView articles = rows(issue, R.id.lv);
		open(articles, "新课标下的课堂提问");
		assertEquals(NOT_SUBSCRIBED, shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// No screen with Detial in its name was started, so the article stayed shut.
		assertFalse(started(issue).contains("Detial"));

		AlixPay.setTestPaid(true);
		ListView orders = rows(start(MyOrderListActivity.class, new Intent()), R.id.pull_refresh_list);
		// The pay button sits on adapter row 1; getView builds a fresh row each call, so the wait
		// re-reads it until it shows 已完成.
		orders.getAdapter().getView(1, null, orders).findViewById(R.id.zf).performClick();
		waitUntil(() -> "已完成".equals(text(orders.getAdapter().getView(1, null, orders), R.id.zt)));
		assertEquals(3, store.orders(1).get(1).get("status").getAsInt());
		assertEquals(2, PreferenceUtil.find("1SUBSCRIHEINFOSLIST", SubscribeinfosList.class).getList().size());
		open(articles, "新课标下的课堂提问");
		// Paying from the order list also refreshed the saved subscriptions, so the same list now
		// opens the article.
		assertTrue(started(issue).contains("JYSJBDetialActivity "));
	}

	@Test
	public void myOrdersPageShowStatusAndCancel() {
		login("13800000001");
		List<JsonObject> all = store.table("orders");
		// Adds 21 copies of the second order with ids 3 to 23 and status 1, making 23 orders with
		// the 2 seeded ones.
		for (int i = 3; i <= 23; i++) {
			JsonObject o = all.get(1).deepCopy();
			o.addProperty("id", i);
			o.addProperty("status", 1);
			all.add(o);
		}
		MyOrderListActivity act = start(MyOrderListActivity.class, new Intent());
		ListView list = rows(act, R.id.pull_refresh_list);
		PullToRefreshListView pull = (PullToRefreshListView) act.findViewById(R.id.pull_refresh_list);
		// The adapter count includes two extra rows around the orders, so 20 rows means the first
		// page; more remain, so the mode is BOTH.
		assertEquals(20, list.getAdapter().getCount() - 2);
		assertEquals(Mode.BOTH, pull.getMode());
		// After requestService(true) all 23 orders are listed and the mode drops to
		// PULL_FROM_START, since no further page exists.
		act.requestService(true);
		waitUntil(() -> list.getAdapter().getCount() - 2 == 23);
		assertEquals(Mode.PULL_FROM_START, pull.getMode());
		// Order rows take adapter positions 1 to 23; row 23 is a completed order and row 22 a
		// cancelled one.
		View paid = list.getAdapter().getView(23, null, list);
		assertEquals("已完成", text(paid, R.id.zt));
		assertTrue(text(paid, R.id.dyyxq).matches(".*-01-01 00:00:00至.*-12-31 23:59:59"));
		// A completed order's pay button is INVISIBLE, so it keeps its space in the row.
		assertEquals(View.INVISIBLE, paid.findViewById(R.id.zf).getVisibility());
		assertEquals("已取消", text(list.getAdapter().getView(22, null, list), R.id.zt));

		View newest = list.getAdapter().getView(1, null, list);
		assertEquals("已生成", text(newest, R.id.zt));
		newest.findViewById(R.id.qx).performClick();
		waitUntil(() -> "已取消".equals(text(list.getAdapter().getView(1, null, list), R.id.zt)));
		// Cancelling the first row sets the last stored order, id 23, to status 4.
		assertEquals(4, all.get(all.size() - 1).get("status").getAsInt());
	}

	@Test
	public void afterEitherLoginTheGateOpensCoveredArticlesOnly() {
		// Articles 1 and 2 are dated today so they fall inside a current subscription period.
		today("1");
		today("2");
		MainActivity main = start(MainActivity.class, new Intent());
		((RadioButton) main.findViewById(R.id.me)).setChecked(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		((EditText) main.findViewById(R.id.etxt_username)).setText("13800000001");
		((EditText) main.findViewById(R.id.etxt_password)).setText("123456");
		main.findViewById(R.id.btn_login_online).performClick();
		// The saved subscriptions appear once the login has finished.
		waitUntil(() -> PreferenceUtil.find("1SUBSCRIHEINFOSLIST", SubscribeinfosList.class) != null);
		Intent search = new Intent().putExtra("TITLE", "孩子");
		Activity found = start(MYArticleSearchAcitivity.class, search);
		open(rows(found, R.id.lv), "孩子沉迷手机怎么办");
		assertTrue(started(found).contains("JYSJBDetialActivity "));

		// the old login screen by QQ: first binding the account, then the bound login
		Platform.setTestIdentity("QZone", "qq-1", "QQ用户", "t1", "");
		// The first round binds the QZone identity to the account through the dialog's bind and
		// login fields; the second finds the binding and logs in directly. Each round clears the
		// login and saved subscriptions, so the assertion sees them written again.
		for (int i = 0; i < 2; i++) {
			App.getInstance().logout();
			PreferenceUtil.save(null, "1SUBSCRIHEINFOSLIST");
			LoginActivity a = start(LoginActivity.class, new Intent());
			a.findViewById(R.id.btn_qq).performClick();
			if (i == 0) {
				waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.bd) != null);
				View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
				d.findViewById(R.id.bd).performClick();
				((EditText) d.findViewById(R.id.etxt_username)).setText("13800000001");
				((EditText) d.findViewById(R.id.etxt_password)).setText("123456");
				d.findViewById(R.id.btn_zc).performClick();
			}
			waitUntil(a::isFinishing);
			assertNotNull(PreferenceUtil.find("1SUBSCRIHEINFOSLIST", SubscribeinfosList.class));
		}
		// After these logins the old issue screen opens an article of period 1103 in category 11
		// but blocks period 1202 in category 12.
		Activity covered = issue(QhDetialActivity.class, "1103", "11");
		open(rows(covered, R.id.pull_refresh_list), "开学季：如何帮孩子调整作息");
		assertTrue(started(covered).contains("ArticelDetialMain "));
		Activity other = issue(QhDetialActivity.class, "1202", "12");
		open(rows(other, R.id.pull_refresh_list), "新课标下的课堂提问");
		assertEquals(NOT_SUBSCRIBED, shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertFalse(started(other).contains("Detial"));
	}

	@Test
	public void guestIsRefusedRecentArticlesOnly() {
		// A guest opening a search result is asked to log in, and accepting starts LoginActivity.
		Activity search = start(ArticleSearchListActivity.class, new Intent().putExtra("TITLE", "校园"));
		open(rows(search, R.id.pull_refresh_list), "校园科技节开幕");
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("抱歉，您还没有登录，不能查看文章内容！是否去登录？", shadowOf(prompt).getMessage().toString());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(started(search).contains("LoginActivity "));

		// A guest opening an article of the recent period 1103 gets a toast and no detail screen,
		// while one of the older period 1101 opens.
		Activity recent = issue(JYSJBQhDetialActivity.class, "1103", "11");
		open(rows(recent, R.id.lv), "开学季：如何帮孩子调整作息");
		idle();
		assertEquals("抱歉，您还没有登录", ShadowToast.getTextOfLatestToast());
		assertFalse(started(recent).contains("Detial"));
		Activity old = issue(JYSJBQhDetialActivity.class, "1101", "11");
		open(rows(old, R.id.lv), "寒假安全提醒");
		assertTrue(started(old).contains("JYSJBDetialActivity "));
	}

	/** Logs in through the old login screen (which stores the subscriptions). */
	private static void login(String name) {
		LoginActivity a = start(LoginActivity.class, new Intent());
		((EditText) a.findViewById(R.id.etxt_username)).setText(name);
		((EditText) a.findViewById(R.id.etxt_password)).setText("123456");
		a.findViewById(R.id.btn_login_online).performClick();
		// Waits for the login screen to finish before the test goes on.
		waitUntil(a::isFinishing);
	}

	/** Dates the article now, inside any subscription period that holds today. */
	private void today(String articleId) {
		// Sets add_time of each row with that id to the current time in yyyy-MM-dd HH:mm:ss, using
		// the default time zone.
		for (JsonObject a : store.table("articles"))
			if (a.get("id").getAsString().equals(articleId))
				a.addProperty("add_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
	}

	private static <T extends Activity> T issue(Class<T> cls, String qh, String category) {
		// The issue screens read the period, category and channel 1 from the ARTICLEQH extra; both
		// category setters get the same value.
		ArticleQh item = new ArticleQh();
		item.setQh(qh);
		item.setCategory_id(category);
		item.setCateid(category);
		item.setChanne_id("1");
		return start(cls, new Intent().putExtra("ARTICLEQH", item));
	}

	/** The screen's list once its first page has come (lists start loading after a short delay). */
	private static ListView rows(Activity act, int id) {
		View v = act.findViewById(id);
		// A PullToRefreshListView wraps the ListView the rows are read from.
		ListView lv = v instanceof ListView ? (ListView) v : ((PullToRefreshListView) v).getRefreshableView();
		// Idles a second for the delayed first load, then waits until a row beyond the headers and
		// footers exists.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitUntil(() -> lv.getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount());
		return lv;
	}

	private static void open(ListView lv, String title) {
		// Only Article rows are compared, which skips header and footer rows; the click passes no
		// view and uses i as both position and id, and a missing title fails with the title as
		// message.
		for (int i = 0; i < lv.getCount(); i++)
			if (lv.getItemAtPosition(i) instanceof Article && title.equals(((Article) lv.getItemAtPosition(i)).getTitle())) {
				lv.performItemClick(null, i, i);
				return;
			}
		fail(title);
	}

	/** The screens started since the last call, by simple class name. */
	private static String started(Activity act) {
		// Idles first so starts caused by a click are recorded, then drains every started intent,
		// so a second call sees only newer ones.
		idle();
		StringBuilder names = new StringBuilder();
		for (Intent i; (i = shadowOf(act).getNextStartedActivity()) != null;)
			names.append(i.getComponent().getShortClassName().replaceAll(".*\\.", "")).append(' ');
		return names.toString();
	}

	private static String text(Activity act, int id) {
		// Searches from the window's decor view so any view in the window is found.
		return text(act.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
