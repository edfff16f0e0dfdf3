/*
 * Shows image attachments in a paged pull-to-refresh list, three to a row, filtered by a tag and a
 * sort order chosen from one shared popup. onActivityCreated builds the popup, puts an "all" entry
 * first in the tag list and fetches the tags; handlerGetList appends them and then starts a
 * refresh. Pull-down, pull-up and popup choices all go through requestService, which builds the
 * query and records the page before the request and the page requested. handlerGetListImage then
 * fills the adapter, sets the page counter (or restores it on failure) and tells the list whether
 * more pages exist. Title-bar and icon clicks either call the login-transfer listener or open the
 * add screen.
 */
package com.soldatix.sjb.renew;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldatix.adapter.ListPageAdapter;
import com.soldatix.common.tools.Pager;
import com.soldatix.entity.ArticleAttach;
import com.soldatix.entity.Category;
import com.soldatix.entity.ImageTabs;
import com.soldatix.pullrefresh.ui.PullToRefreshBase;
import com.soldatix.pullrefresh.ui.PullToRefreshListView;
import com.soldatix.sjb.App;
import com.soldatix.sjb.R;
import com.soldatix.util.UIUtil;
import com.soldatix.webservice.service.java.ImageGetImageListTask;
import com.soldatix.webservice.service.java.ImageGetImageTabsListTask;
import com.soldatix.widget.MyCustomTitleBar;
import com.dorlevel.blood.util.ProgressUtil;

import java.util.ArrayList;
import java.util.List;

