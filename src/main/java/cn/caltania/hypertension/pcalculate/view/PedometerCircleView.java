/*
 * Draws a step-progress ring inside a square whose side is the smaller of the view's width and
 * height. onDraw sets w and h, then paints a filled disc, a full-circle track and a progress arc
 * that starts at twelve o'clock and runs clockwise, with a dot at its end. The arc length comes
 * from the PedometerCircle passed to setPedometerCircle; until one is set, only the disc and the
 * track appear. Colours, stroke width and padding come from styled attributes, falling back to
 * resource colours and to 6 and 10 pixels.
 */
package cn.caltania.hypertension.pcalculate.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.pcalculate.bean.PedometerCircle;

public class PedometerCircleView extends View {

    public PedometerCircle pedometerCircle;

    /**
     * Distance of the end dot from the centre, set in ondrawCirclePre from getWidth() and read by
     * ss.
     */
    float r;
    /**
     * Set together with h on every draw to the same smaller side, so the two are always equal
     * after onDraw.
     */
    public int w;

    public void setPedometerCircle(PedometerCircle pedometerCircle) {
        this.pedometerCircle = pedometerCircle;
    }

    private int pedometer_circle_back;
    private int pedometer_circle_pre;
    private int pedometer_circle_pie_back;

    /**
     * Used both as the track and arc thickness and as the radius of the end dot.
     */
    private float stroke_circle;
    public float stepAngle;        //线条合旋转小球的角度
    private float padding;        //四边的留白

    public int h;

