/*
 * Shows a pull-to-refresh, multi-column list of images that is loaded page by page from a web
 * service, with a tag filter and a sort order picked from one shared popup, a like toggle on each
 * item, and taps that open a detail screen. Each request runs as an async task that posts a
 * Message to one of three Handlers: handlerGetListImage replaces or appends pages, handlerGetList
 * fills the tag menu, and handlerGetZanList marks liked items. requestService and
 * handlerGetListImage share the pager, pageBeforeRequest, keyStr and order. After each non-empty
 * page, and on resume when logged in, liked ids are fetched again so like marks are reapplied.
 * onCreateView must run before onActivityCreated, which wires listeners onto the views found
 * there.
 */
package com.soldatix.sjb.fragment;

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
import com.soldatix.adapter.ListPageAdapter2;
import com.soldatix.common.tools.Pager;
import com.soldatix.entity.ArticleAttach;
import com.soldatix.entity.Category;
import com.soldatix.entity.ImageTabs;
import com.soldatix.sjb.App;
import com.soldatix.sjb.R;
import com.soldatix.util.AfinalUtil;
import com.soldatix.util.UIUtil;
import com.soldatix.webservice.service.java.ImageDoZanTask;
import com.soldatix.webservice.service.java.ImageGetImageListTask;
import com.soldatix.webservice.service.java.ImageGetImageTabsListTask;
import com.soldatix.webservice.service.java.ImageGetZanListByUserIDTask;
import com.soldatix.widget.MyCustomTitleBar;
import com.dorlevel.blood.util.CommonUtil;
import com.dorlevel.blood.util.ProgressUtil;
import com.huewu.pla.lib.MultiColumnPullToRefreshListView;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.util.ArrayList;
import java.util.List;

public class ImageWaterFallFragment extends Fragment {

	private MultiColumnPullToRefreshListView mPullRefreshListView;

	private List<ArticleAttach> listImage;
	private ListPageAdapter2<ArticleAttach> adapterImage;
	private Pager<ArticleAttach> pagerImage = new Pager<ArticleAttach>();
	/**
	 * Saved at the start of every request so that a failed response can put the pager back on the
	 * page it was on.
	 */
	private int pageBeforeRequest;

