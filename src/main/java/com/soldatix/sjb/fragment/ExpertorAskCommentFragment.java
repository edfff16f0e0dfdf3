/*
 * Lists the comments on one expert question, page by page, and lets the user post a new one.
 * onCreateView reads the ExpertorAsk from the arguments, sets up the pull-to-refresh list, an
 * inline reply box and, through initDialog, a full-width reply dialog; onActivityCreated loads the
 * first page. requestService starts GetArticleCommentListTask, and handlerGetList merges the
 * result into pager and the adapter, choosing which pull directions stay enabled. Both reply boxes
 * validate the text and start a task whose result arrives in insertReplyHandler, which clears the
 * inputs and refreshes the list. The pager's current page, pageBeforeRequest and isEnableFlush are
 * shared between the request and its handler.
 */
package com.soldatix.sjb.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soldatix.adapter.ListPageAdapter;
import com.soldatix.common.tools.Pager;
import com.soldatix.entity.ArticleComment;
import com.soldatix.entity.ExpertorAsk;
import com.soldatix.entity.User;
import com.soldatix.sjb.App;
import com.soldatix.sjb.R;
import com.soldatix.util.AfinalUtil;
import com.soldatix.util.UIUtil;
import com.soldatix.webservice.service.java.ExpertorAddAskCommentTask;
import com.soldatix.webservice.service.java.GetArticleCommentListTask;
import com.soldatix.webservice.service.java.InsertReplyTask;
import com.soldatix.widget.MyCustomTitleBar;
import com.dorlevel.blood.util.CommonUtil;
import com.dorlevel.blood.util.ProgressUtil;

import java.util.ArrayList;
import java.util.List;

