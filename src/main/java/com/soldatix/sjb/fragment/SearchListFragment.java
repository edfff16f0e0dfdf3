/*
 * Runs a keyword search over articles and shows the results a page at a time in a pull-to-refresh
 * list. A search always starts at page 1. It can come from the search button, the title bar's
 * right button, a "TITLE" argument or a pull from the top. A pull from the bottom asks for the
 * next page. requestService builds the query and starts a task that carries a message from
 * handlerGetList, and that handler updates the adapter and refresh mode. The pager's current page
 * is the shared state: set to 0 before a first-page request, raised by one on success, and
 * restored on error.
 */
package com.soldatix.sjb.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soldatix.adapter.ListPageAdapter;
import com.soldatix.common.tools.Pager;
import com.soldatix.entity.Article;
import com.soldatix.sjb.App;
import com.soldatix.sjb.LoginActivity;
import com.soldatix.sjb.R;
import com.soldatix.util.DateUtil;
import com.soldatix.util.DialogUtil;
import com.soldatix.util.UIUtil;
import com.soldatix.webservice.service.java.GetAllArticleListByKeyWordsTask;
import com.soldatix.widget.MyCustomTitleBar;
import com.dorlevel.blood.util.CommonUtil;
import com.dorlevel.blood.util.ProgressUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询文章列表界面
 * 
 *
 */
public class SearchListFragment extends Fragment {
	private View view;
	
	private MyCustomTitleBar titleBar;
	private TextView mNoDataView;
	boolean isEnableFlush = true;
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	 
	private  ListPageAdapter<Article> adapter; 
 
	private Pager<Article> pager = new Pager<Article>();
	/**
	 * Page number saved at the start of each request, so a failed request can put the pager back
	 * where it was.
	 */
	private int pageBeforeRequest;
	/**
	 * Holds the article list from the most recent successful response.
	 */
	private List<Article> mList = new ArrayList<Article>();
	
