package com.soldatix.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Base of the header and footer layouts. The constructor adds the view from createLoadingView
 * but sets no state, so a subclass finds its child views first and then calls setState itself.
 * setState calls onStateChanged, which dispatches to one hook per state.
 */
public abstract class LoadingLayout extends FrameLayout implements ILoadingLayout {

	private State mCurState = State.NONE;

	public LoadingLayout(Context context) {
		this(context, null);
	}

	public LoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		View container = createLoadingView(context, attrs);
		addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** Inflates the view this layout shows. */
	protected abstract View createLoadingView(Context context, AttributeSet attrs);

	/** Shows when the list was last refreshed; layouts without such a label ignore it. */
	public void setLastUpdatedLabel(CharSequence label) {
	}

	@Override
	public void setState(State state) {
		if (mCurState != state) {
			State oldState = mCurState;
			mCurState = state;
			onStateChanged(state, oldState);
		}
	}

	@Override
	public State getState() {
		return mCurState;
	}

	/** scale: pulled distance divided by the content size. */
	@Override
	public void onPull(float scale) {
	}

	protected void onStateChanged(State curState, State oldState) {
		switch (curState) {
		case RESET:
			onReset();
			break;
		case PULL_TO_REFRESH:
			onPullToRefresh();
			break;
		case RELEASE_TO_REFRESH:
			onReleaseToRefresh();
			break;
		case REFRESHING:
			onRefreshing();
			break;
		case NO_MORE_DATA:
			onNoMoreData();
			break;
		default:
			break;
		}
	}

	protected void onReset() {
	}

	protected void onPullToRefresh() {
	}

	protected void onReleaseToRefresh() {
	}

	protected void onRefreshing() {
	}

	protected void onNoMoreData() {
	}
}
