package com.soldatix.pullrefresh.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.soldatix.pullrefresh.ui.ILoadingLayout.State;

/**
 * Vertical container: header, the refreshable view, footer. Negative top and bottom padding keep
 * header and footer just outside the visible area; pulling scrolls this container so one of them
 * comes into sight. Releasing a pull that is past the header (footer) height starts a refresh and
 * calls the listener's onPullDownToRefresh (onPullUpToRefresh).
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** The content moves a third of the finger's way, so the pull feels damped. */
	private static final float OFFSET_RATIO = 3f;
	private static final int SCROLL_DURATION = 150;

	private OnRefreshListener<T> mRefreshListener;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	private int mHeaderHeight;
	private int mFooterHeight;
	private boolean mPullLoadEnabled = false;
	private boolean mScrollLoadEnabled = false;
	/** true while this container, not the refreshable view, follows the finger. */
	private boolean mIsHandledTouchEvent = false;
	private float mLastMotionY = -1;
	private int mTouchSlop;
	private State mPullDownState = State.NONE;
	private State mPullUpState = State.NONE;
	private T mRefreshableView;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderLayout = new HeaderLoadingLayout(context);
		mFooterLayout = new FooterLoadingLayout(context);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeaderLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(mRefreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooterLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mHeaderHeight = measureHeight(mHeaderLayout);
		mFooterHeight = measureHeight(mFooterLayout);
		setPadding(0, -mHeaderHeight, 0, -mFooterHeight);
	}

	private static int measureHeight(View view) {
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		return view.getMeasuredHeight();
	}

	/** Creates the view that is pulled; getRefreshableView returns it. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the refreshable view shows its very top, so a pull down may start. */
	protected abstract boolean isReadyForPullDown();

	/** Whether the refreshable view shows its very end, so a pull up may start. */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	/** The footer that shows loading and "no more data"; a list that loads on scroll has its own. */
	protected LoadingLayout getFooterLoadingLayout() {
		return mFooterLayout;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
	}

	protected boolean isScrollLoadEnabled() {
		return mScrollLoadEnabled;
	}

	protected boolean isPullRefreshing() {
		return mPullDownState == State.REFRESHING;
	}

	protected boolean isPullLoading() {
		return mPullUpState == State.REFRESHING;
	}

	/** Without more data the footer says so and no more loading starts. */
	public void setHasMoreData(boolean hasMoreData) {
		LoadingLayout footer = getFooterLoadingLayout();
		if (!hasMoreData) {
			footer.setState(State.NO_MORE_DATA);
		} else if (footer.getState() == State.NO_MORE_DATA) {
			footer.setState(State.RESET);
		}
	}

	protected boolean hasMoreData() {
		return getFooterLoadingLayout().getState() != State.NO_MORE_DATA;
	}

	/**
	 * Starts a pull-down refresh after delayMillis, as if the user had pulled: the header shows
	 * its refreshing state and onPullDownToRefresh is called.
	 */
	public void doPullRefreshing(final boolean smoothScroll, final long delayMillis) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				startRefreshing(smoothScroll);
			}
		}, delayMillis);
	}

	/** Ends a pull-down refresh: the header hides and its label shows the current time. */
	public void onPullDownRefreshComplete() {
		if (isPullRefreshing()) {
			mPullDownState = State.RESET;
			mHeaderLayout.setState(State.RESET);
			mHeaderLayout.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd HH:mm", System.currentTimeMillis()));
			smoothScrollTo(0, true);
		}
	}

	/** Ends a pull-up load: the footer hides again, unless it says there is no more data. */
	public void onPullUpRefreshComplete() {
		if (isPullLoading()) {
			mPullUpState = State.RESET;
			if (getFooterLoadingLayout().getState() != State.NO_MORE_DATA) {
				getFooterLoadingLayout().setState(State.RESET);
			}
			smoothScrollTo(0, true);
		}
	}

	private void startRefreshing(boolean smoothScroll) {
		if (isPullRefreshing()) {
			return;
		}
		mPullDownState = State.REFRESHING;
		mHeaderLayout.setState(State.REFRESHING);
		smoothScrollTo(-mHeaderHeight, smoothScroll);
		if (mRefreshListener != null) {
			mRefreshListener.onPullDownToRefresh(this);
		}
	}

	/** Used by pull-up and by scroll loading: the footer shows loading and the listener is called. */
	protected void startLoading() {
		if (isPullLoading()) {
			return;
		}
		mPullUpState = State.REFRESHING;
		getFooterLoadingLayout().setState(State.REFRESHING);
		if (mRefreshListener != null) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	private void smoothScrollTo(int y, boolean smooth) {
		if (!smooth || getScrollY() == y) {
			scrollTo(0, y);
			return;
		}
		ValueAnimator animator = ValueAnimator.ofInt(getScrollY(), y);
		animator.setDuration(SCROLL_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo(0, (Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	private boolean canPullDown() {
		return !isPullRefreshing() && isReadyForPullDown();
	}

	private boolean canPullUp() {
		return mPullLoadEnabled && !isPullLoading() && hasMoreData() && isReadyForPullUp();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = ev.getY();
			mIsHandledTouchEvent = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getY() - mLastMotionY;
			if (Math.abs(deltaY) > mTouchSlop) {
				mLastMotionY = ev.getY();
				// Once the header is partly shown, any vertical move belongs to this container.
				// The move that starts a pull is applied here, as onTouchEvent never sees it.
				if (deltaY > 0 && canPullDown()) {
					mIsHandledTouchEvent = true;
					pullHeader(deltaY / OFFSET_RATIO);
				} else if (deltaY < 0 && canPullUp()) {
					mIsHandledTouchEvent = true;
					pullFooter(-deltaY / OFFSET_RATIO);
				} else {
					mIsHandledTouchEvent = getScrollY() != 0 && !isPullRefreshing() && !isPullLoading();
				}
			}
			break;
		default:
			break;
		}
		return mIsHandledTouchEvent;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = ev.getY();
			return false;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getY() - mLastMotionY;
			mLastMotionY = ev.getY();
			if (getScrollY() <= 0 && (getScrollY() < 0 || deltaY > 0) && canPullDown()) {
				pullHeader(deltaY / OFFSET_RATIO);
				return true;
			} else if (getScrollY() >= 0 && (getScrollY() > 0 || deltaY < 0) && canPullUp()) {
				pullFooter(-deltaY / OFFSET_RATIO);
				return true;
			}
			mIsHandledTouchEvent = false;
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsHandledTouchEvent) {
				mIsHandledTouchEvent = false;
				onRelease();
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	private void pullHeader(float delta) {
		int y = Math.min(0, getScrollY() - (int) delta);
		scrollTo(0, y);
		mHeaderLayout.onPull(mHeaderHeight == 0 ? 0 : -y / (float) mHeaderHeight);
		mPullDownState = -y > mHeaderHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
		mHeaderLayout.setState(mPullDownState);
	}

	private void pullFooter(float delta) {
		int y = Math.max(0, getScrollY() + (int) delta);
		scrollTo(0, y);
		mFooterLayout.onPull(mFooterHeight == 0 ? 0 : y / (float) mFooterHeight);
		mPullUpState = y > mFooterHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
		mFooterLayout.setState(mPullUpState);
	}

	private void onRelease() {
		if (mPullDownState == State.RELEASE_TO_REFRESH) {
			mPullDownState = State.NONE;
			startRefreshing(true);
		} else if (mPullUpState == State.RELEASE_TO_REFRESH) {
			mPullUpState = State.NONE;
			smoothScrollTo(mFooterHeight, true);
			startLoading();
		} else if (!isPullRefreshing() && !isPullLoading()) {
			if (mPullDownState == State.PULL_TO_REFRESH) {
				mPullDownState = State.RESET;
				mHeaderLayout.setState(State.RESET);
			}
			if (mPullUpState == State.PULL_TO_REFRESH) {
				mPullUpState = State.RESET;
				mFooterLayout.setState(State.RESET);
			}
			smoothScrollTo(0, true);
		}
	}
}
