/*
 * Draws a list of blood-pressure records on top of the GridChart grid, either as one point per
 * record joined by a line or as one low-to-high bar per record with an average mark. Only the
 * window of displayNumber records starting at displayFrom is drawn, each in an equal-width slot,
 * and the X labels and cursor index are derived from that window. Touch handling turns a drag into
 * whole-slot shifts of displayFrom, a pinch into a new displayNumber, and a tap into toggling
 * cursorIndex; each change redraws and pushes this chart to the linked charts. A linked chart
 * receiving it copies displayFrom, displayNumber and cursorIndex, clamps them to its own data and
 * redraws without notifying further.
 */
package cn.caltania.hypertension.healthdata.view.kchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import cn.caltania.hypertension.healthdata.kline.entity.BPEntity;
import cn.caltania.hypertension.healthdata.kline.event.ITouchEventResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 可滑动缩放的血压趋势图。
 * <ul>
 * <li>showBP：收缩压和舒张压；否则 showPP 为真时画脉压差，为假时画心率。</li>
 * <li>cycleZero(按次)：每条记录一个点，连成折线；否则(按天)每天一根从最低到最高的柱，横线为均值。</li>
 * <li>数据按列表顺序从左到右，一屏显示 displayNumber 个，从 displayFrom 开始。</li>
 * <li>左右拖动平移，双指缩放，单击显示/隐藏十字光标和数值；变化后通知联动的图表。</li>
 * </ul>
 */
public class SlipCandleStickChart extends GridChart {

	/** 缩放时以中间为基准 */
	public static final int ZOOM_BASE_LINE_CENTER = 0;
	/** 缩放时以左边为基准 */
	public static final int ZOOM_BASE_LINE_LEFT = 1;
	/** 缩放时以右边为基准 */
	public static final int ZOOM_BASE_LINE_RIGHT = 2;

	/**
	 * Series colors: drawn solid for lines, dots and average marks, and with half alpha for the
	 * bars.
	 */
	private static final int COLOR_SBP = 0xFFE8524A;
	private static final int COLOR_DBP = 0xFF3DA4E0;
	private static final int COLOR_PP = 0xFFF5A623;
	private static final int COLOR_PULSE = 0xFF4CAF50;
	private static final int COLOR_CURSOR = 0xFF888888;

	/**
	 * Touch state: DOWN after the first finger, DRAG once it moves past the slop, ZOOM while two
	 * fingers are down; only a lift still in DOWN counts as a tap.
	 */
	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_DOWN = 1;
	private static final int TOUCH_DRAG = 2;
	private static final int TOUCH_ZOOM = 3;

	/**
	 * Kept as the list passed in, not copied; list order is left-to-right order on screen.
	 */
	private List<BPEntity> ohlcData = new ArrayList<BPEntity>();
	private boolean showBP = true;
	private boolean showPP = false;
	/**
	 * Chooses point-and-line drawing with two-line X labels when true, range bars with one-line
	 * labels when false.
	 */
	private boolean cycleZero = true;
	/**
	 * After clampDisplay, displayFrom lies in [0, max(0, size - displayNumber)]; displayNumber is
	 * never below 1 when set through the setters.
	 */
	private int displayFrom = 0;
	private int displayNumber = 12;
	/**
	 * Lower bound for pinch zoom only; the upper bound is the data size.
	 */
	private int minDisplayNumber = 3;
	private int zoomBaseLine = ZOOM_BASE_LINE_CENTER;
	/** 光标所在的数据下标，-1 为不显示 */
	private int cursorIndex = -1;

	private final Paint seriesPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Distance in pixels a finger must move before a press becomes a drag.
	 */
	private final int touchSlop;
	private int touchMode = TOUCH_NONE;
	/**
	 * downX measures the slop from the first touch; lastX is the previous move's x, giving each
	 * pan delta.
	 */
	private float downX;
	private float lastX;
	/**
	 * Drag pixels not yet worth a whole slot, carried into the next move.
	 */
	private float panAccum;
	/**
	 * Pinch starting values; zoom always computes from these, so the whole gesture is relative to
	 * its start, not to the previous step.
	 */
	private float startDistance;
	private int startDisplayNumber;
	private int startDisplayFrom;

	public SlipCandleStickChart(Context context) {
		this(context, null);
	}

