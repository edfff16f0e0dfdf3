/*
 * Runs Robolectric tests of the account screens through their real views against the server that
 * StandInServer.start() returns. Before each test the server data is reset, the app is logged out,
 * local User rows are deleted and external storage is marked as mounted; afterwards both
 * third-party test identities are cleared. The static helpers type into fields, click views, wait
 * for a given latest toast, advance the main looper's clock, and launch the activity that a screen
 * started, so each test follows a user's path and then checks the server fields and the locally
 * stored login.
 */
package com.soldatix.sjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.dorlevel.blood.util.CommonUtil;
import com.soldatix.entity.ExpertorAsk;
import com.soldatix.entity.SubscribeinfosList;
import com.soldatix.entity.User;
import com.soldatix.image.ActCropImage;
import com.soldatix.local.DBUser;
import com.soldatix.sjb.more.ActModifyPwd;
import com.soldatix.sjb.more.ActMyProfile;
import com.soldatix.sjb.renew.*;
import com.soldatix.util.PreferenceUtil;
import com.soldatix.widget.MyCustomTitleBar;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.Store;

/** 我: login, third-party login, registration, the center, profile, password, my asks and messages. */
public class AccountTest extends ServerTestBase {

	/** The live server's data (a test may stop and start the server). */
	static Store store() {
		// Calls start() each time instead of caching, so the store always belongs to the server
		// instance that is running now.
		return StandInServer.start().store();
	}

	@Before
	public void fresh() {
		store().reset();
		// Logging out and deleting local User rows ensures no stored login prefills the login form
		// or the center of an earlier test.
		App.getInstance().logout();
		DBUser.db.delete("User", null, null);
		// Marked as mounted so that code checking the external storage state finds it available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void noIdentity() {
		// Clearing both identities keeps one test's third-party login out of the next test.
		Platform.setTestIdentity("SinaWeibo", null, null, null, null);
		Platform.setTestIdentity("QZone", null, null, null, null);
	}

	static View view(Object at, int id) {
		// Accepts an Activity or any View, such as a dialog's decor view.
		return at instanceof Activity ? ((Activity) at).findViewById(id) : ((View) at).findViewById(id);
	}

	/** Types the texts into the fields: id, text, id, text... */
	static void type(Object at, Object... idText) {
		// The arguments are read in pairs of an Integer id and a String text; an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < idText.length; i += 2)
			((TextView) view(at, (Integer) idText[i])).setText((String) idText[i + 1]);
	}

	static String text(Object at, int id) {
		return ((TextView) view(at, id)).getText().toString();
	}

	static void click(Object at, int id) {
		view(at, id).performClick();
	}

