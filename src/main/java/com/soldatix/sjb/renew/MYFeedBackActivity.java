/*
 * Feedback form built on ActNewBase: getLayoutId supplies the layout, and initUI wires the submit
 * button. doSubmit checks the text, shows a progress indicator, and starts FeedBackTask with a
 * form-encoded body and a Message from feedbackHandler. The handler hides the progress and shows
 * the result.
 */
package com.soldatix.sjb.renew;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.soldatix.sjb.App;
import com.soldatix.sjb.R;
import com.soldatix.webservice.service.java.FeedBackTask;
import com.dorlevel.blood.util.ProgressUtil;

public class MYFeedBackActivity extends ActNewBase {
	
	private EditText etxtFeedback;
	private Button btnSubmit;

	@Override
	protected void initUI() {
		super.initUI();
		etxtFeedback = (EditText)findViewById(R.id.etxt_feedback);
		btnSubmit = (Button)findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doSubmit();
			}
		});
		
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.new_my_feedback;
	}
	
	private void doSubmit() {

		// Sent as the user name unless the user is logged in.
		String loginUserName = "匿名";
		if(App.getInstance().isLogin()) {
			getLoginUserId();
			loginUserName = getLoginUser().getUserName();
		}
		String title = etxtFeedback.getText().toString().trim();
		// Title and content are both read from the same single input field.
		String content = etxtFeedback.getText().toString().trim();
		if(TextUtils.isEmpty(title)) {
			doToast("请输入反馈问题");
		}else{
			// The limit counts characters after trimming; over 200 stops the submit before any
			// progress is shown.
			int max=200;
			if(title.length()>max){
				doToast("字数不能超过"+max+"字符");
				return;
			}
			ProgressUtil.show(this, "正在提交信息...", false);
			Message msg = feedbackHandler.obtainMessage();
			// Each value is Uri.encode'd, so '&' or '=' typed by the user cannot split the form
			// fields.
			new FeedBackTask(msg, "title=" + Uri.encode(title)+"&content="+Uri.encode(content)+"&username="+Uri.encode(loginUserName)).execute();
		}
	}
	
	
	private Handler feedbackHandler = new Handler() {
		public void handleMessage(Message msg) {
			ProgressUtil.hide();
			// A nonzero arg1 shows msg.obj as the message; only zero counts as success, which
			// thanks the user and closes the screen.
			if(msg.arg1!=0) {
				doToast(msg.obj.toString());
			}else{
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
