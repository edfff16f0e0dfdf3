/*
 * Shows one article, passed as a serializable extra, in a WebView under its title, date and
 * comment count. The reader can post a comment, open the full comment list, share the article or
 * step the page text size. initUI wires every control and then calls setData, which fills the
 * header and loads the article HTML with absolute image paths and an appended image-width script.
 * Comments use the same dialog and InsertReplyTask as the comment list screen, and the reply lands
 * in insertReplyHandler. The text size is kept in UIUtil, so it carries over between articles.
 */
package com.soldatix.sjb.renew;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OneKeyShareUtil;

import com.soldatix.entity.Article;
import com.soldatix.entity.User;
import com.soldatix.sjb.App;
import com.soldatix.sjb.R;
import com.soldatix.util.AfinalUtil;
import com.soldatix.util.DialogUtil;
import com.soldatix.util.UIUtil;
import com.soldatix.webservice.service.java.InsertReplyTask;
import com.dorlevel.blood.util.ProgressUtil;

public class JYSJBDetialActivity extends ActNewBase {
	/**
	 * Extra key for the Article; the comment list screen is sent the article under the same key.
	 */
	public static final String ARTICLE = "Article";
	private Article article;
	private WebView webView;
	private TextView title;
	private TextView time;
	private Button reply;
	private TextView replycontent;
	private String titleStr="教育手机报";
	private String titleStr1="最新资讯";

	@Override
	protected int getLayoutId() {
		return R.layout.new_jysjb_detial;
	}

