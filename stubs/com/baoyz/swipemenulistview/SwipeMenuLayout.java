// Part of the stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview): the row
// that SwipeMenuListView puts around each adapter view. Written for the app, not from the
// library's source.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A horizontal row holding the adapter's view at full width and, right of it (outside the row),
 * the menu buttons. Opening scrolls the row left by the menu's width so the buttons show.
 */
class SwipeMenuLayout extends LinearLayout {

    private final SwipeMenuListView listView;
    private final LinearLayout menuView;
    private View contentView;
    private SwipeMenu menu;
    private SwipeMenuCreator menuCreator;
    private int menuWidth;
    private int position;

    SwipeMenuLayout(Context context, SwipeMenuListView listView) {
        super(context);
        this.listView = listView;
        setOrientation(HORIZONTAL);
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        menuView = new LinearLayout(context);
        menuView.setOrientation(HORIZONTAL);
        addView(menuView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
    }

    /**
     * Puts the adapter's view for this position in the row, (re)builds the menu when the row's
     * view type or the list's creator changed, and shows the row closed.
     */
    void bind(View content, int position, int viewType, SwipeMenuCreator creator) {
        this.position = position;
        if (content != contentView) {
            if (contentView != null) {
                removeView(contentView);
            }
            ViewGroup.LayoutParams old = content.getLayoutParams();
            int height = old != null ? old.height : LayoutParams.WRAP_CONTENT;
            addView(content, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
            contentView = content;
        }
        if (menu == null || menu.getViewType() != viewType || menuCreator != creator) {
            buildMenu(viewType, creator);
        }
        close();
    }

    private void buildMenu(int viewType, SwipeMenuCreator creator) {
        menu = new SwipeMenu(viewType);
        menuCreator = creator;
        if (creator != null) {
            creator.create(menu);
        }
        menuView.removeAllViews();
        menuWidth = 0;
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            menuView.addView(createItemView(items.get(i), i));
            menuWidth += items.get(i).getWidth();
        }
        menuView.getLayoutParams().width = menuWidth;
        menuView.requestLayout();
    }

    private View createItemView(SwipeMenuItem item, final int index) {
        Context context = getContext();
        LinearLayout itemView = new LinearLayout(context);
        itemView.setOrientation(VERTICAL);
        itemView.setGravity(Gravity.CENTER);
        itemView.setLayoutParams(new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
        if (item.getBackground() != null) {
            itemView.setBackgroundDrawable(item.getBackground());
        }
        if (item.getIcon() != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(item.getIcon());
            itemView.addView(icon, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
        }
        if (item.getTitle() != null) {
            TextView title = new TextView(context);
            title.setText(item.getTitle());
            title.setGravity(Gravity.CENTER);
            if (item.getTitleSize() > 0) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            }
            title.setTextColor(item.getTitleColor());
            itemView.addView(title, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
        }
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.onMenuItemClick(SwipeMenuLayout.this, index);
            }
        });
        // A focusable view in a row would stop the list's own item clicks.
        itemView.setFocusable(false);
        return itemView;
    }

    View getContentView() {
        return contentView;
    }

    SwipeMenu getMenu() {
        return menu;
    }

    int getPosition() {
        return position;
    }

    int getMenuWidth() {
        return menuWidth;
    }

    /** Shows the first {@code offset} pixels of the menu (0 = closed, menu width = open). */
    void setMenuOffset(int offset) {
        // The row jumps straight to the new offset, so opening and closing are not animated,
        // unlike the library, whose rows animate them with a scroller.
        scrollTo(Math.max(0, Math.min(menuWidth, offset)), 0);
    }

    boolean isOpen() {
        return getScrollX() > 0;
    }

    void open() {
        setMenuOffset(menuWidth);
    }

    void close() {
        setMenuOffset(0);
    }
}
