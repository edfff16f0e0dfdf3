/*
 * Shows the logged-in user's posts as a paged, pull-to-refresh timeline. Each row shows its date,
 * year markers, text and a grid of attached images. onActivityCreated starts the first load.
 * requestService sends a page request through GetMyImageListTask, and handlerGetList receives the
 * reply on the main thread, updating the shared Pager and the list adapter. Each row has a delete
 * link that runs ImageDeleteMyArticleAttachTask; handlerDoDelete then reloads from the first page.
 * Tapping an image opens the full-screen ImageViewPager.
 */
package com.soldatix.sjb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soldatix.adapter.ListPageAdapter;
import com.soldatix.common.tools.Pager;
import com.soldatix.entity.Article;
import com.soldatix.entity.ArticleAttach;
import com.soldatix.entity.Category;
import com.soldatix.image.ImageViewPager;
import com.soldatix.sjb.App;
import com.soldatix.sjb.R;
import com.soldatix.util.ImageUtil;
import com.soldatix.util.UIUtil;
import com.soldatix.webservice.service.java.GetMyImageListTask;
import com.soldatix.webservice.service.java.ImageDeleteMyArticleAttachTask;
import com.soldatix.widget.MyCustomTitleBar;
import com.dorlevel.blood.util.CommonUtil;
import com.dorlevel.blood.util.ProgressUtil;

import java.util.ArrayList;
import java.util.List;

public class MyTimeLineFragment extends Fragment {

	private View view;
	private MyCustomTitleBar titleBar;
	private TextView mNoDataView;
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	private ListPageAdapter<Article> adapter;
	private Pager<Article> pager = new Pager<Article>();
	/**
	 * Page held before each request goes out; handlerGetList restores it when the reply reports an
	 * error, undoing the reset to zero that a refresh makes.
	 */
	private int pageBeforeRequest;
	/**
	 * Articles from the latest successful reply; handlerGetList replaces it with pager.getDatas()
	 * before handing it to the adapter.
	 */
	private List<Article> list;
	private ImageView head;
	private TextView name;

