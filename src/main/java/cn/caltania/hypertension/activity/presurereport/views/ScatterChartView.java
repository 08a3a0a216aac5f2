/*
 * Draws a square scatter chart of integer points. onDraw rounds the data range outward to
 * multiples of ten and derives pixels-per-unit scales from it. It then draws the axes with ticks
 * and labels, and finally one filled diamond per point. The plot area spans from one eighth to
 * seven eighths of the screen width on both axes, and the view always measures itself as a
 * screen-width square. setPoints swaps the data and schedules a redraw; nothing is drawn while the
 * list is empty.
 */
package cn.caltania.hypertension.activity.presurereport.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import cn.caltania.hypertension.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ScatterChartView extends View {

    private Context context;


    private Paint pointPaint;
    private Paint linePaint;
    private Paint coordinatePaint;
    private Paint numberPaint;
    /**
     * Pixels per data unit on each axis, recomputed on every draw from the rounded range.
     */
    private float unitX = 0;
    private float unitY = 0;

    private int startX;
    private int startY;
    /**
     * Axis bounds in data units, multiples of ten once generateCoordinateXY runs; these initial
     * values are replaced before any drawing because onDraw returns early when there are no
     * points.
     */
    private int coordinateStartX = 60;
    private int coordinateStartY = 100;
    private int coordinateStopX = 110;
    private int coordinateStopY = 150;
    private int screenWidth;
    private List<Point> points = new ArrayList<>();

    public ScatterChartView(Context context) {
        super(context);
        init(context);
    }

    public ScatterChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScatterChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        pointPaint = new Paint();
        linePaint = new Paint();
        coordinatePaint = new Paint();
        numberPaint = new Paint();

        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // All sizes derive from the display width, not from the view's measured size.
        screenWidth = manager.getDefaultDisplay().getWidth();

        pointPaint.setColor(Color.CYAN);
        pointPaint.setAntiAlias(true);

        linePaint.setColor(Color.GRAY);
        linePaint.setAntiAlias(true);

        coordinatePaint.setColor(Color.BLACK);
        coordinatePaint.setAntiAlias(true);

        numberPaint.setColor(Color.BLACK);
        numberPaint.setAntiAlias(true);
        // Integer division: a 1080-pixel-wide screen gives a 36-pixel label size.
        numberPaint.setTextSize(screenWidth / 30);
    }

    /**
     * Bounds must be computed before the scales, since unitX and unitY divide by their spans; each
     * span is at least ten because each stop lies one step of ten above the rounded-down maximum.
     * Example: width 1080 and x range 60..130 gives unitX = 810 / 70 ≈ 11.57 pixels per unit.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points.size() <= 0)
            return;

        generateCoordinateXY();
        unitX = screenWidth * 3 / 4f / (coordinateStopX - coordinateStartX);
        unitY = screenWidth * 3 / 4f / (coordinateStopY - coordinateStartY);
        // For a 1080 width the origin sits at (135, 945), so data y grows upward by subtracting
        // from startY.
        startX = (screenWidth / 8);
        startY = (screenWidth * 7 / 8);

        drawCoordinate(canvas);
        drawPoints(canvas);
    }

    /**
     * Finds the min and max of each coordinate, floors the minimum to a multiple of ten and takes
     * the multiple of ten just above the maximum's tens. Example: x values 63 and 128 give 60 and
     * 130; a maximum of exactly 130 gives 140.
     */
    private void generateCoordinateXY() {
        int minX = points.get(0).x;
        int minY = points.get(0).y;
        int maxX = points.get(0).x;
        int maxY = points.get(0).y;

        for (Point point : points) {
            if (minX > point.x)
                minX = point.x;
            if (minY > point.y)
                minY = point.y;
            if (maxX < point.x)
                maxX = point.x;
            if (maxY < point.y)
                maxY = point.y;
        }

        coordinateStartX = minX / 10;
        coordinateStartY = minY / 10;
        coordinateStopX = maxX / 10 + 1;
        coordinateStopY = maxY / 10 + 1;

        coordinateStartX *= 10;
        coordinateStartY *= 10;
        coordinateStopX *= 10;
        coordinateStopY *= 10;

    }

    /**
     * Keeps the caller's list itself; invalidate() leads to onDraw, which recomputes all bounds
     * from it.
     */
    public void setPoints(List<Point> points) {
        this.points = points;
        invalidate();
    }

    /**
     * Draws the vertical and horizontal axes and the origin labels, then one tick every ten units.
     * X ticks hang screenWidth/72 below the axis, while y ticks run as grid lines from the right
     * edge to just left of the axis. The tick count is span/10, e.g. 70/10 = 7 ticks for 60..130.
     */
    private void drawCoordinate(Canvas canvas) {
        coordinatePaint.setStrokeWidth(ViewUtils.dip2px(context, 1));
        canvas.drawLine(startX, startY, startX, screenWidth / 8, coordinatePaint);
        canvas.drawLine(startX, startY, screenWidth * 7 / 8, startY, coordinatePaint);
        drawTextAtXPosition(canvas, startX, startY, "" + coordinateStartX);
        drawTextAtYPosition(canvas, startX, startY, "" + coordinateStartY);
        for (int i = 0; i < (coordinateStopX - coordinateStartX) / 10; i++) {
            int stopX = (int) ((i + 1) * 10 * unitX + startX);
            int stopY = startY + screenWidth / 72;
            canvas.drawLine(stopX, startY, stopX, stopY, coordinatePaint);
            drawTextAtXPosition(canvas, stopX, startY, "" + (coordinateStartX + (i + 1) * 10));
        }
        for (int i = 0; i < (coordinateStopY - coordinateStartY) / 10; i++) {
            int stopY = (int) (startY - (i + 1) * 10 * unitY);
            int stopX = startX - screenWidth / 72;
            canvas.drawLine(screenWidth * 7 / 8, stopY, stopX, stopY, coordinatePaint);
            drawTextAtYPosition(canvas, startX, stopY, "" + (coordinateStartY + (i + 1) * 10));
        }
    }

    /**
     * Centres the label horizontally on x and puts its baseline below y by half the text height,
     * the tick length and 2dp, so it sits under the x-axis tick.
     */
    private void drawTextAtXPosition(Canvas canvas, int x, int y, String text) {
        Paint.FontMetrics fontRect = numberPaint.getFontMetrics();
        float height = (float) (Math.ceil(fontRect.descent - fontRect.top) + 2);
        canvas.drawText(text, (int) (x - numberPaint.measureText(text) / 2), (int) (y + height / 2 + screenWidth / 72 + ViewUtils.dip2px(context, 2)), numberPaint);
    }

    /**
     * Right-aligns the label so it ends tick length plus 2dp left of x. The baseline y + height/2
     * - (top + height) reduces to y - (bottom + top)/2, which centres the text box vertically on
     * y.
     */
    private void drawTextAtYPosition(Canvas canvas, int x, int y, String text) {
        Paint.FontMetrics fontRect = numberPaint.getFontMetrics();
        float height = (float) (Math.ceil(fontRect.bottom - fontRect.top));
        float width = numberPaint.measureText(text);
        canvas.drawText(text, (int) (x - width - screenWidth / 72 - ViewUtils.dip2px(context, 2)), (int) (y + height / 2 - (fontRect.top + height)), numberPaint);
    }

    /**
     * Maps each point to pixels with the same origin and scales as the axes, flipping y, and draws
     * a closed four-vertex diamond around it.
     */
    private void drawPoints(Canvas canvas) {
        pointPaint.setStrokeWidth(ViewUtils.dip2px(context, 0.1f));
        for (int index = 0; index < points.size(); index++) {
            int x = (int) ((points.get(index).x - coordinateStartX) * unitX + startX), y = (int) (startY - (points.get(index).y - coordinateStartY) * unitY);

            Point topPoint = new Point();
            Point leftPoint = new Point();
            Point rightPoint = new Point();
            Point bottomPoint = new Point();

            // Radius is half the smaller scale, floored at 2dp; with unitX 11.57 and unitY 16.2 it
            // starts at 5 pixels before the floor is applied.
            float unit = unitX > unitY ? unitY : unitX;
            int r = (int) (unit / 2);
            if (r < ViewUtils.dip2px(context, 2))
                r = ViewUtils.dip2px(context, 2);

            leftPoint.x = x - r;
            leftPoint.y = y;
            topPoint.x = x;
            topPoint.y = y + r;
            rightPoint.x = x + r;
            rightPoint.y = y;
            bottomPoint.x = x;
            bottomPoint.y = y - r;

            // Vertices run left, y + r, right, y - r, so the path traces a diamond, which the
            // Paint's default fill style fills.
            Path path = new Path();
            path.moveTo(leftPoint.x, leftPoint.y);
            path.lineTo(topPoint.x, topPoint.y);
            path.lineTo(rightPoint.x, rightPoint.y);
            path.lineTo(bottomPoint.x, bottomPoint.y);
            path.close();

            canvas.drawPath(path, pointPaint);
        }

    }

    /**
     * Ignores the measure specs and always requests a square as wide as the screen, matching the
     * coordinates computed from screenWidth.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(screenWidth, screenWidth);
    }
}
