/*
 * Lists the comments on an article (TAG 1) or an article attachment (TAG 2) in a pull-to-refresh
 * list and lets the user post a new one. Pull-down reloads from page 1 and pull-up fetches the
 * next page. Both go through requestService, whose web task replies to handlerGetList, where the
 * shared pager, adapter and comment-count label are updated. Posting opens a dialog and sends the
 * text through a task chosen by TAG. On success insertReplyHandler runs the pull-down refresh
 * again, so the new comment is loaded. The tag and its matching article or attachment must be set
 * in initUI before any request, since requestService reads them.
 */
package com.soldatix.sjb.renew;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soldatix.adapter.ListPageAdapter;
import com.soldatix.common.tools.Pager;
import com.soldatix.entity.Article;
import com.soldatix.entity.ArticleAttach;
import com.soldatix.entity.ArticleComment;
import com.soldatix.entity.User;
import com.soldatix.pullrefresh.ui.PullToRefreshBase;
import com.soldatix.pullrefresh.ui.PullToRefreshListView;
import com.soldatix.sjb.App;
import com.soldatix.sjb.R;
import com.soldatix.util.AfinalUtil;
import com.soldatix.util.DialogUtil;
import com.soldatix.util.TextUtil;
import com.soldatix.util.UIUtil;
import com.soldatix.webservice.service.java.ExpertorAddAskCommentTask;
import com.soldatix.webservice.service.java.GetArticleCommentListTask;
import com.soldatix.webservice.service.java.GetAttachCommentListTask;
import com.soldatix.webservice.service.java.InsertReplyTask;
import com.dorlevel.blood.util.ProgressUtil;

import java.util.ArrayList;
import java.util.List;

public class JYSJBCommentActivity extends ActNewBase {
	private ArticleAttach articleAttach;
	private Article article;
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	private TextView mNoDataView;
	/**
	 * 1 means the screen shows an article's comments, 2 an attachment's.
	 */
	private int tag = 0;