    public PedometerCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The indices 0 to 4 are positions within R.styleable.PedometerCircleView, so reordering
        // that attribute declaration changes which value lands in each field.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.PedometerCircleView, 0, 0);
        pedometer_circle_back = a.getColor(1, getResources().getColor(R.color.pedometer_circle_back));
        pedometer_circle_pre = a.getColor(2, getResources().getColor(R.color.pedometer_circle_pre));
        pedometer_circle_pie_back = a.getColor(3, getResources().getColor(R.color.pedometer_circle_pie_back));
        // getDimension returns pixels, so the defaults of 6 and 10 are raw pixels rather than dp.
        stroke_circle = a.getDimension(4, 6);
        padding = a.getDimension(0, 10);
    }

    public PedometerCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.PedometerCircleView, 0, 0);
        pedometer_circle_back = a.getColor(1, getResources().getColor(R.color.pedometer_circle_back));
        pedometer_circle_pre = a.getColor(2, getResources().getColor(R.color.pedometer_circle_pre));
        pedometer_circle_pie_back = a.getColor(3, getResources().getColor(R.color.pedometer_circle_pie_back));
        stroke_circle = a.getDimension(4, 6);
        padding = a.getDimension(0, 10);
    }

    /**
     * Reads no attributes, so all three colours stay 0 (transparent) and stroke and padding stay
     * 0.
     */
    public PedometerCircleView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 设置缓存的宽高
        h = getWidth() < getHeight() ? getWidth() : getHeight();
        w = getWidth() < getHeight() ? getWidth() : getHeight();

        //绘制背景板
        onDrawCircleBack(canvas);
        //绘制圓環
        onDrawCircle(canvas);
        //绘制進度
        ondrawCirclePre(canvas);
    }

    /**
     * 绘制背景圆
     *
     * @param canvas
     */
    public void onDrawCircleBack(Canvas canvas) {
        RectF oval2 = new RectF();
        oval2.left = padding;
        oval2.top = padding;
        oval2.right = w - padding;
        oval2.bottom = h - padding;

        Paint backPaint = new Paint();
        backPaint.reset();
        backPaint.setAntiAlias(true);
        backPaint.setColor(pedometer_circle_pie_back);
        backPaint.setStyle(Paint.Style.FILL);
        canvas.drawArc(oval2, -90, 360, false, backPaint);
    }


    /**
     * 绘制圆环
     *
     * @param canvas
     */
    public void onDrawCircle(Canvas canvas) {
        RectF oval = new RectF();
        // Stroke is centred on the path, so insetting by half the stroke puts the ring's outer
        // edge on the disc's edge.
        oval.left = padding + stroke_circle / 2;
        oval.top = padding + stroke_circle / 2;
        oval.right = w - stroke_circle / 2 - padding;
        oval.bottom = h - stroke_circle / 2 - padding;

        Paint paint1 = new Paint();
        paint1.reset();
        paint1.setAntiAlias(true);
        paint1.setColor(pedometer_circle_back);
        paint1.setStyle(Paint.Style.STROKE);
        paint1.setStrokeWidth(stroke_circle);
        canvas.drawArc(oval, -90, 360, false, paint1);
    }


    /**
     * 绘制进度圆环
     *
     * @param canvas
     */
    @SuppressLint("UseValueOf")
    public void ondrawCirclePre(Canvas canvas) {
        RectF oval1 = new RectF();
        Paint paint2 = new Paint();
        oval1.left = padding + stroke_circle / 2;
        oval1.top = padding + stroke_circle / 2;
        oval1.right = w - stroke_circle / 2 - padding;
        oval1.bottom = h - stroke_circle / 2 - padding;
        // Taken from getWidth() rather than w: for a 300-wide square view with padding 10, r is
        // 140, while the track path radius is 140 minus half the stroke.
        r = (getWidth() - 2 * padding) / 2;
        // 第一步：重置 、抗锯齿 、画笔颜色、画笔样式---描边、画笔宽度
        paint2.reset();
        paint2.setAntiAlias(true);
        paint2.setColor(pedometer_circle_pre);
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setStrokeWidth(stroke_circle);

        // 绘制弧长、终点小圆环
        if (pedometerCircle != null) {
            int showSteps = pedometerCircle.getViewSteps();
            // Clamping stops the sweep from going past one full turn.
            if (showSteps > 10000) {
                showSteps = 10000;
            }
            // 0.036 degrees per step makes 10000 steps equal 360; for example, 2500 steps gives 90
            // degrees, a quarter ring ending at three o'clock.
            stepAngle = showSteps * 0.036f;                // 10000步为一整圈
            canvas.drawArc(oval1, -90, stepAngle, false, paint2);

            // 修改画笔FILL_AND_STROKE 填特充+绘制
            paint2.setStyle(Paint.Style.FILL_AND_STROKE);

            // 绘制着色特效小圆环
            ss(canvas, paint2, stepAngle, 0f, 0f);

        }
    }


    /**
     * 在圆环上指定角度（从顶部顺时针）处绘制小圆；角度不在0至360之间时使用传入的坐标
     */
    public void ss(Canvas canvas, Paint circlePaint, double angle, float sAgle, float mArcFinishRadians) {
        float x = sAgle;
        float y = mArcFinishRadians;

        // Angle is measured clockwise from the top, so sine gives the horizontal offset and cosine
        // the vertical one.
        float xPos = (float) (r * Math.sin(Math.PI * angle / 180));
        float yPos = (float) (r * Math.cos(Math.PI * angle / 180));

        // The quadrant branches restore the signs that abs removed, giving x = w/2 + r·sin and y =
        // h/2 − r·cos. For example, angle 90 takes the second branch with xPos = r and yPos near
        // 0, which puts the dot at (w/2 + r, h/2).
        if (angle >= 0 && angle < 90) {
            x = w / 2 + Math.abs(xPos);
            y = h / 2 - Math.abs(yPos);
        } else if (angle >= 90 && angle < 180) {
            x = w / 2 + Math.abs(xPos);
            y = h / 2 + Math.abs(yPos);
        } else if (angle >= 180 && angle < 270) {
            x = w / 2 - Math.abs(xPos);
            y = h / 2 + Math.abs(yPos);
        } else if (angle >= 270 && angle < 360) {
            x = w / 2 - Math.abs(xPos);
            y = h / 2 - Math.abs(yPos);
        }

        // The radius equals the stroke width, so the dot is twice as wide as the ring is thick.
        canvas.drawCircle(x, y, stroke_circle, circlePaint);
    }
}