	@Override
	protected void initUI() {
		super.initUI();
		article = (Article) getIntent().getSerializableExtra(ARTICLE);
		// Without an article there is nothing to show, so the activity closes before any view is
		// touched.
		if (article == null) {
			finish();
			return;
		}
		final boolean isZXZX = getIntent().getBooleanExtra("ISZXZX", false);

		replycontent = (TextView) findViewById(R.id.replycontent);
		replycontent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtil.MyPlDialog(mActivity, new DialogUtil.OnReplyListener() {
					
					@Override
					public void doSubmit(String text) {
						Message msg = insertReplyHandler.obtainMessage();
						// When no one is logged in, the comment goes out as user 0 with the
						// anonymous name. A logged-in user sends the nickname, or the user name
						// when the nickname is null or empty.
						Integer userID = 0;
						String userName = "匿名用户";
						String articleID = "";
						if (article != null) {
							articleID = article.getId();
						}
						User loginUser = App.getInstance().getLoginUser();
						if (loginUser != null) {
							userID = loginUser.getId();
							userName = loginUser.getNickName();
							if (userName == null || "".equals(userName)) {
								userName = loginUser.getUserName();
							}
						}
						String content = text;
						// Empty text or more than 140 characters is refused with a toast; only
						// text of 1 to 140 characters is sent, URL-encoded into the query string.
						if (TextUtils.isEmpty(content)) {
							UIUtil.doToast("评论内容不能为空!");
						} else if (content.length() > 140) {
							UIUtil.doToast("评论字数不能超过140字符!");
						} else {
							ProgressUtil.show(context, "正在评论...", false);
							new InsertReplyTask(msg, "articleID=" + Uri.encode(articleID) + "&userID=" + userID + "&userName=" + Uri.encode(userName) + "&content=" + Uri.encode(content)).execute();
						}
					}
				}, false);
			}
		});
		reply = (Button) findViewById(R.id.btnReply);
		reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, JYSJBCommentActivity.class);
				// TAG 1 tells the comment screen to read the Article extra.
				intent.putExtra("TAG", 1);
				intent.putExtra("Article", article);
				startActivity(intent);
			}
		});
		webView = (WebView) findViewById(R.id.webView);
		title = (TextView) findViewById(R.id.title);
		time = (TextView) findViewById(R.id.time);
		// Channel id "7" gets the second title; any other channel, or a null one, gets the first.
		if(article != null && "7".equals(article.getChannel_id())){
			mTitleBar.mSetTitle(titleStr1);
		}else{
			mTitleBar.mSetTitle(titleStr);
		}
		// The share button's icon is removed and its label centred.
		mTitleBar.mGetBtnRight1().setCompoundDrawables(null, null, null, null);
		mTitleBar.mGetBtnRight1().setGravity(Gravity.CENTER);
		mTitleBar.mGetBtnRight1().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs after setData, so the shared content already has its image paths rewritten;
				// the image link is the host followed by the article's img_url.
				OneKeyShareUtil.showShare(mActivity, false, null,article.getTitle(), article.getContent(), AfinalUtil.Host+article.getImg_url());
			}
		});
		mTitleBar.mGetBtnRight().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap moves one step: SMALLEST, SMALLER, NORMAL, LARGER, LARGEST, then back
				// to SMALLEST. The size is saved in UIUtil so setData opens later articles at it.
				// While no size is saved the page shows NORMAL, so the tap goes on from there.
				if (UIUtil.getTextsize() == WebSettings.TextSize.SMALLEST) {
					webView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
					UIUtil.setTextsize(WebSettings.TextSize.SMALLER);
					UIUtil.doToast2("小", getResources().getDimensionPixelSize(R.dimen.font_small_new));
				} else if (UIUtil.getTextsize() == WebSettings.TextSize.SMALLER) {
					webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
					UIUtil.setTextsize(WebSettings.TextSize.NORMAL);
					UIUtil.doToast2("中", getResources().getDimensionPixelSize(R.dimen.font_normal_new));
				} else if (UIUtil.getTextsize() == null || UIUtil.getTextsize() == WebSettings.TextSize.NORMAL) {
					webView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
					UIUtil.setTextsize(WebSettings.TextSize.LARGER);
					UIUtil.doToast2("大", getResources().getDimensionPixelSize(R.dimen.font_big_new));
				} else if (UIUtil.getTextsize() == WebSettings.TextSize.LARGER) {
					webView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
					UIUtil.setTextsize(WebSettings.TextSize.LARGEST);
					UIUtil.doToast2("最大", getResources().getDimensionPixelSize(R.dimen.font_large_new));
				} else if (UIUtil.getTextsize() == WebSettings.TextSize.LARGEST) {
					webView.getSettings().setTextSize(WebSettings.TextSize.SMALLEST);
					UIUtil.setTextsize(WebSettings.TextSize.SMALLEST);
					UIUtil.doToast2("最小", getResources().getDimensionPixelSize(R.dimen.font_smaller_new));
				}
			}
		});
		setData(article);
	}
	
	@SuppressWarnings("deprecation")
	public void setData(Article article) {
		String time1= article.getAdd_time();
		// The date is cut to its first 10 characters when it is longer than 11: a 19-character
		// timestamp shows 10, while one of exactly 11 stays whole.
		if (time1 != null && time1.length() > 11)
			time1=time1.substring(0, 10);
		title.setText(article.getTitle());
		time.setText(time1);
		// The comment count goes on the button that opens the comment list.
		reply.setText(article.getPlnumber() + "评论");
		String is_msg = article.getIs_msg();
		if("1".equals(is_msg)){
		}
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);
		// JavaScript has to be on for the image-width script appended below to run.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAppCacheEnabled(false);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
		// Colour 0 is fully transparent, so the layout's background shows through.
		webView.setBackgroundColor(0);
		DisplayMetrics vd = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(vd);
		int densityDpi = vd.densityDpi;
		// A size saved by the text-size button wins; with none saved the page opens at NORMAL.
		WebSettings.TextSize textsize = UIUtil.getTextsize();
		if (textsize == null) {
			webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		} else {
			webView.getSettings().setTextSize(textsize);
		}
		if (article.getContent() != null) {
			// Every relative src=" gets AfinalUtil.Host in front, so relative image paths load
			// without a base URL. The article object is changed too; a second setData call on it
			// leaves the now absolute paths alone.
			String data1 = AfinalUtil.srcWithHost(article.getContent());
			article.setContent(data1);
		}
		// Null content loads as an empty page that still carries the script.
		String settext = article.getContent() == null ? "" : article.getContent();
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		// 限制图片宽度不超过屏幕
		settext = settext + "<script>window.onload = function () {var objs = document.getElementsByTagName(\"img\");for(var i=0;i<objs.length;i++){if(objs[i].width>document.documentElement.clientWidth){objs[i].width=300}}}</script>";
		// With no base URL, resources load only through absolute paths, which the src rewriting
		// above provides. Once the page loads, the appended script sets the width of any image
		// wider than the page's client width to 300.
		webView.loadDataWithBaseURL(null, settext, "text/html", "utf-8", null);
	}
	/**
	 * On success only a toast is shown and the input text is cleared; the comment count on the
	 * reply button is not reloaded here.
	 */
	private Handler insertReplyHandler = new Handler() {
		public void handleMessage(Message msg) {
			ProgressUtil.hide();
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
			} else {
				switch (msg.arg1) {
				case 0:
					doToast("评论成功!");
					if (replycontent != null) {
						replycontent.setText("");
					}
					break;
				}
			}
		}
	};
}
