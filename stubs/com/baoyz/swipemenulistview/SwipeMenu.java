// Stand-in for SwipeMenu of the SwipeMenuListView library (com.baoyz.swipemenulistview).
// Written from the app's callers, not from the library's source.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu items of one row, in the order they were added (the index passed to the item-click
 * listener).
 */
public class SwipeMenu {

    private final int viewType;
    private final List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

    SwipeMenu(int viewType) {
        this.viewType = viewType;
    }

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    /** The adapter's view type of the row this menu belongs to. */
    public int getViewType() {
        return viewType;
    }

    List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }
}
