// Stand-in for SwipeMenuCreator of the SwipeMenuListView library (com.baoyz.swipemenulistview).
// Written from the app's callers, not from the library's source.
package com.baoyz.swipemenulistview;

/**
 * Fills the menu of a row; called once for each row view that the list builds, with the row's
 * view type in {@link SwipeMenu#getViewType()}.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
