package cn.caltania.hypertension.frame.freshview;

public interface ILoadingLayout {

	public static enum State {
		/**
		 * 默认状态
		 */
		NONE,

		/**
		 * Unlike NONE, which has no comment of its own; both are distinct values, so a switch over
		 * State must handle each one.
		 */
		RESET,

		/**
		 * 下拉刷新(未到达可以刷新状态)
		 */
		PULL_TO_REFRESH,

		/**
		 * 释放刷新(放下手指就会刷新)
		 */
		RELEASE_TO_REFRESH,

		/**
		 * 正在刷新
		 */
		REFRESHING,
		/**
		 * Still a live constant, so switches over State must keep a branch for it until every
		 * setter stops using it.
		 */
		@Deprecated
		LOADING,
		/**
		 * 没有更多数据
		 */
		NO_MORE_DATA;
	}

	/**
	 * 设置状态
	 * 
	 * @param state
	 */
	public void setState(State state);

	/**
	 * 获取当前下拉的状态
	 * 
	 * @return
	 */
	public State getState();

	/**
	 * Called when the UI with the scroll state changes.
	 * 当滚动状态变动时调用此方法
	 * 
	 * @param value
	 */
	public void onPull(float value);

	/**
	 * Get the Size(height/width) of the Content View.
	 * <p/>
	 * For vertical Orientation Layout, return the height; For Horizontal
	 * Orientation, return the width.
	 * 获取头、尾布局的高度或者宽度
	 * 
	 * @return Size(height/width) of the Content View.
	 */
	public int getContentSize();
}
