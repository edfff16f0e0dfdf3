/*
 * A fragment that shows a paged, pull-to-refresh list of issue entries for one category, with a
 * popup dropdown in the title bar for picking that category. Categories come from the local
 * database for channel 1, and the first one is selected at startup. Picking a category, pulling
 * down or loading more each goes through requestServiceForArticleQh, which builds a query and runs
 * GetArticleQhListTask. The result comes back as a Message to handlerGetListArticleQh, which
 * updates the pager, the adapter and the no-data label. The fields item, pagerArticleQh and
 * pageBeforeRequest are shared between the request side and the handler.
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
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.soldatix.adapter.ListPageAdapter;
import com.soldatix.common.tools.Pager;
import com.soldatix.entity.ArticleQh;
import com.soldatix.entity.Category;
import com.soldatix.local.DBCategory;
import com.soldatix.pullrefresh.ui.PullToRefreshBase;
import com.soldatix.pullrefresh.ui.PullToRefreshListView;
import com.soldatix.sjb.R;
import com.soldatix.util.AfinalUtil;
import com.soldatix.util.UIUtil;
import com.soldatix.webservice.service.java.GetArticleQhListTask;
import com.soldatix.widget.MyCustomTitleBar;
import com.dorlevel.blood.util.ProgressUtil;

import java.util.List;

public class JYSJBFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener<View> {

	private View mView;
	private MyCustomTitleBar titleBar;
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private ListPageAdapter<ArticleQh> adapter;
	private ListPageAdapter<Category> adapter2;
	private List<ArticleQh> listArticleQh;
	private Pager<ArticleQh> pagerArticleQh = new Pager<ArticleQh>();
	/**
	 * Page count saved at the start of every request, so the handler can put it back when the
	 * request fails.
	 */
	private int pageBeforeRequest;

	private TextView tvNoData;
	private ListView listView;
	/**
	 * Currently selected category. It stays null when the database returns no categories, and
	 * every request then shows an error toast and stops early.
	 */
	private Category item;
	/**
	 * Passed to the pull list only if it is set before onCreateView runs; setting it later has no
	 * effect on the list.
	 */
	private MainActivity.OnMainScrollLinstener ls;

	/**
	 * The param argument is ignored, and no arguments bundle is attached.
	 */
	public static final JYSJBFragment newInstance(String param) {
		JYSJBFragment f = new JYSJBFragment();
		return f;
	}


    public MainActivity.OnMainScrollLinstener getLs() {
        return ls;
    }

    public void setLs(MainActivity.OnMainScrollLinstener ls) {
        this.ls = ls;
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.new_jysjb, container, false);
		titleBar = (MyCustomTitleBar) mView.findViewById(R.id.title_bar);
		titleBar.mGetBtnRight1().setVisibility(View.VISIBLE);

		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.new_popwindows, null);
		// Fixed 400 px width; the -300 x offset used when showing it moves the popup left, under
		// the title button.
		PopupWindow pop = new PopupWindow(view, 400,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// PopupWindow needs a background drawable for outside touches to dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		listView = (ListView) view.findViewById(R.id.listView);

		adapter2 = new ListPageAdapter<Category>(getActivity(),
				R.layout.new_jysjb_list_item2) {

			protected void refreshView(int position, Category item,
					View listItemView) {
				TextView tv = (TextView) listItemView.findViewById(R.id.tv);
				ImageView iv = (ImageView) listItemView.findViewById(R.id.iv);
				tv.setText(item.getTitle1());
				// Marks the row whose title matches the button text, which always holds the
				// selected category's title.
				if (item.getTitle1().equals(
						titleBar.mGetBtnRight1().getText().toString())) {
					iv.setVisibility(View.VISIBLE);
				} else
					iv.setVisibility(View.GONE);
			}
		};

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				ListAdapter adapter = (ListAdapter) parent.getAdapter();
				item = (Category) adapter.getItem(position);
				titleBar.mGetBtnRight1().setText(item.getTitle1());
				// Redraws the rows so the check mark moves to the newly chosen category.
				adapter2.notifyDataSetChanged();
				pop.dismiss();

				// Starts again from page 1 of the new category and shows the blocking progress
				// dialog.
				requestServiceForArticleQh(false, item, true);
			}

		});

		List<Category> listCategory = DBCategory.findByChannelId(1);
		if (listCategory != null && listCategory.size() > 0) {
			item = listCategory.get(0);
			titleBar.mGetBtnRight1().setText(listCategory.get(0).getTitle1());
			adapter2.setListData(listCategory);
		}

		listView.setAdapter(adapter2);
		adapter2.notifyDataSetChanged();
		titleBar.mGetBtnRight1().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rebinds the rows before showing, so the check mark matches the current button
				// text.
				adapter2.notifyDataSetChanged();
				pop.showAsDropDown(titleBar.mGetBtnRight1(), -300, 0);

			}
		});

		titleBar.mGetBtnRight().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), MYArticleSearchAcitivity.class);
				intent.putExtra("TITLE", "");
				startActivity(intent);

			}
		});

		mPullListView = (PullToRefreshListView) mView
				.findViewById(R.id.pullrefresh_lv);
		// The pull-up gesture is turned off; more pages load when the list is scrolled to its end
		// instead.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mPullListView.setOnRefreshListener(this);
		if(ls!=null)
		{
			mPullListView.setLs(ls);
		}

		adapter = new ListPageAdapter<ArticleQh>(getActivity(),
				R.layout.new_jysjb_list_item) {
			protected void refreshView(int position, ArticleQh articleQH,
					View listItemView) {
				ImageView iv = (ImageView) listItemView.findViewById(R.id.iv);
				TextView title = (TextView) listItemView.findViewById(R.id.title);
				TextView bb = (TextView) listItemView.findViewById(R.id.bb);
				TextView qh = (TextView) listItemView.findViewById(R.id.qh);
				TextView zqh = (TextView) listItemView.findViewById(R.id.zqh);
				TextView time = (TextView) listItemView.findViewById(R.id.time);
				TextView click = (TextView) listItemView
						.findViewById(R.id.click);
				AfinalUtil.doDisply(iv, articleQH.getImagurl(), AfinalUtil.bmp3,
						AfinalUtil.bmp3);

				// For example, a total issue number of 120 gives "总第120期", and issue 3 of year
				// value N gives "N年第3期".
				String textStr = "总第" + articleQH.getQh() + "期";
				String txt = articleQH.getNf() + "年第" + articleQH.getDqqh()
						+ "期";

				title.setText(articleQH.getArticletitle());
				bb.setText(articleQH.getCatename());
				time.setText(articleQH.getNf());
				qh.setText(txt);
				zqh.setText(textStr);
				click.setText("点击量：" + articleQH.getClicks());

			}
		};

		// The row list and the no-data label both live inside the pull view's refreshable view,
		// not in the fragment layout.
		mListView = (ListView) mPullListView.getRefreshableView().findViewById(R.id.lv);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position,
									long id) {
				ArticleQh item = (ArticleQh) av.getAdapter()
						.getItem(position);
				Intent intent = new Intent();
				intent.putExtra("ARTICLEQH", item);
				intent.setClass(getActivity(), JYSJBQhDetialActivity.class);
				startActivity(intent);

			}
		});
		tvNoData = (TextView) mPullListView.getRefreshableView().findViewById(
				R.id.tv_nodata);

		mListView.setAdapter(adapter);


		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts the first load by showing the pull-down refresh after 500 ms, which reaches
		// onPullDownToRefresh and requests page 1. mPullListView is set in onCreateView, so that
		// must run first.
		mPullListView.doPullRefreshing(true, 500);
	}

	public void doRequestService() {
			// Null before onCreateView has run, so a call at that point does nothing.
			if (mPullListView != null)
				mPullListView.doPullRefreshing(true, 500);

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<View> refreshView) {
		requestServiceForArticleQh(false, item, false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<View> refreshView) {
		requestServiceForArticleQh(true, item, false);
	}
	
	
	
	/**
	 * 获取期号列表
	 * 
	 * @param isMore
	 */
	public void requestServiceForArticleQh(boolean isMore, Category item,
			boolean isShow) {
		pageBeforeRequest = pagerArticleQh.getCurrentPage();
		// Both refresh indicators are closed here because no request will run to close them.
		if (item == null) {
			Toast.makeText(getActivity(), R.string.wso_error, 0).show();
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			return;
		}
		// Example: with the pager on page 2, a load-more asks for page 3. Otherwise the pager is
		// reset to 0 and page 1 is requested; the handler then moves it to 1 on success.
		int currentPage = 1;
		if (isMore) {
			if (pagerArticleQh != null)
				currentPage = pagerArticleQh.getCurrentPage() + 1;
		} else {
			pagerArticleQh.setCurrentPage(0);
		}

		if (isShow)
			ProgressUtil.show(getActivity(), "加载数据中，请稍候...", false);
		// The handler reads arg1 as the status (0 means success), obj as the list or the error
		// text, and arg2 as the total item count.
		Message msg = handlerGetListArticleQh.obtainMessage();
		// The query looks like currentpage=3&pagesize=<page size>&channelID=1&categoryID=<id>.
		GetArticleQhListTask task = new GetArticleQhListTask(msg,
				"currentpage=" + currentPage + "&pagesize="
						+ pagerArticleQh.getPageNumber() + "&channelID=1"
						+ "&categoryID=" + item.getId1());
		task.execute();

	}

	/**
	 * A Handler made without a Looper argument runs on the looper of the thread that builds the
	 * fragment, so the UI changes below run there.
	 */
	private Handler handlerGetListArticleQh = new Handler() {

		public void handleMessage(Message msg) {
			// Every reply, success or failure, closes the progress dialog and both refresh
			// indicators.
			ProgressUtil.hide();
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			
			// On failure the page count is put back, so the next load-more asks for the same page
			// again. Because this returns, the switch below only ever sees 0.
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
				pagerArticleQh.setCurrentPage(pageBeforeRequest);
				return;
			}

			switch (msg.arg1) {
			case 0:
				try {
					listArticleQh = (List<ArticleQh>) msg.obj;

					pagerArticleQh.setTotalItems(msg.arg2);
					// The page moves forward only after success: 0 becomes 1 after a reset, and 2
					// becomes 3 after a load-more.
					pagerArticleQh
							.setCurrentPage(pagerArticleQh.getCurrentPage() + 1);
					pagerArticleQh.setDatas(listArticleQh);

					if (listArticleQh != null && listArticleQh.size() > 0) {

						// On the first page the old rows are cleared, and setting the adapter
						// again brings the list back to the top.
						if (pagerArticleQh.getCurrentPage() == 1) {
							adapter.clearListData();
							mListView.setAdapter(adapter);
						}

						// Decided by the pager from the total set from arg2; it turns
						// scroll-to-end loading on or off.
						if (pagerArticleQh.isHasNextPage())
							mPullListView.setHasMoreData(true);
						else
							mPullListView.setHasMoreData(false);

						// The adapter is given whatever the pager returns from getDatas.
						adapter.setListData(pagerArticleQh.getDatas());
						adapter.notifyDataSetChanged();

						tvNoData.setVisibility(View.INVISIBLE);
					} else {
						// An empty later page keeps whatever rows are already shown, while an empty
						// page 1 clears them. The no-data text appears only when the adapter holds nothing.
						if (pagerArticleQh.getCurrentPage() == 1) {
							adapter.clearListData();
							adapter.notifyDataSetChanged();
						}
						if (adapter.getListData() != null
								&& adapter.getListData().size() > 0) {
							tvNoData.setVisibility(View.INVISIBLE);
						} else {
							tvNoData.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					Toast.makeText(getActivity(), R.string.wso_error, 0).show();
				}
				break;
			default:
				break;
			}
		}
	};
}
