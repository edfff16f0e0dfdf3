/*
 * Runs a keyword search over articles and shows the results page by page in a pull-to-refresh
 * list. A search starts from the TITLE argument once the activity is created, from the search
 * button, or from a pull gesture. Each goes through requestServiceFirst, which shows progress and
 * starts a background task carrying a Message from handlerGetList. That handler reads the reply,
 * advances or restores the shared pager, rebinds the adapter and switches pull modes depending on
 * whether more pages remain. Tapping a row opens the article, but channel "1" articles first pass
 * login and subscription checks that depend on the article's age.
 */
package com.soldatix.sjb.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soldatix.adapter.ListPageAdapter;
import com.soldatix.common.tools.Pager;
import com.soldatix.entity.Article;
import com.soldatix.entity.Subscribeinfos;
import com.soldatix.entity.SubscribeinfosList;
import com.soldatix.sjb.App;
import com.soldatix.sjb.LoginActivity;
import com.soldatix.sjb.R;
import com.soldatix.util.DateUtil;
import com.soldatix.util.DialogUtil;
import com.soldatix.util.PreferenceUtil;
import com.soldatix.util.UIUtil;
import com.soldatix.webservice.service.java.GetAllArticleListByKeyWordsTask;
import com.soldatix.widget.MyCustomTitleBar;
import com.dorlevel.blood.util.ProgressUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 全文搜索界面
 */
public class ArticleSearchListFragment extends Fragment {

	private View view;
	private ListView actualListView;
	private Button search;
	private EditText textStr;
	private PullToRefreshListView mPullRefreshListView;
	private MyCustomTitleBar titleBar;
	private TextView mNoDataView;
	private ListPageAdapter<Article> adapter;

