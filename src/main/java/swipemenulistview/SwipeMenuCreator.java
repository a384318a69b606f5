/*
 * Callback with one method, create, that is handed a SwipeMenu.
 */
package swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
