package cn.caltania.hypertension.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.Scroller;
import android.view.View;

/**
 * 滚轮选择控件：竖直排列的条目，手指拖动或甩动滚动，停下后对齐到最近的条目，
 * 中间一行为当前选中项。控件不可用(setEnabled(false))时忽略触摸，只显示。
 */
public class WheelView extends View {

	/** 默认可见条目数 */
	private static final int DEF_VISIBLE_ITEMS = 5;
	/** 条目上下留白(dp) */
	private static final int ITEM_PADDING_DP = 10;

	private WheelAdapter adapter;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private boolean cyclic = false;
	private int currentItem = 0;

	/** 当前条目相对中间位置的偏移(px)，向下为正 */
	private float scrollingOffset = 0;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int itemPadding;

	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;
	private float lastTouchY;
	private int lastScrollerY;
	private boolean justifying = false;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics()));
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				getResources().getDisplayMetrics()));
		itemPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_PADDING_DP,
				getResources().getDisplayMetrics());
		scroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		minFlingVelocity = config.getScaledMinimumFlingVelocity();
		maxFlingVelocity = config.getScaledMaximumFlingVelocity();
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		currentItem = 0;
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (cyclic) {
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(count - 1, index));
		}
		scroller.forceFinished(true);
		justifying = false;
		currentItem = index;
		scrollingOffset = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	/** 控件高度已定时按可见条目数均分，否则按文字高度加留白 */
	private int getItemHeight() {
		int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		if (contentHeight > 0 && visibleItems > 0) {
			return Math.max(1, contentHeight / visibleItems);
		}
		return getDesiredItemHeight();
	}

	private int getDesiredItemHeight() {
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.ascent) + itemPadding * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
		int desiredWidth = (int) Math.ceil(textPaint.measureText("0") * Math.max(maxLength, 1))
				+ itemPadding * 4 + getPaddingLeft() + getPaddingRight();
		int desiredHeight = getDesiredItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
				resolveSize(desiredHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;

		// 选中框的上下两条线
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		if (count == 0) {
			return;
		}

		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float baselineShift = -(fm.ascent + fm.descent) / 2f;
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset;
			// 越靠近中间颜色越深
			float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * (half)));
			int grey = (int) (0x33 + (0x99 - 0x33) * distance);
			textPaint.setColor(0xFF000000 | (grey << 16) | (grey << 8) | grey);
			canvas.drawText(text, centerX, y + baselineShift, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 不可编辑时不响应触摸
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			justifying = false;
			lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float y = event.getY();
			doScroll(y - lastTouchY);
			lastTouchY = y;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			float velocityY = velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			lastScrollerY = 0;
			if (Math.abs(velocityY) > minFlingVelocity) {
				justifying = false;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2,
						Integer.MAX_VALUE / 2);
				invalidate();
			} else {
				justify();
			}
			break;
		}
		return true;
	}

	/**
	 * Moves the wheel by delta pixels: whole items passed change currentItem, the rest stays in
	 * scrollingOffset. A non-cyclic wheel stops at its first and last item.
	 */
	private boolean doScroll(float delta) {
		int count = getItemsCount();
		int itemHeight = getItemHeight();
		scrollingOffset += delta;
		int passed = (int) (scrollingOffset / itemHeight);
		int pos = currentItem - passed;
		if (cyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0) {
			passed = currentItem;
			pos = 0;
		} else if (pos >= count) {
			passed = currentItem - count + 1;
			pos = count - 1;
		}
		scrollingOffset -= passed * itemHeight;
		currentItem = pos;
		boolean stopped = false;
		if (!cyclic) {
			if (currentItem == 0 && scrollingOffset > 0) {
				scrollingOffset = 0;
				stopped = true;
			} else if (currentItem == count - 1 && scrollingOffset < 0) {
				scrollingOffset = 0;
				stopped = true;
			}
		}
		return stopped;
	}

	/** 滚动停止后对齐到最近的条目 */
	private void justify() {
		int itemHeight = getItemHeight();
		int distance;
		if (scrollingOffset > itemHeight / 2f) {
			distance = Math.round(itemHeight - scrollingOffset);
		} else if (scrollingOffset < -itemHeight / 2f) {
			distance = Math.round(-itemHeight - scrollingOffset);
		} else {
			distance = Math.round(-scrollingOffset);
		}
		if (distance == 0) {
			scrollingOffset = 0;
			invalidate();
			return;
		}
		justifying = true;
		lastScrollerY = 0;
		scroller.startScroll(0, 0, 0, distance, 300);
		invalidate();
	}

	/** 对齐结束时把剩下的不足一像素的偏移归零，必要时换到相邻条目 */
	private void snap() {
		int count = getItemsCount();
		int itemHeight = getItemHeight();
		int pos = currentItem;
		if (scrollingOffset > itemHeight / 2f) {
			pos--;
		} else if (scrollingOffset < -itemHeight / 2f) {
			pos++;
		}
		if (cyclic) {
			pos = ((pos % count) + count) % count;
		} else {
			pos = Math.max(0, Math.min(count - 1, pos));
		}
		currentItem = pos;
		scrollingOffset = 0;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			boolean stopped = doScroll(y - lastScrollerY);
			lastScrollerY = y;
			if (stopped) {
				scroller.forceFinished(true);
			}
			if (!scroller.isFinished()) {
				invalidate();
				return;
			}
			if (justifying) {
				justifying = false;
				snap();
				invalidate();
			} else {
				justify();
			}
		}
	}
}
