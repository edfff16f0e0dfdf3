package com.soldatix.pullrefresh.ui;

/**
 * Contract between the pull-to-refresh container and its header or footer layouts.
 */
public interface ILoadingLayout {
	public enum State {
		NONE,
		/**
		 * When the UI is in a state which means that user is not interacting
		 * with the Pull-to-Refresh.
		 */
		RESET,

		/**
		 * When the UI is in a state which means that the user has not pulled
		 * off the screen (to refresh) enough.
		 */
		PULL_TO_REFRESH,

		/**
		 * When the UI is in a state which means that the user has pulled enough
		 * to create a refresh, but has not released the pull yet.
		 */
		RELEASE_TO_REFRESH,

		/**
		 * When the UI is currently refreshing.
		 */
		REFRESHING,

		@Deprecated
		LOADING,

		/**
		 * Further loading has nothing more to return.
		 */
		NO_MORE_DATA
	}
	
	/**
	 * Get current state.
	 * 
	 * @return current state.
	 */
	public abstract State getState();

	/**
	 * Set State, for both handle drawable or text.
	 * 
	 * @param state
	 */
	public abstract void setState(State state);

	public abstract void onPull(float scale);

	/**
	 * Get content size of current LoadingLayout.
	 */
	public int getContentSize();

}
