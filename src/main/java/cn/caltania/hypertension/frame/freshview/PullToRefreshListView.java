/*
 * Plugs a ListView into the pull base. The readiness checks compare the first and last child rows
 * with the list's padding. While scroll loading is on, a second LoadingLayout is added as the
 * list's own footer view. A scroll that goes idle or flings at the bottom then starts the load
 * through the base class. startLoading and onPullUpRefreshComplete keep that list footer in step
 * with the base's load state.
 */
package cn.caltania.hypertension.frame.freshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.caltania.hypertension.frame.freshview.ILoadingLayout.State;

/**
 * 可下拉刷新的ListView。开启滑动加载(setScrollLoadEnabled)后，列表末尾加一个加载更多的尾部，
 * 滑到底部时自动加载下一页。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements
		AbsListView.OnScrollListener {

	/** 滑动加载时列表末尾的尾部 */
	private LoadingLayout mLoadMoreFooter;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Set after super, which has already created the list through createRefreshableView.
		getRefreshableView().setOnScrollListener(this);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// The XML attributes stay on this layout: passing them on would give the inner list the
		// same id as this view.
		return new ListView(context);
	}

	@Override
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		super.setScrollLoadEnabled(scrollLoadEnabled);
		ListView listView = getRefreshableView();
		if (scrollLoadEnabled) {
			// The null check keeps a repeated enable from adding a second footer.
			if (mLoadMoreFooter == null) {
				mLoadMoreFooter = new LoadingLayout(getContext(), false);
				// Not selectable, so a tap on it never reaches the item click listener.
				listView.addFooterView(mLoadMoreFooter, null, false);
			}
		} else if (mLoadMoreFooter != null) {
			listView.removeFooterView(mLoadMoreFooter);
			mLoadMoreFooter = null;
		}
	}

	@Override
	protected void startLoading() {
		super.startLoading();
		// This also runs when super returned early because a load was already running; setting
		// REFRESHING again only repeats the same text and spinner.
		if (mLoadMoreFooter != null) {
			mLoadMoreFooter.setState(State.REFRESHING);
		}
	}

	@Override
	public void onPullUpRefreshComplete() {
		super.onPullUpRefreshComplete();
		if (mLoadMoreFooter != null) {
			mLoadMoreFooter.setState(State.RESET);
		}
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView listView = getRefreshableView();
		ListAdapter adapter = listView.getAdapter();
		// With no rows there is nothing to scroll, so a pull down is always allowed.
		if (adapter == null || adapter.isEmpty() || listView.getChildCount() == 0) {
			return true;
		}
		// 第一项完全可见
		return listView.getFirstVisiblePosition() == 0
				&& listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView listView = getRefreshableView();
		ListAdapter adapter = listView.getAdapter();
		// 没有数据时不加载更多
		if (adapter == null || adapter.isEmpty() || listView.getChildCount() == 0) {
			return false;
		}
		// 最后一项(开启滑动加载时即加载更多的尾部)完全可见
		int lastItemPosition = adapter.getCount() - 1;
		// With the list footer added, the count includes it. For example, 20 rows plus the footer
		// give 21, so position 20 must be visible.
		if (listView.getLastVisiblePosition() < lastItemPosition) {
			return false;
		}
		View lastChild = listView.getChildAt(listView.getChildCount() - 1);
		// The last child's bottom must sit inside the padded area; a row cut off by even 1 px
		// means the list is not yet at its end.
		return lastChild.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Both IDLE and FLING trigger, so a fling that reaches the end starts loading before it
		// stops. No load starts during a refresh, and startLoading itself refuses a second load.
		if (isScrollLoadEnabled() && !isPullRefreshing()
				&& (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
				&& isReadyForPullUp()) {
			startLoading();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
