/*
 * Plots readings as white dots on the grid that MRBaseView draws. super.onDraw paints the
 * background first, then each HealthRecord becomes one dot, with dbp_value placing it on the X
 * axis and sbp_value on the Y axis. setHealthRecords keeps the given list and triggers a new
 * layout and a redraw.
 */
package cn.caltania.hypertension.activity.presurereport.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import cn.caltania.hypertension.bean.HealthRecord;
import cn.caltania.hypertension.util.ViewUtils;

import java.util.List;

/**
 * 我的测量 -- 测量结果 -- 趋势图
 * 
 */
public class MeatureResultChartView extends MRBaseView {

	private static final String TAG = "MeatureResultChartView";

	final Resources resources = getResources();
	private int CIRCLE=Color.WHITE;
	private Context mContext;

	public MeatureResultChartView(Context context) {
		super(context);
		init(context);
	}

	public MeatureResultChartView(Context context, AttributeSet attrs) {

		super(context, attrs);
		init(context);
	}

	public MeatureResultChartView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension((int) MeatureW, (int) MeatureH);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawCircle(canvas);
	}

	/**
	 * 画图
	 * 
	 * @param canvas
	 */
	private void drawCircle(Canvas canvas) {
		Paint paint = new Paint();
		paint.reset();
		paint.setAntiAlias(true);
		paint.setColor(CIRCLE);
		// A null or empty list leaves only the background.
		List<HealthRecord> list = healthRecords;
		if (list != null && list.size() > 0) {
			for (HealthRecord record : list) {
				canvas.drawCircle(getX(record.dbp_value),
						getY(record.sbp_value),
						ViewUtils.dip2px(mContext, 3f), paint);
			}
		}
	}

	/**
	 * Clamps to 60–130 and maps linearly across the seven columns: 95 gives 35/70, half the width,
	 * which is 3.5 columns right of startX.
	 */
	private float getX(int v) {
		float x = 0; 
		if(v>130){
			v=130;
		}else if(v<60){
			v=60;
		}
		x = (stopX - startX) * (v-60) / 70f;
		x = startX + x;
		return x;
	}

	/**
	 * Clamps to 90–240 and measures up from the bottom line, since y grows downward: 150 gives
	 * 60/150 = 0.4 of the height, two rows above stopY.
	 */
	private float getY(int v) {
		float y = 0;
		if(v>240){
			v=240;
		}else if(v<90){
			v=90;
		}
		
		y = (stopY - startY) * (v-90) / 150f;
		y = stopY - y;
		return y;
	}

	private List<HealthRecord> healthRecords;

	public void setHealthRecords(List<HealthRecord> records) {
		// The list is kept by reference, so later changes to it show on the next draw.
		healthRecords=records;
		requestLayout();
		invalidate();
	}

}
