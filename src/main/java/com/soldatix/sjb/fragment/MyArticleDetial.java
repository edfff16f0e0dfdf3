/*
 * Fills an article detail screen from intent extras: an optional title for the title bar, and a
 * MyArticle whose title, time, state and content go into the layout's text views.
 */
package com.soldatix.sjb.fragment;

import android.widget.TextView;

import com.soldatix.entity.MyArticle;
import com.soldatix.sjb.ActBase;
import com.soldatix.sjb.R;
import com.soldatix.util.TextUtil;

/**
 * 
 * 类说明：我的文章详情，由MyArticleList2传入"Article"(MyArticle)和"Title"
 * 
 */
public class MyArticleDetial extends ActBase {

	@Override
	protected int getLayoutId() {
		return R.layout.myarticle_detial;
	}

	@Override
	protected void initUI() {
		super.initUI();
		String titleStr = getIntent().getStringExtra("Title");
		if (titleStr != null) {
			mTitleBar.mSetTitle(titleStr);
		}
		MyArticle article = (MyArticle) getIntent().getSerializableExtra("Article");
		if (article != null) {
			String addtime = article.getAddTime();
			// 与列表一致，时间只显示到分钟
			if (addtime != null && addtime.length() > 17) {
				// Keeps characters 0 to 15, so a 19-character time loses its last three. Times of
				// 17 characters or fewer are shown unchanged.
				addtime = addtime.substring(0, 16);
			}
			((TextView) findViewById(R.id.title)).setText(article.getTitle());
			((TextView) findViewById(R.id.time)).setText(addtime);
			((TextView) findViewById(R.id.state)).setText(article.getStateStr());
			((TextView) findViewById(R.id.content)).setText(TextUtil.getContent(article.getContent()));
		}
	}
}
