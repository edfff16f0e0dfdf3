/*
 * Base activity that rebuilds app-wide state after the process was recreated, sets up a right-hand
 * sliding menu with its fragment, and turns the back key into a quit confirmation. resetSystemEnv
 * runs before super.onCreate and again in onResume, so the App instance and logged-in user are
 * restored before subclasses read them. Subclasses can override getTouchMode to change the default
 * swipe behaviour.
 */
package com.soldatix.sjb.renew;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.soldatix.entity.User;
import com.soldatix.local.DBUser;
import com.soldatix.sjb.App;
import com.soldatix.sjb.AppStatusService;
import com.soldatix.sjb.R;
import com.soldatix.sjb.SystemEnv;
import com.soldatix.sjb.fragment.SampleListFragment;
import com.soldatix.sjb.zzmessage.PushService2;
import com.soldatix.util.DialogUtil;
import com.soldatix.util.HttpUtil;
import com.soldatix.util.UIUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class NewBaseFragmentActivity extends SlidingFragmentActivity {
	protected SlidingMenu mSlidingMenu;
	protected FragmentTransaction t;
	protected NewRightFragment rightFragment;
	protected Fragment center;
	protected SampleListFragment centerFragment;
	protected User user;

	public User getUser_2() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * This acts only when App.isInit is false or no application is returned: it marks the app
	 * initialised, reselects the web-service URL and logs back in any user stored in the local
	 * database.
	 */
	private void resetSystemEnv() {
		App app = (App) this.getApplication();
		if (app == null || !App.isInit) {
			App.setInstance(app);
			App.isInit = true;
			SystemEnv.setWebServiceURL(false);
			User user = DBUser.find();
			if (user != null)
				App.getInstance().login(user);
			Log.e("ActBase", "系统资源被回收,App恢复");
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		resetSystemEnv();
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_main);

		setBehindContentView(R.layout.left_frame);

		// customize the SlidingMenu
		mSlidingMenu = getSlidingMenu();
		// Mode RIGHT with a secondary menu makes the menu open from the right edge.
		mSlidingMenu.setMode(SlidingMenu.RIGHT);
		mSlidingMenu.setSecondaryMenu(R.layout.right_frame);

		WindowManager wm = (WindowManager) this.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		mSlidingMenu.setShadowWidth(0);
		// The main content keeps a third of the screen width; on a 1080-pixel display, 360 pixels
		// stay visible while the menu is open.
		mSlidingMenu.setBehindOffset(width / 3);
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.setTouchModeAbove(getTouchMode());
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		rightFragment = new NewRightFragment();
		fragmentTransaction.replace(R.id.right_frame, rightFragment);
		fragmentTransaction.commit();
	}

	protected int getTouchMode() {
		return SlidingMenu.TOUCHMODE_NONE;
	}

	/**
	 * An open menu is closed first. Only with the menu closed does it ask to quit, and confirming
	 * stops networking, notifications and both services, logs out, and kills the process.
	 */
	protected void logout() {
		if (mSlidingMenu.isMenuShowing())
			mSlidingMenu.toggle();
		else
			DialogUtil.confirm(this, "是否确定退出系统?",
					new DialogUtil.ConfirmListener() {

						@Override
						public void yes() {
							HttpUtil.shutdown();
							NotificationManager notificationManager = (NotificationManager) NewBaseFragmentActivity.this
									.getSystemService(NOTIFICATION_SERVICE);
							notificationManager.cancelAll();
							Intent intent = new Intent(
									NewBaseFragmentActivity.this,
									AppStatusService.class);
							stopService(intent);
							Intent intent1 = new Intent(
									NewBaseFragmentActivity.this,
									PushService2.class);
							stopService(intent1);
							App.getInstance().logout();
							NewBaseFragmentActivity.this.finish();
							android.os.Process.killProcess(android.os.Process.myPid());
							System.exit(0);
						}

						@Override
						public void no() {

						}
					});

	}

	/**
	 * The base handler is skipped for back, so the activity is not finished by default; quitting
	 * happens only through the logout dialog.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			logout();
			return false;
		} else
			return super.onKeyDown(keyCode, event);

	}

	public void doToast(String str) {
		UIUtil.doToast(str);
	}

	/**
	 * If the target activity fails to start, a toast and a log entry are shown instead of a crash.
	 */
	public void transfer(Class<?> clazz) {
		try {
			Intent intent = new Intent(this, clazz);
			startActivity(intent);
		} catch (Exception e) {
			UIUtil.doToast("该功能尚未开发,敬请期待");
			Log.e("LoginActivity", e.toString());
		}
	}

	protected void onResume() {
		resetSystemEnv();
		UIUtil.setCurrent(this);
		super.onResume();
	}
}
