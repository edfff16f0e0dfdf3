/*
 * Shows a pull-to-refresh list of comments for the Article passed as "ARTICLE", loaded page by
 * page, and lets the user post a comment from an inline box or a popup dialog. onActivityCreated
 * starts the first load. requestService then runs GetArticleCommentListTask, whose result reaches
 * handlerGetList with arg1 as the status, obj as the list or error text, and arg2 as the total
 * count. handlerGetList updates the shared Pager, the adapter and the pull mode. Posts go through
 * InsertReplyTask to insertReplyHandler, which clears the inputs and starts a refresh.
 */
package com.soldatix.sjb.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soldatix.adapter.ListPageAdapter;
import com.soldatix.common.tools.Pager;
import com.soldatix.entity.Article;
import com.soldatix.entity.ArticleComment;
import com.soldatix.entity.User;
import com.soldatix.sjb.App;
import com.soldatix.sjb.R;
import com.soldatix.util.AfinalUtil;
import com.soldatix.util.UIUtil;
import com.soldatix.webservice.service.java.GetArticleCommentListTask;
import com.soldatix.webservice.service.java.InsertReplyTask;
import com.soldatix.widget.MyCustomTitleBar;
import com.dorlevel.blood.util.ProgressUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章评论列表
 */
public class ArticleCommentFragment extends Fragment {
	private MyCustomTitleBar titleBar;
	private TextView mNoDataView;
	private ListView actualListView;
	private TextView pl,title, plNumber;
	private ListPageAdapter<ArticleComment> adapter;
	private EditText replycontent;
	private View view;
	private PullToRefreshListView mPullRefreshListView;
	private Article article;
	private MenuDialog menuDialog;
	/**
	 * Set to false when a list request starts and back to true when its result arrives.
	 */
	boolean isEnableFlush = true;
	private Pager<ArticleComment> pager = new Pager<ArticleComment>();
	/**
	 * The page counter saved before each request, restored by handlerGetList if the request fails.
	 */
	private int pageBeforeRequest;
	private List<ArticleComment> mList = new ArrayList<ArticleComment>();
	/**
	 * Page size, sent as pagesize and used to compute the scroll position after a page loads.
	 */
	private int pageNumber = 20;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.commentlist, null);
		// The "ARTICLE" argument must be present, since article is used without a null check
		// below.
		article = (Article) getArguments().getSerializable("ARTICLE");
		titleBar = (MyCustomTitleBar) view.findViewById(R.id.title_bar);
		mNoDataView = (TextView) view.findViewById(R.id.txt_nodata);
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Pulling from the top reloads from page 1; pulling from the bottom
						// requests the next page.
						if (PullToRefreshBase.Mode.PULL_FROM_START == mPullRefreshListView
								.getCurrentMode()) {
							requestService(false, article.getId());
						} else if (PullToRefreshBase.Mode.PULL_FROM_END == mPullRefreshListView
								.getCurrentMode()) {
							requestService(true, article.getId());
						}
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
					}
				});

		actualListView = mPullRefreshListView.getRefreshableView();
		pager.setPageNumber(pageNumber);
		title = (TextView) view.findViewById(R.id.title);
		title.setText(article.getTitle());
		plNumber = (TextView) view.findViewById(R.id.plNumber);
		pl = (TextView) view.findViewById(R.id.pl);
		pl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// menuDialog is created by initDialog at the end of onCreateView, so it is null
				// only before that point.
				if(menuDialog!=null)
					menuDialog.show();
				
			}
		});
		titleBar.mGetBtnRight().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		replycontent = (EditText) view.findViewById(R.id.replycontent);
		Button btnReply = (Button) view.findViewById(R.id.btnReply);
		btnReply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg = insertReplyHandler
						.obtainMessage();
				
				// These defaults are what gets sent when no user is logged in.
				Integer userID = 0;
				String userName = "匿名用户";
				String articleID = "";
				if (article != null) {
					articleID = article.getId();
				}

				User user = App.getInstance().getLoginUser();
				if (user != null) {
					userID = user.getId();
					userName = user.getNickName();
					// An empty or missing nickname falls back to the login user name.
					if(userName==null || "".equals(userName)){
						userName = user.getUserName();
					}
				}

				String content = replycontent.getText().toString();
				// Empty content, or content longer than 140 characters, only shows a toast and
				// sends nothing.
				if (TextUtils.isEmpty(content)) {
					UIUtil.doToast("评论内容不能为空!");
				}else if(content.length()>140){
					UIUtil.doToast("评论字数不能超过140字符");
				} else {
					ProgressUtil.show(getActivity(), "正在评论...", false);
					// User name and content are URL-encoded; articleID stays empty if article is
					// null.
					new InsertReplyTask(msg, "articleID=" + articleID
							+ "&userID=" + userID + "&userName=" + Uri.encode(userName)
							+ "&content=" + Uri.encode(content)).execute();
				}
			}
		});
		

		adapter = new ListPageAdapter<ArticleComment>(getActivity(),
				R.layout.comment_list_item) {

			@Override
			protected void refreshView(int position, ArticleComment item,
					View listItemView) {
				
				
				
				LinearLayout layout_comment = (LinearLayout) listItemView.findViewById(R.id.layout_comment);

				ImageView iv_head = (ImageView) listItemView
						.findViewById(R.id.iv_head);// 头像

				TextView name1 = (TextView) listItemView.findViewById(R.id.name1);// 用户评论名称
				TextView name2 = (TextView) listItemView.findViewById(R.id.name2);// 回复名称
				TextView time1 = (TextView) listItemView.findViewById(R.id.time1);// 用户评论时间
				TextView time2 = (TextView) listItemView.findViewById(R.id.time2);// 回复时间
				

				TextView content1 = (TextView) listItemView	.findViewById(R.id.content1);// 用户评论内容
				TextView content2 = (TextView) listItemView	.findViewById(R.id.content2);// 回复内容

				String add_time = item.getAdd_time();
				// Times longer than 17 characters are cut to their first 16; a time of exactly 17
				// characters is kept whole.
				if(add_time!=null && add_time.length()>17){
					add_time =add_time.substring(0, 16);
				}
				String reply_time = item.getReply_time();
				if(reply_time!=null && reply_time.length()>17){
					reply_time = reply_time.substring(0, 16);
				}
				name1.setText(item.getUser_name());//用户评论名称
				time1.setText(add_time);//用户评论时间
				content1.setText(item.getContent());// 用户评论内容
				
				name2.setText("系统管理员");
				time2.setText(reply_time);
				content2.setText(item.getReply_content());
				
				// A placeholder background is set first, then AfinalUtil loads the avatar URL into
				// the view.
				iv_head.setBackgroundResource(R.drawable.mytx);
				String avatar = item.getAvatar();
				
				AfinalUtil.doDisply(iv_head,avatar,AfinalUtil.bmp1,AfinalUtil.bmp1);

				// The reply block is shown only when is_reply is the string "1".
				if("1".equals(item.getIs_reply())){
					layout_comment.setVisibility(View.VISIBLE);
				}else{
					
					layout_comment.setVisibility(View.GONE);
				}

			}
		};

		actualListView.setAdapter(adapter);
		
		initDialog();
		return view;
	}


	/**
	 * Builds a full-width dialog with its own input and send button. Unlike the inline box, it
	 * sends the login user name without the nickname fallback.
	 */
	private void initDialog(){
		menuDialog = new MenuDialog(getActivity());
		menuDialog.setContentView(R.layout.menu_reply);
		
		WindowManager windowManager = getActivity().getWindowManager();  
		Display display = windowManager.getDefaultDisplay();  
		
		WindowManager.LayoutParams lp =menuDialog.getWindow().getAttributes(); 
		lp.width=display.getWidth();   
		menuDialog.getWindow().setAttributes(lp);
		
		final EditText replycontent = (EditText) menuDialog.findViewById(R.id.replycontent);
		Button btnReply = (Button) menuDialog.findViewById(R.id.btnReply);
		btnReply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg = insertReplyHandler
						.obtainMessage();
				
				Integer userID = 0;
				String userName = "匿名用户";
				String articleID = "";
				if (article != null) {
					articleID = article.getId();
				}

				User user = App.getInstance().getLoginUser();
				if (user != null) {
					userID = user.getId();
					userName = user.getUserName();
				}

				String content = replycontent.getText().toString();
				if (TextUtils.isEmpty(content)) {
					UIUtil.doToast("评论内容不能为空!");
				}else if(content.length()>140){
					UIUtil.doToast("评论字数不能超过140字符");
				} else {
					ProgressUtil.show(getActivity(), "正在评论...", false);
					new InsertReplyTask(msg, "articleID=" + articleID
							+ "&userID=" + userID + "&userName=" + Uri.encode(userName)
							+ "&content=" + Uri.encode(content)).execute();
				}
			}
		});
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		UIUtil.hideInputMethod(getActivity());
		
		// The first load shows a blocking progress dialog; later loads are triggered by pulling
		// the list.
		requestServiceFirst(false, article);
	}

	public void requestServiceFirst(final boolean isMore, final Article article) {
		ProgressUtil.show(getActivity(), "数据加载中...", false);
		requestService(isMore, article.getId());
	};

	protected void requestService(final boolean isMore, String articleId) {
		pageBeforeRequest = pager.getCurrentPage();
		isEnableFlush = false;
		int currentPage = 1;
		// For more, the page after the current one is requested. Otherwise the counter is reset to
		// 0 and page 1 is requested, and handlerGetList increments it to 1 after a success.
		if(isMore){
			if(pager!=null){
				currentPage = pager.getCurrentPage()+1;
			}
		}else{
			pager.setCurrentPage(0);
		}
		
		Message msg = handlerGetList.obtainMessage();
		int userid = -1;
		// Non-logged-in requests send userid -1.
		if(App.getInstance().isLogin()){
			userid = App.getInstance().getLoginUser().getId();
		}
		new GetArticleCommentListTask(msg, "currentpage=" + currentPage + "&pagesize=" + pageNumber+"&articleId="+articleId+"&userid="+userid).execute();
		

	}

	private Handler handlerGetList = new Handler() {
		public void handleMessage(Message msg) {
			ProgressUtil.hide();
			mPullRefreshListView.onRefreshComplete();  
			isEnableFlush = true;
			// A non-zero arg1 means failure: obj is shown as the message, and the saved page
			// number is restored.
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
				pager.setCurrentPage(pageBeforeRequest);
			} else {
				
				switch (msg.arg1) {
				case 0:
					mList = (List<ArticleComment>) msg.obj;
					if (mList != null && mList.size() > 0) {
						for(ArticleComment item:mList){
							// Relative avatar paths get AfinalUtil.Host prefixed, while absolute
							// http/https URLs are kept; haveAvatar records whether an avatar is
							// present.
							String avatar = item.getAvatar();
							if(avatar!=null && !avatar.equals("")){
								if(!avatar.contains("http://") && !avatar.contains("https://")){					
									item.setAvatar(AfinalUtil.Host + avatar);
								}
								item.setHaveAvatar(true);
							}else{
								item.setHaveAvatar(false);
							}
						}
					}
					// arg2 is the total comment count, used both for paging and for the count
					// label.
					pager.setTotalItems(msg.arg2);
					
					plNumber.setText("评论数("+msg.arg2+")");
					pager.setCurrentPage(pager.getCurrentPage()+1);
					pager.setDatas(mList);
										
					if (pager != null && pager.getDatas() != null
							&& pager.getDatas().size() > 0) {
						mList = (List<ArticleComment>) pager.getDatas();
						// A current page of 1 means a fresh load, so old rows are cleared before
						// the new data is set.
						if (pager.getCurrentPage() == 1) {
							adapter.clearListData();
						}
						actualListView.setAdapter(adapter);
						adapter.setListData(mList);
						adapter.notifyDataSetChanged();
						// Scrolls to the first row of the page just loaded. For example, page 3
						// with 20 rows per page gives index 40.
						int selectIndex = (pager.getCurrentPage()-1)*pager.getPageNumber();
						actualListView.setSelection(selectIndex);
						mNoDataView.setVisibility(View.GONE);
						// Pull-from-bottom is enabled only while the pager reports another page.
						if(pager.isHasNextPage()){
							mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						}else{
							mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					} else {
						// An empty later page undoes the increment, turns off load-more and keeps
						// the rows already shown.
						if (pager.getCurrentPage() > 1) {
							pager.setCurrentPage(pager.getCurrentPage()-1);
							mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							break;
						}
						// An empty first page shows the no-data text and clears the list.
						mNoDataView.setVisibility(View.VISIBLE);
						pager.setCurrentPage(0);
						adapter.clearListData();
						actualListView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
					break;
				}
			}
		};
	};


	private Handler insertReplyHandler = new Handler() {
		public void handleMessage(Message msg) {
			ProgressUtil.hide();
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
			} else {
				
				switch (msg.arg1) {
				case 0:
					UIUtil.doToast("评论成功!");
					// After the toast, the UI is left alone if the fragment is no longer attached.
					if (!isAdded()) {
						break;
					}
					if(replycontent!=null){
						replycontent.setText("");
					}
					if(menuDialog!=null){
						((EditText) menuDialog.findViewById(R.id.replycontent)).setText("");
						menuDialog.dismiss();
					}
					// Starts a refresh without scrolling, so the list reloads and shows the new
					// comment.
					mPullRefreshListView.setRefreshing(false);
					break;
				}
			}
		};
	};

}
