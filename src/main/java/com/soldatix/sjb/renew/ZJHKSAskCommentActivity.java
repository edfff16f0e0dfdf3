/*
 * Shows the paged comment list for the ExpertorAsk passed in the intent under "EXPERTORASK", and
 * lets the user post new comments. initUI wires the pull-to-refresh list, header and adapter, then
 * starts a refresh whose listener calls requestService. requestService runs
 * GetArticleCommentListTask, and the result comes back to handlerGetList, which fixes avatar URLs
 * and updates the shared pager and adapter. Posting runs ExpertorAddAskCommentTask;
 * insertReplyHandler handles its result and triggers another refresh.
 */
package com.soldatix.sjb.renew;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldatix.adapter.ListPageAdapter;
import com.soldatix.common.tools.Pager;
import com.soldatix.entity.ArticleComment;
import com.soldatix.entity.ExpertorAsk;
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
import com.soldatix.widget.MyCustomTitleBar;
import com.dorlevel.blood.util.ProgressUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ZJHKSAskCommentActivity extends ActNewBase {
	// 标题栏
	private MyCustomTitleBar titleBar;

	// 记录当前请求服务是否可用
	boolean isEnableFlush = true;

	// 第一次请求服务方法
	public void requestServiceFirst(boolean isMore, ExpertorAsk ask) {
		// The blocking progress dialog shown here is hidden by handlerGetList when the list reply
		// arrives.
		ProgressUtil.show(context, "数据加载中...", false);
		requestService(isMore, ask.getId());
	}

	// 请求服务
	protected void requestService(boolean isMore, String articleId) {
		// Cleared while a request is in flight; handlerGetList sets it back to true on every
		// reply.
		isEnableFlush = false;
		// When loading more, the next page is the pager's current page plus one. A refresh resets
		// the pager to 0, so the handler's increment makes the first page 1.
		int currentPage = 1;
		if (isMore) {
			// 获取更多
			if (pager != null) {
				currentPage = pager.getCurrentPage() + 1;
			}
		} else {
			pager.setCurrentPage(0);
		}
		// A userid of -1 is sent when nobody is logged in.
		int userid = -1;
		if (App.getInstance().isLogin()) {
			userid = App.getInstance().getLoginUser().getId();
		}
		Message msg = handlerGetList.obtainMessage();
		// The reply is delivered to handlerGetList through this message.
		new GetArticleCommentListTask(msg, "currentpage=" + currentPage
				+ "&pagesize=" + pager.getPageNumber() + "&articleId="
				+ articleId + "&userid=" + userid).execute();
	}

	/**
	 * Returns null for null input, which string concatenation then renders as "null". If the UTF-8
	 * encoding throws UnsupportedEncodingException, the raw value is returned.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	private ExpertorAsk ask;
	// 整个控件布局
	private PullToRefreshListView mPullRefreshListView;
	private TextView mNoDataView;
	// ****************_______头_______************************
	private TextView title;
	private TextView plNumber;
	private TextView replycontent;

	// 真实的listView对象
	private ListView actualListView;

	// 分页对象
	private Pager<ArticleComment> pager = new Pager<ArticleComment>();

	// 评论list
	private List<ArticleComment> mList = new ArrayList<ArticleComment>();

	// 适配器
	private ListPageAdapter<ArticleComment> adapter;

	// 获取评论列表
	@SuppressWarnings("unchecked")
	private Handler handlerGetList = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every reply first hides the progress dialog, ends both refresh directions and
			// re-enables isEnableFlush. A nonzero arg1 is a failure whose obj holds the message to
			// show.
			ProgressUtil.hide();
			mPullRefreshListView.onPullDownRefreshComplete();
			mPullRefreshListView.onPullUpRefreshComplete();
			isEnableFlush = true;
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
			} else {
				switch (msg.arg1) {
				case 0:// 正常
					mList = (List<ArticleComment>) msg.obj;
					if (mList != null && mList.size() > 0) {
						for (ArticleComment item : mList) {
							String avatar = item.getAvatar();
							if (avatar == null || avatar.equals("")) {
								item.setHaveAvatar(false);
							} else {
								if (!avatar.contains("http://") && !avatar.contains("https://")) {
									item.setAvatar(AfinalUtil.Host + avatar);
								}
								item.setHaveAvatar(true);
							}
						}
					}
					// arg2 carries the total comment count; it feeds both the pager and the header
					// label.
					pager.setTotalItems(msg.arg2);
					plNumber.setText("评论数(" + msg.arg2 + ")");
					// Advances the page only after the reply arrives. After a refresh this goes
					// from 0 to 1.
					pager.setCurrentPage(pager.getCurrentPage() + 1);
					pager.setDatas(mList);
					// An empty result shows the no-data view, resets the page to 0 and empties the
					// adapter.
					if ((pager == null) || pager.getDatas() == null
							|| pager.getDatas().size() <= 0) {
						mNoDataView.setVisibility(View.VISIBLE);
						pager.setCurrentPage(0);
						adapter.clearListData();
						actualListView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} else {
						mList = pager.getDatas();
						// Only page 1 clears the adapter's existing rows before setListData; later
						// pages do not clear them.
						if (pager.getCurrentPage() == 1) {
							adapter.clearListData();
						}
						actualListView.setAdapter(adapter);
						adapter.setListData(mList);
						adapter.notifyDataSetChanged();
						// Scrolls to the first row of the newly loaded page. For example, page 2
						// with a page size of 10 selects index 10.
						int selectIndex = (pager.getCurrentPage() - 1)
								* pager.getPageNumber();
						actualListView.setSelection(selectIndex);
						mNoDataView.setVisibility(View.GONE);
						// 当前页数够，还有下一页
						if (pager.isHasNextPage()) {
							mPullRefreshListView.setHasMoreData(true);
						} else {
							// 够了，到底部了
							mPullRefreshListView.setHasMoreData(false);
						}
					}
					break;
				default:
					break;
				}
			}
		}
	};
	// 发表评论--handler
	private Handler insertReplyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// On success this forces a pull-down refresh after a 500 delay, which reloads from
			// page 1 so the new comment is listed.
			ProgressUtil.hide();
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
			} else {
				switch (msg.arg1) {
				case 0:// 正常
					doToast("评论成功!");
					mPullRefreshListView.doPullRefreshing(true, 500);
					break;
				default:
					break;
				}
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.new_zjhks_ask_comment_list;
	}

	@Override
	protected void initUI() {
		super.initUI();
		// The ask is required. Without it the activity finishes, and the else branch skips all
		// view setup.
		ask = (ExpertorAsk) getIntent().getSerializableExtra("EXPERTORASK");
		if (ask == null) {
			finish();
		} else {
			// 整个控件布局
			mPullRefreshListView = (PullToRefreshListView) this
					.findViewById(R.id.pullrefresh_lv);
			// Pull-up and scroll loading start disabled, and there is no more data yet.
			mPullRefreshListView.setPullLoadEnabled(false);
			mPullRefreshListView.setScrollLoadEnabled(false);
			mPullRefreshListView.setHasMoreData(false);

			mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<View>() {
						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<View> refreshView) {
							// A pull-down always reloads from the first page; a pull-up asks for
							// the next page.
							requestService(false, ask.getId());
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<View> refreshView) {
							requestService(true, ask.getId());
						}
					});
			// The no-data view and the real list are looked up inside the refreshable view, not
			// the activity layout.
			mNoDataView = (TextView) mPullRefreshListView.getRefreshableView()
					.findViewById(R.id.tv_nodata);
			mNoDataView.setVisibility(View.GONE);
			actualListView = (ListView) mPullRefreshListView
					.getRefreshableView().findViewById(R.id.lv);
			// ****************_______头_______************************
			title = (TextView) findViewById(R.id.title);
			title.setText(ask.getTitle());
			plNumber = (TextView) findViewById(R.id.plNumber);
			replycontent = (TextView) findViewById(R.id.replycontent);
			replycontent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogUtil.MyPlDialog(mActivity, new DialogUtil.OnReplyListener() {
						@Override
						public void doSubmit(String content) {
							Message msg = insertReplyHandler.obtainMessage();
							// Defaults to user 0 named as anonymous. A logged-in user's nickname
							// is used, falling back to the user name when the nickname is null or
							// empty.
							Integer userID = 0;
							String userName = "匿名用户";
							String askID = "";
							if (ask != null) {
								askID = ask.getId();
							}
							User loginUser = App.getInstance().getLoginUser();
							if (loginUser != null) {
								userID = loginUser.getId();
								userName = loginUser.getNickName();
								if (userName == null || "".equals(userName)) {
									userName = loginUser.getUserName();
								}
							}

							String string = content;
							// Empty content is rejected, and so is content over 140 characters. A
							// 141-character comment shows the length toast and sends nothing.
							if (TextUtils.isEmpty(string)) {
								Toast.makeText(context, "评论内容不能为空!", 100)
										.show();
							} else {
								if (string.length() > 140) {
									Toast.makeText(context, "评论字数不能超过140字符!",
											100).show();
								} else {
									ProgressUtil.show(context, "正在评论...",
											false);
									// Every text parameter goes through encodeParam; attachid is
									// always sent as 0.
									new ExpertorAddAskCommentTask(msg,
											"articleID=" + encodeParam(askID) + "&userID="
													+ userID + "&userName="
													+ encodeParam(userName) + "&content="
													+ encodeParam(string)
													+ "&attachid=0").execute();
								}
							}
						}
					}, false);
				}
			});
			Button btnReply = (Button) findViewById(R.id.btnReply);
			btnReply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mActivity, ZJHKSAskDetialActivity.class);
					// With these flags, an existing detail activity in the task is brought to the
					// front, and the activities above it are cleared, rather than a new one being
					// stacked.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
			});
			// ****************_______头_______************************

			adapter = new ListPageAdapter<ArticleComment>(context,
					R.layout.comment_list_item) {
				@Override
				protected void refreshView(int position,
						ArticleComment listItem, View listItemView) {
					LinearLayout layout_comment = (LinearLayout) listItemView
							.findViewById(R.id.layout_comment);
					ImageView iv_head = (ImageView) listItemView
							.findViewById(R.id.iv_head);
					TextView name1 = (TextView) listItemView
							.findViewById(R.id.name1);
					TextView name2 = (TextView) listItemView
							.findViewById(R.id.name2);
					TextView time1 = (TextView) listItemView
							.findViewById(R.id.time1);
					TextView time2 = (TextView) listItemView
							.findViewById(R.id.time2);
					TextView content1 = (TextView) listItemView
							.findViewById(R.id.content1);
					TextView content2 = (TextView) listItemView
							.findViewById(R.id.content2);

					// A time longer than 17 characters is cut to its first 16. A value of exactly
					// 17 characters or fewer is shown whole.
					String add_time = listItem.getAdd_time();
					if (add_time != null && add_time.length() > 17) {
						add_time = add_time.substring(0, 16);
					}
					String reply_time = listItem.getReply_time();
					if (reply_time != null && reply_time.length() > 17) {
						reply_time = reply_time.substring(0, 16);
					}

					// The commenter's name passes through TextUtil.ADDStar; the reply block always
					// shows a fixed administrator label.
					name1.setText(TextUtil.ADDStar(listItem.getUser_name()));
					time1.setText(add_time);
					content1.setText(listItem.getContent());

					name2.setText("系统管理员");
					time2.setText(reply_time);
					content2.setText(listItem.getReply_content());

					// Sets the default head drawable, then loads the avatar URL with
					// AfinalUtil.bmp1 passed for both bitmap arguments.
					iv_head.setBackgroundResource(R.drawable.mytx);
					// 头像
					String avatar = listItem.getAvatar();
					AfinalUtil.doDisply(iv_head, avatar, AfinalUtil.bmp1,
							AfinalUtil.bmp1);

					// The reply block is shown only when is_reply equals "1"; null or any other
					// value hides it.
					if ("1".equals(listItem.getIs_reply())) {
						layout_comment.setVisibility(View.VISIBLE);
					} else {
						layout_comment.setVisibility(View.GONE);
					}
				}
			};
			actualListView.setAdapter(adapter);
			// Starts the first load through the pull-down refresh listener once the adapter is
			// attached.
			mPullRefreshListView.doPullRefreshing(true, 500);
		}
	}
}
