/*
 * Searches articles by keyword and shows the results page by page in a pull-to-refresh list. The
 * search button, or a non-empty "TITLE" extra at start, asks the list to begin a pull-down
 * refresh; its listener calls requestService for page one. Scrolling to the bottom calls
 * requestService for the next page. GetAllArticleListByKeyWordsTask gets a Message from
 * handlerGetList, and the handler uses the reply to update the shared pager, adapter and
 * empty-result view. Tapping a row opens the detail screen, except for channel "1" articles, which
 * depend on login state, the article's age and subscriptions saved in preferences.
 */
package com.soldatix.sjb.renew;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soldatix.adapter.ListPageAdapter;
import com.soldatix.common.tools.Pager;
import com.soldatix.entity.Article;
import com.soldatix.entity.Subscribeinfos;
import com.soldatix.entity.SubscribeinfosList;
import com.soldatix.pullrefresh.ui.PullToRefreshBase;
import com.soldatix.pullrefresh.ui.PullToRefreshListView;
import com.soldatix.sjb.App;
import com.soldatix.sjb.R;
import com.soldatix.sjb.fragment.MyDyActivity;
import com.soldatix.util.DateUtil;
import com.soldatix.util.DialogUtil;
import com.soldatix.util.PreferenceUtil;
import com.soldatix.util.UIUtil;
import com.soldatix.webservice.service.java.GetAllArticleListByKeyWordsTask;
import com.dorlevel.blood.util.ProgressUtil;

import java.util.ArrayList;
import java.util.List;

public class MYArticleSearchAcitivity extends ActNewBase {
	private EditText textStr;
	private Button search;
	/**
	 * 下拉刷新列表数据
	 */
	private PullToRefreshListView mPullRefreshListView;
	boolean isEnableFlush = true;
	/**
	 * 为PullToRefreshListView内置的ListView从新命名
	 */
	private ListView actualListView;
	/**
	 * 适配器
	 */
	private ListPageAdapter<Article> adapter;
	/**
	 * 设置分页器
	 */
	private Pager<Article> pager = new Pager<Article>();
	/**
	 * Holds the pager's page from just before the latest request, so the handler can put it back
	 * if the request fails.
	 */
	private int pageBeforeRequest;
	/**
	 * 存放列表数据
	 */
	private List<Article> mList = new ArrayList<Article>();
	/** 无数据时显示的提示 */
	private TextView mNoDataView;
	private EditText replycontent;
	
	/**
	 * Keyword passed in through the "TITLE" extra; when it is non-empty, the search runs
	 * automatically once the UI is built.
	 */
	private String titleStr = "";

	@Override
	protected int getLayoutId() {
		return R.layout.new_my_article_search;
	}

	@Override
	protected void initUI() {
		super.initUI();
		UIUtil.hideInputMethod(MYArticleSearchAcitivity.this);
		titleStr = getIntent().getStringExtra("TITLE");
		if (titleStr==null) {
			titleStr = "";
		}
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullrefresh_lv);
		// 设置显示模式：仅支持下拉刷新
		mPullRefreshListView.setPullLoadEnabled(false);

