/*
 * Splash activity that decides where the app goes after launch. onCreate marks the app
 * initialised, selects the web service address and calls initSystem, which starts the status and
 * push services and launches a category download whose reply is routed to handler1. handler1
 * stores the categories and calls transferMainPage, which opens the guide page after a version
 * change or MainActivity otherwise. handler2 passes an update check result to doCheckAndSkip, and
 * handler sends a what value of 0 to exitSys, which stops services and ends the process.
 */
package com.soldatix.sjb;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.soldatix.entity.APKInfo;
import com.soldatix.entity.Category;
import com.soldatix.local.DBCategory;
import com.soldatix.sjb.more.DownloadAPKActivity;
import com.soldatix.sjb.more.GuideActivity;
import com.soldatix.sjb.renew.MainActivity;
import com.soldatix.sjb.zzmessage.PushService2;
import com.soldatix.util.HttpUtil;
import com.soldatix.util.UIUtil;
import com.soldatix.webservice.service.java.CategoryDownLoadTask;
import com.dorlevel.blood.util.CommonUtil;

import java.util.List;

/**
 * 此类为启动后的界面
 */
public class ActWelcome extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		App.isInit=true;
		//是否采用正式的服务
		SystemEnv.setWebServiceURL(true);
		setContentView(R.layout.welcome);
		initSystem();
	}

	private Handler handler1 = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// A non-zero arg1 means failure, with the error text in obj; the toast is shown but
			// startup still moves on to transferMainPage.
			if (msg.arg1 != 0) { // 失败则显示错误信息
				CommonUtil.showToast(ActWelcome.this, msg.obj.toString());
				transferMainPage();
			} else {
				// 表单分类处理
				// 根据功能不同，填写相应业务处理代码
				switch (msg.arg1) {

				case 0:// 分类列表处理
					// A null or empty list still clears DBCategory, so the local table mirrors the
					// last successful download.
					List<Category> list = (List<Category>) msg.obj;
					if (list != null && list.size() > 0) {
						DBCategory.clear();
						for (Category c : list) {
							DBCategory.saveOrUpdate(c);
						}
					} else {
						DBCategory.clear();
					}
					transferMainPage();
					break;
				}
			}

		}
	};
	private Handler handler2 = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.arg1 != 0) { // 失败则显示错误信息
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
				new Thread() {
					public void run() {
						try {
							int delayTimeInSeconds = (int) (Math.random() * 2 + 1);
							Thread.sleep(delayTimeInSeconds * 1000);
						} catch (Exception e) {

						}
						handler.sendEmptyMessage(0);
					}
				}.start();
			} else {// 成功
				APKInfo newapkInfo = (APKInfo) msg.obj;
				doCheckAndSkip(newapkInfo);
			}

		}
	};

	private void transferMainPage() {
		try {
			// 单位秒
			int delayTimeInSeconds = (int) (Math.random() * 2 + 1);
			// Math.random()*2+1 lies in [1,3), so the cast gives 1 or 2 and the splash holds for
			// one or two seconds on the thread that delivered the message.
			Thread.sleep(delayTimeInSeconds * 1000);

		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		int currentVersion = SystemEnv.getVersionCode();
		// Any difference counts: with 3 stored and 4 current, 4 is saved and GuideActivity gets
		// VERSION=4; on the next launch both are 4 and MainActivity opens.
		if (currentVersion != SystemEnv.getRecentlyVersion()) {
			// 保存最新版本号
			SystemEnv.setRecentlyVersion(currentVersion);
			// 跳转到新版本的欢迎界面，以方便用户了解新版的新功能
			// 版本较本地版本高时跳转到版本介绍页面
			Intent intent = new Intent(this, GuideActivity.class);
			intent.putExtra("VERSION", currentVersion);
			startActivity(intent);
			finish();
		} else {
			// 正常进入主页面
			transfer(MainActivity.class);
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				exitSys();
				break;
			}

			super.handleMessage(msg);
		}
	};

	// 关闭系统
	protected void exitSys() {
		// Teardown runs from the network client through notifications, both services started in
		// initSystem and the logged-in user, then the activity and finally the process.
		HttpUtil.shutdown();
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
		Intent srv = new Intent(this, AppStatusService.class);
		stopService(srv);
		Intent intent2 = new Intent(this, PushService2.class);
		stopService(intent2);
		App.getInstance().logout();
		// 结束程序
		this.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
		// 退出系统
		System.exit(0);
	}

	private void doCheckAndSkip(APKInfo apkInfo) {
		if (apkInfo == null || apkInfo.getUrl() == null) {
			// 当前已是最新版了，无需升级;跳转到主页面
			transfer(MainActivity.class);
		} else {
			int currentVersion = SystemEnv.getVersionCode();
			// With 5 installed and a remote "7", DownloadAPKActivity opens with the APKInfo extra;
			// "5" or lower goes to MainActivity. Integer.valueOf throws on a non-numeric string.
			if (currentVersion >= Integer.valueOf(apkInfo.getVersionCode())) {
				// 当前已是该最新版了，无需升级;跳转到主页面
				transfer(MainActivity.class);
			} else {
				Intent tagetIntent = new Intent(ActWelcome.this, DownloadAPKActivity.class);
				tagetIntent.putExtra("APKInfo", apkInfo);
				startActivity(tagetIntent);
				finish();
			}

		}

	}

	/**
	 * 主要干如下事： 1. 系统配置信息的默认设置
	 */
	private void initSystem() {
		SystemEnv.getCurrentMachineSerialNo();

		TextView txtVersion = (TextView) findViewById(R.id.txt_version);
		txtVersion.setText("版本" + SystemEnv.getVersionName());
		// 首次运行时重建桌面快捷方式
		if (SystemEnv.isFirstRun()) {
			SystemEnv.setFirstRun(false);

			UIUtil.delShortcut(this);
			UIUtil.addShortCut(this);
		}
		Intent statuService = new Intent(this, AppStatusService.class);
		startService(statuService);
		startService(new Intent(this, PushService2.class));
		// 获取表单分类
		Message msg = handler1.obtainMessage();
		new CategoryDownLoadTask(msg, "").execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setCurrentAct();
	}

	private void setCurrentAct() {
		// AppStatusService uses UIUtil.current as the target of its background notification, so
		// each resume changes where a tap on it leads.
		UIUtil.setCurrent(this);
	}

	private void transfer(Class<?> clz) {
		Intent intent = new Intent(this, clz);
		startActivity(intent);
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
		// Finishing keeps the splash off the back stack.
		finish();
	}
}
