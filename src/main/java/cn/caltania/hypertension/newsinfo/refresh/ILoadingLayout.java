package cn.caltania.hypertension.newsinfo.refresh;

/**
 * Header or footer view driven by a pull-to-refresh container through state changes and pull
 * progress.
 */
public interface ILoadingLayout {

	public enum State {
		/**
		 * Initial state
		 */
		NONE,
		/**
		 * When the UI is in a state which means that user is not interacting
		 * with the Pull-to-Refresh function.
		 */
		RESET,
		/**
		 * When the UI is being pulled by the user, before a refresh has been
		 * committed.
		 */
		PULL_TO_REFRESH,
		/*
		 * When releasing the Pull-to-Refresh will result in a refresh
		 * being initiated
		 */
		RELEASE_TO_REFRESH,
		/***
		 * When the Refresh is refreshing in the pullToRrefresh.
		 */
		REFRESHING,
		/*
		 * When the Refresh will load more.
		 */
		@Deprecated
		LOADING,
		/*
		 * When the Refresh will load over.
		 */
		NO_MORE_DATA;

	}

	/**
	 * Size of the content part, used as the pull distance reference.
	 */
	public int getContentSize();
	
	public State getState();
	
	public void setState(State state);
	
	/**
	 * Called while pulling with the pulled fraction of the layout size.
	 */
	public void onPull(float scaleOfLayout);
	
}
