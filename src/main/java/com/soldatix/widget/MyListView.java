/*
 * Runs a pull-to-refresh header and a next-page footer on top of ListView. One state field (DONE,
 * PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING) drives both the header views, through
 * changeHeaderViewByState, and the gesture logic in onTouchEvent. onScroll tracks the first
 * visible item for the gesture and fires the next-page listener when the end is reached. Callers
 * must call onRefreshComplete after each refresh or page load; until then the state stays
 * REFRESHING, gestures are ignored and no further page is requested.
 */
package com.soldatix.widget;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldatix.sjb.R;

/**
 * 下拉刷新、滚到底部加载下一页的ListView。
 * 列表在顶部时下拉，头部出现；拉过头部高度后松手即刷新（onRefresh），onRefreshComplete收起头部。
 * 滚动到最后一条时调用doGetNextPage，showFootVIew显示底部的加载提示。
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnGetNextPageListener {
		void doGetNextPage();
	}

	/**
	 * Gesture and header states; every state change must be followed by changeHeaderViewByState to
	 * update the views.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	// 手指移动距离与头部移动距离之比
	private static final int RATIO = 3;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private int headHeight;
	private ViewGroup footView;

	private int state = DONE;
	private boolean isRecorded = false;
	private int startY;
	private int firstItemIndex;
	private boolean wasAtEnd = false;

	private OnRefreshListener refreshListener;
	private OnGetNextPageListener nextPageListener;

	public MyListView(Context context) {
		super(context);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Hides the header by giving it a negative top padding equal to its measured height, and keeps
	 * the footer row attached but empty. A drag then grows the header by shrinking that padding.
	 */
	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		headView = inflater.inflate(R.layout.down_refresh_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// An UNSPECIFIED spec measures the header at its natural height before it has any parent.
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		headView.measure(spec, spec);
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headHeight, 0, 0);
		// Passing false makes the header and footer rows not selectable.
		addHeaderView(headView, null, false);

		footView = (ViewGroup) inflater.inflate(R.layout.up_refresh_foot, null);
		setFootVisible(false);
		addFooterView(footView, null, false);

		// The list listens to its own scrolling; another setOnScrollListener call would replace it
		// and stop both paging and the tracking of the first visible item.
		super.setOnScrollListener(this);
		changeHeaderViewByState();
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 设置滚动到底部时的翻页监听。
	 */
	public void doRequestService(OnGetNextPageListener nextPageListener) {
		this.nextPageListener = nextPageListener;
	}

	public void showFootVIew() {
		setFootVisible(true);
	}

	/**
	 * 刷新或翻页结束：收起头部和底部，记下更新时间。
	 */
	public void onRefreshComplete() {
		state = DONE;
		lastUpdatedTextView.setText(getResources().getString(R.string.pull_to_refresh_header_last_time)
				+ DateFormat.format("yyyy-MM-dd HH:mm", System.currentTimeMillis()));
		lastUpdatedTextView.setVisibility(View.VISIBLE);
		changeHeaderViewByState();
		setFootVisible(false);
	}

	private void setFootVisible(boolean visible) {
		// Only the children are hidden, so the footer row stays in the list with no visible
		// content.
		for (int i = 0; i < footView.getChildCount(); i++) {
			footView.getChildAt(i).setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	private void changeHeaderViewByState() {
		switch (state) {
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh_header_hint_normal);
			break;
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(180);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pushmsg_center_pull_release_text);
			break;
		case REFRESHING:
			// Zero padding shows the whole header while the refresh runs.
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.pull_to_refresh_header_hint_loading);
			break;
		default:
			// DONE collapses the header again by putting back the negative padding.
			headView.setPadding(0, -headHeight, 0, 0);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh_header_hint_normal);
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no refresh listener, or while refreshing, the pull logic is skipped, but the list
		// still scrolls through the super call at the end.
		if (refreshListener != null && state != REFRESHING) {
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// The start point is recorded only when the header row is the first visible one,
				// that is, when the list is at its top.
				if (!isRecorded && firstItemIndex == 0) {
					isRecorded = true;
					startY = y;
				}
				if (isRecorded && event.getAction() == MotionEvent.ACTION_MOVE) {
					// Dividing by RATIO damps the pull: a 300px drag gives offset 100; with
					// headHeight 80 that is at least the header height, so the state becomes
					// RELEASE_TO_REFRESH and the top padding is 20.
					int offset = (y - startY) / RATIO;
					if (offset > 0) {
						// Pins the list to its top while the header grows.
						setSelection(0);
						headView.setPadding(0, offset - headHeight, 0, 0);
						state = offset >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
						changeHeaderViewByState();
					} else if (state != DONE) {
						state = DONE;
						changeHeaderViewByState();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Cleared so that the next gesture records a new start point.
				isRecorded = false;
				if (state == RELEASE_TO_REFRESH) {
					// The header stays expanded in REFRESHING until onRefreshComplete is called.
					state = REFRESHING;
					changeHeaderViewByState();
					refreshListener.onRefresh();
				} else if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				}
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * 最后一条数据刚进入视野时翻页；停在底部时不重复调用。
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
		// Counts only data rows. With no data, header and footer alone would already look like the
		// end and trigger a page.
		int dataCount = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
		boolean atEnd = dataCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
		// Fires only on the move into the end, not on every scroll event while there. wasAtEnd is
		// still updated during a refresh, so a list that is already at the end when the refresh
		// finishes requests no page until it leaves the end and comes back.
		if (atEnd && !wasAtEnd && nextPageListener != null && state != REFRESHING) {
			nextPageListener.doGetNextPage();
		}
		wasAtEnd = atEnd;
	}
}
