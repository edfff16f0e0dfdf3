package com.soldatix.sjb.more;

import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.soldatix.entity.About;
import com.soldatix.sjb.ActBase;
import com.soldatix.sjb.R;
import com.soldatix.sjb.SystemEnv;
import com.soldatix.webservice.service.java.GetAboutTask;
import com.dorlevel.blood.util.ProgressUtil;

import java.util.Date;

/**
 * About页面
 */
public class ActAbout extends ActBase {

	private WebView webView;

	private TextView lx;

	private About about;

	@Override
	protected int getLayoutId() {
		return R.layout.more_about;
	}

	@Override
	protected void initUI() {
		super.initUI();

		// 设置Version
		TextView textView = (TextView) findViewById(R.id.version);
		textView.setText("版本" + SystemEnv.getVersionName());

		// 设置copyright的动态年
		TextView copyright = (TextView) findViewById(R.id.copyright);
		// Date.getYear counts years from 1900, so adding 1900 gives the full calendar year.
		Object[] obj = { (new Date().getYear() + 1900) };
		String info = String.format(copyright.getText().toString(), obj);
		copyright.setText(info);

		webView = (WebView) findViewById(R.id.about);
		WebSettings settings = webView.getSettings();
		settings.setSupportZoom(false);// 取消缩放功能
		settings.setBuiltInZoomControls(false);// 取消缩放控件
		settings.setJavaScriptEnabled(true);// 启用javascript

		settings.setAppCacheEnabled(false);
		settings.setDomStorageEnabled(true);

		// 添加web插件支持
		settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

		webView.setBackgroundColor(0);// 设置背景色透明
		lx = (TextView) findViewById(R.id.lx);
		lx.setMovementMethod(LinkMovementMethod.getInstance());

		ProgressUtil.show(this, "正在获取数据...", false);
		// 正在获取数据
		Message msg = handler1.obtainMessage();
		// The message comes from handler1, so the task's result is delivered to handleMessage on
		// the thread that owns that handler.
		GetAboutTask task = new GetAboutTask(msg, "");
		task.execute();
	}

	private Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressUtil.hide();
			// Handle messages from thread
			if (msg.arg1 != 0) {
				doToast(msg.obj.toString());
			} else {
				switch (msg.arg1) {
				case 0:
					about = (About) msg.obj;
					// Either part may be null. The HTML starts empty and the contact text is
					// appended after a line break, so a missing body leaves only the break plus
					// the contact text.
					String str = "";
					if (about != null) {
						if (about.getAbout() != null) {
						str = about.getAbout();
						}
						if (about.getLx() != null) {
						str += "<br>" + about.getLx();
						}
						// With a null base URL the string is loaded as inline HTML decoded as
						// utf-8.
						webView.loadDataWithBaseURL(null, str, "text/html",
								"utf-8", null);
					}
					break;
				}
			}
		}
	};
}
