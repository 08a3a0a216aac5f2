/*
 * Draws the shared grid behind the trend charts: the plot rectangle comes from the view size, the
 * dp margins and the text heights, and onDraw paints the horizontal lines with value labels, the
 * vertical lines with labels supplied by the subclass, then the two axes and the optional title. A
 * subclass calls super.onDraw first and then places its data with getPlotLeft/Right/Top/Bottom and
 * valueToY, so the data lines up with the grid. It can override getAxisXTitleLines and
 * getAxisXGraduate to shape the bottom labels. The linked-chart list is ordered, and the base
 * notifyEvent only schedules a redraw.
 */
package cn.caltania.hypertension.healthdata.view.kchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import cn.caltania.hypertension.healthdata.kline.event.ITouchEventNotify;
import cn.caltania.hypertension.healthdata.kline.event.ITouchEventResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 网格图：坐标轴、纬线(横线，带Y轴刻度)、经线(竖线，带X轴刻度)和标题。
 * 子类在网格内画数据，并通过 getAxisXGraduate 提供X轴刻度文字。
 * <p>
 * Linked charts: addNotify registers another chart; notifyEventAll passes this chart to each
 * registered one, whose notifyEvent takes over its state without notifying back.
 */
public class GridChart extends View implements ITouchEventNotify, ITouchEventResponse {

	/** 刻度文字大小(sp) */
	private static final float FONT_SIZE_SP = 10f;
	/** 标题文字大小(sp) */
	private static final float TITLE_SIZE_SP = 12f;

	/**
	 * Colors read at draw time; the title also uses latitudeFontColor.
	 */
	private int axisXColor = Color.LTGRAY;
	private int axisYColor = Color.LTGRAY;
	private int latitudeColor = Color.GRAY;
	private int longitudeColor = Color.GRAY;
	private int latitudeFontColor = Color.BLACK;
	private int longitudeFontColor = Color.BLACK;

	/** 左右边距(dp)，Y轴刻度画在左边距内 */
	private float axisMarginLeft = 40f;
	/**
	 * Converted with density in getPlotRight, like the left margin.
	 */
	private float axisMarginRight = 0f;

	/**
	 * Besides hiding the X labels, this changes the plot height, because getPlotBottom reserves
	 * room for them only while it is true.
	 */
	private boolean displayAxisXTitle = true;
	private boolean displayAxisYTitle = true;
	private boolean displayLatitude = true;
	private boolean displayLongitude = true;

	/** 纬线分格数(横线为 latitudeNum + 1 条) */
	private int latitudeNum = 4;
	/** 经线条数 */
	private int longitudeNum = 4;

	/**
	 * The value range spread over the plot height by valueToY and split evenly into the Y labels;
	 * if max is not above min, every value lands on the bottom edge.
	 */
	private float maxValue = 100f;
	private float minValue = 0f;

	/**
	 * Title; when non-empty it is drawn at the top left and getPlotTop moves the plot down to fit
	 * it.
	 */
	private String trackText;

	/**
	 * Order of adding is kept; removeNotify removes by index in this list.
	 */
	private final List<ITouchEventResponse> notifyList = new ArrayList<ITouchEventResponse>();

	/**
	 * Pixels per dp, used to turn every dp margin and spacing into pixels.
	 */
	protected final float density;
	/**
	 * Shared with subclasses, and color and alignment are changed in place, so each drawing step
	 * sets them again before use.
	 */
	protected final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GridChart(Context context) {
		this(context, null);
	}

	public GridChart(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GridChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		density = getResources().getDisplayMetrics().density;
		float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
		// Text sizes are in sp, so they follow the user's font scale as well as screen density.
		textPaint.setTextSize(FONT_SIZE_SP * scaledDensity);
		titlePaint.setTextSize(TITLE_SIZE_SP * scaledDensity);
		titlePaint.setFakeBoldText(true);
		// Half a dp, but never thinner than one pixel: density 1.5 gives 1px, density 3 gives
		// 1.5px.
		linePaint.setStrokeWidth(Math.max(1f, 0.5f * density));
	}

	/* ---------------- 绘图区 ---------------- */

	protected float getFontHeight(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Full text height; used to reserve space around the plot and as the step between lines of
		// a multi-line label.
		return fm.descent - fm.ascent;
	}

	protected float getPlotLeft() {
		// For example 40dp at density 2 gives a plot left edge at 80px.
		return axisMarginLeft * density;
	}

	protected float getPlotRight() {
		return getWidth() - axisMarginRight * density;
	}

	protected float getPlotTop() {
		// The top Y label is centered on the topmost grid line, so half a text height plus 2dp
		// keeps it inside the view.
		float top = getFontHeight(textPaint) / 2f + 2 * density;
		if (!TextUtils.isEmpty(trackText)) {
			// The title is drawn with its top 2dp below the view top, so the plot starts at least
			// a title height plus a further gap below.
			top = Math.max(top, getFontHeight(titlePaint) + 6 * density);
		}
		return top;
	}

