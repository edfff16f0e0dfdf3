/*
 * Shows one user message passed in through the intent under the UserMessage key, with its title,
 * trimmed post time and HTML body in a WebView. The activity closes at once when no message is
 * passed. Otherwise it starts UpdateUserMessageTask with the message id and fills the views
 * straight away without waiting for the reply. The update handler only hides the progress dialog.
 */
package com.soldatix.sjb.renew;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.soldatix.entity.UserMessage;
import com.soldatix.sjb.R;
import com.soldatix.util.AfinalUtil;
import com.soldatix.webservice.service.java.UpdateUserMessageTask;
import com.dorlevel.blood.util.ProgressUtil;

public class MYMyMessageDetialActivity extends ActNewBase {
	/**
	 * The extra key that list screens must use when they open this activity.
	 */
	public static final String UserMessage = "UserMessage";
	private WebView webView;
	private UserMessage userMessage;
	private TextView title;
	private TextView time;
	private String titleStr = "消息详细";

	@Override
	protected int getLayoutId() {
		return R.layout.new_my_mymessagedetial;
	}

	@Override
	protected void initUI() {
		super.initUI();
		userMessage = (UserMessage) getIntent().getSerializableExtra(
				UserMessage);

		if (userMessage == null) {
			// When the message is missing, no views are looked up and no update request is sent.
			finish();
		} else {

			this.webView = (WebView) findViewById(R.id.webView);
			this.title = (TextView) findViewById(R.id.title);
			this.time = (TextView) findViewById(R.id.time);

			this.mTitleBar.mSetTitle(titleStr);
			Message msg = update.obtainMessage();
			new UpdateUserMessageTask(msg, "id=" + userMessage.getId())
					.execute();
			setData(userMessage);

		}
	}

	public void setData(UserMessage userMessage) {
		String add_time = userMessage.getPost_time();
		if (add_time != null) {
			// A time longer than 11 characters is cut to its first 10. A 19-character value
			// becomes 10 characters, but an 11-character value stays as it is.
			if (add_time.length() > 11) {

				add_time = add_time.substring(0, 10);
			}
		}
		this.title.setText(userMessage.getTitle());
		this.time.setText(add_time);

		this.webView.getSettings().setSupportZoom(false);
		this.webView.getSettings().setBuiltInZoomControls(false);
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setAppCacheEnabled(false);
		this.webView.getSettings().setDomStorageEnabled(true);

		this.webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND); // 设置默认为不加载flas
		this.webView.setBackgroundColor(Color.TRANSPARENT);// 设置背景色

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int densityDpi = dm.densityDpi;
		this.webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);

		if (userMessage.getContent() != null
				&& userMessage.getContent() != null) {
			// The body is rewritten through AfinalUtil.srcWithHost, and the result is also stored
			// back into the message object.
			String replace = AfinalUtil.srcWithHost(userMessage.getContent());
			userMessage.setContent(replace);
		}

		String content = userMessage.getContent();
		// A null body becomes an empty page, so the script below still loads.
		if (content == null) {
			content = "";
		}

		this.webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NORMAL);
		// 图片宽度超过页面宽度时缩小
		content += "<script>" + "window.onload = function () {"
				+ "var objs = document.getElementsByTagName(\"img\");"
				+ "for(var i=0;i<objs.length;i++){"
				+ "if(objs[i].width>document.documentElement.clientWidth){"
				+ "objs[i].width=300" + "}" + "}" + "}" + "</script>";

		// The content is loaded as HTML with a null base URL.
		this.webView.loadDataWithBaseURL(null, content, "text/html", "utf-8",
				null);

	}

	private Handler update = new Handler() {
		public void handleMessage(Message msg) {
			ProgressUtil.hide();
			switch (msg.arg1) {
			case 0:
				break;
			}
		}
	};
}