	static void toast(String text) {
		// Waits until the latest toast has this text, so earlier toasts with other text are passed
		// over.
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Lets delayed work of the main thread run. */
	static void later(long ms) {
		// Advances the main looper's clock, which runs delayed tasks such as the one-second
		// countdown ticks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Starts the activity of class cls that act started (others it started are passed over). */
	static <T extends Activity> T open(Activity act, Class<T> cls) {
		Intent[] next = new Intent[1];
		// Each call to getNextStartedActivity removes one intent, so non-matching intents are
		// skipped. The one-element array lets the lambda hand the matching intent out, because a
		// lambda cannot assign a local variable.
		waitUntil(() -> (next[0] = shadowOf(act).getNextStartedActivity()) != null
				&& next[0].getComponent().getClassName().equals(cls.getName()));
		// setup drives the new activity through create, start and resume.
		return Robolectric.buildActivity(cls, next[0]).setup().get();
	}

	/** 我 of the main screen, once it shows the view with that id. */
	static View me(MainActivity main, int id) {
		click(main, R.id.me);
		View frame = main.findViewById(R.id.frame);
		// Returns the whole frame, not the matched view, so callers can look up other ids in it.
		waitUntil(() -> frame.findViewById(id) != null && frame.findViewById(id).isShown());
		return frame;
	}

	/** The user logged in and stored as the app's login does. */
	static void loginAs(String name) {
		// Builds the user from the server's JSON record and adds the plain password and the
		// keep/last flags, so it is logged in and stored the way a login with remember checked
		// would be.
		User u = CommonUtil.gson.fromJson(store().user(name), User.class);
		u.setUserPwd("123456");
		u.setIsKeep(1);
		u.setIsLast(1);
		App.getInstance().login(u);
		DBUser.saveLoginUser(u);
	}

	static String server(String user, String key) {
		// Reads one field of the server's record for that user as a string.
		return store().user(user).get(key).getAsString();
	}

	@Test
	public void loginThroughMe() {
		View me = me(start(MainActivity.class, null), R.id.btn_login_online);
		type(me, R.id.etxt_username, "13800000001", R.id.etxt_password, "654321");
		click(me, R.id.btn_login_online);
		// A wrong password only produces a toast and leaves the app logged out.
		toast("密码错误");
		assertFalse(App.getInstance().isLogin());
		type(me, R.id.etxt_password, "123456");
		((CheckBox) view(me, R.id.ckbox_remember)).setChecked(true);
		click(me, R.id.btn_login_online);
		// The userName view exists only once the center has replaced the login form.
		waitUntil(() -> view(me, R.id.userName) != null);
		toast("登录成功!");
		assertEquals("小明妈妈", text(me, R.id.userName));
		User stored = DBUser.find();
		assertEquals("123456", stored.getUserPwd());
		// The subscription list is stored under the user's id followed by a fixed suffix.
		SubscribeinfosList subs = PreferenceUtil.find(stored.getId() + "SUBSCRIHEINFOSLIST", SubscribeinfosList.class);
		assertEquals(1, subs.getList().size());
		// the next start fills in the stored user
		App.getInstance().logout();
		View again = me(start(MainActivity.class, null), R.id.btn_login_online);
		// Because remember was checked, both fields are filled from the stored user after a fresh
		// start.
		assertEquals("13800000001", text(again, R.id.etxt_username));
		assertEquals("123456", text(again, R.id.etxt_password));
	}

	@Test
	public void lockedAccountVerifiesItsCode() {
		MainActivity main = start(MainActivity.class, null);
		View me = me(main, R.id.btn_login_online);
		type(me, R.id.etxt_username, "13800000002", R.id.etxt_password, "123456");
		click(me, R.id.btn_login_online);
		// For this account a correct login opens the code screen instead of logging in; verifying
		// the code sent to user id 2 sets isLock to 0.
		MYRegisterAcitvity reg = open(main, MYRegisterAcitvity.class);
		click(reg, R.id.hqyzm);
		waitUntil(() -> store().code(2) != null);
		type(reg, R.id.code, store().code(2));
		click(reg, R.id.btn_zc);
		toast("注册成功!");
		assertEquals("0", server("13800000002", "isLock"));
	}

	@Test
	public void registerChecksThenCodeUnlocks() {
		MainActivity main = start(MainActivity.class, null);
		((MyCustomTitleBar) view(me(main, R.id.title_bar), R.id.title_bar)).mGetBtnRight1().performClick();
		MYRegisterAcitvity reg = open(main, MYRegisterAcitvity.class);
		// A number that is too short is rejected before any request is made.
		type(reg, R.id.etxt_username, "1390000");
		click(reg, R.id.hqyzm);
		toast("帐号格式不正确,请输入正确的手机号!");
		type(reg, R.id.etxt_username, "13900000009", R.id.etxt_password, "abc123", R.id.etxt_password2, "abc124");
		click(reg, R.id.hqyzm);
		toast("两次密码不一致,请重新输入新密码");
		type(reg, R.id.etxt_password2, "abc123");
		click(reg, R.id.hqyzm);
		// The countdown starts at 300, and one second of looper time brings it to 299.
		waitUntil(() -> text(reg, R.id.hqyzm).equals("发送成功(300秒)"));
		later(1000);
		assertEquals("发送成功(299秒)", text(reg, R.id.hqyzm));
		// Sending the code already created the account, with the encrypted password and isLock 1
		// until the code is verified.
		assertEquals(Store.encrypt("abc123"), server("13900000009", "password"));
		assertEquals("1", server("13900000009", "isLock"));
		String code = store().code(Integer.parseInt(server("13900000009", "id")));
		// Chooses a six-digit code that cannot equal the real one.
		type(reg, R.id.code, code.equals("000000") ? "111111" : "000000");
		click(reg, R.id.btn_zc);
		toast("验证码错误");
		type(reg, R.id.code, code);
		click(reg, R.id.btn_zc);
		toast("注册成功!");
		assertEquals("0", server("13900000009", "isLock"));
		// the countdown stops with the screen
		later(2000);
		// Two more seconds leave the label at 299, so no tick runs after the successful
		// verification.
		assertEquals("发送成功(299秒)", text(reg, R.id.hqyzm));
	}

	@Test
	public void countdownStopsWhenBackLeavesTheCodeScreens() {
		loginAs("13800000002");
		// Both code screens are checked the same way, with a logged-in user present.
		for (Class<? extends Activity> cls : new Class[] { MYRegisterAcitvity.class, SendMessageActivity.class }) {
			org.robolectric.android.controller.ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, new Intent()).setup();
			click(c.get(), R.id.hqyzm);
			waitUntil(() -> text(c.get(), R.id.hqyzm).equals("发送成功(300秒)"));
			c.get().onBackPressed();
			// After back and a full teardown, advancing the clock must not change the label.
			c.pause().stop().destroy();
			later(2000);
			assertEquals("发送成功(300秒)", text(c.get(), R.id.hqyzm));
		}
	}

	@Test
	public void oldRegisterThenOldLogin() {
		MainActivity main = start(MainActivity.class, null);
		// me returns the center frame once btn_zc is shown, and the click then goes to btn_zc
		// inside that frame.
		click(me(main, R.id.btn_zc), R.id.btn_zc);
		RegisterActivity reg = open(main, RegisterActivity.class);
		type(reg, R.id.etxt_username, "13900000008", R.id.etxt_password, "abc123", R.id.etxt_password2, "abc123");
		click(reg, R.id.btn_zc);
		SendMessageActivity sms = open(reg, SendMessageActivity.class);
		click(sms, R.id.hqyzm);
		// The ID extra carries the new user's id, which is used to fetch the code the server
		// issued.
		int id = sms.getIntent().getIntExtra("ID", -1);
		waitUntil(() -> store().code(id) != null);
		type(sms, R.id.code, store().code(id));
		click(sms, R.id.btn_zc);
		toast("注册成功!");
		later(2000);
		// The label stays at 300 after success, so the countdown stopped.
		assertEquals("发送成功(300秒)", text(sms, R.id.hqyzm));
		LoginActivity login = open(sms, LoginActivity.class);
		type(login, R.id.etxt_username, "13900000008", R.id.etxt_password, "abc123");
		click(login, R.id.btn_login_online);
		toast("登录成功!");
		assertTrue(App.getInstance().isLogin());
		assertEquals("13900000008", DBUser.find().getUserName());
	}

	@Test
	public void thirdPartyBoundLogsInUnboundRegisters() {
		// This identity is already bound to an existing account, so clicking logs straight into
		// that account.
		Platform.setTestIdentity("SinaWeibo", "sina-3001", "阳光爸爸", "t1", "");
		View me = me(start(MainActivity.class, null), R.id.btn_sina);
		click(me, R.id.btn_sina);
		waitUntil(() -> view(me, R.id.userName) != null);
		assertEquals("13800000003", App.getInstance().getLoginUser().getUserName());
		// The bound account's subscription list is stored under its id, which is 3.
		waitUntil(() -> PreferenceUtil.find("3SUBSCRIHEINFOSLIST", SubscribeinfosList.class) != null);

		App.getInstance().logout();
		Platform.setTestIdentity("QZone", "qq-77", "QQ用户", "t2", "");
		View me2 = me(start(MainActivity.class, null), R.id.btn_qq);
		click(me2, R.id.btn_qq);
		// An unbound identity opens a dialog; waiting for btn_qx makes sure its layout is in place
		// before typing.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_qx) != null);
		View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		type(d, R.id.etxt_username, "13900000077", R.id.etxt_password, "abc123");
		click(d, R.id.btn_zc);
		waitUntil(() -> view(me2, R.id.userName) != null);
		assertEquals("13900000077", App.getInstance().getLoginUser().getUserName());
		// Registering through the dialog stores the platform's openid on the new server record.
		assertEquals("qq-77", server("13900000077", "_openid"));
		waitUntil(() -> PreferenceUtil.find(server("13900000077", "id") + "SUBSCRIHEINFOSLIST", SubscribeinfosList.class) != null);
		assertEquals("abc123", DBUser.find().getUserPwd());
	}

	@Test
	public void oldThirdPartyRegisterSendsNameAndIconWholeAndKeepsItsPassword() {
		// The icon URL holds "?", "&" and "=", and the nickname holds "&", so both must reach the
		// server unchanged.
		String icon = "http://www.image-server.example/files/avatar_2.png?s=100&t=1";
		Platform.setTestIdentity("QZone", "qq-78", "小明&小红", "t3", icon);
		LoginActivity a = start(LoginActivity.class, new Intent());
		click(a, R.id.btn_qq);
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_qx) != null);
		View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		type(d, R.id.etxt_username, "13900000078", R.id.etxt_password, "abc123");
		click(d, R.id.btn_zc);
		// LoginActivity finishes once the registration has logged the user in.
		waitUntil(a::isFinishing);
		assertEquals("小明&小红", server("13900000078", "nickName"));
		assertEquals(icon, server("13900000078", "avatar"));
		// The password typed in the dialog is the one stored locally.
		assertEquals("abc123", DBUser.find().getUserPwd());
	}

	@Test
	public void centerShowsCountsAndLinks() {
		loginAs("13800000001");
		MainActivity main = start(MainActivity.class, null);
		View me = me(main, R.id.userName);
		// The two counts are shown inside full-width parentheses.
		waitUntil(() -> text(me, R.id.number).equals("（1）") && text(me, R.id.number2).equals("（1）"));
		MyCustomTitleBar bar = (MyCustomTitleBar) view(me, R.id.title_bar);
		// links and to are parallel arrays: each click must start the activity at the same index.
		View[] links = { view(me, R.id.bjzl), view(me, R.id.tw), view(me, R.id.xx), view(me, R.id.sjz), bar.mGetBtnRight(), bar.mGetBtnRight1() };
		Class<?>[] to = { MYMyProfileActivity.class, MYMyAskListAcitvity.class, MYMyMessageListActivity.class, MYTimeLineActivity.class,
				MYSettingActivity.class, MYArticleSearchAcitivity.class };
		for (int i = 0; i < links.length; i++) {
			links[i].performClick();
			open(main, to[i].asSubclass(Activity.class));
		}
	}

	@Test
	public void centerStaysWhenTheMainScreenComesBack() {
		loginAs("13800000001");
		org.robolectric.android.controller.ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, null).setup();
		View frame = me(c.get(), R.id.userName);
		// A full pause, stop, restart cycle must not bring back the login form.
		c.pause().stop().restart().start().resume();
		later(500);
		assertTrue(frame.findViewById(R.id.userName).isShown());
	}

	@Test
	public void profileSavedAndReloaded() {
		loginAs("13800000001");
		MYMyProfileActivity p = start(MYMyProfileActivity.class, null);
		assertEquals("小明妈妈", text(p, R.id.etxt_tname));
		type(p, R.id.etxt_tname, "小明的妈妈", R.id.etxt_qq, "20002", R.id.etxt_address, "人民路2号");
		// the picker's 取消 (its positive button) keeps the birthday, 设置 (negative) takes the date
		String[] shown = { "1985-03-02", "2010-06-01" };
		int[] buttons = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE };
		for (int i = 0; i < 2; i++) {
			click(p, R.id.modifysr);
			DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
			// The month is zero-based, so 5 is June. The first pass cancels and keeps the stored
			// birthday; the second sets the date.
			d.updateDate(2010, 5, 1);
			d.getButton(buttons[i]).performClick();
			// Runs tasks the button posted before the field is read.
			later(0);
			assertEquals(shown[i], text(p, R.id.etxt_sr));
		}
		click(p, R.id.btn_submit);
		toast("个人资料修改成功");
		assertEquals("小明的妈妈", server("13800000001", "nickName"));
		assertEquals("2010-06-01", server("13800000001", "birthday"));
		MYMyProfileActivity again = start(MYMyProfileActivity.class, null);
		assertEquals("小明的妈妈", text(again, R.id.etxt_tname));
		assertEquals("20002", text(again, R.id.etxt_qq));
		assertEquals("人民路2号", text(again, R.id.etxt_address));
		// the stored login stays the last user
		assertEquals("小明的妈妈", DBUser.find().getNickName());
	}

	/** Picks a picture from the album on the profile screen p, crops it and uploads it. */
	static void avatar(Activity p) throws Exception {
		File pic = new File(Environment.getExternalStorageDirectory(), "a.png");
		// Copies a fixture image to external storage so that the album can return a file URI for
		// it.
		Files.copy(new File("stubs/server/files/avatar_2.png").toPath(), pic.toPath());
		// Context item 2 starts the album pick for result.
		p.onContextItemSelected(new RoboMenuItem(2));
		Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
		// A successful pick starts cropping for result, and the crop's result is then delivered
		// back to the profile screen.
		Intent toCrop = shadowOf(p).getNextStartedActivityForResult().intent;
		ActCropImage crop = Robolectric.buildActivity(ActCropImage.class, toCrop).setup().get();
		click(crop, R.id.btn_ok);
		shadowOf(p).receiveResult(toCrop, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
		toast("上传头像成功!");
	}

	@Test
	public void avatarCroppedAndUploaded() throws Exception {
		loginAs("13800000001");
		MYMyProfileActivity p = start(MYMyProfileActivity.class, null);
		click(p, R.id.modifymm);
		MYModifyPwdActivity m = open(p, MYModifyPwdActivity.class);
		type(m, R.id.etxt_pwd_old, "123456", R.id.etxt_pwd_new1, "654321", R.id.etxt_pwd_new2, "654321");
		click(m, R.id.btn_submit);
		toast("密码修改成功");
		avatar(p);
		String avatar = App.getInstance().getLoginUser().getAvatar();
		// The avatar path starts with "upload/", and the rest names a file in the server's upload
		// directory.
		assertTrue(new File(StandInServer.start().uploadDir(), avatar.replace("upload/", "")).isFile());
		assertEquals(avatar, DBUser.find().getAvatar());
		// The password changed earlier in this test is still in the stored login after the avatar
		// upload.
		assertEquals("654321", DBUser.find().getUserPwd());
	}

	@Test
	public void aPickedPictureWithoutAFilePathDoesNotCropTheLastOne() throws Exception {
		loginAs("13800000001");
		MYMyProfileActivity p = start(MYMyProfileActivity.class, null);
		avatar(p);
		// a picture the gallery keeps online: its row names no file
		PhotoTest.provider("online.pictures", new String[] { "_display_name", "mime_type" }, "b.jpg", "image/jpeg");
		p.onContextItemSelected(new RoboMenuItem(2));
		Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
		shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://online.pictures/1")));
		// A content row with no file path must not start a crop, not even of the picture picked
		// before it.
		assertNull(shadowOf(p).getNextStartedActivityForResult());
	}

	@Test
	public void passwordChangedThenLoginWithTheNewOne() {
		loginAs("13800000001");
		MYModifyPwdActivity m = start(MYModifyPwdActivity.class, null);
		type(m, R.id.etxt_pwd_old, "111111", R.id.etxt_pwd_new1, "654321", R.id.etxt_pwd_new2, "654321");
		click(m, R.id.btn_submit);
		toast("原密码错误");
		type(m, R.id.etxt_pwd_old, "123456");
		click(m, R.id.btn_submit);
		toast("密码修改成功");
		App.getInstance().logout();
		View me = me(start(MainActivity.class, null), R.id.btn_login_online);
		// After the change, the new password prefills the login form of a fresh start.
		assertEquals("654321", text(me, R.id.etxt_password));
		click(me, R.id.btn_login_online);
		waitUntil(() -> view(me, R.id.userName) != null);
	}

	@Test
	public void oldProfileAndPassword() throws Exception {
		loginAs("13800000001");
		ActMyProfile p = start(ActMyProfile.class, null);
		type(p, R.id.etxt_tname, "明明妈");
		click(p, R.id.btn_submit);
		toast("个人资料修改成功");
		assertEquals("明明妈", server("13800000001", "nickName"));
		ActModifyPwd m = start(ActModifyPwd.class, null);
		type(m, R.id.etxt_pwd_old, "123456", R.id.etxt_pwd_new1, "654321", R.id.etxt_pwd_new2, "654321");
		click(m, R.id.btn_submit);
		toast("密码修改成功");
		// The server keeps the new password encrypted the same way Store.encrypt does, and the
		// local store keeps it plain.
		assertEquals(Store.encrypt("654321"), server("13800000001", "password"));
		assertEquals("654321", DBUser.find().getUserPwd());
		avatar(start(ActMyProfile.class, null));
	}

	@Test
	public void oldProfileSavesTextWithAmpersandAndPlus() {
		loginAs("13800000001");
		ActMyProfile p = start(ActMyProfile.class, null);
		type(p, R.id.etxt_tname, "明明&亮亮妈", R.id.etxt_address, "人民路2号+3室");
		click(p, R.id.btn_submit);
		toast("个人资料修改成功");
		assertEquals("明明&亮亮妈", server("13800000001", "nickName"));
		// "&" and "+" must reach the server unchanged.
		assertEquals("人民路2号+3室", server("13800000001", "address"));
	}

	@Test
	public void oldRegisterKeepsTheMailTypedFirst() {
		RegisterActivity reg = start(RegisterActivity.class, null);
		type(reg, R.id.etxt_mail, "ming@example.com");
		// Moving focus between the fields must not clear the mail typed first.
		view(reg, R.id.etxt_username).requestFocus();
		type(reg, R.id.etxt_username, "13900000008", R.id.etxt_password, "abc123", R.id.etxt_password2, "abc123");
		view(reg, R.id.etxt_password).requestFocus();
		click(reg, R.id.btn_zc);
		// Waits until the server has the new account before reading its email.
		waitUntil(() -> store().user("13900000008") != null);
		assertEquals("ming@example.com", server("13900000008", "email"));
	}

	@Test
	public void myAsksAndMessages() {
		loginAs("13800000001");
		MYMyAskListAcitvity asks = start(MYMyAskListAcitvity.class, null);
		// Moves the clock past the screen's delayed load before checking the count.
		later(600);
		waitUntil(() -> text(asks, R.id.askNumber).equals("2"));
		ListView lv = (ListView) view(asks, R.id.lv);
		lv.performItemClick(lv, 0, 0);
		Intent detail = shadowOf(asks).getNextStartedActivity();
		assertEquals(ZJHKSAskDetialActivity.class.getName(), detail.getComponent().getClassName());
		// The first row opens the detail screen with ask 103 as a serializable extra.
		assertEquals("103", ((ExpertorAsk) detail.getSerializableExtra("EXPERTORASK")).getId());

		MYMyMessageListActivity msgs = start(MYMyMessageListActivity.class, null);
		later(600);
		waitUntil(() -> text(msgs, R.id.askNumber).equals("2"));
		ListView ml = (ListView) view(msgs, R.id.lv);
		ml.performItemClick(ml, 0, 0);
		open(msgs, MYMyMessageDetialActivity.class);
		// Opening the message detail marks the row at index 1 of userMessages as read on the
		// server.
		waitUntil(() -> "1".equals(store().table("userMessages").get(1).get("is_read").getAsString()));
	}
}
