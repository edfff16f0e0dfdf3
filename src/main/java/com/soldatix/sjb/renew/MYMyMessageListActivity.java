/*
 * Lists the logged-in user's messages with pull-down refresh and scroll-to-load-more. It starts
 * GetMyMessageListTask for a page and applies the reply in handlerGetList through a shared Pager.
 * The pager's current page counts the pages already loaded. requestService moves it back for a
 * refresh, and the handler moves it forward on success or puts it back when a load fails or
 * returns nothing. Tapping a row opens MYMyMessageDetialActivity with that message.
 */
package com.soldatix.sjb.renew;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldatix.adapter.ListPageAdapter;
import com.soldatix.common.tools.Pager;
import com.soldatix.entity.UserMessage;
import com.soldatix.pullrefresh.ui.PullToRefreshBase;
import com.soldatix.pullrefresh.ui.PullToRefreshListView;
import com.soldatix.sjb.App;
import com.soldatix.sjb.R;
import com.soldatix.util.UIUtil;
import com.soldatix.webservice.service.java.GetMyMessageListTask;
import com.soldatix.widget.MyCustomTitleBar;
import com.dorlevel.blood.util.ProgressUtil;

import java.util.List;

public class MYMyMessageListActivity extends ActNewBase {
	private TextView mNoDataView;
	private ListView actualListView;

	private PullToRefreshListView mPullRefreshListView;
	private TextView number;
	private ListPageAdapter<UserMessage> adapter;

	/**
	 * currentPage is the last page shown; 0 means nothing is loaded yet.
	 */
	private Pager<UserMessage> pager = new Pager<UserMessage>();
	/**
	 * The page counter before the current request, put back when the request fails.
	 */
	private int pageBeforeRequest;
	private List<UserMessage> list;
	private int userID = 0;
	private MyCustomTitleBar titleBar;

	@Override
	protected int getLayoutId() {
		return R.layout.new_my_mymessage_list;
	}
 

	@Override
	protected void initUI() {
		super.initUI();
		// Read once here; every later page request sends this id.
		userID = App.getInstance().getLoginUser().getId();
		number = (TextView)findViewById(R.id.askNumber);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullrefresh_lv);
		mPullRefreshListView.setPullLoadEnabled(false);
		mPullRefreshListView.setScrollLoadEnabled(true);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<View>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<View> refreshView) {
						requestService(false);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<View> refreshView) {
						requestService(true);
					}
				});

		mNoDataView = (TextView) mPullRefreshListView.getRefreshableView()
				.findViewById(R.id.tv_nodata);

		actualListView = (ListView) mPullRefreshListView.getRefreshableView()
				.findViewById(R.id.lv);

		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int p, long arg3) {
				UserMessage ask = (UserMessage) av.getAdapter().getItem(p);
				Intent intent = new Intent();
				intent.setClass(MYMyMessageListActivity.this.context,
						MYMyMessageDetialActivity.class);
				// The key matches MYMyMessageDetialActivity.UserMessage, which is what that screen
				// reads. It closes itself if the extra is absent.
				intent.putExtra("UserMessage", ask);
				startActivity(intent);

			}
		});
		
		adapter = new ListPageAdapter<UserMessage>(this, R.layout.comm_list_item) {
			@Override
			protected void refreshView(int position, UserMessage item, View listItemView) {
				TextView content = (TextView) listItemView.findViewById(R.id.name);
				// is_read is a string here. Only the value "0" makes the title bold, and a null
				// value shows in normal weight.
				if("0".equals(item.getIs_read())){
					content.setTypeface(Typeface.DEFAULT_BOLD);
				}else{
					content.setTypeface(Typeface.DEFAULT);
				}
				content.setText(item.getTitle());
			}
		};
		actualListView.setAdapter(adapter);

		mPullRefreshListView.doPullRefreshing(true, 500);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * A refresh sets the pager to 0 and asks for page 1, while loading more asks for currentPage +
	 * 1. For example, with one page loaded, scrolling down asks for page 2.
	 */
	protected void requestService(boolean isMore) {
		pageBeforeRequest = pager.getCurrentPage();
		int currentPage = 1;
		if (isMore) {
			if (pager != null) {
				currentPage = pager.getCurrentPage() + 1;
			}
		} else {
			pager.setCurrentPage(0);
		}
		Message msg = handlerGetList.obtainMessage();
		new GetMyMessageListTask(msg, "currentPage=" + currentPage
				+ "&pageSize=" + pager.getPageNumber() + "&UserId="
				+ userID).execute();
	}

	private Handler handlerGetList = new Handler() {
		public void handleMessage(Message msg) {
			ProgressUtil.hide();
			// Both refresh indicators are stopped on every reply, whether it succeeded or failed.
			mPullRefreshListView.onPullDownRefreshComplete();
			mPullRefreshListView.onPullUpRefreshComplete();

			switch (msg.arg1) {
			case 0:
				list = (List<UserMessage>) msg.obj;
				// arg2 is the total message count; it feeds the pager's next-page check and the
				// number view.
				pager.setTotalItems(msg.arg2);
				// The counter moves forward before the result is checked. An empty page then
				// either undoes the step or resets the counter to 0.
				pager.setCurrentPage(pager.getCurrentPage() + 1);
				pager.setDatas(list);

				if (pager != null && pager.getDatas() != null
						&& pager.getDatas().size() > 0) {
					list = pager.getDatas();
					number.setText(msg.arg2+"");
					// Page 1 clears the old rows first, so a refresh replaces the list.
					if (pager.getCurrentPage() == 1) {
						adapter.clearListData();
					}

					// 更新数据
					adapter.setListData(list);
					adapter.notifyDataSetChanged();

					mNoDataView.setVisibility(View.GONE);

					if (pager.isHasNextPage()) { // 有下一页时提示加载更多
						mPullRefreshListView.setHasMoreData(true);
					} else {
						mPullRefreshListView.setHasMoreData(false);
					}
				} else {
					// An empty page after the first means there is nothing more to load. For
					// example, a counter of 2 after asking for page 2 goes back to 1, and loading
					// more is turned off.
					if (pager.getCurrentPage() > 1) {
						pager.setCurrentPage(pager.getCurrentPage() - 1);
						mPullRefreshListView.setHasMoreData(false);
						break;
					}
					// An empty first page shows the no-data view, resets the pager and removes all
					// rows.
					mNoDataView.setVisibility(View.VISIBLE);
					pager.setCurrentPage(0);
					adapter.clearListData();
					actualListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			
				break;
			default:
				UIUtil.doToast(msg.obj.toString());
				// On failure the page counter goes back to its value before the request, so a
				// retry asks for the same page.
				pager.setCurrentPage(pageBeforeRequest);
			}
		}
	};
}
