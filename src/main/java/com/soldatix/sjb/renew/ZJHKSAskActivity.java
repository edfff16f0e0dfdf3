/*
 * Lets a user send a question to an expert passed in the "expertor" extra, under the first stored
 * category of channel 10. The title must be non-empty and at most 140 characters, and the
 * description must be non-empty. A dialog sets whether the question is private or public, and that
 * choice is sent as isShow. ExpertorAddAskTask posts the question and addHandler reports the
 * result, closing the screen on success.
 */
package com.soldatix.sjb.renew;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldatix.entity.Category;
import com.soldatix.entity.Expertor;
import com.soldatix.entity.User;
import com.soldatix.local.DBCategory;
import com.soldatix.sjb.App;
import com.soldatix.sjb.R;
import com.soldatix.util.UIUtil;
import com.soldatix.webservice.service.java.ExpertorAddAskTask;
import com.dorlevel.blood.util.ProgressUtil;

import java.util.List;

public class ZJHKSAskActivity extends ActNewBase {

	private EditText title;
	private EditText content;
	private Button submit;
	private LinearLayout qx;
	private TextView qxtv;

	private String titleStr = "";
	private String contentStr = "";

	private Category category;

	private Expertor expertor;

	@Override
	protected int getLayoutId() {
		return R.layout.new_zjhks_ask;
	}

	@Override
	protected void initUI() {
		super.initUI();
		// If no category is stored, category stays null and doSubmit silently sends nothing.
		List<Category> cs = DBCategory.findByChannelId(10);
		if (cs != null && cs.size() > 0) {
			category = cs.get(0);
		}

		expertor = (Expertor) getIntent().getSerializableExtra("expertor");
		// Without an expert, the activity finishes before any views or listeners are wired.
		if (expertor == null) {
			finish();
		} else {

			title = (EditText) findViewById(R.id.title);
			content = (EditText) findViewById(R.id.content);
			submit = (Button) findViewById(R.id.submit);
			qx = (LinearLayout) findViewById(R.id.qx);
			qxtv = (TextView) findViewById(R.id.qxtv);
			qx.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ShowSDialog();
				}
			});

			submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stays 0 when nobody is logged in, and 0 is then sent as userid.
					Integer userID = 0;

					User user = App.getInstance().getLoginUser();

					if (user != null) {
						userID = user.getId();
						String userName = user.getUserName();
					}

					titleStr = title.getText().toString();
					if (TextUtils.isEmpty(titleStr)) {
						UIUtil.doToast("问题不能为空!");
					} else if (titleStr.length() > 140) {
						UIUtil.doToast("问题字数不能超过140字符");
					} else {
						contentStr = content.getText().toString();
						if (TextUtils.isEmpty(contentStr)) {
							UIUtil.doToast("问题详细描述不能为空!");
						} else {
							doSubmit(contentStr, titleStr, userID, category);
						}
					}
				}
			});
		}
	}

	/**
	 * Index of the visibility option, 0 or 1, defaulting to 1 and sent as isShow.
	 */
	private int chose = 1;

	/**
	 * The dialog preselects the current choice; each tap updates chose and the label at once, and
	 * the button only closes the dialog.
	 */
	private void ShowSDialog() {
		final String[] items = { "仅自己可见", "所有人可见" };
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("单选框").setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(items, chose,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									chose = 0;
									qxtv.setText("仅自己可见");
								} else {
									chose = 1;
									qxtv.setText("所有人可见");
								}
							}
						}).setNegativeButton("确定", null).show();
	}

	/**
	 * A nonzero arg1 shows the error text from obj; zero confirms the question and closes the
	 * screen with its animation.
	 */
	private Handler addHandler = new Handler() {
		public void handleMessage(Message msg) {
			ProgressUtil.hide();
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
			} else {
				switch (msg.arg1) {
				case 0:
					Toast.makeText(context, "提问成功!", Toast.LENGTH_SHORT).show();
					myAnimFinish();
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Title and content are URI-encoded so characters such as & or = cannot break the query
	 * string. The numeric and id fields are appended as they are. The progress dialog appears only
	 * when a request is actually sent.
	 */
	private void doSubmit(String content, String title, int userID,
			Category category) {
		if (category != null && expertor != null) {
			Message msg = addHandler.obtainMessage();
			ProgressUtil.show(context, "正在提问...", false);
			new ExpertorAddAskTask(msg, "title=" + Uri.encode(title) + "&content="
					+ Uri.encode(content) + "&userid=" + userID + "&categoryid="
					+ category.getId1() + "&channelid=" + category.getChannelid()
					+ "&expertorID=" + this.expertor.getId()+"&isShow="+chose).execute();
		}
	}
}