	protected float getPlotBottom() {
		if (displayAxisXTitle) {
			// One text height per X label line plus a 4dp gap; subclasses can ask for two lines.
			return getHeight() - getAxisXTitleLines() * getFontHeight(textPaint) - 4 * density;
		}
		// Without X labels only half a text height is kept, enough for the lowest Y label centered
		// on the axis.
		return getHeight() - getFontHeight(textPaint) / 2f;
	}

	/**
	 * 数值对应的Y坐标，超出范围的值画在上下边缘
	 */
	protected float valueToY(float value) {
		float top = getPlotTop();
		float bottom = getPlotBottom();
		float range = maxValue - minValue;
		if (range <= 0) {
			return bottom;
		}
		// Linear mapping with Y growing downward: min 0, max 100, top 10, bottom 110 puts value 25
		// at 110 - 0.25 * 100 = 85.
		float y = bottom - (value - minValue) / range * (bottom - top);
		// Values outside the range are pinned to the top or bottom edge.
		return Math.max(top, Math.min(bottom, y));
	}

	/**
	 * X轴刻度的行数
	 */
	protected int getAxisXTitleLines() {
		return 1;
	}

	/**
	 * 经线处的X轴刻度文字，ratio 为经线在绘图区宽度中的位置(0..1)，可含换行；null 不画
	 */
	protected String getAxisXGraduate(float ratio) {
		return null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float left = getPlotLeft();
		float right = getPlotRight();
		float top = getPlotTop();
		float bottom = getPlotBottom();
		// A view too small for its margins draws nothing, not even axes.
		if (right <= left || bottom <= top) {
			return;
		}
		// Read once; the text size does not change during this draw.
		Paint.FontMetrics fm = textPaint.getFontMetrics();

		// 纬线与Y轴刻度
		if (latitudeNum > 0) {
			float step = (bottom - top) / latitudeNum;
			// Labels step evenly: min 40, max 200, latitudeNum 4 gives 40, 80, 120, 160, 200 from
			// bottom to top.
			float valueStep = (maxValue - minValue) / latitudeNum;
			textPaint.setTextAlign(Paint.Align.RIGHT);
			textPaint.setColor(latitudeFontColor);
			// Inclusive bound: latitudeNum + 1 lines, k = 0 on the bottom axis.
			for (int k = 0; k <= latitudeNum; k++) {
				float y = bottom - k * step;
				if (displayLatitude) {
					linePaint.setColor(latitudeColor);
					canvas.drawLine(left, y, right, y, linePaint);
				}
				if (displayAxisYTitle) {
					// Right-aligned 3dp left of the plot; subtracting half of ascent + descent
					// centers the text vertically on the grid line.
					canvas.drawText(formatValue(minValue + k * valueStep), left - 3 * density,
							y - (fm.ascent + fm.descent) / 2f, textPaint);
				}
			}
		}

		// 经线与X轴刻度
		if (longitudeNum > 0) {
			float step = (right - left) / longitudeNum;
			float lastLabelRight = -Float.MAX_VALUE;
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.setColor(longitudeFontColor);
			for (int k = 0; k < longitudeNum; k++) {
				// Vertical lines sit at the centers of longitudeNum equal columns, not on the
				// edges: with 4 the ratios are 0.125, 0.375, 0.625 and 0.875.
				float x = left + (k + 0.5f) * step;
				if (displayLongitude) {
					linePaint.setColor(longitudeColor);
					canvas.drawLine(x, top, x, bottom, linePaint);
				}
				if (displayAxisXTitle) {
					// The same ratio the line was placed at, so a subclass can map it to the data
					// under that line.
					String title = getAxisXGraduate((k + 0.5f) / longitudeNum);
					if (title == null) {
						continue;
					}
					// A label may span several lines; the widest line sets its width for the
					// overlap test.
					String[] lines = title.split("\n");
					float width = 0;
					for (String line : lines) {
						width = Math.max(width, textPaint.measureText(line));
					}
					// 刻度文字重叠时跳过
					if (x - width / 2f < lastLabelRight + 4 * density) {
						continue;
					}
					// Only drawn labels move this limit, so a skipped label never blocks the one
					// after it.
					lastLabelRight = x + width / 2f;
					// Ascent is negative, so the first line's top sits 2dp below the axis.
					float baseline = bottom + 2 * density - fm.ascent;
					for (String line : lines) {
						canvas.drawText(line, x, baseline, textPaint);
						baseline += getFontHeight(textPaint);
					}
				}
			}
		}

		// 坐标轴
		linePaint.setColor(axisXColor);
		// Axes are drawn after the grid so they cover the lines beneath them.
		canvas.drawLine(left, bottom, right, bottom, linePaint);
		linePaint.setColor(axisYColor);
		canvas.drawLine(left, top, left, bottom, linePaint);

		// 标题
		if (!TextUtils.isEmpty(trackText)) {
			titlePaint.setColor(latitudeFontColor);
			titlePaint.setTextAlign(Paint.Align.LEFT);
			// Drawn at the same left inset as the plot plus 4dp, top 2dp below the view edge.
			canvas.drawText(trackText, left + 4 * density,
					2 * density - titlePaint.getFontMetrics().ascent, titlePaint);
		}
	}

