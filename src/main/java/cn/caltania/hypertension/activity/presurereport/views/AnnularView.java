/*
 * Draws a proportional ring chart of colored slices with a caption in the middle. setParams stores
 * the values, colors, radius and caption, then asks for a new layout and a redraw. onMeasure sizes
 * the view as a square twice the radius across. onDraw turns the values into slice angles, paints
 * the slices with percentage labels, and covers the center with a white disc that holds the
 * caption. Drawing reads the radius, colors and caption that setParams stores, so that call comes
 * first.
 */
package cn.caltania.hypertension.activity.presurereport.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 圆形比例图
 */
public class AnnularView extends View {
    private Paint arcPaint;
    private Paint textPaint;
    private int radius;
    private String middleText;

    /**
     * numbers and colors stay index-aligned: colors entry i paints slice i, or colors holds a
     * single entry when every value was zero.
     */
    private List<Integer> numbers = new ArrayList<Integer>();
    private List<Integer> colors = new ArrayList<Integer>();

    public AnnularView(Context context) {
        super(context);
        init(context);
    }

    public AnnularView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AnnularView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawArcs(canvas);
    }

    // 画弧形
    private void drawArcs(Canvas canvas) {
        // -90 puts the first slice at 12 o'clock, because Canvas angles count clockwise from 3
        // o'clock.
        float mStartAngle = -90;// 起始角度
        float[] degrees = generateDegrees();
        RectF rect = new RectF(0, 0, radius * 2, radius * 2);
        int sumPer = 0;

        if (degrees.length > 0) {
            for (int i = 0; i < degrees.length; i++) {
                arcPaint.setColor(colors.get(i));
                float mDegree = degrees[i];

                canvas.drawArc(rect, mStartAngle, mDegree, true, arcPaint);

                // Percentages are truncated, and the last slice takes whatever is left so the
                // labels add up to 100: three equal values give 120° each, so the labels read 33,
                // 33 and 34.
                int per = (int) ((mDegree / 360) * 100);
                if (i == degrees.length - 1) {
                    per = 100 - sumPer;
                }
                sumPer += per;

                // Slices of 15° or less get no label.
                if (mDegree > 15) {
                    float r2 = radius * 3 / 4f;
                    // Adding 90 measures the slice's middle from 12 o'clock, so sin gives the
                    // rightward offset and cos the upward one. A middle of -90 (the top) yields dx
                    // 0 and dy r2, which puts the label straight above the center at three
                    // quarters of the radius.
                    double itemAngle = mStartAngle + mDegree * 0.5 + 90;
                    double radian = Math.toRadians(itemAngle);
                    double dx = r2 * Math.sin(radian);
                    double dy = r2 * Math.cos(radian);
                    float cx = (float) (radius + dx);
                    float cy = (float) (radius - dy);
                    textPaint.setTextSize(r2 / 5);
                    Paint.FontMetrics fm = textPaint.getFontMetrics();
                    float fontHeight = (float) Math.ceil(fm.bottom - fm.top);
                    // This equals cy - fontHeight/2 - fm.top, and fm.top is negative, so the
                    // text's top-to-bottom box is centered on cy.
                    float textBaseY = cy + fontHeight / 2 - (fm.top + fontHeight);
                    canvas.drawText(per + "%", cx, textBaseY, textPaint);
                }

                mStartAngle += mDegree;
            }
        } else {
            // This branch runs only when setParams dropped every value as zero and kept colors[0],
            // so one full circle of that color is drawn.
            arcPaint.setColor(colors.get(0));
            canvas.drawArc(rect, -90, 360, true, arcPaint);
        }

        // A white disc of half the radius hides the inner half of the slices and turns the pie
        // into a ring.
        arcPaint.setColor(Color.WHITE);
        canvas.drawCircle(radius, radius, radius / 2, arcPaint);

        // Integer division: a radius of 200 and a four-character caption give 100/4 = 25 px.
        textPaint.setTextSize((radius / 2) / middleText.length());
        textPaint.setColor(Color.BLACK);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float fontHeight = (float) Math.ceil(fm.bottom - fm.top);
        float textBaseY = radius + fontHeight / 2 - (fm.top + fontHeight);
        canvas.drawText(middleText, radius, textBaseY, textPaint);
    }

    // 计算扇形大小
    private float[] generateDegrees() {
        // Each slice gets value/sum × 360, except the last, which takes 360 minus the earlier
        // angles so float rounding leaves no gap: {1,1,2} gives 90, 90 and 180.
        float[] degrees = new float[numbers.size()];
        float start = 0;
        int sum = 0;
        for (int i : numbers) {
            sum += i;
        }
        for (int i = 0; i < numbers.size(); i++) {
            float d = (float) numbers.get(i) / (float) sum * 360;
            if (i != numbers.size() - 1) {
                degrees[i] = d;
            } else {
                degrees[i] = 360 - start;
            }
            start += d;
        }
        return degrees;
    }

    /*
     * 数据采集
     */
    public void setParams(int radius, int[] numberArr, int colors[],
                          String middleText) {
         this.numbers.clear();
         this.colors.clear();
        // Zero values are skipped together with their colors, so no empty slice is drawn and both
        // lists keep the same indexes. colors is read at each index of numberArr.
        for (int i = 0; i < numberArr.length; i++) {
            if (numberArr[i] != 0) {
                this.numbers.add(numberArr[i]);
                this.colors.add(colors[i]);
            }
        }
        if (this.numbers.size() == 0) {
            this.colors.add(colors[0]);
        }
        this.radius = radius;
        this.middleText = middleText;
        // requestLayout is needed because the measured size depends on radius.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored, so the view is 0×0 until a radius is set.
        setMeasuredDimension(radius * 2, radius * 2);
    }

    /*
     * 初始化
     */
    private void init(Context context) {
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }
}
