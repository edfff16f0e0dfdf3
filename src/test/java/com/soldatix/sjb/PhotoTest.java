/*
 * Drives the photo screens of both the renewed and the older activities under Robolectric, with
 * every network task answered by StandInServer, whose store is reset before each test. Static
 * helpers carry the shared steps: run pumps the main looper until a condition holds, field reads
 * private members by reflection, texts flattens the visible text so an assertion can check order,
 * and choose, tag and yes click through popups and dialogs. Tests that post, like or delete call
 * login first, which saves the categories and logs user 1 in through the app's own tasks. The
 * old-wall tests need those saved categories for DBCategory.findByChannelId. Each test then checks
 * both what the screens show and the server's articles and attaches tables.
 */
package com.soldatix.sjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.soldatix.entity.ArticleAttach;
import com.soldatix.entity.ArticleComment;
import com.soldatix.entity.Category;
import com.soldatix.entity.ImageTabs;
import com.soldatix.entity.User;
import com.soldatix.local.DBCategory;
import com.soldatix.sjb.fragment.ImgGridAdapter;
import com.soldatix.sjb.renew.MainActivity;
import com.soldatix.util.FileUtil;
import com.soldatix.webservice.service.java.CategoryDownLoadTask;
import com.soldatix.webservice.service.java.UserLoginTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.Store;

