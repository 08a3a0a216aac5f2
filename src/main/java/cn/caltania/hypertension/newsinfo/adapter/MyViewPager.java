/*
 * A ViewPager that decides, gesture by gesture, whether its parent may steal touch events. It
 * records the raw position on down, and on each move compares the offset against thresholds to
 * tell the parent to stop or resume intercepting. Up or cancel clears the flag, and every event
 * still goes on to the normal ViewPager dispatch.
 */
package cn.caltania.hypertension.newsinfo.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

public class MyViewPager extends ViewPager {

	private ViewParent mPager;
	private float downX;
	private float moveX;
	private float downY;
	private float moveY;
	/**
	 * Once set by a move, this stays true until up or cancel, so later moves skip the threshold
	 * test.
	 */
	private boolean isViewpagerScoll = false;

	public MyViewPager(Context context) {

		super(context);

	}

	public MyViewPager(Context context, AttributeSet attrs) {

		super(context, attrs);

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		mPager = getParent();

		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN:
			System.out.println("outter ACTION_DOWN");
			downX = ev.getRawX();
			downY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			moveX = ev.getRawX();
			moveY = ev.getRawY();

			// once a horizontal swipe has started, keep the parent from intercepting
			if(isViewpagerScoll){
				mPager.requestDisallowInterceptTouchEvent(true);
				return super.dispatchTouchEvent(ev); 
			}

			// Example: moving 12 right and 3 down claims the gesture, but 12 right and 6 down
			// hands it back to the parent.
			if (Math.abs(moveX - downX) > 10 && Math.abs(moveY - downY) < 5) {

				mPager.requestDisallowInterceptTouchEvent(true);
				isViewpagerScoll = true;
			} else {

				mPager.requestDisallowInterceptTouchEvent(false);
				isViewpagerScoll = false;

			}

			break;

		case MotionEvent.ACTION_CANCEL:
			isViewpagerScoll = false;
			break;
		case MotionEvent.ACTION_UP:			
			isViewpagerScoll = false;
			break;
		default:
			break;
		}
		
		return super.dispatchTouchEvent(ev);
	}

}