public class ExpertorAskCommentFragment extends Fragment {
	private View view;
	private MyCustomTitleBar titleBar;
	private EditText replycontent;
	private ExpertorAsk ask;
	private TextView mNoDataView;
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	private MenuDialog menuDialog;
	private TextView title;
	private TextView pl;
	private TextView plNumber;
	/**
	 * Cleared when a list request starts and set again when its reply arrives.
	 */
	boolean isEnableFlush = true;
	private Pager<ArticleComment> pager = new Pager<ArticleComment>();
	/**
	 * Page number before the last request, restored when that request fails.
	 */
	private int pageBeforeRequest;
	private List<ArticleComment> mList = new ArrayList<ArticleComment>();// 数据列表
	private ListPageAdapter<ArticleComment> adapter;
	/**
	 * Page size sent to the server and used by pager to decide if another page exists.
	 */
	private int pageNumber = 20;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.expertor_ask_commentlist, null);
		// The question must be passed under "EXPERTORASK"; its id is read without a null check on
		// every list request.
		ask=(ExpertorAsk)getArguments().getSerializable("EXPERTORASK");
		
		titleBar = (MyCustomTitleBar) view.findViewById(R.id.title_bar);
		mNoDataView = (TextView) view.findViewById(R.id.txt_nodata);
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView
				.getLoadingLayoutProxy()
				.setLastUpdatedLabel(CommonUtil.getLabel(getActivity()));

		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								CommonUtil.getLabel(getActivity()));
						// Pulling down reloads from page 1; pulling up asks for the page after the
						// current one.
						if (Mode.PULL_FROM_START == mPullRefreshListView
								.getCurrentMode()) {// 顶部刷新
							requestService(false, ask.getId());
						} else if (Mode.PULL_FROM_END == mPullRefreshListView
								.getCurrentMode()) {// 加载更多
							requestService(true, ask.getId());
						}
					}
				});
		actualListView = mPullRefreshListView.getRefreshableView();
		
		pager.setPageNumber(pageNumber);
		title=(TextView)view.findViewById(R.id.title);
		title.setText(ask.getTitle());
		plNumber=(TextView)view.findViewById(R.id.plNumber);
		pl=(TextView)view.findViewById(R.id.pl);
		// The comment count label opens the reply dialog built in initDialog.
		pl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(menuDialog!=null){
					menuDialog.show();
				}
			}
		});
		titleBar.mGetBtnRight().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();	
			}
		});
		
		replycontent=(EditText)view.findViewById(R.id.replycontent);
		Button btnReply=(Button)view.findViewById(R.id.btnReply);
		btnReply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = insertReplyHandler.obtainMessage();
				
				// Defaults for a guest: user id 0 and an anonymous display name; a logged-in
				// user's nickname is used, falling back to the user name when it is null or empty.
				Integer userID = 0;
				String userName = "匿名用户";
				String askID = "";
				if (ask != null) {
					askID = ask.getId();
				}

				User loginUser = App.getInstance().getLoginUser();
				if(loginUser!=null){
					userID=loginUser.getId();
					userName=loginUser.getNickName();
					if(userName==null || "".equals(userName)){
						userName=loginUser.getUserName();
					}
				}
				
				String content=replycontent.getText().toString();
				// Text must be non-empty and at most 140 characters; otherwise a toast is shown
				// and nothing is sent.
				if(TextUtils.isEmpty(content)){
					UIUtil.doToast("评论内容不能为空!");
				}else if(content.length()>140){
					UIUtil.doToast("评论字数不能超过140字符");
				}else{
					ProgressUtil.show(getActivity(), "正在评论...", false);
					// Name and content are URI-encoded so spaces, ampersands and non-ASCII text
					// survive the query string; the question id goes in as articleID with attachid
					// fixed at 0.
					new ExpertorAddAskCommentTask(msg,
							"articleID=" + askID + "&userID=" + userID + "&userName=" + Uri.encode(userName)+"&content="+Uri.encode(content)+"&attachid=0").execute();
				}
			}

		});
		
		adapter = new ListPageAdapter<ArticleComment>(getActivity(),
				R.layout.comment_list_item) {
			private LinearLayout layout_comment;
			private ImageView iv_head;
			private TextView name1;
			private TextView name2;
			private TextView time1;
			private TextView time2;
			private TextView content1;
			private TextView content2;
			
			@Override
			protected void refreshView(int position, ArticleComment item,
					View listItemView) {
				// Views are looked up on each bind rather than held in a view holder; the fields
				// only live for this call.
				layout_comment = (LinearLayout) listItemView.findViewById(R.id.layout_comment);
				iv_head = (ImageView) listItemView.findViewById(R.id.iv_head);
				name1 = (TextView) listItemView.findViewById(R.id.name1);
				name2 = (TextView) listItemView.findViewById(R.id.name2);
				time1 = (TextView) listItemView.findViewById(R.id.time1);
				time2 = (TextView) listItemView.findViewById(R.id.time2);
				content1 = (TextView) listItemView.findViewById(R.id.content1);
				content2 = (TextView) listItemView.findViewById(R.id.content2);
				
				String add_time=item.getAdd_time();
				// Times longer than 17 characters are cut to their first 16, so a 19-character
				// timestamp loses its last three characters.
				if(add_time!=null&&add_time.length()>17){
					add_time=add_time.substring(0,16);
				}
				String reply_time=item.getReply_time();
				if(reply_time!=null&&reply_time.length()>17){
					reply_time=reply_time.substring(0,16);
				}
				name1.setText(item.getUser_name());
				time1.setText(add_time);
				content1.setText(item.getContent());
				
				name2.setText("系统管理员");
				time2.setText(reply_time);
				content2.setText(item.getReply_content());
				
				iv_head.setBackgroundResource(R.drawable.mytx);
				// The default head image is set first and AfinalUtil then loads the avatar over
				// it; the reply block below is shown only when getIs_reply() is "1".
				String icon=item.getAvatar();
				AfinalUtil.doDisply(iv_head, icon, AfinalUtil.bmp1, AfinalUtil.bmp1);
				
				//判断是否有后台回复, 没有就将布局隐藏
				if ("1".equals(item.getIs_reply())) {
					layout_comment.setVisibility(View.VISIBLE);
				}else {
					layout_comment.setVisibility(View.GONE);
				}
			}

		};
		actualListView.setAdapter(adapter);
		initDialog();
		return view;
	}
	
	private void initDialog(){
		menuDialog=new MenuDialog(getActivity());
		menuDialog.setContentView(R.layout.menu_reply);
		WindowManager m = getActivity().getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = menuDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		// Stretches the dialog to the full screen width.
		p.width = (int) (d.getWidth()); // 宽度设置为屏幕宽度
		menuDialog.getWindow().setAttributes(p); // 设置生效
		
		// This EditText belongs to the dialog and shadows the inline field of the same name.
		final EditText replycontent=(EditText)menuDialog.findViewById(R.id.replycontent);
		Button btnReply=(Button)menuDialog.findViewById(R.id.btnReply);
		btnReply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = insertReplyHandler.obtainMessage();
				
				Integer userID = 0;
				String userName = "匿名用户";
				String articleID = "";
				if (ask != null) {
					articleID = ask.getId();
				}

				// Unlike the inline box, this path always sends the login user name and posts
				// through InsertReplyTask without attachid.
				User loginUser = App.getInstance().getLoginUser();
				if(loginUser!=null){
					userID=loginUser.getId();
					userName=loginUser.getUserName();
				}
				
				String content=replycontent.getText().toString();
				if(TextUtils.isEmpty(content)){
					UIUtil.doToast("评论内容不能为空!");
				}else if(content.length()>140){
					UIUtil.doToast("评论字数不能超过140字符");
				}else{
					ProgressUtil.show(getActivity(), "正在评论...", false);
					new InsertReplyTask(msg,
							"articleID=" + articleID + "&userID=" + userID + "&userName=" + Uri.encode(userName)+"&content="+Uri.encode(content)).execute();
				}
			}

		});
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		UIUtil.hideInputMethod(getActivity());
		// The first load shows a blocking progress dialog; pull refreshes later rely on the list's
		// own indicator.
		requestServiceFirst(false, ask);
	}
	
	public void requestServiceFirst(boolean isMore,final ExpertorAsk ask) {
		ProgressUtil.show(getActivity(), "数据加载中...", false);
		requestService(isMore, ask.getId());
	}
	
	protected void requestService(boolean isMore,final String articleId) {
		// Saved so handlerGetList can roll the page back if this request fails.
		pageBeforeRequest = pager.getCurrentPage();
		isEnableFlush = false;
		// A fresh load resets the pager to 0 and requests page 1; the handler then moves it to 1,
		// which tells it to clear the old rows. Loading more requests current page + 1, so with 2
		// pages shown it asks for page 3.
		int currentPage = 1;
		if (isMore) {
			if (pager != null) {
				currentPage = pager.getCurrentPage()+1;
			}
		} else {
			pager.setCurrentPage(0);
		}
		// Guests are sent as userid -1.
		int userid=-1;
		if(App.getInstance().isLogin()){
			userid=App.getInstance().getLoginUser().getId();
		}
		Message msg = handlerGetList.obtainMessage();
		new GetArticleCommentListTask(
				msg, "currentpage=" + currentPage + "&pagesize=" + pageNumber +"&articleId="+articleId+"&userid="+userid).execute();
	}

	/**
	 * 更新listView的时候的Handler
	 */
	private Handler handlerGetList = new Handler() {
		public void handleMessage(Message msg) {
			ProgressUtil.hide();
			mPullRefreshListView.onRefreshComplete();
			isEnableFlush = true;
			// Any non-zero arg1 is an error whose text is in obj; the pager returns to its page
			// before the request.
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
				pager.setCurrentPage(pageBeforeRequest);
				return;
			}
			switch (msg.arg1) {
			case 0:// 获取成功！
				mList = (List<ArticleComment>) msg.obj;
				if (mList != null && mList.size() > 0) {
					for (ArticleComment item : mList) {
						String icon = item.getAvatar();
						if (icon != null && !icon.equals("")) {
							// Relative avatar paths get AfinalUtil.Host prepended; absolute http
							// or https URLs are kept as they are.
							if(!icon.contains("http://") && !icon.contains("https://")){
								item.setAvatar(AfinalUtil.Host+icon);
							}
							item.setHaveAvatar(true);// 用户图片是否有值
						} else {
							item.setHaveAvatar(false);
						}
					}
				}
				// arg2 carries the total comment count, used both by pager and the label.
				pager.setTotalItems(msg.arg2);
				plNumber.setText("评论数("+msg.arg2+")");
				
				// Advances the page before setDatas so pager knows which page the new rows belong
				// to.
				pager.setCurrentPage(pager.getCurrentPage() + 1);// 页码加一
				pager.setDatas(mList);// 添加数据
				if (pager != null && pager.getDatas() != null&& pager.getDatas().size() > 0) {
					mList = pager.getDatas();
					// Page 1 means a fresh load, so old rows are dropped before the new data is
					// set.
					if (pager.getCurrentPage() == 1) {// 判断是否是第一页数据
						adapter.clearListData();
					}
					actualListView.setAdapter(adapter);
					adapter.setListData(mList);
					adapter.notifyDataSetChanged();
					// Scrolls to the first row of the newest page: on page 3 with 20 per page that
					// is index 40.
					int selectIndex = (pager.getCurrentPage() - 1) * pager.getPageNumber();
					actualListView.setSelection(selectIndex);// 数据刷新完后，选择到第selectIndex数据显示
					
					mNoDataView.setVisibility(View.GONE);
					// Pull-up stays enabled only while pager reports more pages.
					if (pager.isHasNextPage()) {
						mPullRefreshListView.setMode(Mode.BOTH);
					} else {
						mPullRefreshListView.setMode(Mode.PULL_FROM_START);
					}
				} else {
					// An empty page after the first keeps what is shown, undoes the page increment
					// and turns off pull-up.
					if (pager.getCurrentPage() > 1) {
						pager.setCurrentPage(pager.getCurrentPage() - 1);
						mPullRefreshListView.setMode(Mode.PULL_FROM_START);
						break;
					}
					// An empty first page shows the no-data text and empties the list.
					mNoDataView.setVisibility(View.VISIBLE);
					pager.setCurrentPage(0);
					adapter.clearListData();
					actualListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			default:
				break;
			}
		}
	};
	
	/**
	 * 提交评论后的Handler
	 */
	private Handler insertReplyHandler = new Handler() {
		public void handleMessage(Message msg) {
			ProgressUtil.hide();
			// A non-zero arg1 means the post failed and obj holds the message to show.
			if (msg.arg1 != 0) {
				// 如果有错误，则提示具体错误！
				UIUtil.doToast(msg.obj.toString());
				return;
			}
			switch (msg.arg1) {
			case 0:// 评论成功
				UIUtil.doToast("评论成功!");
				// Once the fragment is no longer attached its views are not touched; only the
				// toast is shown.
				if (!isAdded()) {
					break;
				}
				if(replycontent!=null){
					replycontent.setText("");
				}
				if(menuDialog!=null){
					EditText dialogInput=(EditText)menuDialog.findViewById(R.id.replycontent);
					if(dialogInput!=null){
						dialogInput.setText("");
					}
					menuDialog.dismiss();
				}
				// Puts the list into the refreshing state without scrolling so the new comment can
				// be fetched.
				mPullRefreshListView.setRefreshing(false);
				break;
			default:
				break;
			}
		}
	};
}