	private String formatValue(float value) {
		// Whole numbers print without decimals (60.0 gives "60"), others with one decimal (62.5
		// gives "62.5").
		if (value == Math.round(value)) {
			return String.valueOf(Math.round(value));
		}
		// String.format uses the default locale, so the decimal mark follows the device language.
		return String.format("%.1f", value);
	}

	/* ---------------- 联动 ---------------- */

	/**
	 * 添加联动的图表；已添加过的(或自己)忽略
	 */
	@Override
	public void addNotify(ITouchEventResponse response) {
		if (response == null || response == this || notifyList.contains(response)) {
			return;
		}
		notifyList.add(response);
	}

	@Override
	public void removeNotify(int position) {
		// An index outside the list is ignored.
		if (position >= 0 && position < notifyList.size()) {
			notifyList.remove(position);
		}
	}

	@Override
	public void removeAllNotify() {
		notifyList.clear();
	}

	@Override
	public void notifyEventAll(GridChart chart) {
		// Every listener gets the same chart object, in the order they were added.
		for (ITouchEventResponse response : notifyList) {
			response.notifyEvent(chart);
		}
	}

	/**
	 * 被联动的图表通知：重画(不再向外通知)
	 */
	@Override
	public void notifyEvent(GridChart chart) {
		// The base chart only redraws; subclasses copy the source's state first and then call
		// this.
		postInvalidate();
	}

	protected List<ITouchEventResponse> getNotifyList() {
		// The list itself is returned, so a subclass iterating it sees the current links.
		return notifyList;
	}

	/* ---------------- 样式 ---------------- */

	public void setAxisXColor(int axisXColor) {
		// Each setter stores the value and queues a redraw; postInvalidate does not draw
		// immediately.
		this.axisXColor = axisXColor;
		postInvalidate();
	}

	public void setAxisYColor(int axisYColor) {
		this.axisYColor = axisYColor;
		postInvalidate();
	}

	public void setLatitudeColor(int latitudeColor) {
		this.latitudeColor = latitudeColor;
		postInvalidate();
	}

	public void setLongitudeColor(int longitudeColor) {
		this.longitudeColor = longitudeColor;
		postInvalidate();
	}

	public void setLatitudeFontColor(int latitudeFontColor) {
		this.latitudeFontColor = latitudeFontColor;
		postInvalidate();
	}

	public void setLongitudeFontColor(int longitudeFontColor) {
		this.longitudeFontColor = longitudeFontColor;
		postInvalidate();
	}

	/**
	 * 左边距(dp)
	 */
	public void setAxisMarginLeft(float axisMarginLeft) {
		this.axisMarginLeft = axisMarginLeft;
		postInvalidate();
	}

	/**
	 * 右边距(dp)
	 */
	public void setAxisMarginRight(float axisMarginRight) {
		this.axisMarginRight = axisMarginRight;
		postInvalidate();
	}

	public void setDisplayAxisXTitle(boolean displayAxisXTitle) {
		this.displayAxisXTitle = displayAxisXTitle;
		postInvalidate();
	}

	public void setDisplayAxisYTitle(boolean displayAxisYTitle) {
		this.displayAxisYTitle = displayAxisYTitle;
		postInvalidate();
	}

	public void setDisplayLatitude(boolean displayLatitude) {
		this.displayLatitude = displayLatitude;
		postInvalidate();
	}

	public void setDisplayLongitude(boolean displayLongitude) {
		this.displayLongitude = displayLongitude;
		postInvalidate();
	}

	public void setLatitudeNum(int latitudeNum) {
		// Zero or less skips the horizontal lines and Y labels entirely.
		this.latitudeNum = latitudeNum;
		postInvalidate();
	}

	public void setLongitudeNum(int longitudeNum) {
		// Zero or less skips the vertical lines and X labels entirely.
		this.longitudeNum = longitudeNum;
		postInvalidate();
	}

	public void setMaxValue(float maxValue) {
		// Min and max are only read at draw time, so they can be set in either order.
		this.maxValue = maxValue;
		postInvalidate();
	}

	public void setMinValue(float minValue) {
		this.minValue = minValue;
		postInvalidate();
	}

	/**
	 * 图表标题
	 */
	public void setTrackText(String trackText) {
		// Setting or clearing the title also moves the plot top, shifting all data vertically.
		this.trackText = trackText;
		postInvalidate();
	}
}
