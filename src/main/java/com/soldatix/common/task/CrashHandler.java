/*
 * Singleton that init installs as the process-wide default uncaught exception handler. When a
 * crash happens, it logs the stack trace and stores a summary through SystemEnv: user id, device
 * key, time, device info, message and stack. It then sets the crash flag and passes the exception
 * to the handler that was installed before init. Nothing is captured until init has run.
 */
package com.soldatix.common.task;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.soldatix.entity.User;
import com.soldatix.sjb.App;
import com.soldatix.sjb.SystemEnv;
import com.soldatix.util.DateUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * 未捕获异常处理：记录崩溃摘要到SystemEnv，再交给系统原来的处理器结束程序
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static final CrashHandler INSTANCE = new CrashHandler();

	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		this.context = context;
		// 重复init时不把自己当作原处理器
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			// If this instance were stored as defaultHandler, uncaughtException would call itself
			// without end.
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// Any Throwable, including errors, is swallowed here so the earlier handler below
			// still runs.
			saveCrashInfo(ex);
		} catch (Throwable e) {
			// 记录失败不能影响后续处理
			Log.e(TAG, "保存崩溃信息失败", e);
		}
		// Null when no handler existed before init; in that case nothing further is done here.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Throwable ex) {
		StringWriter stack = new StringWriter();
		ex.printStackTrace(new PrintWriter(stack));
		Log.e(TAG, stack.toString());

		User user = App.getInstance().getLoginUser();
		// A missing login is recorded as an empty id; otherwise the id is turned into text by
		// concatenation.
		String userId = user == null ? "" : "" + user.getId();
		// The parts are joined with no separator, for example "model#X1sdk#23".
		String mobileInfo = "model#" + Build.MODEL + "sdk#" + Build.VERSION.SDK_INT;
		try {
			// If device info cannot be read, only the model and SDK string is kept.
			mobileInfo = SystemEnv.getDeviceInfo() + mobileInfo;
		} catch (RuntimeException e) {
			// 无读取电话状态权限时只记录机型
		}
		// The time is formatted as yyyy-MM-dd HH:mm:ss, and String.valueOf turns a null message
		// into the text "null".
		SystemEnv.rememberCrashInfo(userId, SystemEnv.getDeviceKey(),
				DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"), mobileInfo,
				String.valueOf(ex.getMessage()), stack.toString());
		SystemEnv.setcrash(true);
	}
}
