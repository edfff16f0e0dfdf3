package com.soldatix.sjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.GridView;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.soldatix.entity.ArticleAttach;
import com.soldatix.entity.Category;
import com.soldatix.entity.User;
import com.soldatix.local.DBCategory;
import com.soldatix.sjb.fragment.ImgGridAdapter;
import com.soldatix.webservice.service.java.CategoryDownLoadTask;
import com.soldatix.webservice.service.java.UserLoginTask;
import com.soldatix.sjb.renew.CZJNCDetialActivity;
import com.soldatix.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;
import standin.Store;

/** The photo screens of issue 7, from the wall to the picture's detail, comments and large view. */
public class PhotoTest extends ServerTestBase {

	@Before
	public void setUp() {
		StandInServer.start().store().reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Runs the main looper, its clock moving with the wall clock, until the condition holds. */
	static void run(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			} catch (IllegalStateException e) {
				// Robolectric keeps one UpLoadReceiver for the manifest entry and so finishes twice an ordered
				// broadcast sent from inside its own onReceive (a device makes a receiver for each broadcast).
				if (!"Broadcast already finished".equals(e.getMessage())) throw e;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static Object field(Object o, String name) {
		try {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** The 成长纪念册 page of the main screen, once its first page of pictures has come. */
	static View wall(com.soldatix.sjb.renew.MainActivity main) {
		View page = ((android.support.v4.app.Fragment) field(main, "f3")).getView();
		ListView grid = page.findViewById(R.id.pullrefresh_lv).findViewById(R.id.lv);
		run(() -> grid.getAdapter().getCount() > 1);
		return page;
	}

	static String texts(View v) {
		StringBuilder b = new StringBuilder();
		if (v.getVisibility() != View.VISIBLE) return "";
		if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	/** Picks an entry of the wall's tag or sort popup. */
	static void choose(View button, int position) {
		button.performClick();
		ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(position);
	}

	@Test
	public void wallShowsTabsSortsAndOpensTheTappedPicture() {
		com.soldatix.sjb.renew.MainActivity main = start(com.soldatix.sjb.renew.MainActivity.class, null);
		View page = wall(main);
		ListView grid = page.findViewById(R.id.pullrefresh_lv).findViewById(R.id.lv);
		// five pictures: two rows of three (most liked first)
		assertEquals(2, grid.getAdapter().getCount() - grid.getFooterViewsCount());

		page.findViewById(R.id.lbpx).performClick();
		ListView tabs = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
		assertEquals("全部", ((com.soldatix.entity.ImageTabs) tabs.getAdapter().getItem(0)).getTypes());
		assertEquals(4, tabs.getAdapter().getCount());
		shadowOf(tabs).performItemClick(3);
		run(() -> ((TextView) page.findViewById(R.id.lbpx)).getText().equals("旅行")
				&& grid.getChildCount() > 0 && texts(grid).contains("春游") && !texts(grid).contains("运动会"));

		choose(page.findViewById(R.id.mrpx), 1);
		run(() -> texts(grid).startsWith("春游的小路上开满了花|春游的小路上开满了花|第一次去海边"));

		// the second cell of the first row opens that picture
		grid.getChildAt(0).findViewById(R.id.frame_layout2).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(1, next.getIntExtra("POSITION", -1));
		CZJNCDetialActivity detail = (CZJNCDetialActivity) start(CZJNCDetialActivity.class, next);
		List<ArticleAttach> list = (List<ArticleAttach>) next.getSerializableExtra("LISTATTACH");
		run(() -> new File(FileUtil.getSDAFinalPath() + "/" + new File(list.get(1).getFilePath()).getName()).length() > 0);
		assertTrue(texts(detail.getWindow().getDecorView()).contains(list.get(1).getContent()));
	}

	@Test
	public void detailShowsLargeViewAndTakesAComment() {
		View page = wall(start(com.soldatix.sjb.renew.MainActivity.class, null));
		ListView grid = page.findViewById(R.id.pullrefresh_lv).findViewById(R.id.lv);
		run(() -> grid.getChildCount() > 1);
		grid.getChildAt(1).findViewById(R.id.frame_layout1).performClick();
		Intent next = shadowOf(page.getContext() instanceof Activity ? (Activity) page.getContext() : null).getNextStartedActivity();
		CZJNCDetialActivity detail = start(CZJNCDetialActivity.class, next);
		ArticleAttach shown = ((List<ArticleAttach>) next.getSerializableExtra("LISTATTACH")).get(3);
		android.support.v4.view.ViewPager pager = detail.findViewById(R.id.viewpager);
		assertEquals(3, pager.getCurrentItem());
		View current = ((List<View>) field(detail, "viewList")).get(3);
		assertTrue(texts(current).contains(shown.getContent()));

		// the picture, tapped, opens the large view, which fetches it from the image host
		current.findViewById(R.id.iv).performClick();
		Activity large = follow(detail);
		assertEquals(com.soldatix.image.ImageViewPager.class, large.getClass());
		run(() -> large.findViewById(R.id.pb).getVisibility() == View.GONE);
		assertEquals("(1/1)", ((TextView) large.findViewById(R.id.pageLabel)).getText().toString());
		assertTrue(new File(FileUtil.getSDBigImagePath(), new File(shown.getFilePath()).getName()).length() > 0);

		// a comment on this picture, then the comment list of the picture
		detail.findViewById(R.id.replycontent).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.replycontent)).setText("真好看");
		dialog.findViewById(R.id.btnReply).performClick();
		run(() -> "评论成功!".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		detail.findViewById(R.id.btnReply).performClick();
		Activity comments = follow(detail);
		assertEquals(2, comments.getIntent().getIntExtra("TAG", 0));
		run(() -> texts(comments.getWindow().getDecorView()).contains("真好看"));
	}

	/** Categories stored as the start screen stores them, and user 1 logged in as the login screen does it. */
	static User login() {
		Message[] got = new Message[1];
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				got[0] = Message.obtain(m);
			}
		};
		new CategoryDownLoadTask(h.obtainMessage(), "").execute();
		run(() -> got[0] != null);
		for (Category c : (List<Category>) got[0].obj) DBCategory.saveOrUpdate(c);
		got[0] = null;
		new UserLoginTask(h.obtainMessage(), "username=13800000001&userpwd=" + Store.encrypt("123456")).execute();
		run(() -> got[0] != null);
		App.getInstance().login((User) got[0].obj);
		return (User) got[0].obj;
	}

	/** The camera's part: it writes a picture where the app asked and answers OK. */
	static String camera(Activity act) {
		ShadowActivity.IntentForResult req = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, req.intent.getAction());
		String path = ((Uri) req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		try (FileOutputStream out = new FileOutputStream(path)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		shadowOf(act).receiveResult(req.intent, Activity.RESULT_OK, new Intent());
		return path;
	}

	@Test
	public void pictureTakenOnTheAddScreenReachesTheImageHostAndTheWall() {
		User me = login();
		com.soldatix.sjb.renew.MainActivity main = start(com.soldatix.sjb.renew.MainActivity.class, null);
		View page = wall(main);
		page.findViewById(R.id.bar_btn_right1).performClick();
		Activity add = follow(main);
		add.onContextItemSelected(new RoboMenuItem(1));
		String path = camera(add);
		GridView cells = add.findViewById(R.id.grid_img);
		assertEquals(List.of(path, "ADD"), ((ImgGridAdapter) cells.getAdapter()).getImages());

		// the tags come from the server: the dialog opens once they are there
		run(() -> add.findViewById(R.id.choosetab).performClick() && ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog tags = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(tags).clickOnItem(2);
		tags.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		run(() -> "旅行,".equals(((TextView) add.findViewById(R.id.choosetab)).getText().toString()));
		add.findViewById(R.id.qx).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		((EditText) add.findViewById(R.id.des)).setText("海边日落");
		add.findViewById(R.id.submit).performClick();
		run(add::isFinishing);

		// the article, then its picture through the upload queue
		Store store = StandInServer.start().store();
		JsonObject article = store.table("articles").stream().filter(a -> "海边日落".equals(a.get("content").getAsString())).findFirst().get();
		assertEquals(",3,", article.get("_tabsid").getAsString());
		assertEquals(0, article.get("_isShow").getAsInt());
		run(() -> store.table("attaches").stream().anyMatch(x -> x.get("articleid").getAsString().equals(article.get("id").getAsString())));

		((com.soldatix.sjb.renew.CZJNCFragment) field(main, "f3")).doRequestService();
		ListView grid = page.findViewById(R.id.pullrefresh_lv).findViewById(R.id.lv);
		run(() -> texts(grid).contains("海边日落"));
	}
}
