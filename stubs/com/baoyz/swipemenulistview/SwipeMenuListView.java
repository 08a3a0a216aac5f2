// Stand-in for SwipeMenuListView of the SwipeMenuListView library (com.baoyz.swipemenulistview).
// Written from the app's callers (FamilyListActivity, ReportListActivity, HabitListActivity,
// ReminderListActivity), not from the library's source.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows open a menu when dragged sideways: a drag to the left past the touch slop
 * moves the row with the finger, and on release the row opens when at least half of the menu
 * shows, else it closes. Only one row is open; a touch anywhere but on its menu closes it (that
 * touch does nothing else). A tap on a menu button calls the listener with the row's position, its
 * menu and the button's index; the row closes unless the listener returns true.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;

    private final int touchSlop;
    private SwipeMenuLayout openLayout;
    private SwipeMenuLayout touchedLayout;
    private float downX;
    private float downY;
    private int downOffset;
    private boolean swiping;
    private boolean blocking;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openLayout = null;
        super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter, this));
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
        // Rows already built get the new creator's menu.
        invalidateViews();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    SwipeMenuCreator getMenuCreator() {
        return menuCreator;
    }

    void onMenuItemClick(SwipeMenuLayout layout, int index) {
        boolean keepOpen = false;
        if (onMenuItemClickListener != null) {
            keepOpen = onMenuItemClickListener.onMenuItemClick(layout.getPosition(), layout.getMenu(), index);
        }
        if (!keepOpen) {
            layout.close();
            if (openLayout == layout) {
                openLayout = null;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                swiping = false;
                blocking = false;
                downX = x;
                downY = y;
                touchedLayout = layoutAt(x, y);
                if (openLayout != null && openLayout.isOpen()
                        && !(touchedLayout == openLayout && isInMenu(openLayout, x))) {
                    openLayout.close();
                    openLayout = null;
                    blocking = true;
                    return true;
                }
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                if (blocking) {
                    return true;
                }
                if (swiping) {
                    touchedLayout.setMenuOffset(downOffset + (int) (downX - x));
                    return true;
                }
                float dx = x - downX;
                if (touchedLayout != null && touchedLayout.getMenuWidth() > 0
                        && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(y - downY)) {
                    swiping = true;
                    downOffset = touchedLayout.getScrollX();
                    // The list and the row stop what the gesture started (press, long press,
                    // scroll).
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    touchedLayout.setMenuOffset(downOffset + (int) (downX - x));
                    return true;
                }
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (blocking) {
                    blocking = false;
                    return true;
                }
                if (swiping) {
                    swiping = false;
                    touchedLayout.setMenuOffset(downOffset + (int) (downX - x));
                    if (touchedLayout.getScrollX() * 2 >= touchedLayout.getMenuWidth()) {
                        touchedLayout.open();
                        openLayout = touchedLayout;
                    } else {
                        touchedLayout.close();
                        if (openLayout == touchedLayout) {
                            openLayout = null;
                        }
                    }
                    return true;
                }
                return super.dispatchTouchEvent(ev);
            default:
                if (blocking || swiping) {
                    return true;
                }
                return super.dispatchTouchEvent(ev);
        }
    }

    private SwipeMenuLayout layoutAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        Object child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
    }

    /** Whether x (list coordinates) falls on the shown part of the row's menu. */
    private boolean isInMenu(SwipeMenuLayout layout, float x) {
        return x - layout.getLeft() >= layout.getWidth() - layout.getScrollX();
    }
}
