/*
 * Drives the pull-down header's views from the state that LoadingLayout.setState dispatches. Reset
 * and pull show the upright arrow with the normal hint, release turns the arrow over, and
 * refreshing swaps the arrow for the progress bar. The constructors look up the child views in the
 * inflated header and then set RESET, which shows the first hint. getContentSize reports the
 * measured content height, or a fallback before layout.
 */
package com.soldatix.pullrefresh.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldatix.sjb.R;

/**
 * Header for pull-down refresh: an arrow that turns over once the pull is far enough, a progress
 * bar while refreshing, a hint and the last-updated label.
 */
public class HeaderLoadingLayout extends LoadingLayout {

	private ImageView mArrow;
	private ProgressBar mProgressBar;
	private TextView mHintView;
	private TextView mTimeView;

	public HeaderLoadingLayout(Context context) {
		super(context);
		init();
	}

	public HeaderLoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mArrow = (ImageView) findViewById(R.id.pull_to_refresh_header_arrow);
		mProgressBar = (ProgressBar) findViewById(R.id.pull_to_refresh_header_progressbar);
		mHintView = (TextView) findViewById(R.id.pull_to_refresh_header_hint_textview);
		mTimeView = (TextView) findViewById(R.id.pull_to_refresh_header_text);
		// This must follow the lookups because onReset uses these views. The base starts in NONE,
		// so RESET is a real change and onReset runs.
		setState(State.RESET);
	}

	@Override
	protected View createLoadingView(Context context, AttributeSet attrs) {
		// Inflated without a parent; the LoadingLayout constructor adds it full-width and
		// wrap-content before init runs.
		return LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, null);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		// An empty label hides the line instead of showing the bare prefix.
		mTimeView.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
		mTimeView.setText(getResources().getString(R.string.pull_to_refresh_header_last_time) + label);
	}

	@Override
	public int getContentSize() {
		View view = findViewById(R.id.pull_to_refresh_header_content);
		if (null != view && view.getHeight() > 0) {
			return view.getHeight();
		}
		// Before layout the content has no height, so 60 dp is used: at density 2.0 that is 120
		// px.
		return (int) (getResources().getDisplayMetrics().density * 60);
	}

	@Override
	protected void onReset() {
		mArrow.setVisibility(View.VISIBLE);
		mArrow.setRotation(0);
		mProgressBar.setVisibility(View.GONE);
		mHintView.setText(R.string.pull_to_refresh_header_hint_normal);
	}

	@Override
	protected void onPullToRefresh() {
		mArrow.setVisibility(View.VISIBLE);
		// Resetting the rotation turns the arrow upright again when the pull goes back under the
		// threshold after RELEASE_TO_REFRESH.
		mArrow.setRotation(0);
		mProgressBar.setVisibility(View.GONE);
		mHintView.setText(R.string.pull_to_refresh_header_hint_normal);
	}

	@Override
	protected void onReleaseToRefresh() {
		// Turns the arrow over to show that releasing now starts the refresh.
		mArrow.setRotation(180);
		mHintView.setText(R.string.pushmsg_center_pull_release_text);
	}

	@Override
	protected void onRefreshing() {
		// INVISIBLE rather than GONE keeps the arrow's space in the layout.
		mArrow.setVisibility(View.INVISIBLE);
		mProgressBar.setVisibility(View.VISIBLE);
		mHintView.setText(R.string.pull_to_refresh_header_hint_loading);
	}
}