	boolean isEnableFlush = true;
	/**
	 * Shared paging state (current page, page size, total items, latest rows); requestService and
	 * the handler both read and write it.
	 */
	private Pager<Article> pager = new Pager<Article>();
	/**
	 * Page number before the last request, restored by the handler when the server reports a
	 * failure, so a failed load-more does not skip a page.
	 */
	private int pageBeforeRequest;
	private List<Article> mList = new ArrayList<Article>();
	private EditText replycontent;
	private String titleStr = "";
	/**
	 * Page size sent as pagesize, also used by the pager to decide whether more pages exist and
	 * where to scroll.
	 */
	private int pageNumber = 20;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		UIUtil.hideInputMethod(getActivity());
		view = inflater.inflate(R.layout.article_search, null);
		// getArguments must be non-null here because getString is called on it directly; a missing
		// TITLE leaves titleStr null, and onActivityCreated then skips the initial search.
		titleStr = this.getArguments().getString("TITLE");
		titleBar = (MyCustomTitleBar) view.findViewById(R.id.title_bar);
		mNoDataView = (TextView) view.findViewById(R.id.txt_nodata);
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Pulling down reloads from page 1 with the current text; pulling up asks
						// for the next page. Both read textStr, which is assigned later in this
						// method but before any pull can fire.
						if (Mode.PULL_FROM_START == mPullRefreshListView
								.getCurrentMode()) {
							String keyword = textStr.getText().toString();
							requestServiceFirst(false, keyword);
						} else if (Mode.PULL_FROM_END == mPullRefreshListView
								.getCurrentMode()) {
							String keyword = textStr.getText().toString();
							requestServiceFirst(true, keyword);
						}
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
					}
				});

		// 注意：新刷新控件，获得里层的控件后重置，然后绑定Adapter和各种监听
		actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Article article = (Article) parent.getAdapter().getItem(
						position);
				// Only channel "1" articles are gated; articles from every other channel open
				// directly with a composed title.
				if ("1".equals(article.getChannel_id())) {
					// Logged-in readers need a matching subscription only for articles that
					// DateUtil does not report as past three months; older ones open freely.
					if (App.getInstance().isLogin()) {
						//判断是否3月外
						boolean passThreeMouthOrNot = DateUtil.isPassThreeMouthOrNot(article.getAdd_time());
						if(!passThreeMouthOrNot){
						//读取用户订阅的列表
						SubscribeinfosList sub = PreferenceUtil.find(App.getInstance().getLoginUser().getId()+"SUBSCRIHEINFOSLIST",
								SubscribeinfosList.class);
						
						if(sub!=null){
							List<Subscribeinfos> list = sub.getList();
							if(list!=null && list.size()>0){
								boolean isHave=false;//是否已订阅
								// An article matches when its category equals newsType and both
								// isPassOrNot checks against begintime and endtime hold. The
								// first match starts the detail activity and ends the loop.
								for (Subscribeinfos subscribeinfos : list) {
									//判断这个时间是否在用户订阅期间内
									String begintime = subscribeinfos.getBegintime();
									String endtime = subscribeinfos.getEndtime();
									String addtime = article.getAdd_time();//文章发布时间
									//判断用户是否订阅了该类型
									if(article.getCategory_id().equals(subscribeinfos.getNewsType()+"")){
										if(DateUtil.isPassOrNot(addtime,begintime)){
											if(DateUtil.isPassOrNot(endtime, addtime)){
												//订阅了
												Intent intent = new Intent();
												intent.setClass(getActivity(), ArticelDetialMain.class);
												intent.putExtra("Article", article);
												startActivity(intent);
												isHave=true;
												break;
											}
										}
									}
								}
								
								//判断该文章是否在订阅列表中
								if(!isHave){
									DialogUtil.confirm(getActivity(), "抱歉，您还没有订阅，不能查看文章内容！是否去订阅？",
											new DialogUtil.ConfirmListener() {
												
												@Override
												public void yes() {
													// 跳转到订阅界面
													Intent intent = new Intent();
													intent.setClass(getActivity(),
															MyDyActivity.class);
													startActivity(intent);
												}
												
												@Override
												public void no() {
												}
											});
								}
							}else{
								DialogUtil
								.confirm(
										getActivity(),
										"抱歉，您还没有订阅，不能查看文章内容！是否去订阅？",
										new DialogUtil.ConfirmListener() {

											@Override
											public void yes() {
												// 跳转到订阅界面
												Intent intent = new Intent();
												intent.setClass(getActivity(),
														MyDyActivity.class);
												startActivity(intent);
											}

											@Override
											public void no() {
											}
										});
							}
						}else{
							DialogUtil
							.confirm(
									getActivity(),
									"抱歉，您还没有订阅，不能查看文章内容！是否去订阅？",
									new DialogUtil.ConfirmListener() {

										@Override
										public void yes() {
											// 跳转到订阅界面
											Intent intent = new Intent();
											intent.setClass(getActivity(),
													MyDyActivity.class);
											startActivity(intent);
										}

										@Override
										public void no() {
										}
									});
						}
					}
						//3月外
						else{
							Intent intent = new Intent();
							intent.setClass(getActivity(), ArticelDetialMain.class);
							intent.putExtra("Article", article);
							startActivity(intent);
						}
					} else {
						//判断是否半年外
						boolean  passHalfYearOrNot= DateUtil.isPassHalfYearOrNot(article.getAdd_time());
						if(!passHalfYearOrNot){
							//未登录,提示去登录
							DialogUtil
							.confirm(
									getActivity(),
									"抱歉，您还没有登录，不能查看文章内容！是否去登录？",
									new DialogUtil.ConfirmListener() {
		
										@Override
										public void yes() {
											// 跳转到登录界面
											Intent intent = new Intent();
											intent.setClass(getActivity(),
													LoginActivity.class);
											startActivity(intent);
										}
		
										@Override
										public void no() {
										}
									});
						}
						else{
							//未登录但在半年外
							Intent intent = new Intent();
							intent.setClass(getActivity(), ArticelDetialMain.class);
							intent.putExtra("Article", article);
							startActivity(intent);
						}

					}
				}
				// 其他频道的文章
				else {
					// Default title when the article has no category title; otherwise a category
					// title with period "12" gives that title plus "第12期", and an empty period
					// leaves the category title alone.
					String title = "教育手机报";
					if (article.getCategorytitle() != null) {
						title = article.getCategorytitle();
						if (article.getPeriod() != null
								&& !"".equals(article.getPeriod())) {
							title = title + "第" + article.getPeriod() + "期";
						}
					}
					Intent intent = new Intent();
					intent.setClass(getActivity(), ArticelDetialMain.class);
					intent.putExtra("Article", article);
					intent.putExtra("Title", title);
					startActivity(intent);
				}
			}
		});

		pager.setPageNumber(pageNumber);
		textStr = (EditText) view.findViewById(R.id.textStr);
		search = (Button) view.findViewById(R.id.search);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String keyword = textStr.getText().toString();
				if (TextUtils.isEmpty(keyword)) {
					UIUtil.doToast("请输入关键字进行搜索!");
				} else {
					// A button search always restarts from page 1.
					requestServiceFirst(false, keyword);
				}
			}
		});
		titleBar.mGetBtnRight().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getActivity().finish();
					}
				});

		adapter = new ListPageAdapter<Article>(getActivity(),
				R.layout.articel_list_bykeywords_item) {

			@Override
			protected void refreshView(int position, Article item,
					View listItemView) {
				TextView title = (TextView) listItemView.findViewById(R.id.title);
				TextView qh = (TextView) listItemView.findViewById(R.id.qh);
				title.setText(item.getTitle());
				// Same label rule as the detail title, except it stays blank instead of using the
				// default when there is no category title.
				String categoryLabel = "";
				if (item.getCategorytitle() != null) {
					categoryLabel = item.getCategorytitle();
					if (item.getPeriod() != null
							&& !"".equals(item.getPeriod())) {
						categoryLabel = categoryLabel + "第" + item.getPeriod()
								+ "期";
					}
				}
				qh.setText(categoryLabel);
			}

		};
		actualListView.setAdapter(adapter);
		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so textStr is already bound; a non-null TITLE fills the search
		// box and starts a first-page search.
		if (titleStr != null) {
			textStr.setText(titleStr);
			requestServiceFirst(false, titleStr);
		}
	}

	/**
	 * 首次请求服务
	 */
	public void requestServiceFirst(boolean isMore, String title) {
		// The progress shown here is hidden when handlerGetList receives the reply.
		ProgressUtil.show(getActivity(), "数据加载中...", false);
		requestService(isMore, title);
	}

	/**
	 * 请求服务器
	 */
	protected void requestService(boolean isMore, String title) {
		// Saved before the pager is changed so the handler can roll back on failure.
		pageBeforeRequest = pager.getCurrentPage();
		int currentPage = 1;
		// Example: with two pages loaded, a load-more requests currentpage=3; a fresh search
		// resets the pager to 0 and requests page 1, which the handler then counts up to 1.
		if (isMore) {
			if (pager != null) {
				currentPage = pager.getCurrentPage() + 1;
			}
		} else {
			pager.setCurrentPage(0);
		}
		// The message comes from handlerGetList, so the reply reaches handleMessage below, which
		// reads arg1 as status, obj as the row list or error text, and arg2 as the total count.
		Message msg = handlerGetList.obtainMessage();
		GetAllArticleListByKeyWordsTask mGetListTask = new GetAllArticleListByKeyWordsTask(
				msg, "currentpage=" + currentPage + "&pagesize=" + pageNumber
						+ "&keyStr=" + Uri.encode(title));
		mGetListTask.execute();
	}

	private Handler handlerGetList = new Handler() {
		public void handleMessage(Message msg) {
			// Every reply, success or failure, first ends the progress dialog and the pull
			// animation.
			ProgressUtil.hide();
			mPullRefreshListView.onRefreshComplete();
			isEnableFlush = true;
			// A non-zero arg1 is a failure: obj carries the message, and the page goes back to its
			// value before the request. The switch below therefore only ever sees 0.
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
				pager.setCurrentPage(pageBeforeRequest);
			} else {
				switch (msg.arg1) {
				// 加载成功
				case 0:
					mList = (List<Article>) msg.obj;
					// The total from arg2 is what lets the pager answer isHasNextPage.
					pager.setTotalItems(msg.arg2);
					// Counting the page up only on success keeps currentPage equal to the number
					// of pages loaded.
					pager.setCurrentPage(pager.getCurrentPage() + 1);
					pager.setDatas(mList);
					// 刷新列表UI
					if (pager != null && pager.getDatas() != null
							&& pager.getDatas().size() > 0) {
						mList = pager.getDatas();
						// Page 1 means a new search, so old rows are cleared before the new ones
						// are set.
						if (pager.getCurrentPage() == 1) {
							adapter.clearListData();
						}
						actualListView.setAdapter(adapter);
						adapter.setListData(mList);
						adapter.notifyDataSetChanged();
						// 需要定位的条目
						int selectIndex = (pager.getCurrentPage() - 1)
								* pager.getPageNumber();
						actualListView.setSelection(selectIndex);
						mNoDataView.setVisibility(View.GONE);
						// Pull-up for more stays enabled only while pages remain.
						if (pager.isHasNextPage()) {
							mPullRefreshListView.setMode(Mode.BOTH);
						} else {
							mPullRefreshListView.setMode(Mode.PULL_FROM_START);
						}
					} else {
						// An empty later page steps back and keeps the rows; an empty first page
						// clears the list, shows the no-data text and restarts paging from 0.
						if (pager.getCurrentPage() > 1) {
							pager.setCurrentPage(pager.getCurrentPage() - 1);
							mPullRefreshListView.setMode(Mode.PULL_FROM_START);
							break;
						}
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
		}
	};

}
