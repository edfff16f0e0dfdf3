/*
 * Lets the user ask an expert a new question. The category and expert come from the fragment
 * arguments, the submit button checks the title and content, and doSubmit sends them through
 * ExpertorAddAskTask with addHandler as the reply target. A successful reply closes the hosting
 * activity, while a failure shows the returned text and keeps the form.
 */
package com.soldatix.sjb.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.soldatix.entity.Category;
import com.soldatix.entity.Expertor;
import com.soldatix.entity.User;
import com.soldatix.sjb.App;
import com.soldatix.sjb.R;
import com.soldatix.util.UIUtil;
import com.soldatix.webservice.service.java.ExpertorAddAskTask;
import com.soldatix.widget.MyCustomTitleBar;
import com.dorlevel.blood.util.ProgressUtil;

/**
 * 专家提问
 * 
 * 
 */
public class ExpertorAskTwFragment extends Fragment {
	private MyCustomTitleBar titleBar;
	private View view;
	private Button submit;
	/**
	 * 标题
	 */
	private EditText title;
	/**
	 * 内容
	 */
	private EditText content;
	/**
	 * 分类
	 */
	private Category category;
	/**
	 * 专家
	 */
	private Expertor expertor;
	/**
	 * These hold the inputs of the latest submit click; contentStr is only updated once the title
	 * passes its checks.
	 */
	private String titleStr = "";
	private String contentStr = "";

	// 专家提问
	private Handler addHandler = new Handler() {
		// isAdded guards getActivity, which returns null once the fragment is detached.
		public void handleMessage(android.os.Message msg) {
			ProgressUtil.hide();
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
			} else {
				switch (msg.arg1) {
				case 0:
					UIUtil.doToast("提问成功!");
					if (isAdded()) {
						getActivity().finish();
					}
					break;
				default:
					break;
				}
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		category = (Category) getArguments().getSerializable("category");
		expertor = (Expertor) getArguments().getSerializable("expertor");
		view = inflater.inflate(R.layout.expertor_tw, null);
		titleBar = (MyCustomTitleBar) view.findViewById(R.id.title_bar);
		title = (EditText) view.findViewById(R.id.title);
		content = (EditText) view.findViewById(R.id.content);
		submit = (Button) view.findViewById(R.id.submit);
		titleBar.mGetBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseFragmentActivity) getActivity()).showLeft();
			}
		});
		titleBar.mGetBtnRight().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A logged-out user submits with userid 0.
				Integer userID = 0;
				User userinfoEntity = App.getInstance().getLoginUser();
				if (userinfoEntity != null) {
					userID = userinfoEntity.getId();
					String userName = userinfoEntity.getUserName();
				}
				titleStr = title.getText().toString();
				// The title must be non-empty and at most 140 characters, while the content only
				// has to be non-empty.
				if (TextUtils.isEmpty(titleStr)) {
					UIUtil.doToast("问题不能为空!");
					return;
				} else if (titleStr.length() > 140) {
					UIUtil.doToast("问题字数不能超过140字符");
					return;
				}
				contentStr = content.getText().toString();
				if (TextUtils.isEmpty(contentStr)) {
					UIUtil.doToast("问题详细描述不能为空!");
					return;
				}
				doSubmit(contentStr, titleStr, userID, category);
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void doSubmit(String content, String title, int userID,
			Category category) {
		// Without a category or expert it returns before showing progress, so the click gives no
		// feedback.
		if (category == null || expertor == null) {
			return;
		}
		Message msg = addHandler.obtainMessage();
		ProgressUtil.show(getActivity(), "正在提问...", false);
		// Title and content are URL-encoded; categoryid and channelid come from the category, and
		// expertorID comes from the expert.
		ExpertorAddAskTask task = new ExpertorAddAskTask(msg, "title=" + Uri.encode(title)
				+ "&content=" + Uri.encode(content) + "&userid=" + userID + "&categoryid="
				+ category.getId1() + "&channelid=" + category.getChannelid()// 频道id
				+ "&expertorID=" + expertor.getId() + "&isShow=" + 1);
		task.execute();
	}

}