		// 设置是否支持是否滑动到底部自动加载更多
		mPullRefreshListView.setScrollLoadEnabled(true);
		// Pull-down starts a fresh search and pull-up loads the next page. Both read the search
		// box as it is at the moment of the pull, not the keyword of the previous search.
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<View>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<View> refreshView) {
						String str = textStr.getText().toString();
						requestService(false, str);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<View> refreshView) {
						String str = textStr.getText().toString();
						requestService(true, str);
						
					}
				});
		
		// 内容为空时显示的View
		mNoDataView = (TextView) mPullRefreshListView.getRefreshableView()
				.findViewById(R.id.tv_nodata);
		actualListView = (ListView) mPullRefreshListView.getRefreshableView()
				.findViewById(R.id.lv);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Article article = (Article) ((Adapter) parent.getAdapter()).getItem(position);
				String id2 = article.getChannel_id();
				// Only channel "1" articles are gated. Articles from any other channel open
				// directly, with a title built from their category and period.
				if ("1".equals(id2)) {
					if (App.getInstance().isLogin()) {
						// For a logged-in user, a subscription is checked only when
						// isPassThreeMouthOrNot returns false for the add time; otherwise the
						// article opens at once.
						boolean passThreeMouthOrNot = DateUtil.isPassThreeMouthOrNot(article.getAdd_time());
						if (!passThreeMouthOrNot) {
							// Subscriptions are read from preferences under the user id followed
							// by "SUBSCRIHEINFOSLIST". A missing object and an empty list both end
							// in the same subscribe prompt.
							SubscribeinfosList sub = PreferenceUtil.find(
									(App.getInstance().getLoginUser().getId() + "SUBSCRIHEINFOSLIST"), SubscribeinfosList.class);
							if (sub!=null) {
								List<Subscribeinfos> list = sub.getList();
								if (list!=null&&list.size()>0) {
									boolean isHave = false;
									for (Subscribeinfos subscribeinfos : list) {
										String begintime = subscribeinfos.getBegintime();
										String endtime = subscribeinfos.getEndtime();
										String addtime = article.getAdd_time();
										// A subscription matches when its newsType, as a string,
										// equals the article's category id and both isPassOrNot
										// checks place the add time between begintime and endtime.
										// The first match opens the article and ends the loop.
										if (article.getCategory_id().equals("" + subscribeinfos.getNewsType())) {
											if (DateUtil.isPassOrNot(addtime, begintime)
													&&DateUtil.isPassOrNot(endtime,addtime)) {
												Intent intent = new Intent();
												intent.setClass(context, JYSJBDetialActivity.class);
												intent.putExtra("Article", article);
												startActivity(intent);
												isHave = true;
												break;
											}
										}
									}
									// If no subscription matched, a confirm dialog offers to open
									// MyDyActivity. Choosing "no" does nothing.
									if (!isHave) {
										DialogUtil.confirm(context,"抱歉，您还没有订阅，不能查看文章内容！是否去订阅？", new DialogUtil.ConfirmListener() {

											@Override
											public void yes() {
												Intent intent = new Intent();
												intent.setClass(context, MyDyActivity.class);
												startActivity(intent);
											}

											@Override
											public void no() {
												
											}
										});
									}
								}else{
									DialogUtil.confirm(context,"抱歉，您还没有订阅，不能查看文章内容！是否去订阅？", new DialogUtil.ConfirmListener() {

										@Override
										public void yes() {
											Intent intent = new Intent();
											intent.setClass(context, MyDyActivity.class);
											startActivity(intent);
										}

										@Override
										public void no() {
											
										}
									});
								}
							}else{
								DialogUtil.confirm(context,"抱歉，您还没有订阅，不能查看文章内容！是否去订阅？", new DialogUtil.ConfirmListener() {

									@Override
									public void yes() {
										Intent intent = new Intent();
										intent.setClass(context, MyDyActivity.class);
										startActivity(intent);
									}

									@Override
									public void no() {
										
									}
								});
							}
						}else{
							Intent intent = new Intent();
							intent.setClass(context, JYSJBDetialActivity.class);
							intent.putExtra("Article", article);
							startActivity(intent);
						}
					}else{
						// A user who is not logged in only sees a toast while isPassHalfYearOrNot
						// is false; otherwise the article opens without any subscription check.
						boolean passHalfYearOrNot = DateUtil.isPassHalfYearOrNot(article.getAdd_time());
						if (!passHalfYearOrNot) {
							UIUtil.doToast("抱歉，您还没有登录");
						}else{
							Intent intent = new Intent();
							intent.setClass(context, JYSJBDetialActivity.class);
							intent.putExtra("Article", article);
							startActivity(intent);
						}
					}
				}else{
					// Default title. If categorytitle is set it replaces the default and the
					// period is appended, so category "X" with period "12" gives "X第12期". With a
					// null categorytitle the period is ignored.
					String string = "教育手机报";
					if (article.getCategorytitle()!=null) {
						string = article.getCategorytitle();
						if (article.getPeriod()!=null&&!"".equals(article.getPeriod())) {
							string += "第" + article.getPeriod() + "期";
						}
					}
					Intent intent = new Intent();
					intent.setClass(context, JYSJBDetialActivity.class);
					intent.putExtra("Article", article);
					intent.putExtra("Title", string);
					startActivity(intent);
				}
			}
		});
		textStr = (EditText) findViewById(R.id.textStr);
		search = (Button) findViewById(R.id.search);
		search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String str = textStr.getText().toString();
				// An empty keyword only shows a toast. Otherwise the list starts a pull-down
				// refresh, and its listener runs the search.
				if (TextUtils.isEmpty(str)) {
					UIUtil.doToast("请输入关键字进行搜索!");
				}else{
					mPullRefreshListView.doPullRefreshing(true, 500);
				}
			}
		});
		adapter = new ListPageAdapter<Article>(context,
				R.layout.articel_list_bykeywords_item) {

			@Override
			protected void refreshView(int position, Article item,
					View listItemView) {
				TextView title = (TextView) listItemView
						.findViewById(R.id.title);
				TextView qh = (TextView) listItemView.findViewById(R.id.qh);
				title.setText(item.getTitle());
				// Same category and period format as the click handler, except that a null
				// categorytitle leaves the line blank instead of using a default name.
				String string = "";
				if (item.getCategorytitle()!=null) {
					string = item.getCategorytitle();
					if (item.getPeriod()!=null&&!"".equals(item.getPeriod())) {
						string += "第" + item.getPeriod() + "期";
					}
				}
				qh.setText(string);
			}
		};
		actualListView.setAdapter(adapter);
		
		if (!TextUtils.isEmpty(titleStr)) {
			textStr.setText(titleStr);
			mPullRefreshListView.doPullRefreshing(true, 500);
		}
		
	}

	/**
	 * Handles the task's reply. An arg1 of 0 means success, with obj holding the page's articles
	 * and arg2 the total item count; any other arg1 is a failure, with obj holding the text to
	 * show.
	 */
	private Handler handlerGetList = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs for every reply, success or failure, so the progress indicator and both refresh
			// states never stay active.
			ProgressUtil.hide();
			mPullRefreshListView.onPullDownRefreshComplete();
			mPullRefreshListView.onPullUpRefreshComplete();
			isEnableFlush = true;
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
				// A failed request leaves the page where it was before the request.
				pager.setCurrentPage(pageBeforeRequest);
			} else {
				switch (msg.arg1) {
				case 0:
					mList = (List<Article>) msg.obj;
					pager.setTotalItems(msg.arg2);
					int currentPage = pager.getCurrentPage();
					// The pager moves forward one page per successful reply. A fresh search first
					// set it to 0, so its first page becomes 1 here and the adapter is cleared
					// before the new rows are added.
					currentPage++;
					pager.setCurrentPage(currentPage);
					pager.setDatas(mList);
					if (pager != null && pager.getDatas() != null
							&& pager.getDatas().size() > 0) {
						mList = pager.getDatas();
						if (pager.getCurrentPage() == 1){
							adapter.clearListData();
						}
						adapter.setListData(mList);
						adapter.notifyDataSetChanged();
						mNoDataView.setVisibility(View.GONE);
						if (pager.isHasNextPage()) {
							mPullRefreshListView.setHasMoreData(true);
						} else {
							mPullRefreshListView.setHasMoreData(false);
						}
					} else {
						// An empty page after the first steps the pager back and stops further
						// loading, keeping the rows already shown. An empty first page shows the
						// no-data view and resets the pager to 0.
						if (pager.getCurrentPage() > 1) {
							pager.setCurrentPage(pager.getCurrentPage() - 1);
							mPullRefreshListView.setHasMoreData(false);
							break;
						}
						mNoDataView.setVisibility(View.VISIBLE);
						pager.setCurrentPage(0);
						adapter.clearListData();
						actualListView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
			}
		}
	};
	
	/**
	 * Shows a progress message before the request; the handler hides it when the reply arrives.
	 */
	public void requestServiceFirst(boolean isMore,String title){
		ProgressUtil.show(context, "数据加载中...", false);
		requestService(isMore,title);
	}
	
	protected void requestService(boolean isMore,String title) {
		pageBeforeRequest = pager.getCurrentPage();
		// Chooses the page number to ask for. A fresh search resets the pager to 0 and asks for
		// page 1. A "more" request asks for the current page plus one, so after two loaded pages
		// it sends currentpage=3.
		int currentPage = 1;
		if (isMore) {
			if (pager != null) {
				currentPage = pager.getCurrentPage();
				currentPage++;
			}
		} else {
			pager.setCurrentPage(0);
		}
		Message msg = handlerGetList.obtainMessage();
		// The keyword is URL-encoded with Uri.encode, so "a b" is sent as "a%20b". The page size
		// comes from the pager, and the message from handlerGetList is handed to the task.
		new GetAllArticleListByKeyWordsTask(
				msg,
				"currentpage=" + currentPage + "&pagesize="
						+ pager.getPageNumber() +  "&keyStr=" +  Uri.encode(title)).execute();

	}

}