	private View mView;
	private MyCustomTitleBar titleBar;
	private TextView mNoDataView;
	private Category category;
	private ListView listView;
	private ListPageAdapter<ImageTabs> adapter;
	private List<ImageTabs> listString = new ArrayList<ImageTabs>();
	private ListPageAdapter<String> adapter2;
	private List<String> listString2 = new ArrayList<String>();
	/**
	 * Tag filter sent as tabsname; it is empty when the first menu entry is chosen, so no tag is
	 * sent.
	 */
	private String keyStr = "";
	/**
	 * Index into listString2 sent as the order parameter: 0 for the first sort entry, 1 for the
	 * second.
	 */
	private int order = 0;
	private Button lbpx, mrpx;
	/**
	 * Records which menu the shared popup is showing, so the item click listener knows whether p
	 * picks a tag or a sort order.
	 */
	private boolean isLeft = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.image_list, null);
		titleBar = (MyCustomTitleBar) mView.findViewById(R.id.title_bar);
		lbpx = (Button) mView.findViewById(R.id.lbpx);
		mrpx = (Button) mView.findViewById(R.id.mrpx);
		mPullRefreshListView = (MultiColumnPullToRefreshListView) mView.findViewById(R.id.pull_refresh_list);
		mNoDataView = (TextView) mView.findViewById(R.id.txt_nodata);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		category = (Category) getArguments().getSerializable("category");

		// The first tag entry is a fixed "all" item, so index 0 in the tag menu means no filter;
		// tabs fetched later are appended after it.
		final ImageTabs item = new ImageTabs();
		item.setTypes("全部");
		listString.add(item);

		View view = LayoutInflater.from(getActivity()).inflate(R.layout.popwindows, null);
		// A single 300-pixel-wide popup serves both buttons; the background drawable and
		// outside-touch setting let a tap outside close it.
		final PopupWindow pop = new PopupWindow(view, 300, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		// These listeners use adapter, adapter2 and listView, which are assigned further down;
		// this works because clicks only arrive after this method has returned.
		lbpx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					isLeft = true;
					// Both menus share one ListView, so the matching adapter is reset and set
					// again each time before the popup opens.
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
		adapter = new ListPageAdapter<ImageTabs>(getActivity(), R.layout.simple_list_item) {
			@Override
			protected void refreshView(int position, ImageTabs item, View listItemView) {
				TextView tv = (TextView) listItemView.findViewById(R.id.name);
				tv.setText(item.getTypes());
			}
		};

		adapter2 = new ListPageAdapter<String>(getActivity(), R.layout.simple_list_item) {
			@Override
			protected void refreshView(int position, String item, View listItemView) {
				TextView tv = (TextView) listItemView.findViewById(R.id.name);
				tv.setText(item);
			}
		};

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int p, long arg3) {
				if (isLeft) {
					// Entry 0 is the "all" item: it restores the button label and clears the tag
					// filter.
					if (p == 0) {
						lbpx.setText("选择标签");
						keyStr = "";
					} else {
						keyStr = listString.get(p).getTypes();
						lbpx.setText(keyStr);
					}
				} else {
					order = p;
					mrpx.setText(listString2.get(p));
				}
				// Any new tag or sort choice reloads from page 1 behind the progress dialog, so
				// the list never mixes pages from different filters.
				requestServiceFirst(false);
				pop.dismiss();
			}
		});
		// Page size of 25, matching the pageSize=25 sent in requestService.
		pagerImage.setPageNumber(25);
		titleBar.mGetBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseFragmentActivity) getActivity()).showLeft();
			}
		});
		titleBar.mGetBtnRight().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ImageAddActivity.class);
				intent.putExtra("category", category);
				startActivity(intent);
			}
		});

		// The add-image button is only for logged-in users; onResume repeats this check so that
		// logging in or out elsewhere is reflected.
		if (App.getInstance().isLogin()) {
			titleBar.mGetBtnRight().setVisibility(View.VISIBLE);
		} else {
			titleBar.mGetBtnRight().setVisibility(View.GONE);
		}
		adapterImage = new ListPageAdapter2<ArticleAttach>(getActivity(), R.layout.image_item2) {

			@Override
			protected void refreshView(final int position, final ArticleAttach item, View listItemView) {
				//大标题图片
				TextView tv = (TextView) listItemView.findViewById(R.id.tv);
				// An item with no id (null or 0) is shown as a heading row with its content text;
				// a null id is set to 0 so later checks see one value.
				if (item.getId() == null || item.getId() == 0) {
					tv.setVisibility(View.VISIBLE);
					tv.setText(item.getContent());
					item.setId(0);
				} else {
					tv.setVisibility(View.GONE);
				}
				//评论数
				TextView number = (TextView) listItemView.findViewById(R.id.number);
				number.setText(item.getCommentNumber() + "");
				//点赞
				final TextView zan = (TextView) listItemView.findViewById(R.id.zan);
				zan.setText(item.getZanNumber() + "");
				if (item.isZan()) {
					zan.setBackgroundResource(R.drawable.bg_zan_pressed);
				} else {
					zan.setBackgroundResource(R.drawable.bg_zan_normal);
				}
				// A new handler is created each time a row is bound, so a result updates that
				// row's view and item. arg1 0 means the like was added and 1 means it was removed;
				// arg2 carries the new count and obj the toast text. Any other arg1 is ignored.
				final Handler handlerDoZan = new Handler() {
					public void handleMessage(Message msg) {
						switch (msg.arg1) {
						case 0:
							int numberStr = (Integer) msg.arg2;
							zan.setText(numberStr + "");
							item.setZanNumber(numberStr + "");
							zan.setBackgroundResource(R.drawable.bg_zan_pressed);
							item.setZan(true);
							UIUtil.doToast(msg.obj.toString());
							break;
						case 1:
							int numberStrCancel = (Integer) msg.arg2;
							zan.setText(numberStrCancel + "");
							item.setZanNumber(numberStrCancel + "");
							UIUtil.doToast(msg.obj.toString());
							item.setZan(false);
							zan.setBackgroundResource(R.drawable.bg_zan_normal);
							break;
						}
					}
				};
				zan.setOnClickListener(new View.OnClickListener() {
										   @Override
										   public void onClick(View v) {
											   if (App.getInstance().isLogin()) {
												   Message msg = handlerDoZan.obtainMessage();
												   // Builds a form-style query, for example
												   // articleid=5&attachid=12&userID=3 for article 5,
												   // attachment 12 and user 3.
												   String parStr = "articleid=" + item.getArticleid() + "&attachid=" + item.getId() + "&userID=" + App.getInstance().getLoginUser().getId();
												   new ImageDoZanTask(msg, parStr).execute();
											   } else {
												   UIUtil.doToast("您未登录，不能点赞!");
											   }
										   }
									   }
				);

				ImageView image_src = (ImageView) listItemView.findViewById(R.id.row_icon);
				image_src.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), ImageDetialActivity.class);
						intent.putExtra("POSITION", position);
						// The detail screen gets the tapped position and the entire loaded list,
						// so it can move through every page loaded so far.
						intent.putExtra("LISTATTACH", (ArrayList) adapterImage.getListData());
						startActivity(intent);
					}
				});
				AfinalUtil.doDisply(image_src, item.getFilePath(), AfinalUtil.bmp3, AfinalUtil.bmp3);
			}
		};
		mPullRefreshListView.setShowLastUpdatedText(true, CommonUtil.getLabel(getActivity())); // 设置标签
		mPullRefreshListView.setOnRefreshListener(new MultiColumnPullToRefreshListView.OnRefreshListener() {
			// 下拉刷新
			@Override
			public void onRefresh() {
				// 从第一页重新加载
				requestService(false);
			}
		});
		mPullRefreshListView.setAdapter(adapterImage);
		mPullRefreshListView.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
				switch (scrollState) {
				case 0:
					// 当不滚动时
					int lastVisiblePosition = mPullRefreshListView.getLastVisiblePosition(); // 获取当前界面最后一个Item的Position
					int count = mPullRefreshListView.getCount(); // 获取ListView的Item总数
					int firstVisiblePosition = mPullRefreshListView.getFirstVisiblePosition();
					// 判断是否滚动到底部
					if (lastVisiblePosition == count - 1) {
						// 当firstVisiblePosition等于0时表示第一条数据可见，此时该过程应该属于下拉刷新
						if (mPullRefreshListView.getFirstVisiblePosition() != 0) {
							// Loads more only when the pager reports a further page, so reaching
							// the end after the last page does nothing.
							if (pagerImage.isHasNextPage()) {
								ProgressUtil.show(getActivity(), "数据加载中...", false);
								// 如果还存在分页数据，需要继续加载
								requestService(true);
							}
						}
					}

					break;

				default:
					break;
				}
			}

			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		mPullRefreshListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), ImageDetialActivity.class);
				intent.putExtra("POSITION", position);
				intent.putExtra("LISTATTACH", (ArrayList) adapterImage.getListData());
				startActivity(intent);
			}
		});

		// Initial load of page 1. The sort entries are added afterwards, and the tag list is
		// fetched once here.
		requestServiceFirst(false);

		listString2.add("默认排序");
		listString2.add("时间降序");
		Message msg = handlerGetList.obtainMessage();
		new ImageGetImageTabsListTask(msg, "").execute();

	}

	/**
	 * The progress dialog shown here is hidden by handlerGetListImage on both success and
	 * error.
	 */
	public void requestServiceFirst(boolean isMore) {
		ProgressUtil.show(getActivity(), "数据加载中...", false);
		this.requestService(isMore);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Like marks depend on the user: when logged in, the liked ids are fetched again; when
		// logged out, every loaded item is cleared and the list is redrawn.
		if (App.getInstance().isLogin()) {
			titleBar.mGetBtnRight().setVisibility(View.VISIBLE);
			Message msg = handlerGetZanList.obtainMessage();
			new ImageGetZanListByUserIDTask(msg, "userid=" + App.getInstance().getLoginUser().getId()).execute();
		} else {
			titleBar.mGetBtnRight().setVisibility(View.GONE);
			if (adapterImage.getListData() != null && adapterImage.getListData().size() > 0) {
				for (int j = 0; j < adapterImage.getListData().size(); j++) {

					adapterImage.getListData().get(j).setZan(false);
				}
				adapterImage.notifyDataSetChanged();
			}
		}

	}

	private List<Integer> list;

	/**
	 * When isMore is false, the current page is reset to 0 and page 1 is requested; the handler
	 * sets the requested page, and page 1 replaces the list instead of appending to it. When
	 * isMore is true, it requests current + 1; for example, page 2 loaded means page 3 is
	 * requested.
	 */
	protected void requestService(boolean isMore) {
		pageBeforeRequest = pagerImage.getCurrentPage();
		int currentPage = 1;
		if (isMore) {
			if (pagerImage != null) {
				currentPage = pagerImage.getCurrentPage() + 1;
			}
		} else {
			pagerImage.setCurrentPage(0);
		}
		// -1 is sent as the user id when nobody is logged in.
		int userid = -1;
		if (App.getInstance().isLogin()) {
			userid = App.getInstance().getLoginUser().getId();
		}
		Message msg = handlerGetListImage.obtainMessage();
		// The requested page travels in msg.what, so the handler knows which page came back.
		msg.what = currentPage;
		// For example, a second page with no login and no filter sends
		// currentPage=2&pageSize=25&userID=-1&isUserList=false&order=0&tabsname= .
		new ImageGetImageListTask(msg, "currentPage=" + currentPage + "&pageSize=25&userID=" + userid + "&isUserList=false&order=" + order + "&tabsname=" + keyStr).execute();
	}

	private Handler handlerGetListImage = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog and the refresh indicator are stopped before the result is checked, so
			// they end on error as well as on success.
			ProgressUtil.hide();
			mPullRefreshListView.onRefreshComplete();
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
				pagerImage.setCurrentPage(pageBeforeRequest);
				return;
			}
			listImage = (ArrayList<ArticleAttach>) msg.obj;
			pagerImage.setTotalItems(msg.arg2);
			pagerImage.setCurrentPage(msg.what);
			pagerImage.setDatas(listImage);
			if (pagerImage != null && pagerImage.getDatas() != null && pagerImage.getDatas().size() > 0) {
				listImage = pagerImage.getDatas();
				// Page 1 (a refresh or a filter change) replaces the adapter's data and sets the
				// adapter again; any later page is appended to the existing list.
				if (pagerImage.getCurrentPage() == 1) {
					adapterImage.clearListData();
					adapterImage.setListData(listImage);
					mPullRefreshListView.setAdapter(adapterImage);
				} else {
					adapterImage.getListData().addAll(listImage);
				}
				adapterImage.notifyDataSetChanged();
				int firstindex = (pagerImage.getCurrentPage() - 1) * pagerImage.getPageNumber();
				mNoDataView.setVisibility(View.GONE);
			} else if (pagerImage.getCurrentPage() == 1) {
				// An empty first page clears the whole list, resets the counter and shows the
				// no-data text; an empty later page keeps what is shown.
				mNoDataView.setVisibility(View.VISIBLE);
				pagerImage.setCurrentPage(0);
				adapterImage.clearListData();
				adapterImage.notifyDataSetChanged();
				return;
			}
			// Liked ids are fetched after each non-empty page so that newly added items get their
			// like marks.
			if (App.getInstance().isLogin()) {
				Message msge = handlerGetZanList.obtainMessage();
				new ImageGetZanListByUserIDTask(msge, "userid=" + App.getInstance().getLoginUser().getId()).execute();
			}

		}
	};

	private Handler handlerGetList = new Handler() {
		public void handleMessage(Message msg) {
			// A non-zero arg1 means failure and only shows the message; the menu keeps whatever
			// entries it already has.
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
			} else {
				List<ImageTabs> list = (List<ImageTabs>) msg.obj;
				// Fetched tabs are appended after the "all" entry, so tag index p in the menu
				// matches listString.get(p).
				listString.addAll(list);
				adapter.setListData(listString);
				adapter.notifyDataSetChanged();
			}
		}
	};

	private Handler handlerGetZanList = new Handler() {
		public void handleMessage(Message msg) {
			// Only a successful result (arg1 0) is handled; any other result is ignored silently.
			switch (msg.arg1) {

			case 0:

				// This pass only ever sets flags to true. Flags are cleared by a row's unlike
				// result or by onResume when logged out.
				list = (List<Integer>) msg.obj;
				if (list != null && list.size() > 0) {
					for (int i : list) {
						for (int j = 0; j < adapterImage.getListData().size(); j++) {
							// Items with a null id are skipped here. Liked ids are matched
							// against attachment ids, at n × m comparisons per pass.
							if (adapterImage.getListData().get(j).getId() != null && adapterImage.getListData().get(j).getId().intValue() == i) {
								adapterImage.getListData().get(j).setZan(true);
							}
						}
					}
				}
				adapterImage.notifyDataSetChanged();
				break;

			}

		}
	};

}
