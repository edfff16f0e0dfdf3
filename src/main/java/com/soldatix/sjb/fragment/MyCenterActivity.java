/*
 * Runs the personal-center screen. initUI finds the avatar, nickname and search field and routes
 * seven clicks to onClick, which either starts a keyword search or opens one of six screens
 * through transfer. onResume reloads avatar and nickname from the logged-in user each time the
 * screen comes back, so profile changes show. With no logged-in user the views keep what they had.
 */
package com.soldatix.sjb.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldatix.entity.User;
import com.soldatix.sjb.ActBase;
import com.soldatix.sjb.App;
import com.soldatix.sjb.R;
import com.soldatix.sjb.more.ActModifyPwd;
import com.soldatix.sjb.more.ActMyProfile;
import com.soldatix.util.AfinalUtil;
import com.soldatix.util.UIUtil;

/**
 * 
 * 类说明：个人中心（旧版），左侧菜单点击头像或昵称进入：
 * 头像、昵称、搜索，及我的资料、修改密码、我的投稿、我的提问、我的时间轴、我的订阅
 * 
 */
public class MyCenterActivity extends ActBase implements View.OnClickListener {

	private ImageView pic;
	private TextView userName;
	private EditText search;

	@Override
	protected int getLayoutId() {
		return R.layout.mycenter;
	}

	@Override
	protected void initUI() {
		super.initUI();
		pic = (ImageView) findViewById(R.id.pic);
		userName = (TextView) findViewById(R.id.userName);
		search = (EditText) findViewById(R.id.search);
		// Each of these ids needs a case in onClick; an id added here without one does nothing
		// when tapped.
		findViewById(R.id.dosearch).setOnClickListener(this);
		findViewById(R.id.zl).setOnClickListener(this);
		findViewById(R.id.mm).setOnClickListener(this);
		findViewById(R.id.tg).setOnClickListener(this);
		findViewById(R.id.tw).setOnClickListener(this);
		findViewById(R.id.sjz).setOnClickListener(this);
		findViewById(R.id.dy).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 资料修改后返回时刷新头像和昵称
		User user = App.getInstance().getLoginUser();
		if (user != null) {
			AfinalUtil.doDisply(pic, user.getAvatar(), AfinalUtil.bmp1, AfinalUtil.bmp1);
			if (user.getNickName() != null && !"".equals(user.getNickName())) {
				userName.setText(user.getNickName());
			} else {
				// A null or empty nickname shows the fixed placeholder text instead.
				userName.setText("暂无昵称");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dosearch:
			String str = search.getText().toString();
			// Only empty text is refused; a keyword made of spaces passes and is searched.
			if (TextUtils.isEmpty(str)) {
				UIUtil.doToast("请输入关键字进行查询!");
			} else {
				Intent intent = new Intent(this, ArticleSearchListActivity.class);
				// The keyword is passed under the "TITLE" extra key.
				intent.putExtra("TITLE", str);
				startActivity(intent);
			}
			break;
		case R.id.zl:
			transfer(ActMyProfile.class);
			break;
		case R.id.mm:
			transfer(ActModifyPwd.class);
			break;
		case R.id.tg:
			transfer(MyArticleList2.class);
			break;
		case R.id.tw:
			transfer(ExpertorMyAskListActivity.class);
			break;
		case R.id.sjz:
			transfer(MyTimeLineActivity.class);
			break;
		case R.id.dy:
			transfer(MyDyActivity.class);
			break;
		}
	}
}
