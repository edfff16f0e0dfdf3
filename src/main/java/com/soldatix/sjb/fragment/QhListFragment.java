/*
 * Shows one category's issues in two places: a gallery strip filled once from a ten-item request,
 * and a pull-to-refresh list paged twenty at a time. onActivityCreated wires the title bar, the
 * pull listener, the list adapter and the click handlers, then starts both fetches, and the right
 * title button repeats them. Each GetArticleQhListTask gets a Message from one of the two
 * Handlers, which read arg1 as status (0 is success, otherwise obj holds error text), obj as the
 * item list and arg2 as the total count. List paging state lives in pagerArticleQh:
 * requestServiceForArticleQh sets its current page before a fetch, and the handler advances or
 * restores it afterwards. Tapping an item in either view opens QhDetialActivity with the item
 * under "ARTICLEQH".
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
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soldatix.adapter.ListPageAdapter;
import com.soldatix.common.tools.Pager;
import com.soldatix.entity.ArticleQh;
import com.soldatix.entity.Category;
import com.soldatix.sjb.R;
import com.soldatix.util.UIUtil;
import com.soldatix.webservice.service.java.GetArticleQhListTask;
import com.soldatix.widget.MyCustomTitleBar;
import com.dorlevel.blood.util.CommonUtil;
import com.dorlevel.blood.util.ProgressUtil;

import java.util.List;

public class QhListFragment extends Fragment {

	private Category category;
	private View mView;
	private Gallery gallery;// 图库类

	private ImageAdapter imageAdapter;

	private MyCustomTitleBar titleBar;// 标题

	private ImageView ivtop;// 无数据的时候，显示此图片
	private TextView tv;// 显示选中期的名称

	private TextView title;// 显示栏目名称
	private PullToRefreshListView mPullRefreshListView;// 用于列表上的刷新
	private ListView actualListView;// 列表

	private TextView mNoDataView;// 无数据时显示此文本

	private List<ArticleQh> listArticleQh;// 实际的期号列表数据
	private ListPageAdapter<ArticleQh> adapterArticleQh;// 列表适配器
	/**
	 * Page size sent with every list request. It is also copied into pagerArticleQh so the scroll
	 * position after loading a page can be computed.
	 */
	private int pageNumber = 20;// 每页显示的条数
	private Pager<ArticleQh> pager = new Pager<ArticleQh>();
	private Pager<ArticleQh> pagerArticleQh = new Pager<ArticleQh>();// 把已获得的期号内的列表数据存放在此,方便上拉,下拉获得
	/**
	 * Page number held before the latest list request. It is restored if that request fails, so a
	 * failed pull-up does not skip a page.
	 */
	private int pageBeforeRequest;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// The fragment needs a Category under "category" in its arguments. Without one, building
		// the title in onActivityCreated throws.
		this.category = (Category) this.getArguments().getSerializable(
				"category");
		mView = inflater.inflate(R.layout.qhlistfragment, null);
		gallery = (Gallery) mView.findViewById(R.id.gallery0);
		titleBar = (MyCustomTitleBar) mView.findViewById(R.id.title_bar);
		tv = (TextView) mView.findViewById(R.id.tv);
		title = (TextView) mView.findViewById(R.id.title);
		mPullRefreshListView = (PullToRefreshListView) mView
				.findViewById(R.id.pull_refresh_list);
		mNoDataView = (TextView) mView.findViewById(R.id.txt_nodata);
		ivtop = (ImageView) mView.findViewById(R.id.ivtop);
		return mView;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Shows title1 followed by title in brackets, e.g. "A[B]".
		title.setText(category.getTitle1() + "[" + category.getTitle() + "]");// 标题

		// The pager must know the page size before the first response arrives, because the handler
		// multiplies by it to pick the row to scroll to.
		pagerArticleQh.setPageNumber(pageNumber);

		ivtop.setVisibility(View.VISIBLE);// 无数据的时候，显示此图片

		// 左边按钮的动作
		titleBar.mGetBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				((BaseFragmentActivity) getActivity()).showLeft();
			}
		});
		// 右边按钮的动作
		titleBar.mGetBtnRight().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Reloads both views: the list from page one behind the progress dialog, and the
				// gallery through a fresh request.
				requestServiceFirst(false);
				final Message msg = handlerGetList.obtainMessage();
				new GetArticleQhListTask(msg, "currentpage=1&pagesize=10"
						+ "&channelID=" + category.getChannelid()
						+ "&categoryID=" + category.getId1()).execute();
			}
		});

		mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
				CommonUtil.getLabel(getActivity()));
		// 实现上拉和下拉的接口
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							final PullToRefreshBase<ListView> refreshView) {
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								CommonUtil.getLabel(getActivity()));
						// The pull direction decides the request: a pull from the top restarts at
						// page one, and a pull from the bottom asks for the next page.
						if (PullToRefreshBase.Mode.PULL_FROM_START == mPullRefreshListView
								.getCurrentMode()) {
							requestServiceForArticleQh(false, category);// 下拉
						} else if (PullToRefreshBase.Mode.PULL_FROM_END == mPullRefreshListView
								.getCurrentMode()) {
							requestServiceForArticleQh(true, category);// 上拉加载
						}
					}
				});

		adapterArticleQh = new ListPageAdapter<ArticleQh>(getActivity(),
				R.layout.listitem) {
			@Override
			protected void refreshView(final int position,
					final ArticleQh item, final View listItemView) {
				final TextView tv = (TextView) listItemView
						.findViewById(R.id.childTextView);
				// For an item whose qh is 120 the left label reads "[总第120期]". The right label
				// joins nf and dqqh.
				final String textStr = "[总第" + item.getQh() + "期]";// 左边的标题
				final TextView title = (TextView) listItemView
						.findViewById(R.id.title);

				title.setVisibility(View.VISIBLE);
				title.setText(textStr);

				final String txt = item.getNf() + "年第" + item.getDqqh() + "期";

				tv.setText(txt);// 右边显示文本
			}
		};

		actualListView = mPullRefreshListView.getRefreshableView();
		actualListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(final AdapterView<?> parent,
							final View view, final int position, final long id) {
						final ArticleQh item = (ArticleQh) parent.getAdapter()
								.getItem(position);
						final Intent intent = new Intent();
						// The whole item travels in the Intent, which the detail screen reads
						// under the same key.
						intent.putExtra("ARTICLEQH", item);
						intent.setClass(getActivity(), QhDetialActivity.class);
						startActivity(intent);
					}
				});

		actualListView.setAdapter(adapterArticleQh);

		// First load: list page one behind the progress dialog, then the gallery's first ten items
		// through handlerGetList.
		requestServiceFirst(false);
		final Message msg = handlerGetList.obtainMessage();
		new GetArticleQhListTask(msg, "currentpage=1&pagesize=10"
				+ "&channelID=" + category.getChannelid() + "&categoryID="
				+ category.getId1()).execute();
	}

	public void requestServiceFirst(final boolean isMore) {
		// Modal progress dialog. It is hidden only in handlerGetListArticleQh, so it stays up
		// until the list answer arrives.
		ProgressUtil.show(getActivity(), "数据加载中...", false);
		requestServiceForArticleQh(isMore, category);
	}

	public void requestServiceForArticleQh(final boolean isMore,
			final Category category) {
		// Saved so a failed request can put the pager back.
		pageBeforeRequest = pagerArticleQh.getCurrentPage();
		int currentPage = 1;
		// Trace: with the pager at page 2 and isMore true, page 3 is requested. With isMore false
		// the pager is reset to 0 and page 1 is requested. Either way the handler's +1 on success
		// leaves the pager on the page that was fetched.
		if (isMore) {
			if (pagerArticleQh != null) {
				currentPage = pagerArticleQh.getCurrentPage() + 1;
			}
		} else {
			pagerArticleQh.setCurrentPage(0);
		}

		final Message msg = handlerGetListArticleQh.obtainMessage();
		new GetArticleQhListTask(msg, "currentpage=" + currentPage
				+ "&pagesize=" + pageNumber + "&channelID="
				+ category.getChannelid() + "&categoryID=" + category.getId1())
				.execute();
	}

	/**
	 * Fills the gallery from the ten-item request. It does not touch the progress dialog or the
	 * pager.
	 */
	private Handler handlerGetList = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
			} else {
				switch (msg.arg1) {
				case 0:
					final List<ArticleQh> item = (List<ArticleQh>) msg.obj;
					// A list with fewer than two items counts as empty here and keeps the
					// placeholder image.
					if (item != null && item.size() > 1) {

						imageAdapter = new ImageAdapter(getActivity(), item);
						gallery.setAdapter(imageAdapter);

						// Starts the selection at the middle of the int range so the strip can be
						// scrolled either way from the start.
						gallery.setSelection(Integer.MAX_VALUE / 2);// 设置初始位居中的位置
						gallery.setUnselectedAlpha(0.1f);// 设置未选中图片透明度
						gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(
									final AdapterView<?> parent,
									final View view, final int position,
									final long id) {

								// The gallery adapter yields Integer values. Taking them modulo
								// the list size maps them onto an issue, e.g. a value of 12 with 5
								// issues opens index 2.
								final Integer items = (Integer) parent
										.getAdapter().getItem(position);
								if (item.size() > 0) {
									final ArticleQh article = item
											.get(items % item.size());

									// 传递参数，用于显示。
									final Intent intent = new Intent();
									intent.putExtra("ARTICLEQH", article);
									intent.setClass(getActivity(),
											QhDetialActivity.class);
									startActivity(intent);
								}
							}
						});

						gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(
									final AdapterView<?> parent,
									final View view, final int position,
									final long id) {
								// Same mapping as the click. The caption joins catename, nf and
								// dqqh of the selected issue.
								final Integer items = (Integer) parent
										.getAdapter().getItem(position);
								if (item.size() > 0) {
									final ArticleQh article = item
											.get(items % item.size());
									final String txt = new StringBuilder(
											String.valueOf(article
													.getCatename()))
											.append(article.getNf())
											.append("年第")
											.append(article.getDqqh())
											.append("期").toString();
									tv.setText(txt);// 显示选中期的名称
								}
							}

							@Override
							public void onNothingSelected(
									final AdapterView<?> parent) {
							}

						});

						imageAdapter.notifyDataSetChanged();

						// Hides the no-data image once the gallery has content.
						ivtop.setVisibility(View.GONE);
					} else {
						ivtop.setVisibility(View.VISIBLE);// 无数据的时候，显示此图片
					}
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Handles every list response: the first load, the title button and both pull directions.
	 */
	private Handler handlerGetListArticleQh = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// Runs before any branch, so the dialog and the pull indicator are cleared on success
			// and failure alike.
			ProgressUtil.hide();
			mPullRefreshListView.onRefreshComplete();

			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
				pagerArticleQh.setCurrentPage(pageBeforeRequest);
			} else {
				switch (msg.arg1) {
				case 0:
					listArticleQh = (List<ArticleQh>) msg.obj;
					// arg2 is taken as the total item count for the pager.
					pagerArticleQh.setTotalItems(msg.arg2);
					// Advances to the page just fetched, since requestServiceForArticleQh left the
					// pager one below it.
					pagerArticleQh
							.setCurrentPage(pagerArticleQh.getCurrentPage() + 1);
					pagerArticleQh.setDatas(listArticleQh);
					if (pagerArticleQh != null
							&& pagerArticleQh.getDatas() != null
							&& pagerArticleQh.getDatas().size() > 0) {
						listArticleQh = pagerArticleQh.getDatas();
						// Page 1 means a fresh load, so earlier rows are dropped. On later pages
						// the adapter is not cleared first.
						if (pagerArticleQh.getCurrentPage() == 1) {
							adapterArticleQh.clearListData();
						}
						adapterArticleQh.setListData(listArticleQh);
						actualListView.setAdapter(adapterArticleQh);
						adapterArticleQh.notifyDataSetChanged();
						// Scrolls to the first row of the new page: page 3 at 20 per page selects
						// row 40.
						final int selectIndex = (pagerArticleQh
								.getCurrentPage() - 1)
								* pagerArticleQh.getPageNumber();
						actualListView.setSelection(selectIndex);

						mNoDataView.setVisibility(View.GONE);

						// Pulling from the bottom is allowed only while the pager reports another
						// page.
						if (pagerArticleQh.isHasNextPage()) {
							mPullRefreshListView
									.setMode(PullToRefreshBase.Mode.BOTH);
						} else {
							mPullRefreshListView
									.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					} else {
						// An empty page after the first undoes the increment and turns off pulling
						// from the bottom. The rows already shown stay in place.
						if (pagerArticleQh.getCurrentPage() > 1) {
							pagerArticleQh.setCurrentPage(pagerArticleQh.getCurrentPage() - 1);
							mPullRefreshListView
									.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							break;
						}
						// Empty first page: shows the no-data text and resets the pager and the
						// adapter.
						mNoDataView.setVisibility(View.VISIBLE);
						pagerArticleQh.setCurrentPage(0);
						adapterArticleQh.clearListData();
						actualListView.setAdapter(adapterArticleQh);
						adapterArticleQh.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
			}
		}
	};
}