	@Override
	protected int getLayoutId() {
		return R.layout.new_jysjb_commentlist;
	}
	private TextView title;
	private TextView plNumber;
	private TextView replycontent;
	private TextView pl;
	@Override
	protected void initUI() {
		super.initUI();
		// Any TAG other than 1 or 2, or a missing object for the chosen TAG, ends the activity
		// before any view is wired up, so every later branch can rely on the matching field being
		// set.
		tag = getIntent().getIntExtra("TAG", 0);
		if (tag == 1) {
			article = (Article) getIntent().getSerializableExtra("Article");
			if (article == null) {
				finish();
				return;
			}
		} else if (tag == 2) {
			articleAttach = (ArticleAttach) getIntent().getSerializableExtra("ArticleAttach");
			if (articleAttach == null) {
				finish();
				return;
			}
		} else {
			finish();
			return;
		}
		this.mNoDataView = (TextView) findViewById(R.id.txt_nodata);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullrefresh_lv);
		mPullRefreshListView.setPullLoadEnabled(false);
		mPullRefreshListView.setScrollLoadEnabled(true);
		// Pull-down passes false, so requestService restarts at page 1; pull-up passes true to ask
		// for the page after the current one.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<View>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<View> refreshView) {
				requestService(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<View> refreshView) {
				requestService(true);
			}
		});
		// Replaces the earlier txt_nodata lookup: from here on the empty-state view is tv_nodata
		// inside the refreshable view.
		mNoDataView = (TextView) mPullRefreshListView.getRefreshableView().findViewById(R.id.tv_nodata);
		actualListView = (ListView) mPullRefreshListView.getRefreshableView().findViewById(R.id.lv);

		title = (TextView) findViewById(R.id.title);
		if (tag == 1) {
			title.setText(article.getTitle());
		} else {
			title.setVisibility(View.GONE);
		}
		plNumber = (TextView) findViewById(R.id.plNumber);
		replycontent = (TextView) findViewById(R.id.replycontent);
		replycontent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtil.MyPlDialog(mActivity, new DialogUtil.OnReplyListener() {

					@Override
					public void doSubmit(String text) {
						// The message is taken from insertReplyHandler up front, so whichever task
						// runs reports back there.
						Message msg = insertReplyHandler.obtainMessage();
						// Without a logged-in user the comment is sent as user 0 under the
						// anonymous name; a logged-in user's nickname is used, or the user name
						// when the nickname is null or empty.
						Integer userID = 0;
						String userName = "匿名用户";
						String articleID = "";
						int attachid = 0;
						if (tag == 1) {
							if (article != null) {
								articleID = article.getId();
							}
						} else if (tag == 2) {
							if (articleAttach != null) {
								// For an attachment, articleID is the parent article's id and
								// attachid carries the attachment's own id.
								articleID = articleAttach.getArticleid() + "";
								attachid = articleAttach.getId();
							}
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
						// Empty text or more than 140 characters only shows a toast and sends
						// nothing: a 141-character comment is refused, a 140-character one goes
						// through.
						if (TextUtils.isEmpty(content)) {
							doToast("评论内容不能为空!");
						} else if (content.length() > 140) {
							UIUtil.doToast("评论字数不能超过140字符!");
						} else {
							ProgressUtil.show(context, "正在评论...", false);
							if (tag == 1) {
								// Text values are URL-encoded because they are joined straight
								// into the query string; the numeric ids need no encoding. The
								// progress dialog shown above is hidden in insertReplyHandler.
								new InsertReplyTask(msg, "articleID=" + Uri.encode(articleID) + "&userID=" + userID + "&userName=" + Uri.encode(userName) + "&content=" + Uri.encode(content)).execute();
							} else if (tag == 2) {
								new ExpertorAddAskCommentTask(msg, "articleID=" + Uri.encode(articleID) + "&userID=" + userID + "&userName=" + Uri.encode(userName) + "&content=" + Uri.encode(content) + "&attachid=" + attachid).execute();
							}
						}
					}
				}, false);
			}
		});
		Button reply = (Button) findViewById(R.id.btnReply);
		reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if (tag == 1) {
					intent.setClass(mActivity, JYSJBDetialActivity.class);
				} else if (tag == 2) {
					intent.setClass(mActivity, CZJNCDetialActivity.class);
				}
				// If the detail screen is already in the task, the activities above it are closed
				// and that instance is reused; the intent carries no extras.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});
		adapter = new ListPageAdapter<ArticleComment>(context, R.layout.new_comment_list_item) {
			@Override
			protected void refreshView(int position, ArticleComment item, View listItemView) {
				LinearLayout layout_comment = (LinearLayout) listItemView.findViewById(R.id.layout_comment);
				ImageView iv_head = (ImageView) listItemView.findViewById(R.id.iv_head);
				TextView name1 = (TextView) listItemView.findViewById(R.id.name1);
				TextView name2 = (TextView) listItemView.findViewById(R.id.name2);
				TextView time1 = (TextView) listItemView.findViewById(R.id.time1);
				TextView time2 = (TextView) listItemView.findViewById(R.id.time2);
				TextView content1 = (TextView) listItemView.findViewById(R.id.content1);
				TextView content2 = (TextView) listItemView.findViewById(R.id.content2);

				// Timestamps longer than 17 characters are cut to their first 16, so a
				// 19-character value keeps 16; a value of exactly 17 characters is shown whole.
				String add_time = item.getAdd_time();
				if (add_time != null && add_time.length() > 17)
					add_time=add_time.substring(0, 16);
				String reply_time = item.getReply_time();
				if (reply_time != null && reply_time.length() > 17)
					reply_time=reply_time.substring(0, 16);
				// The commenter's name goes through TextUtil.ADDStar; the reply side always shows
				// a fixed administrator label.
				name1.setText(TextUtil.ADDStar(item.getUser_name()));
				time1.setText(add_time);
				content1.setText(item.getContent());
				name2.setText("系统管理员");
				time2.setText(reply_time);
				content2.setText(item.getReply_content());
				// The default head drawable is set as the background first, then AfinalUtil loads
				// the avatar URL prepared in handlerGetList.
				iv_head.setBackgroundResource(R.drawable.mytx);
				String str_head = item.getAvatar();
				AfinalUtil.doDisply(iv_head, str_head, AfinalUtil.bmp1, AfinalUtil.bmp1);
				// The reply block shows only when is_reply is the string "1"; any other value,
				// null included, hides it.
				if ("1".equals(item.getIs_reply())) {
					layout_comment.setVisibility(View.VISIBLE);
				} else {
					layout_comment.setVisibility(View.GONE);
				}
			}
		};
		actualListView.setAdapter(adapter);
		// Starts the first load through the pull-down listener, that is requestService(false).
		mPullRefreshListView.doPullRefreshing(true, 500);
	}

	/**
	 * Cleared while a list request is in flight and set back when its reply arrives.
	 */
	boolean isEnableFlush = true;
	private Pager<ArticleComment> pager = new Pager<ArticleComment>();
	/**
	 * Page number saved when a request starts, restored when the server reports an error.
	 */
	private int pageBeforeRequest;
	private List<ArticleComment> mList = new ArrayList<ArticleComment>();
	private ListPageAdapter<ArticleComment> adapter;

	/**
	 * Same as requestService, but first shows a blocking progress dialog, which handlerGetList
	 * hides.
	 */
	public void requestServiceFirst(boolean needClear) {
		ProgressUtil.show(context, "数据加载中...", false);
		requestService(needClear);
	}

	/**
	 * needClear true asks for the next page (current page + 1). False resets the pager to 0 and
	 * asks for page 1, so handlerGetList's increment lands on page 1 and clears the adapter. After
	 * two pages, for example, a pull-up requests page 3 and a pull-down requests page 1.
	 */
	protected void requestService(boolean needClear) {
		pageBeforeRequest = pager.getCurrentPage();
		isEnableFlush = false;
		int currentPageIndex = 1;
		if (needClear) {
			if (pager != null) {
				currentPageIndex = pager.getCurrentPage() + 1;
			}
		} else {
			pager.setCurrentPage(0);
		}
		Message message = handlerGetList.obtainMessage();
		// -1 is sent when no user is logged in.
		int userid = -1;
		if (App.getInstance().isLogin()) {
			userid = App.getInstance().getLoginUser().getId();
		}
		// Tag 2 also sends the parent article id, while tag 1 sends only the article id; pagesize
		// comes from the pager in both cases.
		if (tag == 2) {
			new GetAttachCommentListTask(message, "currentpage=" + currentPageIndex
					+ "&pagesize=" + pager.getPageNumber() + "&attachid="
					+ articleAttach.getId() + "&userid=" + userid+ "&articleid="
					+ articleAttach.getArticleid()).execute();
		}else if (tag == 1) {
			new GetArticleCommentListTask(message, "currentpage=" + currentPageIndex
					+ "&pagesize=" + pager.getPageNumber() + "&articleId="
					+ article.getId() + "&userid=" + userid).execute();
		}
	}

	/**
	 * Handles the list reply. arg1 0 means success, with the comment list in obj and the total
	 * count in arg2; any other arg1 carries an error text in obj.
	 */
	private Handler handlerGetList = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressUtil.hide();
			// Both refresh indicators are stopped, whichever direction started the request.
			mPullRefreshListView.onPullDownRefreshComplete();
			mPullRefreshListView.onPullUpRefreshComplete();
			isEnableFlush = true;
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
				// Rolls the page back so that a failed pull-up can be retried for the same page.
				pager.setCurrentPage(pageBeforeRequest);
			} else {
				switch (msg.arg1) {
				case 0:
					mList = (List<ArticleComment>) msg.obj;
					if(mList != null && mList.size()>0){
						for (ArticleComment articleComment : mList) {
							String str=articleComment.getAvatar();
							if(str == null || str.equals("")){
								articleComment.setHaveAvatar(false);
							}else{
								if(!str.contains("http://") && !str.contains("https://")){
									str=AfinalUtil.Host+str;
									articleComment.setAvatar(str);
								}
								articleComment.setHaveAvatar(true);
							}
						}
					}
					// arg2 is the server's total comment count; it drives both the label and the
					// pager's next-page check.
					pager.setTotalItems(msg.arg2);

					plNumber.setText("评论数(" + msg.arg2 + ")");

					// The page counter is advanced before the data is checked; the empty branch
					// below undoes it.
					pager.setCurrentPage(pager.getCurrentPage() + 1);
					pager.setDatas(mList);
					if (pager != null && pager.getDatas() != null
							&& pager.getDatas().size() > 0) {
						mList = pager.getDatas();
						// Only page 1 clears the adapter first; for later pages the old rows are
						// not cleared before setListData.
						if (pager.getCurrentPage() == 1){
							adapter.clearListData();
						}
						actualListView.setAdapter(adapter);
						adapter.setListData(mList);
						adapter.notifyDataSetChanged();
						int selection = 0;
						// Scrolls to the first row of the page just loaded: with a page size of
						// 10, page 3 selects row 20.
						selection = (pager.getCurrentPage() - 1)
								* pager.getPageNumber();
						actualListView.setSelection(selection);
						mNoDataView.setVisibility(View.GONE);
						if (pager.isHasNextPage()) {
							mPullRefreshListView.setHasMoreData(true);
						} else {
							mPullRefreshListView.setHasMoreData(false);
						}
					} else {
						// An empty later page means the end was reached. The counter steps back to
						// the last filled page and loading more is switched off, leaving the shown
						// rows in place.
						if (pager.getCurrentPage() > 1) {
							pager.setCurrentPage(pager.getCurrentPage() - 1);
							mPullRefreshListView.setHasMoreData(false);
							break;
						}
						mNoDataView.setVisibility(View.VISIBLE);
						// An empty first page resets paging, so a pull-up asks for page 1 again.
						pager.setCurrentPage(0);
						adapter.clearListData();
						actualListView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
					break;
				}
			}
		}
	};
	/**
	 * On success the pull-down refresh runs again, so the list and count reload from page 1 with
	 * the new comment; errors show the server's text.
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
					mPullRefreshListView.doPullRefreshing(true, 500);
					break;
				}
			}
		}
	};
}
