/*
 * Holds UI helpers shared across screens: toasts that may be requested from any thread, hiding the
 * soft keyboard, screen width, the saved text size for web content, and launcher shortcut
 * broadcasts. current is set by screens through setCurrent, and getContext prefers it over the
 * application context while it is not finishing. The text size is cached in a static field, read
 * lazily from PreferenceUtil under the TEXTSIZE key, and setTextsize updates both the field and
 * the stored value.
 */
package com.soldatix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.widget.TextView;
import android.widget.Toast;

import com.soldatix.sjb.App;
import com.soldatix.sjb.R;

/**
 * 界面工具类
 */
public final class UIUtil {
	private static final String TEXTSIZE = "TEXTSIZE";

	/**
	 * 当前显示的Activity，由各界面在onCreate/onResume时设置
	 */
	public static Activity current = null;

	/**
	 * Stays null until it is loaded or set; it also stays null when nothing was ever saved.
	 */
	private static WebSettings.TextSize textsize = null;

	/**
	 * Bound to the main looper, so anything posted here runs on the UI thread.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private UIUtil() {
	}

	public static void setCurrent(Activity act) {
		current = act;
	}

	private static Context getContext() {
		// A finishing activity is passed over in favour of the application context.
		if (current != null && !current.isFinishing()) {
			return current;
		}
		return App.getInstance().getApplicationContext();
	}

	/**
	 * 显示Toast，可在任意线程调用
	 */
	public static void doToast(final String msg) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				// getContext is evaluated when the runnable runs, so it sees the current screen at
				// that moment, not at the time of the call.
				Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 以指定字号(px)显示Toast
	 */
	public static void doToast2(final String msg, final int px) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				Context context = getContext();
				TextView tv = new TextView(context);
				tv.setText(msg);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
				// White text on a black background with alpha 0xCC (about 80% opaque).
				tv.setTextColor(0xFFFFFFFF);
				tv.setBackgroundColor(0xCC000000);
				tv.setPadding(30, 15, 30, 15);
				Toast toast = new Toast(context);
				toast.setView(tv);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}

	private static void runOnMain(Runnable r) {
		// On the main thread the work runs at once; from any other thread it is posted and runs
		// later.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mainHandler.post(r);
		}
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideInputMethod(Activity act) {
		if (act == null) {
			return;
		}
		View view = act.getCurrentFocus();
		if (view == null) {
			// 界面尚未创建时没有可隐藏的软键盘
			view = act.getWindow().peekDecorView();
			if (view == null) {
				return;
			}
		}
		InputMethodManager imm = (InputMethodManager) act
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 屏幕宽度(px)
	 */
	public static int getWidth() {
		return App.getInstance().getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 正文字号，未设置过时为null
	 */
	public static WebSettings.TextSize getTextsize() {
		if (textsize == null) {
			// When nothing is stored, find returns null and the lookup is repeated on every call.
			textsize = PreferenceUtil.find(TEXTSIZE, WebSettings.TextSize.class);
		}
		return textsize;
	}

	public static void setTextsize(WebSettings.TextSize size) {
		textsize = size;
		// A null size removes the stored key through PreferenceUtil.save.
		PreferenceUtil.save(size, TEXTSIZE);
	}

	/**
	 * 删除桌面快捷方式
	 */
	public static void delShortcut(Activity act) {
		// The name and the launch intent are built exactly as in addShortCut, so both describe the
		// same shortcut.
		Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, act.getString(R.string.app_name));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, getLaunchIntent(act));
		act.sendBroadcast(shortcut);
	}

	/**
	 * 创建桌面快捷方式（不重复创建）
	 */
	public static void addShortCut(Activity act) {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, act.getString(R.string.app_name));
		// The "duplicate" extra set to false asks the launcher not to add a second copy.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, getLaunchIntent(act));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(act, R.drawable.logo_32));
		act.sendBroadcast(shortcut);
	}

	private static Intent getLaunchIntent(Activity act) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// The intent targets the class of the calling activity, so the shortcut opens whichever
		// screen made it.
		intent.setClass(act, act.getClass());
		return intent;
	}
}