	private EditText textStr;
	private String titleStr = "";
	private Button search;
	private EditText replycontent;
	//每页显示的项数
	private int pageNumber = 20;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		UIUtil.hideInputMethod(getActivity());
		 view = inflater.inflate(R.layout.searchlistframe, null);	
		 // getArguments() must be non-null here; a missing "TITLE" key gives null, which makes
		 // onActivityCreated skip the automatic search.
		 titleStr = getArguments().getString("TITLE");
		
		
		titleBar = (MyCustomTitleBar) view.findViewById(R.id.title_bar);
		mNoDataView = (TextView) view.findViewById(R.id.txt_nodata);
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(CommonUtil.getLabel(getActivity()));
		
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(CommonUtil.getLabel(getActivity()));
				// textStr is assigned later in this method, but before any pull can fire; the
				// search uses whatever the box holds, even empty text.
				if (PullToRefreshBase.Mode.PULL_FROM_START == mPullRefreshListView.getCurrentMode()) {
					String str=textStr.getText().toString();
					requestServiceFirst(false,str);
				} else if (PullToRefreshBase.Mode.PULL_FROM_END == mPullRefreshListView.getCurrentMode()) {
					String str=textStr.getText().toString();
					requestServiceFirst(true,str);
				}
			}
		});

		actualListView = mPullRefreshListView.getRefreshableView();
		
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Article article = (Article) parent.getAdapter().getItem(position);
				// Channel "1" articles may need a login; articles from any other channel open at
				// once with a header title.
				if("1".equals(article.getChannel_id())){
					//判断当前用户是否登录
					if(App.getInstance().isLogin()){
						//登录状态，允许查看文章内容
						Intent intent = new Intent();
						intent.setClass(getActivity(), ArticelDetialMain.class);
						intent.putExtra("Article", article);
						startActivity(intent);
					}else{//判断文章列表时间
						// When the helper returns false for the article's add_time, a guest is
						// asked to log in; when it returns true, the article opens without a
						// login.
						boolean flag = DateUtil.isPassHalfYearOrNot(article.getAdd_time());
						if(!flag){//1.未登录，提示登录后可查看文章内容
							DialogUtil.confirm(getActivity(), "抱歉，您还没有登录，不能查看文章内容！是否去登录？", new DialogUtil.ConfirmListener() {
								
								@Override
								public void yes() {
									Intent intent = new Intent();
									intent.setClass(getActivity(), LoginActivity.class);
									startActivity(intent);
								}
								
								@Override
								public void no() {
									
								}
							});
							
						}else{//2.未登录，可直接查看文章内容
							Intent intent = new Intent();
							intent.setClass(getActivity(), ArticelDetialMain.class);
							intent.putExtra("Article", article);
							startActivity(intent);
						}
					}
				}else{
					// Header title: the category title plus the period, so category "X" with
					// period "12" becomes "X第12期". A null or empty period leaves only the
					// category, and a null category keeps this default.
					String title="教育手机报";
					if(article.getCategorytitle()!=null){
						title=article.getCategorytitle();
						if(article.getPeriod()!=null&&!"".equals(article.getPeriod())){
							title=title+"第"+article.getPeriod()+"期";
						}
					}
					
					Intent intent=new Intent();
					intent.setClass(getActivity(), ArticelDetialMain.class);
					intent.putExtra("Article",article);
					intent.putExtra("Title",title);
					startActivity(intent);
				}
			}
		});
		
		// Must be set before the first response, because the scroll index in handlerGetList
		// multiplies by getPageNumber().
		pager.setPageNumber(pageNumber);
		textStr=(EditText) view.findViewById(R.id.textStr);
		search=(Button) view.findViewById(R.id.search);
		search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String str=textStr.getText().toString();
				// Only this button rejects an empty keyword; the title bar button and the pulls
				// send the box text as it is.
				if (TextUtils.isEmpty(str)) {
					UIUtil.doToast("请输入关键字进行搜索!");
				} else {
					requestServiceFirst(false,str);
				} 
			}
		});

		
		titleBar.mGetBtnLeft().setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				((BaseFragmentActivity)getActivity()).showLeft();
			}
		
		});
		
		titleBar.mGetBtnRight().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String str=textStr.getText().toString();
				
				requestServiceFirst(false,str);
			}
		});
		
		adapter = new ListPageAdapter<Article>(getActivity(), R.layout.articel_list_bykeywords_item) {
			@Override
			@SuppressWarnings("synthetic-access")
			protected void refreshView(int position, Article article,
					View listItemView) {
				TextView title = (TextView) listItemView
						.findViewById(R.id.title);
				TextView qh = (TextView) listItemView.findViewById(R.id.qh);
				title.setText(article.getTitle());
				// Same category/period label as the click header, but with an empty string instead
				// of a default when there is no category.
				String title1="";
				if(article.getCategorytitle()!=null){
					title1=article.getCategorytitle();
					if(article.getPeriod()!=null&&!"".equals(article.getPeriod())){
						title1=title1+"第"+article.getPeriod()+"期";
					}
				}
				qh.setText(title1);
			}
		};
		
		actualListView.setAdapter(adapter);
		 
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so textStr already exists; the box is filled first so later
		// pulls reuse the same keyword.
		if(titleStr!=null){//传入的标题不为空则设置搜索框内容并自动执行搜索。
			textStr.setText(titleStr);
			requestServiceFirst(false,titleStr);
		}
	}
	
	
	/**
	 * 显示加载进度后请求数据
	 */
	public void requestServiceFirst(boolean needNextPage,String keyStr) {
		// The progress dialog shown here is hidden in handlerGetList on both the success and the
		// error path.
		ProgressUtil.show(getActivity(), "数据加载中...", false);
		requestService(needNextPage,keyStr);
	}
	
	/**
	 * 向服务器发出请求
	 * 
	 * @param needNextPageData
	 *            当前是否为请求下一页数据
	 */
	protected void requestService(boolean needNextPageData,String keyStr) {
		pageBeforeRequest = pager.getCurrentPage();
		int currPage;
		// Example: with current page 2, a next-page request asks for page 3, and the pager becomes
		// 3 only when the response succeeds.
		if (needNextPageData) {
			if (pager != null) {
				currPage = pager.getCurrentPage() + 1;
			} else {
				currPage = 1;
			}
		} else {
			currPage = 1;
			// Resetting to 0 makes the "+1" on success land on page 1, which then clears the old
			// rows.
			pager.setCurrentPage(0);
		}
		
		Message msg = this.handlerGetList.obtainMessage();
		// The keyword is URI-encoded so characters like '&' or spaces cannot break the parameter
		// list.
		String httpUrl = "currentpage=" + currPage + "&pagesize=" + this.pageNumber+"&keyStr="+Uri.encode(keyStr);
		
		// The task gets a message from handlerGetList; the handler reads arg1 as a status, obj as
		// the article list or error text, and arg2 as the total row count.
		GetAllArticleListByKeyWordsTask requestTask = new GetAllArticleListByKeyWordsTask(msg, httpUrl);
		requestTask.execute();
	} 
	 
	/**
	 * Runs on the main thread, so it can touch the views directly. Every reply ends the refresh
	 * animation and hides the progress dialog first.
	 */
	private Handler handlerGetList = new Handler() {
		@SuppressWarnings({ "synthetic-access", "unchecked" })
		@Override
		public void handleMessage(Message msg) {
			ProgressUtil.hide();
			mPullRefreshListView.onRefreshComplete();
			isEnableFlush = true;
			// A non-zero status shows obj as the error text and restores the page saved before the
			// request.
			if (msg.arg1 != 0) {
				String errMsg = msg.obj.toString();
				UIUtil.doToast(errMsg);
				pager.setCurrentPage(pageBeforeRequest);
			} else {
				switch (msg.arg1) {
				case 0:
					// 获取的文章列表
					mList = (List<Article>) msg.obj;
					int totalRows = msg.arg2;
                    
					// The total row count is what the pager uses to decide isHasNextPage below.
					pager.setTotalItems(totalRows);

					pager.setCurrentPage(pager.getCurrentPage() + 1);
					
					pager.setDatas(mList);
					if (null != pager && null != pager.getDatas() && pager.getDatas().size() > 0) {
						mList = pager.getDatas();
						
						// 数据渲染界面
						if (pager.getCurrentPage() == 1) {
							adapter.clearListData();
						}

						actualListView.setAdapter(adapter);

						adapter.setListData(mList);

						adapter.notifyDataSetChanged();
						
						// Example: page 3 with page size 20 gives index 40, which scrolls to the
						// first row of the page just loaded.
						int selectIndex = (pager.getCurrentPage() - 1) * pager.getPageNumber();

						actualListView.setSelection(selectIndex);
						
						mNoDataView.setVisibility(View.GONE);
						
						// BOTH allows a pull from the bottom to load more; with no further page,
						// only pull-to-refresh from the top remains.
						if (pager.isHasNextPage()) {
							mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						} else {
							mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					} else {
						// An empty later page steps back and keeps the list. An empty first page
						// clears it and resets the page to 0 so the next load starts at 1.
						if (pager.getCurrentPage() > 1) {
							pager.setCurrentPage(pager.getCurrentPage() - 1);
							mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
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
	
}
