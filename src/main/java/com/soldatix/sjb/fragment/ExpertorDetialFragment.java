/*
 * Shows one expert's profile header and a paged, pull-to-refresh list of the questions asked of
 * that expert. onCreateView fills the header from the "EXPERTOR" argument and wires up the list,
 * adapter and title buttons; onActivityCreated then starts the first load. requestService builds
 * the query and starts an asynchronous task with a message from handlerGetList, whose
 * handleMessage updates the shared pager, adapter, count label and refresh mode. pageBeforeRequest
 * is saved before each request so that a failed one can restore the page position.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soldatix.adapter.ListPageAdapter;
import com.soldatix.common.tools.Pager;
import com.soldatix.entity.Category;
import com.soldatix.entity.Expertor;
import com.soldatix.entity.ExpertorAsk;
import com.soldatix.sjb.App;
import com.soldatix.sjb.R;
import com.soldatix.util.AfinalUtil;
import com.soldatix.util.TextUtil;
import com.soldatix.util.UIUtil;
import com.soldatix.webservice.service.java.ExpertorGetExpertorAskListTask;
import com.soldatix.widget.MyCustomTitleBar;
import com.dorlevel.blood.util.CommonUtil;
import com.dorlevel.blood.util.ProgressUtil;

import java.util.List;

public class ExpertorDetialFragment extends Fragment {

	private TextView								mNoDataView;

	private PullToRefreshListView					mPullRefreshListView;

	private ListView								actualListView;

	private ListPageAdapter<ExpertorAsk>			adapter;

	private List<ExpertorAsk>						list;
	private MyCustomTitleBar						titleBar;
	private ImageView								head;
	private TextView								name, level, mz, tv, zzmm, xl, detial, number;
	private LinearLayout							layout;

	private Expertor								expertor;
	private Category								category;

	/**
	 * Tracks the current page, page size and total. currentPage counts the pages already loaded,
	 * so 0 means none and the next request asks for page 1.
	 */
	private Pager<ExpertorAsk>						pager			= new Pager<ExpertorAsk>();
	/**
	 * Page held before the latest request, restored when that request reports an error.
	 */
	private int										pageBeforeRequest;

	private boolean								isExpand		= false;

	private boolean								flag			= true;
	private View									view;

	/**
	 * Receives the list task's result: arg1 is the status, with 0 meaning success; obj holds the
	 * list on success or the text to show otherwise; arg2 is the total item count.
	 */
	private Handler								handlerGetList	= new Handler() {
																	@Override
																	public void handleMessage(Message msg) {
																		ProgressUtil
																				.hide();
																		mPullRefreshListView
																				.onRefreshComplete();

																		if (msg.arg1 != 0) {
																			UIUtil.doToast(msg.obj
																					.toString());
																			// Undoes the reset to 0 that a refresh makes in
																			// requestService, so a failed refresh leaves the
																			// page count as it was.
																			pager.setCurrentPage(pageBeforeRequest);
																			return;
																		}
																		switch (msg.arg1) {
																		case 0: {
																			list = (List<ExpertorAsk>) msg.obj;
																			// arg2 is the total number of questions, shown in
																			// brackets beside the header, e.g. "(45)".
																			pager.setTotalItems(msg.arg2);
																			number.setText("("+msg.arg2+")");

																			// 页码加一
																			pager.setCurrentPage(pager
																					.getCurrentPage() + 1);

																			pager.setDatas(list);

																			boolean hasResult = pager != null
																					&& pager.getDatas() != null
																					&& pager.getDatas()
																							.size() > 0;

																			if (hasResult) {
																				list = pager
																						.getDatas();
																				// currentPage has already been incremented, so 1
																				// here means a first load or a refresh, and only
																				// then are the old rows dropped from the adapter.
																				if (pager
																						.getCurrentPage() == 1)
																					adapter.clearListData();

																				adapter.setListData(list);
																				actualListView
																						.setAdapter(adapter);
																				adapter.notifyDataSetChanged();

																				// 刷新后返回的位置
																				int selectIndex = ((pager
																						.getCurrentPage() - 1) * pager
																						.getPageNumber());
																				// Scrolls to the first row of the page just loaded.
																				// With the page size of 20 set in onCreateView,
																				// loading page 3 gives (3 - 1) * 20 = 40, and a
																				// first page gives 0.
																				actualListView
																						.setSelection(selectIndex);

																				mNoDataView
																						.setVisibility(View.GONE);
																				// Pull-up loading is offered only while the pager
																				// reports another page; otherwise only pull-down
																				// refresh remains.
																				if (pager
																						.isHasNextPage())
																					mPullRefreshListView
																							.setMode(PullToRefreshBase.Mode.BOTH);
																				else
																					mPullRefreshListView
																							.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
																			} else {
																				// An empty page after the first means the end was
																				// reached. The increment above is undone (e.g. 3
																				// back to 2), load-more is switched off, and the
																				// rows already shown are kept.
																				if (pager
																						.getCurrentPage() > 1) {
																					pager.setCurrentPage(pager
																							.getCurrentPage() - 1);
																					mPullRefreshListView
																							.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
																					break;
																				}
																				// 暂无数据
																				mNoDataView
																						.setVisibility(View.VISIBLE);
																				// An empty first page resets to page 0 and clears
																				// every row shown.
																				pager.setCurrentPage(0);
																				adapter.clearListData();
																				actualListView
																						.setAdapter(adapter);
																				adapter.notifyDataSetChanged();
																			}

																			break;
																		}
																		}
																	}

																};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Page size used by the pager, including for the scroll offset computed in handleMessage.
		pager.setPageNumber(20);
		view = inflater.inflate(R.layout.expertor_detial, null);
		titleBar = (MyCustomTitleBar) view.findViewById(R.id.title_bar);
		head = (ImageView) view.findViewById(R.id.head);
		name = (TextView) view.findViewById(R.id.name);
		level = (TextView) view.findViewById(R.id.level);
		mz = (TextView) view.findViewById(R.id.mz);
		layout = (LinearLayout) view.findViewById(R.id.layout);
		tv = (TextView) view.findViewById(R.id.tv);
		zzmm = (TextView) view.findViewById(R.id.zzmm);
		xl = (TextView) view.findViewById(R.id.xl);
		number = (TextView) view.findViewById(R.id.number);
		number.setText("(0)");
		detial = (TextView) view.findViewById(R.id.detial);
		// The description text opens the full profile screen, passing on the same expert and
		// category extras.
		detial.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ExpertorDetialInfoActivity.class);
				intent.putExtra("EXPERTOR", expertor);
				intent.putExtra("category", category);
				startActivity(intent);
			}
		});
		expertor = (Expertor) getArguments().getSerializable("EXPERTOR");
		category = (Category) getArguments().getSerializable("category");
		// Header fields are filled only when an expert was passed. The head image path is appended
		// to AfinalUtil.Host to form the address loaded into the image view.
		if (expertor != null) {
			AfinalUtil.doDisply(head, AfinalUtil.Host + expertor.getHeadImg(), AfinalUtil.bmp4,
					AfinalUtil.bmp4);
			name.setText(expertor.getExpertorName());
			level.setText(expertor.getLevelName());
			mz.setText(expertor.getNation());
			zzmm.setText(expertor.getPolitical());
			xl.setText(expertor.getEducation());
			// The description is trimmed after TextUtil.getContent processes it, then indented
			// with eight spaces.
			detial.setText("        " + TextUtil.getContent(expertor.getExpertorDes()).trim());
		}

		mNoDataView = (TextView) view.findViewById(R.id.txt_nodata);

		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		// 上次刷新时间
		mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
				CommonUtil.getLabel(getActivity()));
		// The current mode tells which edge was pulled: the top reloads from page 1, and the
		// bottom asks for the next page.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						CommonUtil.getLabel(getActivity()));

				if (PullToRefreshBase.Mode.PULL_FROM_START == mPullRefreshListView.getCurrentMode()) {
					// 下拉刷新
					requestService(false, expertor);
				} else if (PullToRefreshBase.Mode.PULL_FROM_END == mPullRefreshListView.getCurrentMode()) {
					// 上拉加载更多
					requestService(true, expertor);
				}
			}
		});
		actualListView = mPullRefreshListView.getRefreshableView();

		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// The clicked question, taken from the list's adapter, is passed to its detail
				// screen under "EXPERTORASK".
				ExpertorAsk order = (ExpertorAsk) ((Adapter) parent.getAdapter()).getItem(position);
				Intent intent = new Intent();
				intent.setClass(getActivity(), ExpertorAskDetialActivity.class);
				intent.putExtra("EXPERTORASK", order);
				startActivity(intent);
			}
		});

		adapter = new ListPageAdapter<ExpertorAsk>(getActivity(), R.layout.expertor_ask_list_item) {

			@Override
			protected void refreshView(int position, ExpertorAsk item, View listItemView) {
				ImageView head = (ImageView) listItemView.findViewById(R.id.head);
				TextView name = (TextView) listItemView.findViewById(R.id.name);
				TextView sj = (TextView) listItemView.findViewById(R.id.sj);
				TextView content = (TextView) listItemView.findViewById(R.id.content);

				// Shows the asker's nickname, falling back to the user name when the nickname is
				// null or empty.
				if (item.getUser().getNickName() != null && !"".equals(item.getUser().getNickName()))
					name.setText(item.getUser().getNickName());
				else
					name.setText(item.getUser().getUserName());
				String add_time = item.getAdd_time();
				// Times longer than 17 characters are cut to their first 16; a time of exactly 17
				// characters is shown whole.
				if (add_time != null && add_time.length() > 17)
					add_time = add_time.substring(0, 16);
				sj.setText(add_time);
				content.setText(item.getTitle());
				AfinalUtil.doDisply(head, item.getUser().getAvatar(),
						AfinalUtil.bmp1, AfinalUtil.bmp1);
			}
		};

		actualListView.setAdapter(adapter);
		// The left title button opens the side menu of the hosting BaseFragmentActivity.
		titleBar.mGetBtnLeft().setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				((BaseFragmentActivity) getActivity()).showLeft();
			}
		});
		titleBar.mGetBtnRight().setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Asking needs a category; without one, the right button does nothing.
				if (category != null) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), ExpertorAskTwActivity.class);
					intent.putExtra("category", category);
					intent.putExtra("expertor", expertor);
					startActivity(intent);
				}
			}
		});

		// The ask button is shown only to logged-in users.
		if (App.getInstance().isLogin())
			titleBar.mGetBtnRight().setVisibility(View.VISIBLE);
		else
			titleBar.mGetBtnRight().setVisibility(View.GONE);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so expertor and the list views it sets are ready for the first
		// request.
		requestServiceFirst(false);
	}

	/**
	 * 第一次进入数据加载.
	 * 
	 * @param isMore
	 *            是否加载更多
	 */
	public void requestServiceFirst(boolean isMore) {
		// The progress dialog is shown only for the first load; handleMessage hides it when the
		// result arrives.
		ProgressUtil.show(getActivity(), "数据加载中...", false);
		requestService(isMore, expertor);
	}

	/** 请求数据 */
	public void requestService(boolean isMore, Expertor expertor) {
		// Saved before the refresh reset below, so that handleMessage can restore it on error.
		pageBeforeRequest = pager.getCurrentPage();
		int currentPage = 1;

		// Loading more asks for the page after the last one loaded, e.g. page 3 when currentPage
		// is 2. A refresh asks for page 1 and zeroes the pager, so that handleMessage's increment
		// lands on 1.
		if (isMore) {
			currentPage = pager == null ? currentPage : pager.getCurrentPage() + 1;
		} else {
			/** 刷新分页重置索引 */
			pager.setCurrentPage(0);
		}
		// Users who are not logged in are sent as userID -1.
		int userid;
		if (App.getInstance().isLogin()) {
			userid = App.getInstance().getLoginUser().getId();
		} else {
			userid = -1;
		}

		// Builds the form-style query string; expertor must be non-null here because its id is
		// read.
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("currentPage=").append(currentPage);
		sBuffer.append("&").append("pageSize=").append(CommonUtil.pageNumber);
		sBuffer.append("&").append("ExpertorID=").append(expertor.getId());
		sBuffer.append("&").append("userID=").append(userid);
		sBuffer.append("&").append("isUserAsk=false");
		// The task is given a message bound to handlerGetList, whose handleMessage reads the
		// status, list and total from it.
		Message msg = handlerGetList.obtainMessage();
		// 异步请求
		new ExpertorGetExpertorAskListTask(msg, sBuffer.toString()).execute();
	}
}
