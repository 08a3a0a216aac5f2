package cn.caltania.hypertension.frame.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nineoldandroids.view.ViewHelper;

/**
 * onTouchEvent is overridden without calling performClick, which is the lint warning this
 * suppresses.
 */
@SuppressLint("ClickableViewAccessibility")
public class SliddingMenuleft extends HorizontalScrollView {
	private ImageView close;
	private ViewGroup open;
	private int mScreenWidth;
	/**
	 * The right margin of the menu
	 */
	private int mMenuRightPadding = 0;
	/**
	 * The width of the dynamic setting menu
	 */
	private int mMenuWidth;
	/**
	 * Guards the one-time child lookup and width setup in onMeasure; setting it back to true
	 * through setmIsOnce makes the next measure pass redo that setup.
	 */
	private boolean mIsOnce = true;
	private boolean mIsOpen;
	private ViewGroup mMenuViewGroup;
	private ViewGroup mContentViewGroup;
	private LinearLayout mWapper;
	private static final String TAG = "SliddingMenuleft";
	private boolean choiceTag;

	public SliddingMenuleft(Context context) {
		this(context, null);
	}

	public SliddingMenuleft(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SliddingMenuleft(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		// Get the screen parameters to display metrics
		manager.getDefaultDisplay().getMetrics(outMetrics);
		mScreenWidth = outMetrics.widthPixels;


	}

	/**
	 * Act as ViewGroup, the control needs the width and height of the controls
	 * their own definition
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		/**
		 * The parameters of the first, internal view
		 */
		if (mIsOnce) {
			// Expects exactly one LinearLayout child holding the menu at index 0 and the content
			// at index 1; any other structure fails the casts or gives null.
			mWapper = (LinearLayout) getChildAt(0);
			mMenuViewGroup = (ViewGroup) mWapper.getChildAt(0);
			mContentViewGroup = (ViewGroup) mWapper.getChildAt(1);
			// Menu View width and height
			mMenuWidth = mMenuViewGroup.getLayoutParams().width = mScreenWidth * 2 / 3
					- mMenuRightPadding;
			// Content fills the whole screen, so the total scroll range is the menu width, and
			// scrollX equal to mMenuWidth means fully closed.
			mContentViewGroup.getLayoutParams().width = mScreenWidth;
			mIsOnce = false;
			// The menu stays invisible until a touch reaches onTouchEvent with choiceTag set.
			mMenuViewGroup.setVisibility(View.INVISIBLE);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Control deployment, one pass to control the internal View
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Re-hides the menu after every layout change, so an open menu closes on rotation or
		// resize while mIsOpen keeps its old value.
		if (changed) {
			// Will hide the menu
			this.scrollTo(mMenuWidth, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When choiceTag is false, every touch is consumed here as not handled and the content
		// cannot be scrolled by hand.
		if (isChoiceTag()) {
			mMenuViewGroup.setVisibility(View.VISIBLE);
			int action = ev.getAction();
			switch (action) {
			case MotionEvent.ACTION_UP:
				// Take the hidden side of the width
				int scrollX = getScrollX();
				// Snaps to the nearer end: with mMenuWidth 720, releasing at scrollX 400 closes
				// the menu and releasing at 300 opens it.
				if (scrollX >= mMenuWidth / 2) {
					this.smoothScrollTo(mMenuWidth, 0);
					mIsOpen = false;
				} else {
					// Show menu
					this.smoothScrollTo(0, 0);
					mIsOpen = true;
				}
				// open and close must have been set through setOpen and setClose before the first
				// release, or this throws NullPointerException.
				if (mIsOpen) {
					open.setVisibility(View.GONE);
					close.setVisibility(View.VISIBLE);
					mMenuViewGroup.setVisibility(View.VISIBLE);
					smoothScrollTo(0, 0);
				} else {
					open.setVisibility(View.VISIBLE);
					close.setVisibility(View.GONE);
					mMenuViewGroup.setVisibility(View.INVISIBLE);
					smoothScrollTo(mMenuWidth, 0);
				}
				// Intercept
				return true;
				
			}
			// Moves other than release go to the scroll view so the drag follows the finger.
			return super.onTouchEvent(ev);

		} else {
			mMenuViewGroup.setVisibility(View.GONE);
			mContentViewGroup.setVisibility(View.VISIBLE);
		} 
		return false;
	}

	/**
	 * Open the menu
	 */
	public void openMenu() {
		// Relies on mIsOpen matching the real scroll position; after an outside setmIsOpen call
		// this may do nothing.
		if (mIsOpen)
			return;
		this.smoothScrollTo(0, 0);
		mIsOpen = true;
	}

	/**
	 * Close menu
	 */
	public void closeMenu() {
		if (!mIsOpen)
			return;
		this.smoothScrollTo(mMenuWidth, 0);
		mIsOpen = false;
	}

	/**
	 * Switch menu
	 */
	public void toggleMenu() {
		if (mIsOpen) {
			closeMenu();
		} else {
			openMenu();
		}
	}

	/**
	 * Callback, sliding the overlay
	 * 
	 * @param l
	 * @param t
	 * @param oldl
	 * @param oldt
	 */

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The clamping below changes only the local l used for the animation, not the real scroll
		// position.
		super.onScrollChanged(l, t, oldl, oldt);

		// Open the left-draw menu
		if (l <= 0) {
			l = 0;
			this.setOverScrollMode(OVER_SCROLL_NEVER);
		}
		if (l >= mMenuWidth) {
			this.setOverScrollMode(OVER_SCROLL_NEVER);
			l = mMenuWidth;
		}
		// In order to set the menu from the left of the animation

		float scale = l * 1.0f / mMenuWidth;

		// The 0.0f factors turn the scaling off, so both scales stay at 1; change them to bring
		// back the zoom effect.
		float leftScale = 1 - scale * 0.0f;

		float rightScale = 1 + scale * 0.0f;

		// Moving the menu by its hidden amount keeps it pinned in place while the content slides
		// over it.
		ViewHelper.setTranslationX(mMenuViewGroup, mMenuWidth * scale * 1.0f);
		ViewHelper.setPivotX(mContentViewGroup, 0);
		ViewHelper.setScaleX(mContentViewGroup, rightScale);

		ViewHelper.setScaleX(mMenuViewGroup, leftScale);
		// Alpha goes from 1.0 fully open to 0.1 fully closed, for example 0.55 at half open.
		ViewHelper.setAlpha(mMenuViewGroup, (1 - scale) * 0.9f + 0.1f);

	}

	public boolean ismIsOpen() {
		return mIsOpen;
	}
	public void setmIsOpen(boolean b){
		mIsOpen=b;
	}
	
	public boolean ismIsOnce() {
		return mIsOnce;
	}
	public void setmIsOnce(boolean b){
		mIsOnce=b;
	}
	public boolean isChoiceTag() {
		return choiceTag;
	}

	public void setOpen(ViewGroup open) {
		this.open = open;
	}
	public void setClose(ImageView close) {
		this.close = close;
	}


	public void setChoiceTag(boolean choiceTag) {
		this.choiceTag = choiceTag;
	}

}
