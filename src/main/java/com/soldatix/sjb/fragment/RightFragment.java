/*
 * Side panel showing the logged-in user's avatar and nickname, a keyword search, and entries for
 * subscriptions, settings and going home. Views are looked up in onActivityCreated, which runs
 * before onResume. This lets onResume refresh the user details each time the panel comes back,
 * e.g. after returning from settings. Several actions cast the host to BaseFragmentActivity, so
 * the fragment must sit inside that activity type or those clicks throw ClassCastException.
 */
package com.soldatix.sjb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldatix.entity.User;
import com.soldatix.sjb.App;
import com.soldatix.sjb.R;
import com.soldatix.util.AfinalUtil;
import com.soldatix.util.UIUtil;

public class RightFragment extends Fragment {

	private View view;

	private Button logout;

	private EditText search;

	private ImageView pic;
	private TextView classes;// 此处隐藏
	private TextView userName;// 用户名称
	private TextView myDyView;// 我的定阅
	private TextView promoteView;// 我的推广
	private TextView commentView;// 评论中心
	private TextView settingView;// 设置中心

	private Button back;
	private Button dosearch;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// Only inflates here. The views are bound in onActivityCreated.
		view = inflater.inflate(R.layout.right, null);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// With no logged-in user, the avatar and name keep their layout defaults.
		final User loginUser = App.getInstance().getLoginUser();

		if (loginUser != null) {
			// The avatar string goes to AfinalUtil.doDisply, with AfinalUtil.bmp1 passed for both
			// remaining arguments.
			if (loginUser.getAvatar() != null
					&& loginUser.getAvatar().contains("http://")) {
				AfinalUtil.doDisply(pic, loginUser.getAvatar(),
						AfinalUtil.bmp1, AfinalUtil.bmp1);
			} else {
				AfinalUtil.doDisply(pic, loginUser.getAvatar(),
						AfinalUtil.bmp1, AfinalUtil.bmp1);
			}
			// A null or empty nickname shows the placeholder 暂无昵称.
			if (loginUser.getNickName() != null
					&& !"".equals(loginUser.getNickName())) {
				userName.setText(loginUser.getNickName());
			} else {
				userName.setText("暂无昵称");
			}
		}
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		userName = (TextView) view.findViewById(R.id.userName);
		classes = (TextView) view.findViewById(R.id.classes);
		classes.setVisibility(View.GONE);
		pic = (ImageView) view.findViewById(R.id.pic);
		search = (EditText) view.findViewById(R.id.search);
		myDyView = (TextView) view.findViewById(R.id.sc);
		promoteView = (TextView) view.findViewById(R.id.tg);
		commentView = (TextView) view.findViewById(R.id.pl);
		settingView = (TextView) view.findViewById(R.id.sz);
		back = (Button) view.findViewById(R.id.back);
		dosearch = (Button) view.findViewById(R.id.dosearch);
		logout = (Button) view.findViewById(R.id.logout);

		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				((BaseFragmentActivity) getActivity()).logout2();
			}
		});
		dosearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final String string = search.getText().toString();
				// Blank input only shows a toast. Otherwise the keyword is passed as "TITLE" to
				// ArticleSearchListActivity, and the host is told to reload through
				// doRequestServiceFirst.
				if (TextUtils.isEmpty(string)) {
					UIUtil.doToast("请输入关键字进行查询!");
				} else {
					final Intent intent = new Intent();
					intent.setClass(getActivity(),
							ArticleSearchListActivity.class);
					intent.putExtra("TITLE", string);
					getActivity().startActivity(intent);
					((BaseFragmentActivity) getActivity()).doRequestServiceFirst();
				}
			}
		});

		// Same user fill as in onResume, so the details are present on the first showing as well.
		final User loginUser = App.getInstance().getLoginUser();
		if (loginUser != null) {
			if (loginUser.getAvatar() != null
					&& loginUser.getAvatar().contains("http://")) {
				AfinalUtil.doDisply(pic, loginUser.getAvatar(),
						AfinalUtil.bmp1, AfinalUtil.bmp1);
			} else {
				AfinalUtil.doDisply(pic, loginUser.getAvatar(),
						AfinalUtil.bmp1, AfinalUtil.bmp1);
			}
			if (loginUser.getNickName() != null
					&& !"".equals(loginUser.getNickName())) {
				userName.setText(loginUser.getNickName());
			} else {
				userName.setText("暂无昵称");
			}
		}

		myDyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Goes through transfer, so a failed launch becomes a toast instead of a crash.
				transfer(MyDyActivity.class);
			}
		});
		promoteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The promotion and comment entries only show an in-development toast.
				UIUtil.doToast("开发中，敬请期待...");
			}
		});
		commentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				UIUtil.doToast("开发中，敬请期待...");
			}
		});
		settingView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Opens settings, then asks the host to reload.
				transfer(SettingMainActivity.class);
				((BaseFragmentActivity) getActivity()).doRequestServiceFirst();
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				((BaseFragmentActivity) getActivity()).goHome();
			}
		});
	}

	/**
	 * 跳转到指定的Activity
	 */
	public void transfer(final Class<?> clazz) {
		// Any exception from starting the activity, such as one not declared in the manifest, is
		// caught. It is reported as a toast plus an error log.
		try {
			final Intent intent = new Intent(getActivity(), clazz);
			startActivity(intent);
		} catch (final Exception e) {
			UIUtil.doToast("该功能尚未开发,敬请期待");
			Log.e("LoginActivity", e.toString());
		}
	}
}
