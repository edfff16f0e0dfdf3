/*
 * Collects free-text feedback and sends it to the server. doSubmit uses the logged-in user's name,
 * or a fixed anonymous label for guests. It checks that the trimmed text is not empty and is at
 * most 200 characters, then starts FeedBackTask with URL-encoded form fields. handler1 receives
 * the result and either toasts the error, or thanks the user and closes the screen.
 */
package com.soldatix.sjb.more;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.soldatix.sjb.ActBase;
import com.soldatix.sjb.App;
import com.soldatix.sjb.R;
import com.soldatix.webservice.service.java.FeedBackTask;
import com.dorlevel.blood.util.ProgressUtil;

/**
 * Feedback反馈页面
 *
 */
public class ActFeedback extends ActBase  {

	private EditText etxtFeedback;
	private Button btnSubmit;

	@Override
	protected void initUI() {
		super.initUI();

		etxtFeedback = (EditText) findViewById(R.id.etxt_feedback);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击提交
				doSubmit();
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.more_feedback;
	}

	private void doSubmit() {
		if (App.getInstance().isLogin()) {
			getLoginUserId();
		}
		// Guests submit under this label; a logged-in user's name replaces it.
		String userName = "匿名";
		if (App.getInstance().isLogin()) {
			userName = getLoginUser().getUserName();
		}
		String feedback = etxtFeedback.getText().toString().trim();
		if (TextUtils.isEmpty(feedback)) {
			doToast("请输入反馈问题");
			return;
		}
		// The length is counted in chars after trimming, so 200 Chinese characters pass and 201
		// are rejected.
		if (feedback.length() > 200) {
			doToast("字数不能超过200字符");
			return;
		}

		ProgressUtil.show(this, "正在提交信息...", false);
		// 正在发送请求
		Message msg = handler1.obtainMessage();
		// The same text goes in as both title and content, and each value is Uri.encode'd so that
		// & or = typed by the user cannot split the query string.
		FeedBackTask task = new FeedBackTask(msg, "title=" + Uri.encode(feedback) + "&content="
				+ Uri.encode(feedback) + "&username=" + Uri.encode(userName));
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
					doToast("反馈成功，感谢您的支持！");
					myAnimFinish();
					break;
				}
			}
		}
	};
}
