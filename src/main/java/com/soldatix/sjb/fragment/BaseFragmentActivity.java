/*
 * Base screen that hosts a left sliding menu next to a center fragment, with menu-driven
 * navigation back to MainActivity and app exit. onCreate builds the menu and places LeftFragment
 * plus the fragment from getCenterFrame. Subclasses can override getCenterFrame and getTouchMode
 * to change the content and gestures. Each onResume registers the activity with UIUtil and
 * rebuilds the App globals if they were lost. The back key leads to logout, which closes an open
 * menu or asks before shutting the whole process down.
 */
package com.soldatix.sjb.fragment;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.soldatix.entity.Category;
import com.soldatix.entity.User;
import com.soldatix.local.DBUser;
import com.soldatix.sjb.App;
import com.soldatix.sjb.AppStatusService;
import com.soldatix.sjb.R;
import com.soldatix.sjb.zzmessage.PushService2;
import com.soldatix.util.DialogUtil;
import com.soldatix.util.HttpUtil;
import com.soldatix.util.UIUtil;
import com.dorlevel.blood.util.ProgressUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class BaseFragmentActivity extends SlidingFragmentActivity implements
		LeftFragment.SLMenuListOnItemClickListener {
	protected Fragment center;
	protected FragmentTransaction t;
	protected LeftFragment leftFragment;
	protected SampleListFragment centerFragment;
	protected SlidingMenu mSlidingMenu;
	protected RightFragment rightFragment;
	/**
	 * 登陆成功后的用户对象
	 */
	protected User user;

	public User getUser_2() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * 重置系统资源,在系统资源被回收时使用 如果App中的类实例不为空,则为异常回收,否则为正常生命周期内的销毁
	 */
	private void resetSystemEnv() {
		// 初始化全局资源
		App app = (App) getApplication();
		// 回收系统资源
		if (app == null || !App.isInit) {
			// 全局信息的初始化
			App.setInstance(app);
			// isInit is set first so later resumes skip this block; the user saved in DBUser is
			// then logged back in, and any leftover progress dialog is hidden.
			App.isInit = true;
			User user = DBUser.find();
			if (user != null) {
				App.getInstance().login(user);
			}
			ProgressUtil.hide();
			Log.e("ActBase", "系统资源被回收,App恢复");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.center_frame);
		setBehindContentView(R.layout.left_frame);
		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		WindowManager wm = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		@SuppressWarnings("deprecation")
		int width = wm.getDefaultDisplay().getWidth();
		// customize the SlidingMenu
		mSlidingMenu.setShadowWidth(0);
		// The menu's behind offset is a third of the screen width, e.g. 360 px on a 1080 px wide
		// display.
		mSlidingMenu.setBehindOffset(width / 3);
		mSlidingMenu.setFadeDegree(0.35f);
		// The default touch mode lets the menu open only by swiping from the screen margin.
		mSlidingMenu.setTouchModeAbove(getTouchMode());

		FragmentManager fm = getSupportFragmentManager();
		// The left menu and the center content go in one transaction, so getCenterFrame is called
		// during onCreate.
		FragmentTransaction transaction = fm.beginTransaction();
		leftFragment = new LeftFragment();
		transaction.replace(R.id.left_frame, leftFragment);
		transaction.replace(R.id.center_frame, getCenterFrame());
		transaction.commit();
	}
	
	/**
	 * 需要设置手势,则重写此方法
	 */
	protected int getTouchMode(){
		return SlidingMenu.TOUCHMODE_MARGIN;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so globals lost while the app was in the background are rebuilt
		// before the screen is used again.
		UIUtil.setCurrent(this);
		// 重置系统资源
		resetSystemEnv();
	}

	/**
	 * 设置中间视图,默认是首页
	 */
	protected Fragment getCenterFrame() {
		// The default center is MainFragment with ISINTERCEPT false.
		center = new MainFragment();
		Bundle bun = new Bundle();
		bun.putBoolean("ISINTERCEPT", false);
		center.setArguments(bun);
		return center;
	}

	public void showLeft() {
		// Menu data is refreshed before each opening.
		leftFragment.onSetData();
		mSlidingMenu.showMenu();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is handled on release with no repeat and is always consumed; the matching key-down
		// still goes to super.
		boolean isDone = true;
		// 如果监听到返回键被按下，则退出系统
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_UP
				&& event.getRepeatCount() == 0) {
			logout();
		} else {
			isDone = super.dispatchKeyEvent(event);
		}
		return isDone;
	}

	/**
	 * 跳转到首页
	 */
	protected void goHome() {
		// 隐藏侧边栏
		mSlidingMenu.toggle();
		// On MainActivity only the menu toggles; elsewhere CLEAR_TOP removes the activities above
		// an existing MainActivity.
		if (!getClass().equals(MainActivity.class)) {
			// 启动需要的Activity
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}
	
	/**
	 * 跳转到首页
	 * @param mCategory
	 */
	protected void goHome(Category mCategory) {
		// 启动需要的Activity
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		// With SINGLE_TOP added to CLEAR_TOP, an existing MainActivity receives the category
		// through onNewIntent instead of being recreated.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("category", mCategory);
		startActivity(intent);
	}

	@SuppressLint("NewApi")
	@Override
	public void selectItem(Category ven) {
		// 隐藏侧边栏
		if (mSlidingMenu.isMenuShowing()) {
			mSlidingMenu.toggle();
		}
		// On MainActivity itself this method only closes the menu.
		if (!getClass().equals(MainActivity.class)) {
			// 启动需要的Activity
			goHome(ven);
		}
	}

	public void doRequestServiceFirst() {
		// 隐藏侧边栏
		mSlidingMenu.toggle();
	}

	/**
	 * 注销
	 */
	protected void logout() {
		// 隐藏侧边栏
		if (mSlidingMenu.isMenuShowing()) {
			mSlidingMenu.toggle();
		} else {
			DialogUtil.confirm(BaseFragmentActivity.this, "是否确定退出系统?",
					new DialogUtil.ConfirmListener() {
						@Override
						public void yes() {
							// 中断所有的http请求
							HttpUtil.shutdown();
							NotificationManager notificationManager = (NotificationManager) BaseFragmentActivity.this
									.getSystemService(Context.NOTIFICATION_SERVICE);
							notificationManager.cancelAll();
							Intent shutdown = new Intent(
									BaseFragmentActivity.this,
									AppStatusService.class);
							stopService(shutdown);

							Intent push = new Intent(BaseFragmentActivity.this,
									PushService2.class);
							stopService(push);
							App.getInstance().logout();
							finish();
							android.os.Process
									.killProcess(android.os.Process.myPid());
							System.exit(0);
						}

						@Override
						public void no() {
						}
					});
		}
	}

	public void logout2() {
		// 隐藏侧边栏
		mSlidingMenu.toggle();
		App.getInstance();
		App.getInstance().logout();
		// The toast appears only if logout actually cleared the login state.
		if (!App.getInstance().isLogin()) {
			UIUtil.doToast("退出登录成功!");// 弹出toast
		}
	}

	public void doToast(String message) {
		UIUtil.doToast(message);// 弹出toast
	}

	// 跳转到某一个activity
	public void transfer(Class<?> c) {
		// A startActivity failure, such as an undeclared activity, becomes a toast instead of a
		// crash.
		try {
			Intent intent = new Intent(this, c);
			startActivity(intent);
		} catch (Exception e) {
			UIUtil.doToast("该功能尚未开发,敬请期待");
			Log.e("LoginActivity", e.toString());
		}

	}

}
