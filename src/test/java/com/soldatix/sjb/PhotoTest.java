package com.soldatix.sjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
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
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.soldatix.entity.ArticleAttach;
import com.soldatix.entity.ArticleComment;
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
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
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
			Class<?> c = o.getClass();
			while (c.getSuperclass() != null && java.util.Arrays.stream(c.getDeclaredFields()).noneMatch(x -> x.getName().equals(name))) c = c.getSuperclass();
			java.lang.reflect.Field f = c.getDeclaredField(name);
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
		ListView[] list = new ListView[1];
		run(() -> {
			button.performClick();
			PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			list[0] = pop.getContentView().findViewById(R.id.listView);
			if (list[0].getAdapter().getCount() > position) return true;
			pop.dismiss(); // the tags have not come yet
			return false;
		});
		shadowOf(list[0]).performItemClick(position);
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

	/** The add screen's tag dialog, which opens once the tags have come from the server. */
	static AlertDialog tagDialog(Activity add) {
		AlertDialog[] d = new AlertDialog[1];
		run(() -> add.findViewById(R.id.choosetab).performClick() && (d[0] = ShadowAlertDialog.getLatestAlertDialog()) != null
				&& "复选框".equals(shadowOf(d[0]).getTitle()));
		return d[0];
	}

	/** The next activity started for a result (plain starts are listed there too, with -1). */
	static ShadowActivity.IntentForResult forResult(Activity act) {
		ShadowActivity.IntentForResult r;
		while ((r = shadowOf(act).getNextStartedActivityForResult()).requestCode == -1);
		return r;
	}

	/** The camera's part: it writes a picture where the app asked and answers OK. */
	static String camera(Activity act) {
		ShadowActivity.IntentForResult req = forResult(act);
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
		add.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(1));
		String path = camera(add);
		GridView cells = add.findViewById(R.id.grid_img);
		assertEquals(List.of(path, "ADD"), ((ImgGridAdapter) cells.getAdapter()).getImages());

		AlertDialog tags = tagDialog(add);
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

	static ListView list(View root) {
		return root.findViewById(R.id.pullrefresh_lv).findViewById(R.id.lv);
	}

	/** Answers 是 to the app's confirm dialog. */
	static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void myTimelineListsMyPostsByYearShowsLargeAndDeletes() {
		login();
		com.soldatix.sjb.renew.MainActivity main = start(com.soldatix.sjb.renew.MainActivity.class, null);
		wall(main).findViewById(R.id.bar_btn_right).performClick();
		View menu = ((android.support.v4.app.Fragment) field(main, "rightFragment")).getView();
		run(() -> texts(list(menu)).contains("运动会拿了第一名") && texts(list(menu)).contains("第一次去海边"));
		ListView rows = list(menu);
		shadowOf(rows).performItemClick(0);
		Activity timeline = follow(main);
		assertEquals(com.soldatix.sjb.renew.MYTimeLineActivity.class, timeline.getClass());
		ListView posts = list(timeline.getWindow().getDecorView());
		run(() -> posts.getChildCount() == 2);
		String year = String.valueOf(java.time.LocalDate.now().minusDays(2).getYear());
		assertEquals(year, ((TextView) posts.getChildAt(0).findViewById(R.id.year)).getText().toString());

		// the beach post (second row) has two pictures: the first, large; the second, deleted
		GridView pictures = posts.getChildAt(1).findViewById(R.id.gridview);
		assertEquals(2, pictures.getAdapter().getCount());
		shadowOf(pictures).performItemClick(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Activity large = follow(timeline);
		assertEquals("(1/2)", ((TextView) large.findViewById(R.id.pageLabel)).getText().toString());
		shadowOf(pictures).performItemClick(1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		yes();
		Store store = StandInServer.start().store();
		run(() -> store.table("attaches").stream().noneMatch(x -> x.get("id").getAsInt() == 2));
		run(() -> ((GridView) posts.getChildAt(1).findViewById(R.id.gridview)).getAdapter().getCount() == 1);

		// the whole sports-day post
		posts.getChildAt(0).findViewById(R.id.delete).performClick();
		yes();
		run(() -> posts.getChildCount() == 1 && texts(posts).contains("第一次去海边"));
		assertTrue(store.table("articles").stream().noneMatch(a -> a.get("id").getAsString().equals("32")));
	}

	/** The device's media library, holding one picture the test made. */
	static String mediaLibraryWithAPicture() {
		String path = FileUtil.getSDImagePath() + "beach.jpg";
		try (FileOutputStream out = new FileOutputStream(path)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			@Override
			public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
				MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
				c.addRow(new Object[] { path });
				return c;
			}

			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public String getType(Uri uri) {
				return null;
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri uri, String where, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues values, String where, String[] args) {
				return 0;
			}
		});
		return path;
	}

	@Test
	public void pictureChosenFromTheAlbumsComesBackToTheAddScreen() {
		login();
		String path = mediaLibraryWithAPicture();
		com.soldatix.sjb.renew.MainActivity main = start(com.soldatix.sjb.renew.MainActivity.class, null);
		// the add screen from the head of my timeline menu
		((android.support.v4.app.Fragment) field(main, "rightFragment")).getView().findViewById(R.id.header).performClick();
		ActivityController<?> add = Robolectric.buildActivity(com.soldatix.sjb.renew.CZJNCImageAddActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		add.get().onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(2));
		Activity albums = follow(add.get());
		ListView folders = albums.findViewById(R.id.listview);
		run(() -> folders.getAdapter().getCount() == 1);
		shadowOf(folders).performItemClick(0);
		Activity album = follow(albums);
		GridView grid = album.findViewById(R.id.myGrid);
		shadowOf(grid).populateItems();
		grid.getChildAt(0).findViewById(R.id.toggle_button).performClick();
		album.findViewById(R.id.bar_btn_right1).performClick();
		assertTrue(album.isFinishing() && albums.isFinishing());

		add.pause().resume();
		assertEquals(List.of(path, "ADD"), ((ImgGridAdapter) ((GridView) add.get().findViewById(R.id.grid_img)).getAdapter()).getImages());
	}

	/** The old UI's picture wall, chosen in its left menu. */
	static ActivityController<com.soldatix.sjb.fragment.MainActivity> oldWall() {
		ActivityController<com.soldatix.sjb.fragment.MainActivity> c = Robolectric.buildActivity(com.soldatix.sjb.fragment.MainActivity.class).setup();
		c.get().selectItem(DBCategory.findByChannelId(9).get(0));
		run(() -> c.get().findViewById(R.id.pull_refresh_list) != null && oldGrid(c.get()).getCount() == 5);
		return c;
	}

	static GridView oldGrid(Activity act) {
		return (GridView) field(act.findViewById(R.id.pull_refresh_list), "mGrid");
	}

	/** The wall's cell of one picture. */
	static View cell(GridView grid, int attachId) {
		for (int i = 0; i < grid.getChildCount(); i++)
			if (((ArticleAttach) grid.getAdapter().getItem(i)).getId() == attachId) return grid.getChildAt(i);
		return null;
	}

	@Test
	public void oldWallFiltersMarksMyLikesAndTogglesALike() {
		User me = login();
		App.getInstance().logout();
		ActivityController<com.soldatix.sjb.fragment.MainActivity> c = oldWall();
		Activity main = c.get();
		choose(main.findViewById(R.id.lbpx), 2);
		run(() -> oldGrid(main).getCount() == 1 && cell(oldGrid(main), 3) != null);
		choose(main.findViewById(R.id.lbpx), 0);
		run(() -> oldGrid(main).getCount() == 5);
		assertTrue(((ArticleAttach) oldGrid(main).getAdapter().getItem(0)).getId() == 4 && !((ArticleAttach) oldGrid(main).getAdapter().getItem(0)).isZan());

		// back from logging in, the wall marks the picture I like
		App.getInstance().login(me);
		c.pause().resume();
		run(() -> ((ArticleAttach) oldGrid(main).getAdapter().getItem(0)).isZan());

		TextView zan = cell(oldGrid(main), 1).findViewById(R.id.zan);
		assertEquals("1", zan.getText().toString());
		zan.performClick();
		run(() -> "2".equals(zan.getText().toString()));
		zan.performClick();
		run(() -> "1".equals(zan.getText().toString()));
		zan.performClick();
		run(() -> "2".equals(zan.getText().toString()));
		assertTrue(StandInServer.start().store().table("likes").stream().anyMatch(l -> l.get("attachid").getAsInt() == 1 && l.get("userid").getAsInt() == me.getId()));
	}

	/** The contents of the comments a list holds. */
	static String comments(ListView lv) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (lv.getAdapter().getItem(i) instanceof ArticleComment) b.append(((ArticleComment) lv.getAdapter().getItem(i)).getContent()).append('|');
		return b.toString();
	}

	@Test
	public void oldPictureDetailShowsTheCommentsAndTakesOne() {
		login();
		Activity main = oldWall().get();
		cell(oldGrid(main), 4).findViewById(R.id.row_icon).performClick();
		Activity detail = follow(main);
		assertEquals(com.soldatix.sjb.fragment.ImageDetialActivity.class, detail.getClass());
		View page = detail.findViewById(R.id.viewpager);
		ListView lv = ((com.handmark.pulltorefresh.library.PullToRefreshListView) page.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		run(() -> texts(page).contains("春游的小路上开满了花|评论|(1)") && comments(lv).equals("花真漂亮|"));
		((EditText) detail.findViewById(R.id.replycontent)).setText("拍得真好");
		detail.findViewById(R.id.btnReply).performClick();
		run(() -> comments(lv).equals("拍得真好|花真漂亮|"));
	}

	@Test
	public void oldAddScreenSendsAPictureFromTheGallery() {
		login();
		String path = mediaLibraryWithAPicture();
		Activity main = oldWall().get();
		main.findViewById(R.id.bar_btn_right).performClick();
		Activity add = follow(main);
		add.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(2));
		ShadowActivity.IntentForResult pick = forResult(add);
		assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
		shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
		shadowOf(tagDialog(add)).clickOnItem(0);
		((EditText) add.findViewById(R.id.des)).setText("新的一天");
		add.findViewById(R.id.submit).performClick();
		run(add::isFinishing);
		Store store = StandInServer.start().store();
		JsonObject article = store.table("articles").stream().filter(a -> "新的一天".equals(a.get("content").getAsString())).findFirst().get();
		assertEquals(",1,", article.get("_tabsid").getAsString());
		run(() -> store.table("attaches").stream().anyMatch(x -> x.get("articleid").getAsString().equals(article.get("id").getAsString())));
	}

	@Test
	public void oldTimelineListsMyPostsAndDeletesOne() {
		login();
		Activity center = start(com.soldatix.sjb.fragment.MyCenterActivity.class, null);
		center.findViewById(R.id.sjz).performClick();
		Activity timeline = follow(center);
		ListView posts = ((com.handmark.pulltorefresh.library.PullToRefreshListView) timeline.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		run(() -> texts(posts).contains("运动会拿了第一名|") && texts(posts).contains("第一次去海边，捡了好多贝壳|"));
		for (int i = 0; i < posts.getChildCount(); i++)
			if (texts(posts.getChildAt(i)).contains("运动会")) posts.getChildAt(i).findViewById(R.id.delete).performClick();
		run(() -> !texts(posts).contains("运动会") && texts(posts).contains("第一次去海边"));
	}
}