	/** Sizes the image grid to fit its rows of three images. */
	private void setAdapterDate(List<ArticleAttach> paths, GridView gridImg) {
		// A null attachment list counts as zero images.
		int number = paths == null ? 0 : paths.size();
		int line = number / 3;
		if (number % 3 > 0) {
			line += 1;
		}
		// Rounds the image count up to whole rows of 100 dp plus 10 dp padding: 7 images give 2 +
		// 1 = 3 rows, so 3 * 100 + 10 = 310 dp, while no images give 10 dp.
		int heightDP = line * 100 + 10;
		int heightPX = ImageUtil.dip2px(this.getActivity(), heightDP);
		// The grid's parent must be a LinearLayout, or this cast throws.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) gridImg
				.getLayoutParams();
		linearParams.height = heightPX;
		gridImg.setLayoutParams(linearParams);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Page size sent as pageSize, and also used to compute the scroll position after a load.
		pager.setPageNumber(20);
		view = inflater.inflate(R.layout.time_line, null);
		titleBar = (MyCustomTitleBar) view.findViewById(R.id.title_bar);
		head = (ImageView) view.findViewById(R.id.header);
		name = (TextView) view.findViewById(R.id.name);
		if (App.getInstance().isLogin()) {
			name.setText(App.getInstance().getLoginUser().getNickName());
		}
		head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens ImageAddActivity with a Category built from fixed ids, passed as the
				// "category" extra.
				Intent intent = new Intent(getActivity(),
						ImageAddActivity.class);
				Category category=new Category();
				category.setId1("53");
				category.setChannelid("9");
				intent.putExtra("category", category);
				startActivity(intent);
			}
		});
		mNoDataView = (TextView) view.findViewById(R.id.txt_nodata);
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
				CommonUtil.getLabel(getActivity()));
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						refreshView
								.getLoadingLayoutProxy()
								.setLastUpdatedLabel(
										CommonUtil.getLabel(getActivity()));

						// A pull from the top reloads from page one and a pull from the bottom
						// asks for the next page; the bottom pull is only enabled while
						// handlerGetList has set Mode.BOTH.
						if (PullToRefreshBase.Mode.PULL_FROM_START == mPullRefreshListView
								.getCurrentMode()) {
							requestService(false);
						} else if (PullToRefreshBase.Mode.PULL_FROM_END == mPullRefreshListView
								.getCurrentMode()) {
							requestService(true);
						}
					}
				});
		actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		// refreshView runs for each row as it is bound, and it reads the neighbouring rows through
		// adapter.getListData() to decide the year markers.
		adapter = new ListPageAdapter<Article>(this.getActivity(),
				R.layout.time_item) {
			@Override
			protected void refreshView(final int position, final Article item,
					View listItemView) {
				TextView time = (TextView) listItemView.findViewById(R.id.time);
				TextView time2 = (TextView) listItemView
						.findViewById(R.id.time2);
				TextView year = (TextView) listItemView.findViewById(R.id.year);
				TextView year2 = (TextView) listItemView
						.findViewById(R.id.year2);
				GridView gridview = (GridView) listItemView
						.findViewById(R.id.gridview);
				gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Here position is the tapped grid cell. Attachment paths are collected in
						// order, so that cell index opens the same image in the viewer.
						List<String> list = new ArrayList<String>();
						if (item.getList() != null && item.getList().size() > 0) {
							for (int i = 0; i < item.getList().size(); i++) {
								list.add(item.getList().get(i).getFilePath());
							}
						}
						lookBigImage(position, list);
					}
				});
				setAdapterDate(item.getList(), gridview);
				LinearLayout yearLayout = (LinearLayout) listItemView
						.findViewById(R.id.yearLayout);
				LinearLayout yearLayout2 = (LinearLayout) listItemView
						.findViewById(R.id.yearLayout2);
				TextView content = (TextView) listItemView
						.findViewById(R.id.content);

				TextView delete = (TextView) listItemView
						.findViewById(R.id.delete);
				delete.setText(Html.fromHtml("<u>删除</u>"));
				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The delete runs asynchronously for this row's article id, and its result
						// arrives in handlerDoDelete through msg.
						ProgressUtil.show(getActivity(), "正在删除...", false);
						Message msg = handlerDoDelete.obtainMessage();
						new ImageDeleteMyArticleAttachTask(msg,
								"articleid=" + item.getId()).execute();
					}
				});
				// add_time must be non-null, because its length is read without a check.
				String add_time = item.getAdd_time();
				String yearStr = "", monthStr = "", dateStr = "", timeStr = "";
				// Reads fixed positions: 0-3 year, 5-6 month, 8-9 day, 11-15 hour and minute.
				// Strings shorter than 16 characters leave all four parts empty.
				if (add_time.length() >= 16) {
					yearStr = add_time.substring(0, 4);
					monthStr = add_time.substring(5, 7);
					dateStr = add_time.substring(8, 10);
					timeStr = add_time.substring(11, 16);
				}

				year.setText(yearStr);
				time.setText(monthStr + "月" + dateStr + "日");
				time2.setText(timeStr);

				// The first row always shows its year header. A later row shows it only when its
				// year differs from the row above, so years Y, Y, Y-1 show headers on the first
				// and third rows.
				if (position == 0) {
					yearLayout.setVisibility(View.VISIBLE);
					if (adapter.getListData().size() == 1) {
						yearLayout2.setVisibility(View.VISIBLE);
						// The trailing marker shows the year before this row's own year, and an
						// empty year stays empty; a non-numeric year would make parseInt throw.
						year2.setText(yearStr.length() > 0 ? Integer.parseInt(yearStr) - 1 + "" : "");
					} else {
						yearLayout2.setVisibility(View.GONE);
					}
				} else {
					List<Article> listData = adapter.getListData();
					Article article = listData.get(position - 1);
					String add_time2 = article.getAdd_time();
					String yearStr2 = "";
					if (add_time2.length() >= 16) {
						yearStr2 = add_time2.substring(0, 4);
					}
					year.setText(yearStr + "");
					if (yearStr2.equals(yearStr)) {
						yearLayout.setVisibility(View.GONE);
					} else {
						yearLayout.setVisibility(View.VISIBLE);
					}
					// Only the last row shows the trailing marker of the previous year.
					if (position == listData.size() - 1) {
						yearLayout2.setVisibility(View.VISIBLE);
						year2.setText(yearStr.length() > 0 ? Integer.parseInt(yearStr) - 1 + "" : "");
					} else {
						yearLayout2.setVisibility(View.GONE);
					}

				}
				// Both branches clear the content margins; only the grid's visibility differs.
				if (item.getList() != null && item.getList().size() > 0) {
					gridview.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) content
							.getLayoutParams();
					layoutParams.setMargins(0, 0, 0, 0);
					content.setLayoutParams(layoutParams);
				} else {
					gridview.setVisibility(View.GONE);
					LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) content
							.getLayoutParams();
					layoutParams.setMargins(0, 0, 0, 0);
					content.setLayoutParams(layoutParams);
				}

				// A fresh GridviewAdapter is built on every bind. This local variable hides the
				// list adapter field for the rest of refreshView.
				GridviewAdapter adapter = new GridviewAdapter(
						MyTimeLineFragment.this.getActivity());
				adapter.setList(item.getList());
				gridview.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				content.setText(item.getContent());
			}
		};
		actualListView.setAdapter(adapter);
		// The host activity must be a BaseFragmentActivity, since the left button opens its side
		// menu through this cast.
		titleBar.mGetBtnLeft().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((BaseFragmentActivity) MyTimeLineFragment.this.getActivity()).showLeft();
					}
				});
		titleBar.mGetBtnRight().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getActivity().finish();
					}
				});
		return view;
	}

	/**
	 * The image list and start index reach the viewer through static setters on ImageViewPager,
	 * not through the intent. An index outside the list shows a toast instead.
	 */
	protected void lookBigImage(int position, List<String> list) {
		if (list != null && position < list.size() && list.size() > 0) {
			Intent intent = new Intent(getActivity(), ImageViewPager.class);
			ImageViewPager.setCurrentIndex(position);
			ImageViewPager.setImageList(list);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.fade_in, 0);
		} else {
			UIUtil.doToast("查看大图失败");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only this first load shows the blocking progress dialog; handlerGetList hides it after
		// every reply.
		requestServiceFirst(false);
	}

	public void requestServiceFirst(boolean isMore) {
		ProgressUtil.show(getActivity(), "数据加载中...", false);
		requestService(isMore);
	}

	public void requestService(boolean isMore) {
		// A refresh sends page 1 and resets the pager to 0. Loading more sends the current page
		// plus one, so after two loaded pages it asks for page 3.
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
		new GetMyImageListTask(msg, "currentPage=" + currentPage
				+ "&pageSize=" + pager.getPageNumber() + "&UserId="
				+ App.getInstance().getLoginUser().getId()).execute();
	}

	/**
	 * A non-zero arg1 means failure, with the message in obj. Zero means obj holds the article
	 * list and arg2 the total item count.
	 */
	private Handler handlerGetList = new Handler() {
		public void handleMessage(final Message msg) {
			ProgressUtil.hide();
			mPullRefreshListView.onRefreshComplete();
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
				pager.setCurrentPage(pageBeforeRequest);
			} else {
				switch (msg.arg1) {
				case 0:
					list = (List<Article>) msg.obj;
					pager.setTotalItems(msg.arg2);
					// Each successful reply advances the page by one. After a refresh this moves 0
					// to 1, which is what triggers clearing the old rows below.
					pager.setCurrentPage(pager.getCurrentPage() + 1);
					pager.setDatas(list);
					if (pager != null && pager.getDatas() != null
							&& pager.getDatas().size() > 0) {
						list = pager.getDatas();
						if (pager.getCurrentPage() == 1) {
							adapter.clearListData();
						}
						adapter.setListData(list);
						actualListView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						// Scrolls to the first row of the newly loaded page; page 3 with 20 rows
						// per page selects index 40.
						int selectIndex = (pager.getCurrentPage() - 1)
								* pager.getPageNumber();
						actualListView.setSelection(selectIndex);
						mNoDataView.setVisibility(View.GONE);
						// Pulling from the bottom stays enabled only while the pager reports more
						// pages.
						if (pager.isHasNextPage()) {
							mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						} else {
							mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					} else {
						// An empty page after the first steps the page back and turns off
						// load-more, keeping the rows already shown. An empty first page clears
						// the list and shows the no-data view.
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
				}
			}
		}

	};
	/**
	 * On success, reloads from page one so the deleted article leaves the list; on failure, shows
	 * the message from obj.
	 */
	private Handler handlerDoDelete = new Handler() {
		public void handleMessage(final Message msg) {
			ProgressUtil.hide();
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
			} else {
				switch (msg.arg1) {
				case 0:
					requestService(false);
					break;
				}
			}
		}

	};

}
