/*
 * Builds the pull header or footer in code as a horizontal row: a small spinner next to a vertical
 * column that holds the hint text and the time text. The pulling container drives it through three
 * calls. setState maps each State to a hint text and to the spinner's visibility. onPull fades the
 * row while it is only being pulled. getContentSize reports the height that the container compares
 * the pull distance against.
 */
package cn.caltania.hypertension.frame.freshview;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新的头部和上拉加载的尾部：一个进度圈加提示文字，头部另有最后更新时间。
 */
public class LoadingLayout extends LinearLayout implements ILoadingLayout {

	/**
	 * Fixed at construction; it picks the header or footer texts, and only a header ever shows the
	 * time label.
	 */
	private final boolean isHeader;
	private State mCurState = State.NONE;
	private final ProgressBar mProgressBar;
	private final TextView mHintView;
	private final TextView mTimeView;

	/**
	 * @param isHeader true 为下拉刷新的头部，false 为上拉加载的尾部
	 */
	public LoadingLayout(Context context, boolean isHeader) {
		super(context);
		this.isHeader = isHeader;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		// 10 dp of padding on every side, for example 20 px on a screen with density 2.
		int padding = dp(10);
		setPadding(padding, padding, padding, padding);

		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mProgressBar.setVisibility(View.GONE);
		LayoutParams pbParams = new LayoutParams(dp(20), dp(20));
		pbParams.rightMargin = dp(8);
		addView(mProgressBar, pbParams);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		mHintView = new TextView(context);
		mHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mHintView.setTextColor(0xFF666666);
		texts.addView(mHintView);
		mTimeView = new TextView(context);
		mTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mTimeView.setTextColor(0xFF999999);
		mTimeView.setVisibility(View.GONE);
		texts.addView(mTimeView);
		addView(texts, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		// Runs last so that both text views exist before the hint is set; the spinner starts
		// hidden.
		setState(State.RESET);
	}

	private int dp(float value) {
		// applyDimension returns a float, and the cast truncates it, so 10 dp at density 1.5 gives
		// 15 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	/**
	 * 设置最后更新时间，空时不显示
	 */
	public void setLastUpdatedLabel(CharSequence label) {
		// A footer ignores the label, so its time view stays GONE.
		if (!isHeader) {
			return;
		}
		if (TextUtils.isEmpty(label)) {
			mTimeView.setVisibility(View.GONE);
		} else {
			mTimeView.setText("最后更新时间：" + label);
			mTimeView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setState(State state) {
		mCurState = state;
		switch (state) {
		// NONE and RESET show the same idle hint as PULL_TO_REFRESH; the spinner is visible only
		// in REFRESHING and LOADING.
		case NONE:
		case RESET:
			mHintView.setText(isHeader ? "下拉可以刷新" : "上拉加载更多");
			mProgressBar.setVisibility(View.GONE);
			break;
		case PULL_TO_REFRESH:
			mHintView.setText(isHeader ? "下拉可以刷新" : "上拉加载更多");
			mProgressBar.setVisibility(View.GONE);
			break;
		case RELEASE_TO_REFRESH:
			mHintView.setText(isHeader ? "松开立即刷新" : "松开加载更多");
			mProgressBar.setVisibility(View.GONE);
			break;
		case REFRESHING:
		case LOADING:
			mHintView.setText(isHeader ? "正在刷新..." : "正在加载...");
			mProgressBar.setVisibility(View.VISIBLE);
			break;
		case NO_MORE_DATA:
			// NO_MORE_DATA uses the same text for a header and a footer.
			mHintView.setText("没有更多数据了");
			mProgressBar.setVisibility(View.GONE);
			break;
		}
		// onPull fades the row only in PULL_TO_REFRESH, so every other state restores full
		// opacity; without this, a layout released while half-faded would stay faded while
		// refreshing.
		if (state != State.PULL_TO_REFRESH) {
			setAlpha(1f);
		}
	}

	@Override
	public State getState() {
		return mCurState;
	}

	/**
	 * 拉动时文字随拉出的比例渐显，value 为拉出高度与内容高度之比
	 */
	@Override
	public void onPull(float value) {
		if (mCurState == State.PULL_TO_REFRESH) {
			// Clamped to 0.3..1. Pulling 30 px of a 60 px layout gives alpha 0.5, and anything
			// below 0.3 of the height still shows at 0.3.
			setAlpha(Math.max(0.3f, Math.min(1f, value)));
		}
	}

	@Override
	public int getContentSize() {
		// Before the first layout pass getHeight is 0, so the measured height is used instead.
		return getHeight() > 0 ? getHeight() : getMeasuredHeight();
	}
}
