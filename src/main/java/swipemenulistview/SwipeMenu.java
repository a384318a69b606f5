/*
 * Holds the ordered buttons of one row's swipe menu; getMenuItems returns the live list, so later
 * additions show through it.
 */
package swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的滑动菜单, 由SwipeMenuCreator添加菜单项
 */
public class SwipeMenu {
    private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