	public SlipCandleStickChart(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlipCandleStickChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Scaled by the device's touch settings, so the drag threshold matches other views.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/* ---------------- 数据与显示设置 ---------------- */

	public void setOHLCData(List<BPEntity> data) {
		// Null becomes an empty list, so later code never checks for null.
		ohlcData = data == null ? new ArrayList<BPEntity>() : data;
		clampDisplay();
		// A cursor past the new end would index out of range, so it is hidden.
		if (cursorIndex >= ohlcData.size()) {
			cursorIndex = -1;
		}
		postInvalidate();
	}

	public void setShowBP(boolean showBP) {
		this.showBP = showBP;
		postInvalidate();
	}

	public void setShowPP(boolean showPP) {
		this.showPP = showPP;
		postInvalidate();
	}

	public void setCycleZero(boolean cycleZero) {
		this.cycleZero = cycleZero;
		postInvalidate();
	}

	/**
	 * 第一个显示的数据下标，负数按0
	 */
	public void setDisplayFrom(int displayFrom) {
		this.displayFrom = Math.max(0, displayFrom);
		postInvalidate();
	}

	public int getDisplayFrom() {
		return displayFrom;
	}

	/**
	 * 一屏显示的数据个数
	 */
	public void setDisplayNumber(int displayNumber) {
		// At least 1, so getSlotWidth never divides by zero.
		this.displayNumber = Math.max(1, displayNumber);
		clampDisplay();
		postInvalidate();
	}

	public int getDisplayNumber() {
		return displayNumber;
	}

	/**
	 * 放大时一屏至少显示的数据个数
	 */
	public void setMinDisplayNumber(int minDisplayNumber) {
		// Does not change the current displayNumber; it only limits later pinches.
		this.minDisplayNumber = Math.max(1, minDisplayNumber);
	}

	/**
	 * 缩放基准：ZOOM_BASE_LINE_CENTER / LEFT / RIGHT
	 */
	public void setZoomBaseLine(int zoomBaseLine) {
		// Any value other than LEFT or RIGHT is handled as center by zoom.
		this.zoomBaseLine = zoomBaseLine;
	}

	/**
	 * 清除光标，重画自己和联动的图表
	 */
	public void invalidateAll() {
		// Linked views are only repainted here, not sent notifyEvent, so their window and cursor
		// stay as they are.
		cursorIndex = -1;
		postInvalidate();
		for (ITouchEventResponse response : getNotifyList()) {
			if (response instanceof View) {
				((View) response).postInvalidate();
			}
		}
	}

	/** displayFrom 限制在 [0, size - displayNumber] */
	private void clampDisplay() {
		// Size 30 with 12 shown allows 0..18; size 5 with 12 shown gives min(from, -7), which the
		// max turns into 0.
		displayFrom = Math.max(0, Math.min(displayFrom, ohlcData.size() - displayNumber));
	}

	/* ---------------- 联动 ---------------- */

	/**
	 * 跟随联动图表的显示区间和光标(不再向外通知)
	 */
	@Override
	public void notifyEvent(GridChart chart) {
		// Only other sliding charts pass state; any other chart just gets the redraw below.
		if (chart instanceof SlipCandleStickChart && chart != this) {
			SlipCandleStickChart source = (SlipCandleStickChart) chart;
			displayNumber = source.displayNumber;
			displayFrom = source.displayFrom;
			clampDisplay();
			// Indexes are copied as plain numbers, so linked charts line up by list position; one
			// beyond this chart's data hides the cursor.
			cursorIndex = source.cursorIndex < ohlcData.size() ? source.cursorIndex : -1;
		}
		// No notifyEventAll here, so charts linked in both directions do not bounce events back
		// and forth.
		super.notifyEvent(chart);
	}

	/* ---------------- 绘图 ---------------- */

	private float getSlotWidth() {
		// Plot width 240px with 12 shown gives 20px per record.
		return (getPlotRight() - getPlotLeft()) / displayNumber;
	}

	private float indexToX(int index) {
		// Slot center: plot left 40, slot 20, index displayFrom + 2 gives 40 + 2.5 * 20 = 90.
		return getPlotLeft() + (index - displayFrom + 0.5f) * getSlotWidth();
	}

	private int getDisplayEnd() {
		// Exclusive end; fewer than displayNumber when the data runs out.
		return Math.min(ohlcData.size(), displayFrom + displayNumber);
	}

	@Override
	protected int getAxisXTitleLines() {
		// Line mode labels carry a date line and a clock line, so the grid keeps room for two.
		return cycleZero ? 2 : 1;
	}

	@Override
	protected String getAxisXGraduate(float ratio) {
		// Ratio picks the slot under the vertical line: ratio 0.125 with 12 shown gives index
		// displayFrom + 1, as 1.5 is truncated.
		int index = displayFrom + (int) (ratio * displayNumber);
		if (index < 0 || index >= ohlcData.size()) {
			return null;
		}
		return formatTime(ohlcData.get(index).getTime(), cycleZero);
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" 按次显示为 "MM-dd" 换行 "HH:mm"；"yyyy-MM-dd" 显示为 "MM-dd"
	 */
	private static String formatTime(String time, boolean withClock) {
		// A null time gives an empty label rather than no label.
		if (time == null) {
			return "";
		}
		// Strings shorter than 10 characters are shown unchanged; a clock part needs at least 16
		// characters, otherwise only the date is shown.
		if (time.length() >= 10) {
			String date = time.substring(5, 10);
			if (withClock && time.length() >= 16) {
				return date + "\n" + time.substring(11, 16);
			}
			return date;
		}
		return time;
	}

	/** 当前显示的序列个数 */
	private int getSeriesCount() {
		// Blood pressure shows two series; pulse pressure and heart rate show one.
		return showBP ? 2 : 1;
	}

	private int getSeriesColor(int series) {
		if (showBP) {
			return series == 0 ? COLOR_SBP : COLOR_DBP;
		}
		return showPP ? COLOR_PP : COLOR_PULSE;
	}

	private String getSeriesName(int series) {
		if (showBP) {
			return series == 0 ? "收缩压" : "舒张压";
		}
		return showPP ? "脉压差" : "心率";
	}

	private String getSeriesUnit() {
		// Only heart rate uses the per-minute unit; both pressure modes use mmHg.
		return !showBP && !showPP ? "次/分" : "mmHg";
	}

	/** {最高, 最低, 平均} */
	private int[] getSeriesValues(BPEntity entity, int series) {
		if (showBP) {
			if (series == 0) {
				// Index 2 (average) feeds the line mode and cursor; indexes 0 and 1 feed the bars.
				return new int[] { entity.getS_high(), entity.getS_low(), entity.getS_avg() };
			}
			return new int[] { entity.getD_high(), entity.getD_low(), entity.getD_avg() };
		}
		if (showPP) {
			return new int[] { entity.getPpMax(), entity.getPpMin(), entity.getPpAvg() };
		}
		return new int[] { entity.getMaxPulse(), entity.getMinPulse(), entity.getAvgPulse() };
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With no data only the grid from super.onDraw remains.
		if (ohlcData.isEmpty()) {
			return;
		}
		float left = getPlotLeft();
		float right = getPlotRight();
		float top = getPlotTop();
		float bottom = getPlotBottom();
		if (right <= left || bottom <= top) {
			return;
		}
		canvas.save();
		// Clipped horizontally to the plot, but 4dp taller, because valueToY pins values to the
		// top and bottom edges and dots or average marks there would otherwise be cut in half.
		canvas.clipRect(left, top - 4 * density, right, bottom + 4 * density);
		int end = getDisplayEnd();
		// The second series is drawn over the first.
		for (int series = 0; series < getSeriesCount(); series++) {
			if (cycleZero) {
				drawLine(canvas, series, end);
			} else {
				drawCandles(canvas, series, end);
			}
		}
		canvas.restore();
		// Drawn after restore so the cursor and its value box sit above all series and outside the
		// clip.
		drawCursor(canvas, left, right, top, bottom);
	}

	/** 按次：均值连成折线，每条记录一个圆点 */
	private void drawLine(Canvas canvas, int series, int end) {
		seriesPaint.setColor(getSeriesColor(series));
		seriesPaint.setStrokeWidth(1.5f * density);
		// A fresh path each draw; the first visible record starts it with moveTo.
		Path path = new Path();
		for (int i = displayFrom; i < end; i++) {
			float x = indexToX(i);
			float y = valueToY(getSeriesValues(ohlcData.get(i), series)[2]);
			if (i == displayFrom) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
		}
		seriesPaint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, seriesPaint);
		seriesPaint.setStyle(Paint.Style.FILL);
		// Dots are drawn in a second pass so they sit on top of the line.
		for (int i = displayFrom; i < end; i++) {
			canvas.drawCircle(indexToX(i), valueToY(getSeriesValues(ohlcData.get(i), series)[2]),
					2.5f * density, seriesPaint);
		}
	}

	/** 按天：最低到最高一根柱，均值一道横线 */
	private void drawCandles(Canvas canvas, int series, int end) {
		int color = getSeriesColor(series);
		// A quarter slot capped at 6dp: slot 20px at density 2 gives min(5, 12) = 5px.
		float halfWidth = Math.min(getSlotWidth() * 0.25f, 6 * density);
		for (int i = displayFrom; i < end; i++) {
			int[] values = getSeriesValues(ohlcData.get(i), series);
			float x = indexToX(i);
			float yHigh = valueToY(values[0]);
			float yLow = valueToY(values[1]);
			// When high and low nearly coincide, the bar is stretched by 1dp each way so it stays
			// visible.
			if (yLow - yHigh < 2 * density) {
				yHigh -= density;
				yLow += density;
			}
			seriesPaint.setStyle(Paint.Style.FILL);
			// Keeps the RGB and sets alpha to 0x80, so overlapping bars of two series both show.
			seriesPaint.setColor((color & 0x00FFFFFF) | 0x80000000);
			canvas.drawRect(x - halfWidth, yHigh, x + halfWidth, yLow, seriesPaint);
			seriesPaint.setColor(color);
			seriesPaint.setStrokeWidth(2 * density);
			float yAvg = valueToY(values[2]);
			// The average mark is 1.6 times the bar width so it stands out on both sides.
			canvas.drawLine(x - halfWidth * 1.6f, yAvg, x + halfWidth * 1.6f, yAvg, seriesPaint);
		}
	}

	/** 十字光标和数值框 */
	private void drawCursor(Canvas canvas, float left, float right, float top, float bottom) {
		// Nothing is drawn for -1 or for a cursor scrolled out of the window.
		if (cursorIndex < displayFrom || cursorIndex >= getDisplayEnd()) {
			return;
		}
		BPEntity entity = ohlcData.get(cursorIndex);
		float x = indexToX(cursorIndex);
		// The horizontal cursor line follows series 0's average, which is systolic in
		// blood-pressure mode.
		float y = valueToY(getSeriesValues(entity, 0)[2]);
		linePaint.setColor(COLOR_CURSOR);
		canvas.drawLine(x, top, x, bottom, linePaint);
		canvas.drawLine(left, y, right, y, linePaint);

		List<String> lines = new ArrayList<String>();
		lines.add(entity.getTime() == null ? "" : entity.getTime());
		for (int series = 0; series < getSeriesCount(); series++) {
			int[] values = getSeriesValues(entity, series);
			// Line mode shows the average; bar mode shows low~high followed by the average.
			if (cycleZero) {
				lines.add(getSeriesName(series) + ": " + values[2] + getSeriesUnit());
			} else {
				lines.add(getSeriesName(series) + ": " + values[1] + "~" + values[0] + " 均值"
						+ values[2] + getSeriesUnit());
			}
		}
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setColor(0xFF333333);
		float lineHeight = getFontHeight(textPaint);
		float width = 0;
		for (String line : lines) {
			width = Math.max(width, textPaint.measureText(line));
		}
		float pad = 4 * density;
		float boxWidth = width + pad * 2;
		float boxHeight = lineHeight * lines.size() + pad * 2;
		// 光标在右半边时数值框放左上角，否则放右上角
		float boxLeft = x > (left + right) / 2f ? left + pad : right - pad - boxWidth;
		// The box's top sits one padding below the plot top; its width fits the longest line.
		RectF box = new RectF(boxLeft, top + pad, boxLeft + boxWidth, top + pad + boxHeight);
		boxPaint.setStyle(Paint.Style.FILL);
		boxPaint.setColor(0xE6FFFFFF);
		canvas.drawRoundRect(box, pad, pad, boxPaint);
		boxPaint.setStyle(Paint.Style.STROKE);
		boxPaint.setStrokeWidth(density);
		boxPaint.setColor(COLOR_CURSOR);
		canvas.drawRoundRect(box, pad, pad, boxPaint);
		// First baseline one padding below the box top; ascent is negative.
		float baseline = box.top + pad - textPaint.getFontMetrics().ascent;
		for (String line : lines) {
			canvas.drawText(line, box.left + pad, baseline, textPaint);
			baseline += lineHeight;
		}
	}

	/* ---------------- 触摸 ---------------- */

	@Override
	public boolean canScrollHorizontally(int direction) {
		// Tells parent containers whether the window can still move left (negative direction) or
		// right.
		if (direction < 0) {
			return displayFrom > 0;
		}
		return displayFrom + displayNumber < ohlcData.size();
	}

	private float spacing(MotionEvent event) {
		// Distance between the first two pointers, used as the pinch size.
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	private int indexAt(float x) {
		// Slot under x, clamped to the visible records; callers check for empty data first.
		int index = displayFrom + (int) ((x - getPlotLeft()) / getSlotWidth());
		return Math.max(displayFrom, Math.min(getDisplayEnd() - 1, index));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled chart leaves the event to others.
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			touchMode = TOUCH_DOWN;
			downX = x;
			lastX = x;
			panAccum = 0;
			// Returning true on DOWN is what makes the view receive the following MOVE and UP
			// events.
			return true;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() >= 2) {
				touchMode = TOUCH_ZOOM;
				startDistance = spacing(event);
				startDisplayNumber = displayNumber;
				startDisplayFrom = displayFrom;
				// Once zooming, the parent must not take the gesture over as its own scroll.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == TOUCH_ZOOM) {
				// A pinch that starts with fingers under 10dp apart is ignored, as the ratio would
				// jump wildly.
				if (event.getPointerCount() >= 2 && startDistance > 10 * density) {
					float distance = spacing(event);
					if (distance > 0) {
						// Spreading fingers shows fewer records: 12 shown, start 100px, now 150px
						// gives round(8.0) = 8.
						zoom(Math.round(startDisplayNumber * startDistance / distance));
					}
				}
			} else {
				// The parent is only blocked after a real drag, so short touches can still scroll
				// the parent.
				if (touchMode == TOUCH_DOWN && Math.abs(x - downX) > touchSlop) {
					touchMode = TOUCH_DRAG;
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				if (touchMode == TOUCH_DRAG) {
					pan(x - lastX);
				}
				// Updated on every move, even before the drag starts, so crossing the slop does
				// not apply the whole slop distance at once.
				lastX = x;
			}
			return true;
		case MotionEvent.ACTION_POINTER_UP:
			if (touchMode == TOUCH_ZOOM) {
				// 缩放结束后剩下的手指不再拖动
				touchMode = TOUCH_NONE;
			}
			return true;
		case MotionEvent.ACTION_UP:
			// A press that never became a drag or pinch is a tap; tapping the same slot again
			// hides the cursor.
			if (touchMode == TOUCH_DOWN && !ohlcData.isEmpty()) {
				// 单击：显示光标，再点同一位置则隐藏
				int index = indexAt(x);
				cursorIndex = index == cursorIndex ? -1 : index;
				postInvalidate();
				// Linked charts take over the new cursor index.
				notifyEventAll(this);
			}
			touchMode = TOUCH_NONE;
			// Lets the parent intercept touches again for the next gesture.
			getParent().requestDisallowInterceptTouchEvent(false);
			return true;
		case MotionEvent.ACTION_CANCEL:
			touchMode = TOUCH_NONE;
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** 平移：手指移动满一格移动一个数据 */
	private void pan(float dx) {
		// A zero-width plot cannot be divided into slots.
		float slot = getSlotWidth();
		if (slot <= 0) {
			return;
		}
		panAccum += dx;
		// Truncated toward zero: slot 20, accumulated 45 gives 2 steps with 5 left over; -25 gives
		// -1 with -5 left over.
		int steps = (int) (panAccum / slot);
		if (steps == 0) {
			return;
		}
		panAccum -= steps * slot;
		int oldFrom = displayFrom;
		// Dragging right (positive dx) lowers displayFrom, revealing earlier records.
		displayFrom -= steps;
		clampDisplay();
		// At either end the clamp undoes the move, so nothing is redrawn or sent.
		if (displayFrom != oldFrom) {
			postInvalidate();
			notifyEventAll(this);
		}
	}

	/** 缩放到一屏 number 个，按缩放基准调整起点 */
	private void zoom(int number) {
		int max = Math.max(minDisplayNumber, ohlcData.size());
		// Clamped to [minDisplayNumber, max(minDisplayNumber, size)]: with 3 and 30, a request for
		// 40 gives 30.
		number = Math.max(minDisplayNumber, Math.min(max, number));
		// Skips redundant redraws while a pinch hovers at the same count.
		if (number == displayNumber) {
			return;
		}
		int from;
		if (zoomBaseLine == ZOOM_BASE_LINE_LEFT) {
			// Left base keeps the first visible record fixed.
			from = startDisplayFrom;
		} else if (zoomBaseLine == ZOOM_BASE_LINE_RIGHT) {
			// Right base keeps the last record fixed: start 10 with 12 shown, zoom to 8 gives 10 +
			// 12 - 8 = 14.
			from = startDisplayFrom + startDisplayNumber - number;
		} else {
			// Center base keeps the middle fixed: start 10 with 12 shown, zoom to 8 gives round(10
			// + 6 - 4) = 12.
			from = Math.round(startDisplayFrom + startDisplayNumber / 2f - number / 2f);
		}
		displayNumber = number;
		displayFrom = from;
		// The computed start may fall outside the data, so it is clamped before drawing.
		clampDisplay();
		postInvalidate();
		notifyEventAll(this);
	}
}
