/*
 * Shows a category's articles in a pull-to-refresh list, fetched page by page by GetNewsListTask,
 * with the reply handled by handlerGetListNews. onCreateView reads the "category" argument and
 * finds the views, and onActivityCreated then wires the row rendering, the title-bar buttons, the
 * pull gestures and the item clicks before making the first request. Paging works like the other
 * list screens: the page is saved before each request, rolled back on error and advanced on
 * success, and the allowed pull directions follow isHasNextPage. The host activity must be a
 * BaseFragmentActivity for the left button's cast.
 */
package com.soldatix.sjb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soldatix.adapter.ListPageAdapter;
import com.soldatix.common.tools.Pager;
import com.soldatix.entity.Article;
import com.soldatix.entity.Category;
import com.soldatix.sjb.R;
import com.soldatix.util.AfinalUtil;
import com.soldatix.util.TextUtil;
import com.soldatix.util.UIUtil;
import com.soldatix.webservice.service.java.GetNewsListTask;
import com.soldatix.widget.MyCustomTitleBar;
import com.dorlevel.blood.util.CommonUtil;
import com.dorlevel.blood.util.ProgressUtil;

import java.util.List;

/**
 * 
 * 类说明：活动列表
 * 
 */
public class HdListFragment extends Fragment {

	private View mView;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private TextView mNoDataView;
	private Category category;
	private List<Article> listNews;
	private ListPageAdapter<Article> adapterNews;
	private MyCustomTitleBar titleBar;
	/**
	 * One value serves both as the pager's page size and as the pagesize sent in each query.
	 */
	private int pageNumber = 20;
	private Pager<Article> pagerNews = new Pager<Article>();
	private int pageBeforeRequest;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getArguments must hold a "category" entry, because every request and every item click
		// reads from it.
		category = (Category) getArguments().getSerializable("category");
		mView = inflater.inflate(R.layout.hdlistfragment, null);
		titleBar = (MyCustomTitleBar) mView.findViewById(R.id.title_bar);
		mPullRefreshListView = (PullToRefreshListView) mView
				.findViewById(R.id.pull_refresh_list);
		mNoDataView = (TextView) mView.findViewById(R.id.txt_nodata);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		pagerNews.setPageNumber(pageNumber);
		adapterNews = new ListPageAdapter<Article>(getActivity(), R.layout.listitem_hd) {

			@Override
			protected void refreshView(int position, Article item, View listItemView) {
				TextView title = (TextView) listItemView.findViewById(R.id.title);
				title.setText(item.getTitle());
				TextView content = (TextView) listItemView.findViewById(R.id.content);
				content.setText(TextUtil.convertHtmlToText(item.getContent()));
				TextView time = (TextView) listItemView.findViewById(R.id.time);
				String add_time = item.getAdd_time();
				// Strings longer than 11 characters are cut to the first 10, so "yyyy-MM-dd
				// HH:mm:ss" keeps only its date part; strings of 11 characters or fewer are shown
				// whole.
				if (add_time != null && add_time.length() > 11)
					add_time = add_time.substring(0, 10);
				time.setText(add_time);
				ImageView iv = (ImageView) listItemView.findViewById(R.id.iv);
				AfinalUtil.doDisply(iv, item.getImg_url(), AfinalUtil.bmp2, AfinalUtil.bmp2);
			}

		};
		// The left button casts the host to BaseFragmentActivity to open its left menu.
		titleBar.mGetBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseFragmentActivity) getActivity()).showLeft();
			}
		});
		// The right button reloads from page 1 behind a progress dialog.
		titleBar.mGetBtnRight().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestServiceFirst(false);
			}
		});
		// Sets the pull label before the first pull, so the header is not blank when it is first
		// shown.
		mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
				CommonUtil.getLabel(getActivity()));
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = CommonUtil.getLabel(getActivity());
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pulling from the top reloads page 1, and pulling from the bottom fetches the
				// next page.
				if (PullToRefreshBase.Mode.PULL_FROM_START == mPullRefreshListView.getCurrentMode()) {
					requestServiceForArticleOrNews(false, category);
				} else if (PullToRefreshBase.Mode.PULL_FROM_END == mPullRefreshListView.getCurrentMode()) {
					requestServiceForArticleOrNews(true, category);
				}
			}
		});
		listView = mPullRefreshListView.getRefreshableView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Article article = (Article) ((Adapter) parent.getAdapter()).getItem(position);
				Intent intent = new Intent();
				intent.setClass(getActivity(), ArticelDetialMain.class);
				// The detail screen gets the category's title1 as its title and the tapped Article
				// as an extra.
				intent.putExtra("Title", category.getTitle1());
				intent.putExtra("Article", article);
				startActivity(intent);
			}
		});
		listView.setAdapter(adapterNews);
		requestServiceFirst(false);
	}

	/**
	 * Adds the progress dialog in front of the request; the handler hides it on every reply.
	 */
	public void requestServiceFirst(boolean isMore) {
		ProgressUtil.show(getActivity(), "数据加载中...", false);
		requestServiceForArticleOrNews(isMore, category);
	}

	/**
	 * With isMore false the pager is reset to 0 and page 1 is requested; with isMore true it
	 * requests the current page plus one, for example 4 after three pages. The query sends the
	 * category's channelid and id1.
	 */
	public void requestServiceForArticleOrNews(boolean isMore, Category category) {
		pageBeforeRequest = pagerNews.getCurrentPage();
		int currentPage = 1;
		if (isMore) {
			if (pagerNews != null) {
				currentPage = pagerNews.getCurrentPage() + 1;
			}
		} else {
			pagerNews.setCurrentPage(0);
		}
		Message msg = handlerGetListNews.obtainMessage();
		GetNewsListTask t = new GetNewsListTask(msg, "currentpage=" + currentPage
				+ "&pagesize=" + pageNumber + "&channelID=" + category.getChannelid()
				+ "&categoryID=" + category.getId1());
		t.execute();
	}

	private Handler handlerGetListNews = new Handler() {
		public void handleMessage(Message msg) {
			ProgressUtil.hide();
			mPullRefreshListView.onRefreshComplete();
			// A non-zero arg1 is an error: obj's text is shown as a toast and the page goes back
			// to the value saved before the request.
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
				pagerNews.setCurrentPage(pageBeforeRequest);
			} else {
				switch (msg.arg1) {
				case 0:
					listNews = (List<Article>) msg.obj;
					pagerNews.setTotalItems(msg.arg2);
					pagerNews.setCurrentPage(pagerNews.getCurrentPage() + 1);
					pagerNews.setDatas(listNews);
					if (pagerNews == null || pagerNews.getDatas() == null
							|| pagerNews.getDatas().size() < 1) {
						// An empty page past the first undoes the increment and disables
						// pull-from-end; an empty first page shows the no-data view.
						if (pagerNews.getCurrentPage() > 1) {
							pagerNews.setCurrentPage(pagerNews.getCurrentPage() - 1);
							mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							break;
						}
						mNoDataView.setVisibility(View.VISIBLE);
						pagerNews.setCurrentPage(0);
						adapterNews.clearListData();
						listView.setAdapter(adapterNews);
						adapterNews.notifyDataSetChanged();
						break;
					}
					listNews = pagerNews.getDatas();
					// Only page 1 clears the adapter, so a refresh drops the rows from the earlier
					// list.
					if (pagerNews.getCurrentPage() == 1) {
						adapterNews.clearListData();
					}
					adapterNews.setListData(listNews);
					listView.setAdapter(adapterNews);
					adapterNews.notifyDataSetChanged();
					// Scrolls to the start of the newly added page; page 2 with 20 per page gives
					// index 20.
					int selectIndex = (pagerNews.getCurrentPage() - 1)
							* pagerNews.getPageNumber();
					listView.setSelection(selectIndex);
					mNoDataView.setVisibility(View.GONE);
					if (pagerNews.isHasNextPage()) {
						mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
					break;
				default:
				}
			}
		}
	};

}
