/*
 * Shows the questions the logged-in user has asked, in a pull-to-refresh list loaded page by page
 * from a web service task whose result comes back as a Message to a Handler on the main thread.
 * initUI wires the pull gestures, row rendering, item clicks and the close button, then makes the
 * first request behind a progress dialog. requestService sets up the paging state and starts the
 * task, and handlerGetList reads the reply to update the pager, the adapter, the count label and
 * the allowed pull directions. The pager and pageBeforeRequest are shared between the two, so the
 * saved page must be recorded before each request for a failed reply to roll it back.
 */
package com.soldatix.sjb.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soldatix.adapter.ListPageAdapter;
import com.soldatix.common.tools.Pager;
import com.soldatix.entity.ExpertorAsk;
import com.soldatix.sjb.ActBase;
import com.soldatix.sjb.App;
import com.soldatix.sjb.R;
import com.soldatix.util.UIUtil;
import com.soldatix.webservice.service.java.ExpertorGetExpertorAskListTask;
import com.soldatix.widget.MyCustomTitleBar;
import com.dorlevel.blood.util.CommonUtil;
import com.dorlevel.blood.util.ProgressUtil;

import java.util.List;

/**
 * 
 * 类说明：专家问政中，我咨询(他)的问政列表
 * 
 */
public class ExpertorMyAskListActivity extends ActBase {

	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	private List<ExpertorAsk> list;
	private ListPageAdapter<ExpertorAsk> adapter;
	/**
	 * Tracks the last page shown, the total item count and the latest page's items; a current page
	 * of 0 means nothing has been loaded yet.
	 */
	private Pager<ExpertorAsk> pager = new Pager<ExpertorAsk>();
	/**
	 * Page number saved at the start of each request and put back when the reply is an error, so a
	 * failed load-more does not advance paging.
	 */
	private int pageBeforeRequest;
	private MyCustomTitleBar titleBar;
	private TextView mNoDataView;
	private int userID=0;
	private TextView number;
	
	@Override
	protected int getLayoutId() {
		return R.layout.expertor_my_ask_list;
	}
	
	@Override
	protected void initUI() {
		super.initUI();
		// Page size the pager uses for isHasNextPage and for the scroll position computed in the
		// handler.
		pager.setPageNumber(20);
		// Read once here; every request sends this id together with isUserAsk=true.
		userID=App.getInstance().getLoginUser().getId();
		number=(TextView)findViewById(R.id.askNumber);
		mNoDataView = (TextView) findViewById(R.id.txt_nodata);
		titleBar = (MyCustomTitleBar) findViewById(R.id.title_bar);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								ExpertorMyAskListActivity.this, System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Pulling from the top reloads from page 1, and pulling from the bottom
						// asks for the next page.
						if (PullToRefreshBase.Mode.PULL_FROM_START == mPullRefreshListView.getCurrentMode()) {
							requestService(false);

						} else if (PullToRefreshBase.Mode.PULL_FROM_END == mPullRefreshListView.getCurrentMode()) {
							requestService(true);

						}
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
					}

				});
		actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ExpertorAsk obj = (ExpertorAsk) ((Adapter) parent
						.getAdapter()).getItem(position);
				Intent intent = new Intent();
				intent.setClass(ExpertorMyAskListActivity.this,
						ExpertorAskDetialActivity.class);
				// putExtra needs the ExpertorAsk to be Serializable or Parcelable, and the whole
				// item goes to the detail screen.
				intent.putExtra("EXPERTORASK", obj);
				startActivity(intent);

			}

		});

		adapter = new ListPageAdapter<ExpertorAsk>(this, R.layout.comm_list_item) {

			@Override
			protected void refreshView(int position, ExpertorAsk item, View listItemView) {
				TextView content = (TextView) listItemView.findViewById(R.id.name);
				// An isRead of 0 marks an unread question and is shown in bold; the else branch
				// resets the typeface because row views are reused.
				if(item.getIsRead() == 0){
					content.setTypeface(Typeface.DEFAULT_BOLD); //加粗
				}else{
					content.setTypeface(Typeface.DEFAULT);
				}
				content.setText(item.getTitle());
			}
		};
		actualListView.setAdapter(adapter);

		titleBar.mGetBtnRight().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The dialog is shown only for the first load, but the handler hides it on every reply, so
		// hiding when none is shown must be harmless.
		ProgressUtil.show(this, "数据加载中...", false);
		requestService(false);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * With isMore false the pager is reset to 0 and page 1 is requested; with isMore true it asks
	 * for the page after the current one, for example page 3 after two pages have loaded, and the
	 * handler advances the counter only when the reply succeeds.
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
		// The message comes from handlerGetList, so the task's result is handled on the main
		// thread; the handler reads arg1 as status, obj as the list or error text and arg2 as the
		// total count.
		Message msg = handlerGetList.obtainMessage();
		ExpertorGetExpertorAskListTask t = new ExpertorGetExpertorAskListTask(
				msg,
				"currentPage=" + currentPage + "&pageSize=" + CommonUtil.pageNumber
						+ "&ExpertorID=&userID="+userID+"&isUserAsk=true");
		t.execute();

	}

	private Handler handlerGetList = new Handler() {
		public void handleMessage(Message msg) {
			ProgressUtil.hide();
			mPullRefreshListView.onRefreshComplete();
			// A non-zero arg1 is an error: its text is shown as a toast and the page counter goes
			// back to the value saved before the request.
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
				pager.setCurrentPage(pageBeforeRequest);
			} else {
				switch (msg.arg1) {
				case 0:
					list = (List<ExpertorAsk>) msg.obj;
					pager.setTotalItems(msg.arg2);
					// On success the counter moves up by one, so a refresh from 0 lands on 1 and a
					// load-more from 2 lands on 3.
					pager.setCurrentPage(pager.getCurrentPage() + 1);
					pager.setDatas(list);
					if (pager == null || pager.getDatas() == null
							|| pager.getDatas().size() < 1) {
						// An empty page past the first only steps the counter back and turns off
						// pull-from-end; an empty first page shows the no-data view and clears the
						// list.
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
						break;
					}
					list = pager.getDatas();
					number.setText(msg.arg2+"");
					// Only page 1 clears the adapter first, so a refresh does not keep rows from
					// the earlier list.
					if (pager.getCurrentPage() == 1) {
						adapter.clearListData();
					}
					adapter.setListData(list);
					actualListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					// Scrolls to the first row of the new page; page 3 with 20 per page gives
					// index 40.
					int selectIndex = (pager.getCurrentPage() - 1) * pager.getPageNumber();
					actualListView.setSelection(selectIndex);
					mNoDataView.setVisibility(View.GONE);
					// Pull-from-end stays enabled only while the pager reports another page.
					if (pager.isHasNextPage()) {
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
