// Stand-in for the PLA library's com.huewu.pla.lib.MultiColumnPullToRefreshListView (not served by
// any registry): a two-column grid with pull-down refresh, built on handmark's PullToRefreshGridView.
// Only the members the app calls.
package com.huewu.pla.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.huewu.pla.lib.internal.PLA_AbsListView;

public class MultiColumnPullToRefreshListView extends PLA_AbsListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final PullToRefreshGridView mPull;
	private final GridView mGrid;

	public MultiColumnPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPull = new PullToRefreshGridView(context);
		mGrid = mPull.getRefreshableView();
		// The column count is fixed at two and the layout attributes are not read for it, and rows
		// sit in an even grid; the PLA list takes its column count from its attributes and lays
		// items out in staggered columns of their own heights.
		mGrid.setNumColumns(2);
		addView(mPull, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setShowLastUpdatedText(boolean show, String text) {
		mPull.getLoadingLayoutProxy().setLastUpdatedLabel(show ? text : null);
	}

	public void setOnRefreshListener(final OnRefreshListener l) {
		mPull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				l.onRefresh();
			}
		});
	}

	public void onRefreshComplete() {
		mPull.onRefreshComplete();
	}

	public void setAdapter(ListAdapter adapter) {
		mPull.setAdapter(adapter);
	}

	public void setOnScrollListener(final OnScrollListener l) {
		mPull.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				l.onScrollStateChanged(MultiColumnPullToRefreshListView.this, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int first, int visibleCount, int total) {
				l.onScroll(MultiColumnPullToRefreshListView.this, first, visibleCount, total);
			}
		});
	}

	public void setOnItemClickListener(final OnItemClickListener l) {
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				l.onItemClick(MultiColumnPullToRefreshListView.this, view, position, id);
			}
		});
	}

	public int getFirstVisiblePosition() {
		return mGrid.getFirstVisiblePosition();
	}

	public int getLastVisiblePosition() {
		return mGrid.getLastVisiblePosition();
	}

	public int getCount() {
		return mGrid.getCount();
	}
}
