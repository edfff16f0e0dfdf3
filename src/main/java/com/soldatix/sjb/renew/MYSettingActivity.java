/*
 * Settings screen. It routes row taps to the version update check, cache cleanup, the guide, about
 * and feedback pages, and handles logout. Cache size is measured on a background thread in
 * showCacheSize, kept in cacheSize, and shown on the main thread through handler. clearCache reads
 * the shown label to decide whether anything needs cleaning and measures again after a successful
 * clean.
 */
package com.soldatix.sjb.renew;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldatix.sjb.App;
import com.soldatix.sjb.R;
import com.soldatix.sjb.SystemEnv;
import com.soldatix.sjb.fragment.UpdateVersionHandler;
import com.soldatix.sjb.more.FileCleanService;
import com.soldatix.sjb.more.GuideActivity;
import com.soldatix.util.FileUtil;
import com.soldatix.util.TextUtil;
import com.soldatix.util.UIUtil;

import java.io.File;

/**
 * 设置
 */
public class MYSettingActivity extends ActNewBase implements View.OnClickListener {

	private TextView txtCache;

	@Override
	protected void initUI() {
		super.initUI();

		RelativeLayout btnUpdate = (RelativeLayout) findViewById(R.id.layout_update);
		btnUpdate.setOnClickListener(this);

		RelativeLayout btnClear = (RelativeLayout) findViewById(R.id.layout_clear);
		btnClear.setOnClickListener(this);

		RelativeLayout btnGuide = (RelativeLayout) findViewById(R.id.layout_guide);
		btnGuide.setOnClickListener(this);

		RelativeLayout btnAbout = (RelativeLayout) findViewById(R.id.layout_about);
		btnAbout.setOnClickListener(this);

		RelativeLayout btnFeedback = (RelativeLayout) findViewById(R.id.layout_feedback);
		btnFeedback.setOnClickListener(this);
		Button logout= (Button) findViewById(R.id.logout);
		logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 清空登陆状态
				if (App.getInstance().isLogin()) {
					App.getInstance();
					App.getInstance().logout();
					if(!App.getInstance().isLogin()) {
						Intent intent = new Intent(context, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						UIUtil.doToast("退出登录成功!");
					}
				}else{
					// logout is still called when not logged in, and then only a notice is shown.
					App.getInstance();
					App.getInstance().logout();// 清空登陆状态
					UIUtil.doToast("您尚未登录!");
				}
			}
		});

		txtCache = (TextView) findViewById(R.id.txt_tip_clear);
		TextView txtVersion=(TextView) findViewById(R.id.txt_tip_update);
		txtVersion.setText("当前版本：" + SystemEnv.getVersionName());
		showCacheSize();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_update:
			updateApk();
			break;
		case R.id.layout_clear:
			clearCache();
			break;
		case R.id.layout_about:
			transfer(MYAboutActivity.class);
			break;
		case R.id.layout_feedback:
			transfer(MYFeedBackActivity.class);
			break;
		case R.id.btn_profile:
			transfer(MYMyProfileActivity.class);
			break;
		case R.id.btn_modify_pwd:
			transfer(MYModifyPwdActivity.class);
			break;
		case R.id.layout_guide:
			transfer(GuideActivity.class);
			break;
		default:
			break;
		}

	}

	private void updateApk() {
		// The version check and any download are delegated entirely to UpdateVersionHandler.
		UpdateVersionHandler handler = new UpdateVersionHandler(this, true);
		handler.doUpdate();

	}

	@Override
	protected int getLayoutId() {
		return R.layout.new_my_setting;
	}

	private void clearCache() {
		// The decision uses the displayed label. It matches either the zero-bytes text or the
		// no-cache text that handler sets when there is no cache path.
		cacheSize=txtCache.getText().toString();
		if(cacheSize.equals("当前缓存：0.00B")||"当前缓存：无缓存".equals(cacheSize)){
			doToast("没有缓存需要清理");
		}else{
			FileCleanService.cleanCache(new FileCleanService.OnFileCleanListener(){

				@Override
				public void onSuccess() {
					doToast("缓存清理成功");
					// Size is measured again after cleaning so the label reflects what is left.
					showCacheSize();// 重新获取SD卡缓存大小
				}
				@Override
				public void onFailed() {
					doToast("缓存清理失败");
				}
			});
		}
	}


	/**
	 * Runs on the main thread to update the label. what 0 shows cacheSize as set by the worker
	 * thread, and what 1 means no cache path was found.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 显示缓存大小
				txtCache.setText("当前缓存："+cacheSize);
				break;
				case 1:
					txtCache.setText("当前缓存：无缓存");
					break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 开启一个子线程来获取缓存大小
	public void showCacheSize() {
		new Thread(){
			@Override
			public void run() {
				String cachePath = FileUtil.getSDCachePath();
				// A null path means there is no cache location, so message 1 is sent instead of a
				// measured size.
				if(cachePath == null){
					handler.sendEmptyMessage(1);
				}else{
					File file = new File(cachePath);
					// The byte count is turned into display text by TextUtil before the main
					// thread is notified.
					Long size = FileUtil.getFileSize(file);
					cacheSize = TextUtil.FormetFileSize(size);
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * Any exception while starting the target, such as an undeclared activity, is shown as a
	 * not-yet-available notice instead of crashing.
	 */
	@Override
	public void transfer(Class<?> clazz) {
		try {
			Intent intent = new Intent(context, clazz);
			startActivity(intent);
		} catch (Exception e) {
			UIUtil.doToast("该功能尚未开发,敬请期待");
			Log.e("LoginActivity", e.toString());
		}
	}

	public static void doToast(String string) {
		UIUtil.doToast(string);
	}

	/**
	 * Starts as the full zero-bytes label; the worker thread overwrites it and handler reads it.
	 */
	private String cacheSize = "当前缓存：0.00B";
}