/** The photo screens, new and old UI, against the stand-in server and its image host, drawn as the start draws them. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest extends ServerTestBase {

	@Before
	public void setUp() {
		// Resetting the store keeps rows posted or deleted by an earlier test out of this one, so
		// counts such as the wall's three list rows hold for every test.
		StandInServer.start().store().reset();
		// The tests write their JPEG files under external storage paths, such as FileUtil's image
		// path and DCIM/Camera, so storage must read as mounted before anything runs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Robolectric runs every test in one JVM, so this static flag would otherwise carry an
		// earlier test's upload state into this one.
		com.soldatix.common.uploadlist.UpLoadFileUtil.isLoading = false; // a new process
	}

	/** Runs the main looper, its clock going with the wall clock, until cond holds. */
	static void run(BooleanSupplier cond) {
		// The 20 s deadline is twice waitUntil's, because uploads and image downloads here take
		// more rounds of the looper.
		long end = System.currentTimeMillis() + 20000;
		while (!cond.getAsBoolean()) {
			// The deadline is checked before each round, so a condition that already holds returns
			// without any wait or assertion.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The looper clock moves 20 ms each round, unlike waitUntil, so postDelayed work and
			// timed refreshes also get to run.
			idleMain(Duration.ofMillis(20));
			try {
				// The short wall-clock sleep gives the background task threads time to finish and
				// post their answers.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt fails the test instead of letting it go on as if the condition had
				// held.
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Walks from o's own class up through its superclasses and returns the first declared field
	 * with that name, so a subclass field hides a superclass one. If no class declares the name,
	 * the walk runs past Object and ends in a NullPointerException.
	 */
	static Object field(Object o, String name) {
		for (Class<?> c = o.getClass();; c = c.getSuperclass())
			for (java.lang.reflect.Field f : c.getDeclaredFields())
				if (f.getName().equals(name)) try {
					// Needed because the fields read this way, such as viewList, mBitmap, mGrid
					// and mResource, belong to app or framework classes that do not expose them.
					f.setAccessible(true);
					return f.get(o);
				} catch (IllegalAccessException e) {
					throw new AssertionError(e);
				}
	}

	/** The visible texts under v, each followed by '|'. */
	static String texts(View v) {
		// A view that is not VISIBLE adds nothing, and the loop's visibility check also skips all
		// of its children. A TextView with empty text adds nothing either. For example, a visible
		// row holding the TextViews "评论", "" and "(1)" gives "评论|(1)|".
		String s = v.getVisibility() != View.VISIBLE ? "" : v instanceof TextView && ((TextView) v).length() > 0 ? ((TextView) v).getText() + "|" : "";
		for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	static ListView list(View root) {
		// The renewed wall, the right-hand menu and the timeline all nest their list as lv inside
		// pullrefresh_lv, so one lookup serves every caller.
		return root.findViewById(R.id.pullrefresh_lv).findViewById(R.id.lv);
	}

	static String jpeg(String path) {
		try (FileOutputStream out = new FileOutputStream(path)) {
			// A 64 by 48 blank bitmap, compressed as JPEG at quality 90, gives a small file that
			// is a real image. The parent folder must already exist, or the stream fails and the
			// test fails with it.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return path;
	}

	/** Categories stored as the start screen stores them; user 1 logged in as the login screen does it. */
	static User login() {
		// A one-slot array lets the handler and the lambdas share the reply. Message.obtain copies
		// it because the looper recycles the original once handleMessage returns.
		Message[] got = new Message[1];
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				got[0] = Message.obtain(m);
			}
		};
		new CategoryDownLoadTask(h.obtainMessage(), "").execute();
		run(() -> got[0] != null);
		// Saving each category lets later lookups find it, among them the old wall's
		// DBCategory.findByChannelId(9).
		for (Category c : (List<Category>) got[0].obj) DBCategory.saveOrUpdate(c);
		// Clearing the slot makes the next run wait for the login answer rather than return at
		// once on the category message.
		got[0] = null;
		// Account 13800000001 with password 123456, encrypted by Store.encrypt into the form the
		// server checks.
		new UserLoginTask(h.obtainMessage(), "username=13800000001&userpwd=" + Store.encrypt("123456")).execute();
		run(() -> got[0] != null);
		// Sets the current user the way a successful login does, so later screens act for user 1.
		App.getInstance().login((User) got[0].obj);
		return (User) got[0].obj;
	}

	/** Picks an entry of a tag or sort popup, once the tags have come. */
	static ListView choose(View button, int position) {
		ListView[] list = new ListView[1];
		// Each pass clicks the button and checks the newest popup. When its list has more than
		// position entries, that popup is kept; position 3 needs at least four. Otherwise the
		// popup is dismissed and the next pass opens a fresh one, once the tags have arrived.
		run(() -> {
			button.performClick();
			PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			list[0] = pop.getContentView().findViewById(R.id.listView);
			if (list[0].getAdapter().getCount() > position) return true;
			pop.dismiss();
			return false;
		});
		// Clicking through the shadow calls the list's item listener, just as a tap on that row
		// would.
		shadowOf(list[0]).performItemClick(position);
		return list[0];
	}

	/** The next activity started for a result (plain starts are listed there too, with -1). */
	static ShadowActivity.IntentForResult forResult(Activity act) {
		ShadowActivity.IntentForResult r;
		while ((r = shadowOf(act).getNextStartedActivityForResult()).requestCode == -1);
		return r;
	}

	/** Picks a tag in the add screen's tag dialog, which opens once the tags have come. */
	static void tag(Activity add, int which) {
		AlertDialog[] d = new AlertDialog[1];
		// Clicking choosetab repeats until the newest alert dialog carries the title 复选框. The
		// title check keeps an older dialog that is still the latest from being taken for the tag
		// dialog.
		run(() -> add.findViewById(R.id.choosetab).performClick() && (d[0] = ShadowAlertDialog.getLatestAlertDialog()) != null
				&& "复选框".equals(shadowOf(d[0]).getTitle()));
		// Clicking an item ticks that tag, and the positive button then confirms the choice. In
		// these tests tag 2 leads to ",3," and tag 0 to ",1," in the article's _tabsid.
		shadowOf(d[0]).clickOnItem(which);
		d[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Answers 是 to the app's confirm dialog. */
	static void yes() {
		// Relies on the confirm dialog being the most recent alert dialog shown.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	static boolean attached(String articleId, int count) {
		// True only on an exact count, so waiting for 2 does not stop when only the first of two
		// uploads has arrived.
		return StandInServer.start().store().table("attaches").stream().filter(x -> x.get("articleid").getAsString().equals(articleId)).count() == count;
	}

	static JsonObject article(String content) {
		// get() throws NoSuchElementException when no article has this content, so callers look up
		// an article only after the add screen has finished.
		return StandInServer.start().store().table("articles").stream().filter(a -> content.equals(a.get("content").getAsString())).findFirst().get();
	}

	/** A content provider whose every query answers one row. */
	static void provider(String authority, String[] columns, Object... row) {
		// Every query ignores its URI, selection and order and returns a new one-row MatrixCursor,
		// and writes change nothing. Registered under MediaStore.AUTHORITY, this lets the album
		// screens list the single picture.
		ShadowContentResolver.registerProviderInternal(authority, new ContentProvider() {
			public Cursor query(Uri u, String[] c, String w, String[] a, String o) {
				MatrixCursor cursor = new MatrixCursor(columns);
				cursor.addRow(row);
				return cursor;
			}
			public boolean onCreate() { return true; }
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String w, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String w, String[] a) { return 0; }
		});
	}

	@Test
	public void wallFiltersSortsAndOpensAPictureWithItsLargeViewAndComments() {
		MainActivity main = start(MainActivity.class, null);
		// The field is read by reflection, and its view is the root for the wall's buttons and
		// list.
		View page = ((Fragment) field(main, "f3")).getView();
		ListView grid = list(page);
		run(() -> grid.getAdapter().getCount() == 3); // five pictures in two rows, and the footer
		// Entry 0 of this popup is the 全部 item, as the next line checks, so position 3 picks a
		// particular tag.
		ListView tabs = choose(page.findViewById(R.id.lbpx), 3);
		assertEquals("全部", ((ImageTabs) tabs.getAdapter().getItem(0)).getTypes());
		// The filter is applied once 春游 shows and 运动会 is gone.
		run(() -> texts(grid).contains("春游") && !texts(grid).contains("运动会"));
		// Entry 1 of the second popup changes the order, which the next line checks by the leading
		// captions.
		choose(page.findViewById(R.id.mrpx), 1);
		run(() -> texts(grid).startsWith("春游的小路上开满了花|春游的小路上开满了花|第一次去海边"));

		// the first cell of the second row is the list's fourth picture
		grid.getChildAt(1).findViewById(R.id.frame_layout1).performClick();
		Activity detail = follow(main);
		// The detail receives the whole picture list, and index 3 matches the fourth picture that
		// was tapped.
		ArticleAttach shown = ((List<ArticleAttach>) detail.getIntent().getSerializableExtra("LISTATTACH")).get(3);
		View current = ((List<View>) field(detail, "viewList")).get(3);
		assertTrue(texts(current).contains(shown.getContent()));
		String file = new File(shown.getFilePath()).getName();
		// The detail saves the picture under FileUtil.getSDAFinalPath with the name taken from its
		// file path, so a non-empty file there shows the download finished.
		run(() -> new File(FileUtil.getSDAFinalPath(), file).length() > 0);

		current.findViewById(R.id.iv).performClick();
		Activity large = follow(detail);
		// The large view is ready once the image view's private mBitmap has been set. "(1/1)"
		// shows that only that one picture was passed on.
		run(() -> field(large.findViewById(R.id.image), "mBitmap") != null);
		assertEquals("(1/1)", ((TextView) large.findViewById(R.id.pageLabel)).getText().toString());

		detail.findViewById(R.id.replycontent).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.replycontent)).setText("真好看");
		dialog.findViewById(R.id.btnReply).performClick();
		// The toast is the sign that the server accepted the comment. Only after that does the
		// comment screen opened next contain it.
		run(() -> "评论成功!".equals(ShadowToast.getTextOfLatestToast()));
		detail.findViewById(R.id.btnReply).performClick();
		Activity comments = follow(detail);
		run(() -> texts(comments.getWindow().getDecorView()).contains("真好看"));
	}

	@Test
	public void wallShowsOnePageAfterTwoQuickTagChoices() {
		MainActivity main = start(MainActivity.class, null);
		View page = ((Fragment) field(main, "f3")).getView();
		ListView grid = list(page);
		// Waits for the first page to arrive before the two choices, so the counts that follow
		// come only from the tag's pages.
		run(() -> grid.getAdapter().getCount() == 3);
		choose(page.findViewById(R.id.lbpx), 3);
		choose(page.findViewById(R.id.lbpx), 3); // before the first choice's page has come
		run(() -> texts(grid).contains("春游") && !texts(grid).contains("运动会"));
		// Running the looper for another 1.5 s gives a late answer to the first choice time to
		// land. Then the count below shows whether it added a second page.
		long settled = System.currentTimeMillis() + 1500;
		run(() -> System.currentTimeMillis() > settled);
		assertEquals(3, grid.getAdapter().getCount()); // the tag's four pictures in two rows, and the footer
	}

	@Test
	public void anAlbumFolderShowsItsPictures() {
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		camera.mkdirs();
		jpeg(camera + "/beach.jpg");
		// the folder list opens a folder by its full path
		Activity album = start(com.soldatix.muilphoto.AlbumActivity.class, new Intent().putExtra("path", camera.getPath()));
		GridView grid = album.findViewById(R.id.myGrid);
		// One cell, for the single JPEG written into the folder.
		run(() -> grid.getAdapter().getCount() == 1);
	}

	@Test
	public void picturesTakenAndPickedFromAnAlbumReachTheImageHostAndTheWall() {
		// Logging in first makes the add screen post as user 1.
		login();
		String beach = jpeg(FileUtil.getSDImagePath() + "beach.jpg");
		// the device's media library holds that picture
		provider(MediaStore.AUTHORITY, new String[] { MediaStore.Images.Media.DATA }, beach);
		MainActivity main = start(MainActivity.class, null);
		View page = ((Fragment) field(main, "f3")).getView();
		run(() -> list(page).getAdapter().getCount() == 3);
		page.findViewById(R.id.bar_btn_right1).performClick();
		// Building the add screen from the started intent keeps its controller, so it can be
		// paused and resumed later.
		ActivityController<?> add = Robolectric.buildActivity(com.soldatix.sjb.renew.CZJNCImageAddActivity.class, shadowOf(main).getNextStartedActivity()).setup();

		// the camera writes where the app asks and answers OK
		add.get().onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(1));
		ShadowActivity.IntentForResult camera = forResult(add.get());
		// The test writes the photo itself at the EXTRA_OUTPUT path that the app asked for, since
		// no camera runs here.
		String shot = jpeg(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The result data is empty, so the app must take the picture from the output path it
		// chose.
		shadowOf(add.get()).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

		// Menu item 2 opens the folder list. That list sees one folder, from the provider's single
		// row.
		add.get().onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(2));
		Activity albums = follow(add.get());
		ListView folders = albums.findViewById(R.id.listview);
		run(() -> folders.getAdapter().getCount() == 1);
		shadowOf(folders).performItemClick(0);
		Activity album = follow(albums);
		// populateItems creates the grid's child views, so child 0 exists to be toggled.
		shadowOf((GridView) album.findViewById(R.id.myGrid)).populateItems();
		((GridView) album.findViewById(R.id.myGrid)).getChildAt(0).findViewById(R.id.toggle_button).performClick();
		album.findViewById(R.id.bar_btn_right1).performClick();
		assertTrue(album.isFinishing() && albums.isFinishing());
		// Pausing and resuming the add screen lets it pick up the album choice.
		add.pause().resume();
		// The camera shot comes first, then the album picture, then the ADD entry that stands for
		// the add cell.
		assertEquals(List.of(shot, beach, "ADD"), ((ImgGridAdapter) ((GridView) add.get().findViewById(R.id.grid_img)).getAdapter()).getImages());
		// a picture that loads late does not cover the add cell, which a bound view now shows
		GridView cells = add.get().findViewById(R.id.grid_img);
		long loaded = System.currentTimeMillis() + 1500;
		run(() -> System.currentTimeMillis() > loaded);
		// mResource holding add_img means the last cell still shows the add drawable after
		// pictures had 1.5 s to load.
		assertEquals(R.drawable.add_img, field(cells.getChildAt(2).findViewById(R.id.img_item), "mResource"));

		tag(add.get(), 2);
		// Tag 2 shows as "旅行," on the button.
		run(() -> "旅行,".equals(((TextView) add.get().findViewById(R.id.choosetab)).getText().toString()));
		add.get().findViewById(R.id.qx).performClick();
		// Item 0 of this dialog gives the stored article _isShow 0, as checked below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		((EditText) add.get().findViewById(R.id.des)).setText("海边日落&晚霞");
		add.get().findViewById(R.id.submit).performClick();
		run(add.get()::isFinishing);
		JsonObject article = article("海边日落&晚霞");
		assertEquals(",3,", article.get("_tabsid").getAsString());
		assertEquals(0, article.get("_isShow").getAsInt());
		// Both pictures, the shot and the album one, must end up attached to the new article.
		run(() -> attached(article.get("id").getAsString(), 2));

		((com.soldatix.sjb.renew.CZJNCFragment) field(main, "f3")).doRequestService();
		run(() -> texts(list(page)).contains("海边日落&晚霞|"));
	}

	@Test
	public void myTimelineListsMyPostsByYearShowsLargeAndDeletes() {
		login();
		MainActivity main = start(MainActivity.class, null);
		View page = ((Fragment) field(main, "f3")).getView();
		run(() -> list(page).getAdapter().getCount() == 3);
		page.findViewById(R.id.bar_btn_right).performClick();
		View menu = ((Fragment) field(main, "rightFragment")).getView();
		// The right menu is ready once both of the user's posts are listed.
		run(() -> texts(list(menu)).contains("运动会拿了第一名") && texts(list(menu)).contains("第一次去海边"));
		shadowOf(list(menu)).performItemClick(0);
		Activity timeline = follow(main);
		ListView posts = list(timeline.getWindow().getDecorView());
		run(() -> posts.getChildCount() == 2);
		// Taking the year of the date two days back, rather than today's, keeps this right on the
		// first days of January, when the two differ.
		String year = "" + java.time.LocalDate.now().minusDays(2).getYear();
		assertEquals(year, ((TextView) posts.getChildAt(0).findViewById(R.id.year)).getText().toString());

		// the beach post has two pictures: the first opens large, the second goes
		GridView pictures = posts.getChildAt(1).findViewById(R.id.gridview);
		// Tapping a picture opens a dialog. Its item 0 opens the large view, which counts the
		// post's two pictures.
		shadowOf(pictures).performItemClick(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("(1/2)", ((TextView) follow(timeline).findViewById(R.id.pageLabel)).getText().toString());
		shadowOf(pictures).performItemClick(1);
		// Item 1 removes the picture. After yes confirms, article 31 keeps one attachment and its
		// grid shrinks to one cell.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		yes();
		run(() -> attached("31", 1) && ((GridView) posts.getChildAt(1).findViewById(R.id.gridview)).getAdapter().getCount() == 1);

		posts.getChildAt(0).findViewById(R.id.delete).performClick();
		// Confirming the delete of the first row removes article 32 from the server, and only the
		// beach post stays listed.
		yes();
		run(() -> posts.getChildCount() == 1 && texts(posts).contains("第一次去海边"));
		assertTrue(StandInServer.start().store().table("articles").stream().noneMatch(a -> a.get("id").getAsString().equals("32")));
	}

	static GridView oldGrid(Activity act) {
		// The old wall's grid is kept in the private field mGrid of the pull_refresh_list view.
		return (GridView) field(act.findViewById(R.id.pull_refresh_list), "mGrid");
	}

	@Test
	public void oldWallFiltersMarksMyLikesTogglesOneAndOpensACommentedPicture() {
		// Logging in saves the categories that selectItem needs. Logging out again makes the wall
		// load first for nobody, and me is kept for the later login.
		User me = login();
		App.getInstance().logout();
		ActivityController<com.soldatix.sjb.fragment.MainActivity> c = Robolectric.buildActivity(com.soldatix.sjb.fragment.MainActivity.class).setup();
		Activity main = c.get();
		c.get().selectItem(DBCategory.findByChannelId(9).get(0)); // the left menu's 成长纪念册
		// The check waits for the view to exist first, because the fragment that holds it is added
		// only after selectItem.
		run(() -> main.findViewById(R.id.pull_refresh_list) != null && oldGrid(main).getCount() == 5);
		GridView grid = oldGrid(main);
		choose(main.findViewById(R.id.lbpx), 2);
		// Entry 2 of the tag popup leaves only picture 3.
		run(() -> grid.getCount() == 1 && ((ArticleAttach) grid.getAdapter().getItem(0)).getId() == 3);
		choose(main.findViewById(R.id.lbpx), 0);
		run(() -> grid.getCount() == 5);
		// Back to all five, with picture 4 first and unliked, since no one is logged in.
		assertTrue(((ArticleAttach) grid.getAdapter().getItem(0)).getId() == 4 && !((ArticleAttach) grid.getAdapter().getItem(0)).isZan());

		// back from logging in, the wall marks the picture I like
		App.getInstance().login(me);
		// Resuming reloads the wall for the now logged-in user, so it can mark the liked picture.
		c.pause().resume();
		run(() -> ((ArticleAttach) grid.getAdapter().getItem(0)).isZan());
		TextView zan = grid.getChildAt(1).findViewById(R.id.zan);
		assertEquals(1, (int) ((ArticleAttach) grid.getAdapter().getItem(1)).getId());
		assertEquals("1", zan.getText().toString());
		zan.performClick();
		// Liking picture 1 raises its count from 1 to 2.
		run(() -> "2".equals(zan.getText().toString()));
		// coming back binds the wall anew from its items: the count stays
		c.pause().resume();
		// A new view for the cell shows the rows were bound again after the resume.
		run(() -> grid.getChildAt(1).findViewById(R.id.zan) != zan);
		TextView again = grid.getChildAt(1).findViewById(R.id.zan);
		assertEquals("2", again.getText().toString());
		again.performClick();
		// A second click takes the like back, so the count returns to 1.
		run(() -> "1".equals(again.getText().toString()));

		grid.getChildAt(0).findViewById(R.id.row_icon).performClick();
		Activity detail = follow(main);
		View pager = detail.findViewById(R.id.viewpager);
		ListView lv = ((com.handmark.pulltorefresh.library.PullToRefreshListView) pager.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// Item 0 of the comment list is the header, so item 1 is the first comment.
		run(() -> texts(pager).contains("春游的小路上开满了花|评论|(1)") && ((ArticleComment) lv.getAdapter().getItem(1)).getContent().equals("花真漂亮"));
		((EditText) detail.findViewById(R.id.replycontent)).setText("拍得真好");
		detail.findViewById(R.id.btnReply).performClick();
		// The new comment lands at position 1, ahead of the older one, and the count goes from 2
		// to 3.
		run(() -> lv.getAdapter().getCount() == 3 && ((ArticleComment) lv.getAdapter().getItem(1)).getContent().equals("拍得真好"));
	}

	@Test
	public void oldPictureDetailCountsACommentAfterPagingBack() {
		login();
		ActivityController<com.soldatix.sjb.fragment.MainActivity> c = Robolectric.buildActivity(com.soldatix.sjb.fragment.MainActivity.class).setup();
		Activity main = c.get();
		c.get().selectItem(DBCategory.findByChannelId(9).get(0));
		run(() -> main.findViewById(R.id.pull_refresh_list) != null && oldGrid(main).getCount() == 5);
		oldGrid(main).getChildAt(0).findViewById(R.id.row_icon).performClick();
		Activity detail = follow(main);
		android.support.v4.view.ViewPager pager = detail.findViewById(R.id.viewpager);
		View page0 = pager.getChildAt(0);
		ListView lv = ((com.handmark.pulltorefresh.library.PullToRefreshListView) page0.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// Two adapter items: the header and one comment.
		run(() -> texts(page0).contains("春游的小路上开满了花|评论|(1)") && lv.getAdapter().getCount() == 2);
		TextView count = page0.findViewById(R.id.plNumber);
		// to the next picture and back: the page shows its comments again
		pager.setCurrentItem(1);
		pager.setCurrentItem(0);
		((EditText) detail.findViewById(R.id.replycontent)).setText("拍得真好");
		detail.findViewById(R.id.btnReply).performClick();
		run(() -> lv.getAdapter().getCount() == 3);
		// Scrolling the list to the comment lets the count label show the new total of two.
		lv.setSelection(1);
		run(() -> "(2)".equals(count.getText().toString()));
	}

	@Test
	public void oldTimelineDeletesAPostAndItsHeadAddsAPictureFromTheGallery() {
		login();
		Activity center = start(com.soldatix.sjb.fragment.MyCenterActivity.class, null);
		center.findViewById(R.id.sjz).performClick();
		Activity timeline = follow(center);
		ListView posts = ((com.handmark.pulltorefresh.library.PullToRefreshListView) timeline.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		run(() -> texts(posts).contains("运动会拿了第一名|") && texts(posts).contains("第一次去海边，捡了好多贝壳|"));
		// Only the row containing 运动会 has its delete clicked, and no confirm dialog is answered
		// here.
		for (int i = 0; i < posts.getChildCount(); i++)
			if (texts(posts.getChildAt(i)).contains("运动会")) posts.getChildAt(i).findViewById(R.id.delete).performClick();
		run(() -> !texts(posts).contains("运动会") && texts(posts).contains("第一次去海边"));

		timeline.findViewById(R.id.header).performClick();
		Activity add = follow(timeline);
		add.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(2));
		ShadowActivity.IntentForResult pick = forResult(add);
		// Unlike the renewed add screen, menu item 2 here hands off to a system chooser, and its
		// result carries the picture's file URI as data.
		assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
		String path = jpeg(FileUtil.getSDImagePath() + "new.jpg");
		shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
		tag(add, 0);
		((EditText) add.findViewById(R.id.des)).setText("新的一天");
		add.findViewById(R.id.submit).performClick();
		run(add::isFinishing);
		// Tag 0 is stored as ",1,", and the single picture must be attached.
		assertEquals(",1,", article("新的一天").get("_tabsid").getAsString());
		run(() -> attached(article("新的一天").get("id").getAsString(), 1));
	}
}
