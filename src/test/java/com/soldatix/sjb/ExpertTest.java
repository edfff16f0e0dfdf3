package com.soldatix.sjb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.soldatix.entity.User;
import com.soldatix.local.DBCategory;
import com.soldatix.sjb.fragment.MyCenterActivity;
import com.soldatix.sjb.renew.MainActivity;
import com.soldatix.webservice.service.java.UserLoginTask;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.Store;

/** 专家会客室 (new UI) and the old UI's expert screens, through the screens, against the stand-in server. */
public class ExpertTest extends ServerTestBase {
	private final Store store = StandInServer.start().store();
	private ActivityController<MainActivity> mc;

	@Before
	public void fresh() {
		store.reset();
		App.getInstance().logout();
	}

	static void until(BooleanSupplier cond) {
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return cond.getAsBoolean();
		});
	}

	static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE) return "";
		String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	static void show(View v, String text) {
		try {
			until(() -> texts(v).contains(text) || rows(v).contains(text));
		} catch (AssertionError e) {
			throw new AssertionError(text + " not in " + texts(v) + "\n" + rows(v));
		}
	}

	static ListView list(View v) {
		if (v instanceof ListView && v.isShown()) return (ListView) v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = list(((ViewGroup) v).getChildAt(i));
			if (l != null) return l;
		}
		return null;
	}

	/** The texts of every row of the list under v, one row a line. */
	static String rows(View v) {
		ListView lv = list(v);
		String s = "";
		for (int p = 0; lv != null && lv.getAdapter() != null && p < lv.getAdapter().getCount(); p++) s += texts(lv.getAdapter().getView(p, null, lv)) + "\n";
		return s;
	}

	/** The row of the list under v that shows text; tapped when id is 0, else its view id is clicked. */
	static void tap(View v, String text, int id) {
		show(v, text);
		ListView lv = list(v);
		Adapter a = lv.getAdapter();
		for (int p = 0; p < a.getCount(); p++) {
			View row = a.getView(p, null, lv);
			if (texts(row).contains(text)) {
				if (id == 0) lv.performItemClick(row, p, a.getItemId(p));
				else row.findViewById(id).performClick();
				return;
			}
		}
	}

	static void tap(View v, String text) {
		tap(v, text, 0);
	}

	static void click(View v, int id) {
		v.findViewById(id).performClick();
	}

	static void type(View v, int id, String text) {
		((TextView) v.findViewById(id)).setText(text);
	}

	/** Types into the reply dialog last opened and presses its button. */
	static void reply(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		type(d.getWindow().getDecorView(), R.id.replycontent, text);
		click(d.getWindow().getDecorView(), R.id.btnReply);
	}

	static String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	static void login(String name) {
		Message[] got = { null };
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got[0] = Message.obtain(msg);
			}
		};
		new UserLoginTask(h.obtainMessage(), "username=" + name + "&userpwd=" + Store.encrypt("123456")).execute();
		until(() -> got[0] != null);
		App.getInstance().login((User) got[0].obj);
	}

	/** The app from its launcher (which stores the categories), then the main screen on 专家会客室. */
	private View zjhks() {
		follow(start(ActWelcome.class, new Intent(Intent.ACTION_MAIN)));
		mc = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		click(root(mc.get()), R.id.zjhks);
		return page("选择类别");
	}

	private View page(String marker) {
		ViewGroup vp = (ViewGroup) mc.get().findViewById(R.id.viewpager);
		for (int i = 0; i < vp.getChildCount(); i++) if (texts(vp.getChildAt(i)).contains(marker)) return vp.getChildAt(i);
		throw new AssertionError(marker);
	}

	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	// ---- new UI ----

	@Test
	public void expertListFiltersSortsSearchesAndPages() {
		for (int i = 0; i < 22; i++) store.table("experts").add(JsonParser.parseString("{id:" + (10 + i) + ",expertorName:'专家" + i + "',levelName:'讲师'}").getAsJsonObject());
		store.table("experts").get(2).addProperty("clickCount", 999);
		View page = zjhks();
		show(page, "专家16");
		assertFalse(rows(page).contains("专家17"));
		// scrolling to the end (the footer) brings page 2
		ListView lv = list(page);
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		show(page, "专家21");

		click(page, R.id.lbpx);
		assertTrue(rows(popup()).startsWith("全部|\n特级教师|\n心理咨询师|"));
		tap(popup(), "心理咨询师");
		until(() -> !rows(page).contains("张丽华"));
		assertTrue(rows(page).startsWith("李明远"));

		click(page, R.id.lbpx);
		tap(popup(), "全部");
		click(page, R.id.mrpx);
		tap(popup(), "浏览数降序");
		until(() -> rows(page).startsWith("王建国"));

		click(page, R.id.bar_btn_right);
		Dialog d = ShadowDialog.getLatestDialog();
		type(d.getWindow().getDecorView(), R.id.content, "教授");
		click(d.getWindow().getDecorView(), R.id.search);
		until(() -> rows(page).split("\n").length == 2);
		assertTrue(rows(page).startsWith("王建国"));
	}

	@Test
	public void expertAsksHeaderCountAndDetailRows() {
		tap(zjhks(), "张丽华");
		Activity asks = follow(mc.get());
		show(root(asks), "(2)");
		assertTrue(texts(root(asks)).contains("张丽华"));
		assertTrue(rows(root(asks)).contains("孩子写作文没话可写"));
		click(root(asks), R.id.detial);
		String detail = texts(root(follow(asks)));
		assertTrue(detail, detail.matches(".*1995~2010\\|.*市实验小学\\|.*语文教师\\|.*省级优秀教师\\|.*阅读习惯培养\\|.*2010~至今.*"));
	}

	@Test
	public void hotAsksOpenTheAskWithItsExpertAndAnswers() {
		View page = zjhks();
		click(page, R.id.bar_btn_right1);
		Activity hot = follow(mc.get());
		show(root(hot), "(3)");
		assertFalse(rows(root(hot)).contains("孩子考试前很紧张"));
		tap(root(hot), "家庭作业要不要陪");
		Activity ask = follow(hot);
		show(root(ask), "放手后作业错很多怎么办");
		String r = rows(root(ask));
		assertTrue(r, r.contains("王建国|") && r.matches("(?s).*王建国\\|[^\\n]*逐步放手.*"));
		assertTrue(ask.findViewById(R.id.pllayout).isShown());
		assertFalse(ask.findViewById(R.id.zwlayout).isShown());
	}

	@Test
	public void askPostedThroughTheScreenShowsInTheExpertsList() {
		login("13800000003");
		View page = zjhks();
		tap(page, "张丽华", R.id.wytw);
		Activity ask = follow(mc.get());
		click(root(ask), R.id.submit);
		assertEquals("问题不能为空!", toast());
		type(root(ask), R.id.title, "孩子不爱说话");
		click(root(ask), R.id.submit);
		assertEquals("问题详细描述不能为空!", toast());
		type(root(ask), R.id.content, "在学校很少发言");
		click(root(ask), R.id.submit);
		until(ask::isFinishing);
		tap(page, "张丽华");
		Activity asks = follow(mc.get());
		show(root(asks), "(3)");
		assertTrue(rows(root(asks)).startsWith("阳**爸|"));
		assertTrue(rows(root(asks)).split("\n")[0].endsWith("|孩子不爱说话|"));
	}

	@Test
	public void askersVisitMarksReadAndFollowsUpOthersComment() {
		login("13800000001");
		View page = zjhks();
		show(page("我的提问"), "（1）");
		tap(page, "张丽华");
		Activity asks = follow(mc.get());
		tap(root(asks), "孩子写作文没话可写");
		Activity ask = follow(asks);
		show(root(ask), "先让孩子说");
		assertFalse(ask.findViewById(R.id.pllayout).isShown());
		click(root(ask), R.id.zwconent);
		reply("写完以后要怎么改？");
		show(root(ask), "写完以后要怎么改？");
		mc = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		show(page("我的提问"), "（0）");

		// another reader comments, and the comment list shows and takes comments
		login("13800000003");
		tap(root(asks), "孩子写作文没话可写");
		ask = follow(asks);
		click(root(ask), R.id.plconent);
		reply("很有用");
		Activity comments = follow(ask);
		show(root(comments), "很有用");
		assertTrue(texts(root(comments)).contains("评论数(2)"));
		click(root(comments), R.id.replycontent);
		reply("谢谢分享");
		show(root(comments), "评论数(3)");
		assertTrue(rows(root(comments)).contains("谢谢分享"));
	}
}
