/*
 * The vertical scroll offset of this FrameLayout holds the pull position: a negative scrollY
 * reveals the header and a positive one reveals the footer. onInterceptTouchEvent decides when a
 * vertical drag belongs to the pull rather than to the inner view. onTouchEvent then turns the
 * finger movement into scrolling at half the finger's distance and updates separate down and up
 * states, which it forwards to the two LoadingLayouts. On release, a RELEASE_TO_REFRESH state
 * starts the refresh or the load. SmoothScrollRunnable then animates the layout either to keep the
 * header or footer in view or back to 0.
 */
package cn.caltania.hypertension.frame.freshview;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import cn.caltania.hypertension.frame.freshview.ILoadingLayout.State;

/**
 * 下拉刷新、上拉加载的基类。
 * <p>
 * The refreshable view fills this layout. The header sits just above the top edge and the footer
 * just below the bottom edge; pulling scrolls this layout so that one of them comes into view.
 * Releasing after the header (or footer) is fully shown starts the refresh (or the load) and
 * calls the listener; onPullDownRefreshComplete / onPullUpRefreshComplete hide it again.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

	/**
	 * 刷新监听
	 */
	public interface OnRefreshListener<V extends View> {
		/**
		 * 下拉松手后调用
		 */
		void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		/**
		 * 上拉松手后(或滑动到底部自动加载时)调用
		 */
		void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	/** 回弹动画时长 */
	private static final int SCROLL_DURATION = 200;
	/** 阻尼系数：手指移动的距离与头尾拉出距离之比 */
	private static final float OFFSET_RADIO = 2.0f;

	/**
	 * May stay null; both start methods check it before posting a callback.
	 */
	private OnRefreshListener<T> mRefreshListener;
	private final LoadingLayout mHeaderLayout;
	private final LoadingLayout mFooterLayout;
	private final T mRefreshableView;

	private boolean mPullLoadEnabled = false;
	private boolean mScrollLoadEnabled = false;

	/**
	 * The two directions keep separate states; REFRESHING in mPullDownState means a refresh is
	 * running, and REFRESHING in mPullUpState means a load is running.
	 */
	private State mPullDownState = State.NONE;
	private State mPullUpState = State.NONE;

	/**
	 * A move shorter than this many pixels never claims the gesture, so taps and small scrolls
	 * reach the children.
	 */
	private final int mTouchSlop;
	/**
	 * Y of the last handled touch; every move's delta is measured from it.
	 */
	private float mLastMotionY = -1;
	/**
	 * Becomes true once a drag is claimed for pulling, and stays true until up or cancel.
	 */
	private boolean mIsHandledTouchEvent = false;
	/**
	 * The running settle animation, or null when none is running.
	 */
	private SmoothScrollRunnable mSmoothScrollRunnable;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// This call comes from the constructor, so a subclass's own fields are not yet initialized
		// when createRefreshableView runs.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The header and footer are added after the inner view, so they draw on top of it.
		mHeaderLayout = new LoadingLayout(context, true);
		addView(mHeaderLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mFooterLayout = new LoadingLayout(context, false);
		addView(mFooterLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 创建可以刷新的View (called from the constructor)
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * 可刷新View是否已滑到顶部，可以开始下拉
	 */
	protected abstract boolean isReadyForPullDown();

	/**
	 * 可刷新View是否已滑到底部，可以开始上拉
	 */
	protected abstract boolean isReadyForPullUp();

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		int height = bottom - top;
		// The inner view fills the padded area; the header and footer ignore the padding and span
		// the full width.
		mRefreshableView.layout(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(),
				height - getPaddingBottom());
		// 头部在顶边之上，尾部在底边之下，平时看不到
		int headerHeight = mHeaderLayout.getMeasuredHeight();
		mHeaderLayout.layout(0, -headerHeight, width, 0);
		// The footer runs from the bottom edge down by its measured height, so it stays out of
		// sight until scrollY turns positive.
		mFooterLayout.layout(0, height, width, height + mFooterLayout.getMeasuredHeight());
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	/**
	 * 是否可以上拉加载更多
	 */
	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	/**
	 * 是否滑动到底部时自动加载更多。While this is on, the loading is shown at the end of the
	 * refreshable view itself instead of through the pull-up footer.
	 */
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
	}

	public boolean isScrollLoadEnabled() {
		return mScrollLoadEnabled;
	}

	protected boolean isPullLoadEnabled() {
		// Scroll loading replaces the pull-up: with both flags on, the footer cannot be pulled.
		return mPullLoadEnabled && !mScrollLoadEnabled;
	}

	/**
	 * 设置最后更新时间，显示在下拉头部
	 */
	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderLayout.setLastUpdatedLabel(label);
	}

	protected boolean isPullRefreshing() {
		return mPullDownState == State.REFRESHING;
	}

	protected boolean isPullLoading() {
		return mPullUpState == State.REFRESHING;
	}

	/**
	 * 下拉刷新结束，收起头部
	 */
	public void onPullDownRefreshComplete() {
		if (isPullRefreshing()) {
			mPullDownState = State.RESET;
			mHeaderLayout.setState(State.RESET);
			// The layout scrolls back only while the header side is showing; if the footer has
			// been pulled out in the meantime, its position is left alone.
			if (getScrollY() <= 0) {
				smoothScrollTo(0);
			}
		}
	}

	/**
	 * 上拉加载结束，收起尾部
	 */
	public void onPullUpRefreshComplete() {
		if (isPullLoading()) {
			mPullUpState = State.RESET;
			mFooterLayout.setState(State.RESET);
			// Mirror of the header case: the layout scrolls back only when scrollY is 0 or
			// positive.
			if (getScrollY() >= 0) {
				smoothScrollTo(0);
			}
		}
	}

	/**
	 * 开始刷新，通知监听
	 */
	protected void startRefreshing() {
		// A second release during a running refresh does not start another one.
		if (isPullRefreshing()) {
			return;
		}
		// The state is set before the listener runs, so a completion call made from the listener
		// finds REFRESHING and can reset it.
		mPullDownState = State.REFRESHING;
		mHeaderLayout.setState(State.REFRESHING);
		if (mRefreshListener != null) {
			// Lets the header settle before the listener starts its work.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					mRefreshListener.onPullDownToRefresh(PullToRefreshBase.this);
				}
			}, SCROLL_DURATION);
		}
	}

	/**
	 * 开始加载更多，通知监听
	 */
	protected void startLoading() {
		if (isPullLoading()) {
			return;
		}
		mPullUpState = State.REFRESHING;
		mFooterLayout.setState(State.REFRESHING);
		// Same 200 ms delay as the refresh, which is the length of the settle animation.
		if (mRefreshListener != null) {
			postDelayed(new Runnable() {
				@Override
				public void run() {
					mRefreshListener.onPullUpToRefresh(PullToRefreshBase.this);
				}
			}, SCROLL_DURATION);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// The mask strips the pointer index bits, so multi-touch actions compare correctly.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		// Up and cancel end a claimed gesture and are never intercepted here; onTouchEvent settles
		// the pull for a claimed drag.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsHandledTouchEvent = false;
			return false;
		}
		// Once a drag is claimed, every later move is taken without checking again.
		if (action != MotionEvent.ACTION_DOWN && mIsHandledTouchEvent) {
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = event.getY();
			mIsHandledTouchEvent = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = event.getY() - mLastMotionY;
			if (Math.abs(deltaY) > mTouchSlop) {
				// A header that is already partly out keeps the gesture even when the finger moves
				// up, so the user can push it back; pulling up additionally needs
				// isPullLoadEnabled.
				if (getScrollY() < 0 || (deltaY > 0 && isReadyForPullDown())) {
					// 头部已拉出，或在顶部继续下拉
					mIsHandledTouchEvent = true;
				} else if (getScrollY() > 0
						|| (deltaY < 0 && isPullLoadEnabled() && isReadyForPullUp())) {
					// 尾部已拉出，或在底部继续上拉
					mIsHandledTouchEvent = true;
				}
				if (mIsHandledTouchEvent) {
					// Restarting the reference point here keeps the slop distance from jumping the
					// header when onTouchEvent takes over.
					mLastMotionY = event.getY();
				}
			}
			break;
		}
		return mIsHandledTouchEvent;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = event.getY();
			mIsHandledTouchEvent = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = event.getY() - mLastMotionY;
			mLastMotionY = event.getY();
			// Kept so that the pixels actually scrolled by this move can be compared with the
			// finger's delta below.
			int scrollBefore = getScrollY();
			// The header is pulled when it is already showing, or when scrollY is 0 with a
			// downward move and the inner view at its top. Half the finger distance becomes
			// scroll, so a 40 px drag moves the header by 20 px.
			if (getScrollY() < 0 || (getScrollY() == 0 && deltaY > 0 && isReadyForPullDown())) {
				pullHeaderLayout(deltaY / OFFSET_RADIO);
				mIsHandledTouchEvent = true;
			} else if (getScrollY() > 0 || (getScrollY() == 0 && deltaY < 0
					&& isPullLoadEnabled() && isReadyForPullUp())) {
				pullFooterLayout(deltaY / OFFSET_RADIO);
				mIsHandledTouchEvent = true;
			}
			// The part of a move too small for a whole pixel of scroll counts towards the next one,
			// so a slow drag still pulls.
			float unused = deltaY - (scrollBefore - getScrollY()) * OFFSET_RADIO;
			// For example, a 3 px move from scroll 0 asks for 1.5 px, the cast scrolls 1 px, and
			// the unused 1 px is carried. Any part of 2 px or more is dropped rather than carried.
			if (Math.abs(unused) < OFFSET_RADIO) {
				mLastMotionY -= unused;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a drag that this layout moved is settled; taps pass to the inner view
			// untouched.
			if (mIsHandledTouchEvent) {
				mIsHandledTouchEvent = false;
				// The side is chosen by the sign of scrollY at release. A start also needs
				// RELEASE_TO_REFRESH, which requires more than the full header height to have been
				// pulled.
				if (getScrollY() < 0) {
					if (mPullDownState == State.RELEASE_TO_REFRESH) {
						startRefreshing();
					}
					// Runs after startRefreshing, so a refresh that has just started holds the
					// header in view instead of closing it.
					resetHeaderLayout();
				} else if (getScrollY() > 0) {
					if (mPullUpState == State.RELEASE_TO_REFRESH) {
						startLoading();
					}
					resetFooterLayout();
				}
			}
			break;
		}
		// Returns true for every event so that the rest of a gesture that started here keeps
		// coming to this view.
		return true;
	}

	/**
	 * 拉动头部，delta 为正时向下
	 */
	private void pullHeaderLayout(float delta) {
		stopSmoothScroll();
		int oldScrollY = getScrollY();
		// An upward move that would cross zero stops at 0 instead of carrying on into the footer;
		// for example, scroll -5 with delta -8 lands on 0.
		if (delta < 0 && oldScrollY - delta >= 0) {
			scrollTo(0, 0);
			return;
		}
		// The cast truncates toward zero, so scroll 0 with delta 7.5 scrolls to -7.
		scrollTo(0, (int) (oldScrollY - delta));
		int headerHeight = mHeaderLayout.getContentSize();
		int pulled = Math.abs(getScrollY());
		// Skipped while the header has no height yet, which avoids dividing by zero.
		if (headerHeight > 0) {
			mHeaderLayout.onPull(pulled / (float) headerHeight);
		}
		// During a refresh, a further pull moves the header but leaves its REFRESHING state
		// unchanged.
		if (!isPullRefreshing()) {
			// The test is strictly greater: with a 60 px header, 60 px pulled stays
			// PULL_TO_REFRESH and 61 px becomes RELEASE_TO_REFRESH.
			mPullDownState = pulled > headerHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
			mHeaderLayout.setState(mPullDownState);
		}
	}

	/**
	 * 拉动尾部，delta 为负时向上
	 */
	private void pullFooterLayout(float delta) {
		stopSmoothScroll();
		int oldScrollY = getScrollY();
		// Mirror of the header clamp: a downward move that would cross zero stops at 0.
		if (delta > 0 && oldScrollY - delta <= 0) {
			scrollTo(0, 0);
			return;
		}
		scrollTo(0, (int) (oldScrollY - delta));
		int footerHeight = mFooterLayout.getContentSize();
		int pulled = Math.abs(getScrollY());
		if (footerHeight > 0) {
			mFooterLayout.onPull(pulled / (float) footerHeight);
		}
		if (!isPullLoading()) {
			mPullUpState = pulled > footerHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
			mFooterLayout.setState(mPullUpState);
		}
	}

	/**
	 * 松手后：正在刷新时停在头部完全显示的位置，否则收起
	 */
	private void resetHeaderLayout() {
		if (isPullRefreshing()) {
			// Settles at scrollY = -height, with the header fully in view while the refresh runs.
			smoothScrollTo(-mHeaderLayout.getContentSize());
		} else {
			mPullDownState = State.RESET;
			mHeaderLayout.setState(State.RESET);
			smoothScrollTo(0);
		}
	}

	private void resetFooterLayout() {
		if (isPullLoading()) {
			// Settles at scrollY = +height, with the footer fully in view while the load runs.
			smoothScrollTo(mFooterLayout.getContentSize());
		} else {
			mPullUpState = State.RESET;
			mFooterLayout.setState(State.RESET);
			smoothScrollTo(0);
		}
	}

	private void stopSmoothScroll() {
		if (mSmoothScrollRunnable != null) {
			mSmoothScrollRunnable.stop();
			mSmoothScrollRunnable = null;
		}
	}

	private void smoothScrollTo(int y) {
		// Any running animation is stopped first, so at most one runs at a time.
		stopSmoothScroll();
		// When the layout is already at the target, no runnable is posted and the field stays
		// null.
		if (getScrollY() == y) {
			return;
		}
		mSmoothScrollRunnable = new SmoothScrollRunnable(getScrollY(), y);
		post(mSmoothScrollRunnable);
	}

	/**
	 * 平滑滚动到目标位置
	 */
	private final class SmoothScrollRunnable implements Runnable {
		private final int mFrom;
		private final int mTo;
		/**
		 * The start time is taken when the runnable is built, which is just before it is posted.
		 */
		private final long mStartTime = SystemClock.uptimeMillis();
		private final DecelerateInterpolator mInterpolator = new DecelerateInterpolator();
		private boolean mStopped = false;

		SmoothScrollRunnable(int from, int to) {
			mFrom = from;
			mTo = to;
		}

		void stop() {
			mStopped = true;
			// removeCallbacks drops a queued frame, and mStopped covers a frame that has already
			// been dequeued.
			removeCallbacks(this);
		}

		@Override
		public void run() {
			if (mStopped) {
				return;
			}
			// t is the fraction of 200 ms elapsed, capped at 1. After 100 ms, t is 0.5, and the
			// default decelerate curve 1-(1-t)^2 gives 0.75 of the distance.
			float t = Math.min(1f, (SystemClock.uptimeMillis() - mStartTime) / (float) SCROLL_DURATION);
			scrollTo(0, mFrom + Math.round((mTo - mFrom) * mInterpolator.getInterpolation(t)));
			if (t < 1f) {
				// Frames are about 16 ms apart; once t reaches 1 the final step lands exactly on
				// mTo and nothing more is posted.
				postDelayed(this, 16);
			}
		}
	}
}
