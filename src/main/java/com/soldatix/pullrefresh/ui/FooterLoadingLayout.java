/*
 * Footer view for pull-to-load lists: it inflates its own layout in createLoadingView, then looks
 * up a progress image and a hint text and updates them from state callbacks. Every state change
 * first hides both indicators and then calls super.onStateChanged. The per-state hooks below
 * re-show only what their state needs. In the no-more-data state a background thread waits half a
 * second and posts a message to mHandler, which hides the whole container.
 */
package com.soldatix.pullrefresh.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldatix.sjb.R;

public class FooterLoadingLayout extends LoadingLayout {

	private View container;
	private ImageView mProgressBar;
	private TextView mHintView;

	public FooterLoadingLayout(Context context) {
		super(context);
		init(context);
	}

	public FooterLoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mProgressBar = (ImageView) findViewById(R.id.pull_to_load_footer_progressbar);
		mHintView = (TextView) findViewById(R.id.pull_to_load_footer_hint_textview);
		setState(State.RESET);
	}

	@Override
	protected View createLoadingView(Context context, AttributeSet attrs) {
		container = LayoutInflater.from(context).inflate(R.layout.pull_to_load_footer, null);
		return container;
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
	}

	@Override
	public int getContentSize() {
		View view = findViewById(R.id.pull_to_load_footer_content);
		if (null != view) {
			return view.getHeight();
		}

		// Fallback when the content view is absent: 40 dp converted to pixels, so a density of 2.0
		// gives 80. When the view exists but has not been laid out yet, getHeight returns 0.
		return (int) (getResources().getDisplayMetrics().density * 40);

	}

	@Override
	protected void onStateChanged(State curState, State oldState) {
		// Clearing both indicators here lets each hook turn on only what it uses. The hint becomes
		// INVISIBLE and keeps its space, while the progress image becomes GONE.
		mProgressBar.setVisibility(View.GONE);
		mHintView.setVisibility(View.INVISIBLE);

		super.onStateChanged(curState, oldState);
	}

	@Override
	protected void onReset() {
		// Re-show the container, since the no-more-data message may have set it to GONE.
		container.setVisibility(View.VISIBLE);
		mHintView.setText(R.string.pull_to_refresh_header_hint_loading);
	}

	@Override
	protected void onPullToRefresh() {
		container.setVisibility(View.VISIBLE);
		mHintView.setVisibility(View.VISIBLE);
		mHintView.setText(R.string.pull_to_refresh_header_hint_normal2);

	}

	@Override
	protected void onReleaseToRefresh() {
		container.setVisibility(View.VISIBLE);
		mHintView.setVisibility(View.VISIBLE);
		mHintView.setText(R.string.pull_to_refresh_header_hint_ready);
	}

	@Override
	protected void onRefreshing() {
		container.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.VISIBLE);
		mHintView.setVisibility(View.VISIBLE);
		mHintView.setText(R.string.pull_to_refresh_header_hint_loading);
	}

	@Override
	protected void onNoMoreData() {
		container.setVisibility(View.VISIBLE);
		mHintView.setVisibility(View.VISIBLE);
		mHintView.setText(R.string.pushmsg_center_no_more_msg);

		// hide the footer after a short delay
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Wait off the UI thread, then post message 1 so the view is hidden on the
					// thread that owns mHandler.
					Thread.sleep(500);
					Message message = new Message();
					message.what = 1;
					mHandler.sendMessage(message);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * The handler is created with the no-arg constructor, so it is bound to the looper of the
	 * thread that constructed this view. Message code 1 hides the container if it has been
	 * inflated.
	 */
	public Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (null != container) {
					container.setVisibility(View.GONE);
				}
				break;

			}
			super.handleMessage(msg);
		};
	};


}
