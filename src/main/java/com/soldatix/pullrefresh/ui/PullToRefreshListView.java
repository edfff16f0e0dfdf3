package com.soldatix.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

import com.soldatix.sjb.R;
import com.soldatix.sjb.renew.MainActivity;

/**
 * Pull-to-refresh over a list. The refreshable view is the pull_refresh_listview container:
 * callers find the ListView (R.id.lv) and the no-data text (R.id.tv_nodata) in it. With scroll
 * loading on, the list gets a FooterLoadingLayout as its last row, and reaching the end of the
 * list (or tapping that footer) loads the next page through onPullUpToRefresh.
 */
public class PullToRefreshListView extends PullToRefreshBase<View> implements AbsListView.OnScrollListener {

	private ListView mListView;
	private FooterLoadingLayout mLoadMoreFooter;
	private MainActivity.OnMainScrollLinstener mLs;
	private boolean mBarShown = true;
	private int mLastFirstItem;
	private boolean mWasAtEnd;
	private int mLoadedAtCount = -1;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mListView = (ListView) getRefreshableView().findViewById(R.id.lv);
		mListView.setOnScrollListener(this);
	}

	@Override
	protected View createRefreshableView(Context context, AttributeSet attrs) {
		return LayoutInflater.from(context).inflate(R.layout.pull_refresh_listview, null);
	}

	/** Scrolling down the list hides the main tab bar (doDisMiss), scrolling back up shows it. */
	public void setLs(MainActivity.OnMainScrollLinstener ls) {
		mLs = ls;
	}

	@Override
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		super.setScrollLoadEnabled(scrollLoadEnabled);
		if (scrollLoadEnabled && mLoadMoreFooter == null) {
			mLoadMoreFooter = new FooterLoadingLayout(getContext());
			mLoadMoreFooter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (hasMoreData() && !isPullRefreshing()) {
						startLoading();
					}
				}
			});
			mListView.addFooterView(mLoadMoreFooter, null, false);
		} else if (!scrollLoadEnabled && mLoadMoreFooter != null) {
			mListView.removeFooterView(mLoadMoreFooter);
			mLoadMoreFooter = null;
		}
	}

	@Override
	protected LoadingLayout getFooterLoadingLayout() {
		return mLoadMoreFooter != null ? mLoadMoreFooter : super.getFooterLoadingLayout();
	}

	@Override
	protected boolean isReadyForPullDown() {
		Adapter adapter = mListView.getAdapter();
		if (adapter == null || adapter.isEmpty() || mListView.getChildCount() == 0) {
			return true;
		}
		return mListView.getFirstVisiblePosition() == 0
				&& mListView.getChildAt(0).getTop() >= mListView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		Adapter adapter = mListView.getAdapter();
		if (adapter == null || adapter.isEmpty() || mListView.getChildCount() == 0) {
			return true;
		}
		View last = mListView.getChildAt(mListView.getChildCount() - 1);
		return mListView.getLastVisiblePosition() == adapter.getCount() - 1
				&& last.getBottom() <= mListView.getHeight() - mListView.getPaddingBottom();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mLs != null && firstVisibleItem != mLastFirstItem) {
			boolean down = firstVisibleItem > mLastFirstItem;
			if (down && mBarShown) {
				mBarShown = false;
				mLs.doDisMiss();
			} else if (!down && !mBarShown) {
				mBarShown = true;
				mLs.doShow();
			}
			mLastFirstItem = firstVisibleItem;
		}

		// The end counts only with data rows; it loads when newly reached, or when rows were added
		// while it stayed in sight (short pages). After a failed load, scrolling back to the end
		// or tapping the footer tries again.
		int dataCount = totalItemCount - mListView.getHeaderViewsCount() - mListView.getFooterViewsCount();
		boolean atEnd = dataCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
		if (atEnd && (!mWasAtEnd || totalItemCount != mLoadedAtCount) && isScrollLoadEnabled()
				&& hasMoreData() && !isPullRefreshing() && !isPullLoading()) {
			mLoadedAtCount = totalItemCount;
			startLoading();
		}
		mWasAtEnd = atEnd;
	}
}