public class CZJNCFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<View> {
	private View mView;
	private ListView mListView;
	private ListView listView;
	private Button lbpx;
	private ImageView rightIv;
	private Button mrpx;
	private PullToRefreshListView mPullListView;
	private TextView tvNoData;
	private MyCustomTitleBar titleBar;
	private CZJNCImageAdapter adapterImage;
	/**
	 * Holds the page counter, the page size (15, set in onActivityCreated), the total item count
	 * and the last page's data; requestService and handlerGetListImage both read and write its
	 * page counter.
	 */
	private Pager<ArticleAttach> pagerImage = new Pager<ArticleAttach>();
	private List<ArticleAttach> listImage;
	private ListPageAdapter<ImageTabs> adapter;
	/**
	 * Tag entries for the left popup; index 0 is the "all" entry added in onActivityCreated, so a
	 * popup position maps straight to an index here.
	 */
	private List<ImageTabs> listString = new ArrayList<ImageTabs>();
	private List<Integer> list;
	/**
	 * Sort labels for the right popup; the chosen position is sent as order, so 0 is the first
	 * label added and 1 the second.
	 */
	private List<String> listString2 = new ArrayList<String>();
	private Category category;
	/**
	 * Receives the tag-list result: a nonzero arg1 means failure with a message in obj, and zero
	 * means obj is the list of tags.
	 */
	private Handler handlerGetList = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {

			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
			} else {
				// arg1 is 0 in this branch, so case 0 is the one that runs.
				switch (msg.arg1) {
				case 0:
					List<ImageTabs> list = (List<ImageTabs>) msg.obj;
					// Appending keeps the "all" entry at index 0, ahead of the fetched tags.
					listString.addAll(list);
					adapter.setListData(listString);
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
				// The first image request is started only after the tags arrive; when the tag
				// request fails, no refresh is started here.
				mPullListView.doPullRefreshing(true, 500);
			}
		};
	};
	/**
	 * Tag filter sent as tabsname; an empty string means no tag filter.
	 */
	private String keyStr = "";
	private MainActivity.OnMainScrollLinstener ls;
	/**
	 * Records which button opened the shared popup, which decides whether a popup click is read as
	 * a tag or as a sort order.
	 */
	private boolean isLeft = true;
	private MainActivity.OntransferToLogin listener;

	public MainActivity.OntransferToLogin getListener() {
		return listener;
	}

	public void setListener(MainActivity.OntransferToLogin listener) {
		this.listener = listener;
	}

	public MainActivity.OnMainScrollLinstener getLs() {
		return ls;
	}

	public void setLs(MainActivity.OnMainScrollLinstener ls) {
		this.ls = ls;
	}

	private MainActivity.OnClickMiddleButtonListener middleListener;

	public MainActivity.OnClickMiddleButtonListener getMiddleListener() {
		return middleListener;
	}

	public void setMiddleListener(MainActivity.OnClickMiddleButtonListener middleListener) {
		this.middleListener = middleListener;
	}

	/**
	 * Receives a page of images: on success obj is the list and arg2 the total item count; when
	 * arg1 is nonzero, obj is an error message.
	 */
	private Handler handlerGetListImage = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Both refresh indicators and the progress dialog are ended on every response, so none
			// of them keeps spinning after a failure.
			ProgressUtil.hide();
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
				// Undoes the counter change made by requestService: a failed refresh from page 3
				// puts the counter back to 3 instead of leaving it at 0.
				pagerImage.setCurrentPage(pageBeforeRequest);
			} else {
				switch (msg.arg1) {
				case 0:
					listImage = (ArrayList<ArticleAttach>) msg.obj;
					pagerImage.setTotalItems(msg.arg2);
					// The page counter is set to the last requested page when a response arrives,
					// so a first-page response sets it to 1, which clears the grid below.
					pagerImage.setCurrentPage(requestedPage);
					pagerImage.setDatas(listImage);

					if (pagerImage != null && pagerImage.getDatas() != null) {
						// An empty or null first page shows the no-data text and empties the grid;
						// an empty later page only ends further loading.
						if ((listImage == null || listImage.size() < 1)
								&& pagerImage.getCurrentPage() > 1) {
							// For example, if loading page 4 returns nothing, the rows already
							// shown stay and only further loading stops.
							mPullListView.setHasMoreData(false);
						} else if (listImage == null || listImage.size() < 1) {
							tvNoData.setVisibility(View.VISIBLE);
							adapterImage.clearListData();
							mListView.setAdapter(adapterImage);
							adapterImage.notifyDataSetChanged();
						} else {
							listImage = pagerImage.getDatas();
							// Page 1 clears the adapter first, so a refresh or new filter does not
							// keep rows from the previous query; later pages are passed without
							// clearing.
							if (pagerImage.getCurrentPage() == 1) {
								adapterImage.clearListData();
							}
							adapterImage.setListData(listImage);
							adapterImage.notifyDataSetChanged();
							tvNoData.setVisibility(View.GONE);

							// Whether scroll loading continues depends on the pager's own
							// next-page check, which uses the total taken from arg2.
							if (pagerImage.isHasNextPage()) {
								mPullListView.setHasMoreData(true);
							} else {
								mPullListView.setHasMoreData(false);
							}
						}
					} else {
						tvNoData.setVisibility(View.VISIBLE);
						adapterImage.clearListData();
						mListView.setAdapter(adapterImage);
						adapterImage.notifyDataSetChanged();
					}
					break;
				default:
				}
			}
		};
	};

	private ListPageAdapter<String> adapter2;

	/**
	 * The "category" argument that onActivityCreated reads is not set here.
	 */
	public static final CZJNCFragment newInstance(String sampleText) {
		CZJNCFragment f = new CZJNCFragment();
		Bundle b = new Bundle();
		b.putString("bString", sampleText);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.new_czjnc, container, false);
		lbpx = (Button) mView.findViewById(R.id.lbpx);
		mrpx = (Button) mView.findViewById(R.id.mrpx);
		titleBar = (MyCustomTitleBar) mView.findViewById(R.id.title_bar);
		mPullListView = (PullToRefreshListView) mView
				.findViewById(R.id.pullrefresh_lv);
		rightIv = (ImageView) mView.findViewById(R.id.rightIv);
		// The transfer listener is called whether or not the user is logged in; logged-out users
		// get a toast first.
		rightIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (App.getInstance().isLogin()) {
					if (listener != null) {
						listener.doTransfer();
					}
				}else{
					UIUtil.doToast("对不起，您未登录!");
					if (listener != null) {
						listener.doTransfer();
					}
				}
				
			}
		});
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mPullListView.setOnRefreshListener(this);
		// setLs must be called before the view is created, or the scroll listener never reaches
		// the pull list.
		if (ls != null) {
			mPullListView.setLs(ls);

		}
		tvNoData = (TextView) mPullListView.getRefreshableView().findViewById(
				R.id.tv_nodata);
		// tvNoData and mListView are looked up inside the pull list's refreshable view, not
		// directly in mView.
		mListView = (ListView) mPullListView.getRefreshableView().findViewById(
				R.id.lv);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						Intent intent = new Intent(getActivity(),
								CZJNCDetialActivity.class);
						intent.putExtra("POSITION", position);
						// The cast fails at run time unless the adapter's data is an ArrayList.
						intent.putExtra("LISTATTACH",
								(ArrayList<ArticleAttach>) adapterImage
										.getListData());
						startActivity(intent);
					}
				});
		// The adapter is attached empty here and is filled only by handlerGetListImage.
		adapterImage = new CZJNCImageAdapter(getActivity());
		mListView.setAdapter(adapterImage);

		return mView;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Page size 15 is sent as pageSize in every query.
		pagerImage.setPageNumber(15);
		category = (Category) getArguments().getSerializable("category");
		ImageTabs item = new ImageTabs();
		item.setTypes("全部");
		listString.add(item);
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.popwindows, null);
		// One popup, 300 px wide, serves both buttons; its single list swaps between the two
		// adapters.
		final PopupWindow pop = new PopupWindow(view, 300,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// Setting a background together with outside-touchable lets a touch outside the popup
		// dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		lbpx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					isLeft = true;
					// adapter and listView are assigned further down in this same method, before
					// any click can arrive.
					adapter.clearListData();
					adapter.setListData(listString);
					listView.setAdapter(adapter);
					pop.showAsDropDown(v);
				}
			}
		});
		mrpx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					isLeft = false;
					adapter2.clearListData();
					adapter2.setListData(listString2);
					listView.setAdapter(adapter2);
					pop.showAsDropDown(v);
				}
			}
		});
		listView = (ListView) view.findViewById(R.id.listView);
		adapter = new ListPageAdapter<ImageTabs>(getActivity(),
				R.layout.simple_list_item) {

			@Override
			protected void refreshView(int position, ImageTabs item, View v) {
				TextView tv = (TextView) v.findViewById(R.id.name);
				tv.setText(item.getTypes());
			}
		};
		adapter2 = new ListPageAdapter<String>(getActivity(),
				R.layout.simple_list_item) {

			@Override
			protected void refreshView(int position, String item, View v) {
				TextView tv = (TextView) v.findViewById(R.id.name);
				tv.setText(item);
			}
		};
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View v, int p, long arg3) {
				if (isLeft) {
					// Position 0 resets the button label and clears keyStr; any other position
					// uses that tag's name as both the filter and the label.
					if (p == 0) {
						lbpx.setText("选择标签");
						keyStr = "";
					} else {
						keyStr = listString.get(p).getTypes();
						lbpx.setText(keyStr);
					}
				} else {
					// The popup position itself becomes the order value sent to the server.
					order = p;
					mrpx.setText(listString2.get(p));
				}
				// Every popup choice restarts from page 1 and shows the progress dialog.
				requestServiceFirst(false);
				pop.dismiss();
			}
		});
		titleBar.mGetBtnRight1().setCompoundDrawables(null, null, null, null);
		titleBar.mGetBtnRight().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (App.getInstance().isLogin()) {
					if (listener != null) {
						listener.doTransfer();
					}
				}else{
					UIUtil.doToast("对不起，您未登录!");
					if (listener != null) {
						listener.doTransfer();
					}
				}
			}
		});
		// Opens the add screen with the category only when the user is logged in; otherwise it
		// shows a toast and calls the transfer listener.
		titleBar.mGetBtnRight1().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (App.getInstance().isLogin()) {
					Intent intent = new Intent(getActivity(),
							CZJNCImageAddActivity.class);
					intent.putExtra("category", category);
					startActivity(intent);
				} else {
					UIUtil.doToast("对不起，您未登录!");
					if (listener != null) {
						listener.doTransfer();
					}

				}
			}
		});
		listString2.add("默认排序");
		listString2.add("时间降序");
		// Fetches the tags with an empty query; the result goes to handlerGetList, which then
		// starts the first image load.
		Message msg = handlerGetList.obtainMessage();
		ImageGetImageTabsListTask getImageList = new ImageGetImageTabsListTask(
				msg, "");
		getImageList.execute();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<View> refreshView) {
		requestService(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<View> refreshView) {
		requestService(true);
	}

	/**
	 * Shows the progress dialog, which handlerGetListImage hides on any response, success or
	 * failure.
	 */
	public void requestServiceFirst(boolean isMore) {
		ProgressUtil.show(getActivity(), "数据加载中...", false);
		requestService(isMore);
	}

	private int order = 0;
	/**
	 * Page number of the latest request, written into the pager when that request's response
	 * arrives.
	 */
	private int requestedPage = 1;
	/**
	 * Counter value before the latest request, restored if that request fails.
	 */
	private int pageBeforeRequest;

	/**
	 * For more data the next page is requested. Otherwise the counter is reset to 0 and page 1 is
	 * requested.
	 */
	protected void requestService(boolean isMore) {
		// Saved before the reset below, so a failed refresh can undo the reset.
		pageBeforeRequest = pagerImage.getCurrentPage();
		int currentPage = 1;
		if (isMore) {
			if (pagerImage != null) {
				// For example, a counter of 2 requests page 3.
				currentPage = pagerImage.getCurrentPage() + 1;
			}
		} else {
			pagerImage.setCurrentPage(0);
		}
		requestedPage = currentPage;
		int userid;
		if (App.getInstance().isLogin()) {
			userid = App.getInstance().getLoginUser().getId();
		} else {
			// Logged-out requests send userID=-1.
			userid = -1;
		}
		Message msg = handlerGetListImage.obtainMessage();
		// For a first load while logged out with no filter, this gives
		// currentPage=1&pageSize=15&userID=-1&isUserList=false&order=0&tabsname=.
		String queryString = "currentPage=" + currentPage + "&pageSize="
				+ pagerImage.getPageNumber() + "&userID=" + userid
				+ "&isUserList=false&order=" + order + "&tabsname=" + keyStr;
		ImageGetImageListTask getImageList = new ImageGetImageListTask(msg,
				queryString);
		getImageList.execute(new Void[] {});
	}

	/**
	 * Does nothing if called before onCreateView has created the pull list.
	 */
	public void doRequestService() {
		if (mPullListView != null) {
			mPullListView.doPullRefreshing(true, 500);
		}
	}
}
