/*
 * Adds swipe-to-reveal menus to the rows of an XListView. setAdapter wraps the adapter in
 * MenuAdapter, which, once a menu creator is set, wraps each row in a horizontal MenuRow: the
 * adapter's view fills the width and the menu buttons sit off-screen to its right.
 * dispatchTouchEvent sees every gesture before the list does. A horizontal drag past the touch
 * slop cancels the list's own handling and scrolls the touched row, and on release the row snaps
 * open or shut. mOpenRow tracks the single open row; it is closed when another row is touched or a
 * button is pressed, and forgotten when its view is reused.
 */
package swipemenulistview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.elrovel.www.cf.view.XListView;

/**
 * 可左滑出菜单的XListView. 设置了SwipeMenuCreator后, 每行被包在一个横向的MenuRow里:
 * 左边是adapter的行, 右边(屏幕外)是菜单按钮, 横向滑动时滚动MenuRow露出菜单.
 * 回调里的position是adapter数据的位置(不含头部), 与onItemClick的position-1相同.
 */
public class SwipeMenuListView extends XListView {
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnSwipeListener mOnSwipeListener;
    /**
     * Pixels a finger must travel before a gesture is read as a swipe or a scroll.
     */
    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * Row's scrollX when the swipe began, so dragging an already open row starts from its open
     * offset.
     */
    private int mStartScrollX;
    /**
     * True from the move that claims a swipe until up or cancel; during that time the list itself
     * receives none of these events.
     */
    private boolean mSwiping;
    private MenuRow mTouchRow;// 正在触摸的行
    private MenuRow mOpenRow;// 菜单已打开的行

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        mOnMenuItemClickListener = onMenuItemClickListener;
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        mOnSwipeListener = onSwipeListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Wraps even without a creator, so a creator set later applies the next time rows are
        // built; a null adapter passes straight through.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                // Off any row, pointToPosition gives -1, the index is negative, and getChildAt
                // returns null; header rows are not MenuRows. Either way mTouchRow ends null and
                // no swipe can start.
                View child = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
                mTouchRow = child instanceof MenuRow ? (MenuRow) child : null;
                // Touching the open row itself leaves it open, so the drag can push it closed.
                if (mOpenRow != null && mOpenRow != mTouchRow) {// 按到别的行时关闭已打开的菜单
                    scrollRow(mOpenRow, 0);
                    mOpenRow = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // Decided once per gesture by the first move past the slop, e.g. with a slop of
                // 16, dx 30 and dy 10 start a swipe while dx 10 and dy 30 start a scroll. A scroll
                // clears mTouchRow, so later moves can't turn into a swipe.
                if (!mSwiping && mTouchRow != null && (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop)) {
                    if (Math.abs(dx) > Math.abs(dy)) {// 横向滑动: 开始拖动菜单, 取消列表自己的点击和滚动
                        mSwiping = true;
                        mStartScrollX = mTouchRow.getScrollX();
                        if (mOnSwipeListener != null) {
                            mOnSwipeListener.onSwipeStart(mTouchRow.position);
                        }
                        // The list has already seen the down and earlier moves; a synthetic cancel
                        // makes it drop its pressed state, pending click and scroll tracking.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        // Keeps a scrolling parent from taking over the rest of the horizontal
                        // gesture.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else {// 竖向滚动列表
                        mTouchRow = null;
                    }
                }
                if (mSwiping) {
                    // Moving left makes dx negative and raises scrollX, clamped to 0..menu width.
                    // E.g. start 0, dx -50 and a 120 px menu give 50; dx -200 gives 120.
                    int x = mStartScrollX - (int) dx;
                    mTouchRow.scrollTo(Math.max(0, Math.min(mTouchRow.menuView.getWidth(), x)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {// 拉出超过一半就打开, 否则关闭
                    mSwiping = false;
                    int menuWidth = mTouchRow.menuView.getWidth();
                    // Snaps past the halfway point. With a 120 px menu, scrollX 61 opens to 120,
                    // and 60 closes to 0.
                    boolean open = mTouchRow.getScrollX() > menuWidth / 2;
                    scrollRow(mTouchRow, open ? menuWidth : 0);
                    mOpenRow = open ? mTouchRow : null;
                    if (mOnSwipeListener != null) {
                        mOnSwipeListener.onSwipeEnd(mTouchRow.position);
                    }
                    // Consumed, so the list never sees this up and fires no item click for the
                    // swipe.
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void scrollRow(View row, int x) {
        // Animates the view's scrollX over 200 ms; callers mark the row open or closed at once,
        // not when the animation ends.
        ObjectAnimator.ofInt(row, "scrollX", x).setDuration(200).start();
    }

    /**
     * 一行: adapter的View + 菜单按钮
     */
    private class MenuRow extends LinearLayout {
        final SwipeMenu menu = new SwipeMenu();
        final LinearLayout menuView;
        View content;
        /**
         * Rewritten each time getView reuses the row; the button listeners read it at click time,
         * so a click reports the row's current item.
         */
        int position;

        MenuRow(Context context) {
            super(context);
            setBaselineAligned(false);
            // The creator fills this row's own menu once, at construction; a reused row keeps the
            // buttons it was built with.
            mMenuCreator.create(menu);
            menuView = new LinearLayout(context);
            int width = 0;
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                TextView button = new TextView(context);
                button.setGravity(Gravity.CENTER);
                button.setBackgroundDrawable(item.getBackground());
                if (item.getIcon() != 0) {
                    button.setCompoundDrawablesWithIntrinsicBounds(0, item.getIcon(), 0, 0);
                }
                if (item.getTitle() != null) {
                    button.setText(item.getTitle());
                    button.setTextSize(item.getTitleSize());
                    button.setTextColor(item.getTitleColor());
                }
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnMenuItemClickListener != null) {
                            mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
                        }
                        // Closes the row after a button press, whether or not a listener is set.
                        scrollRow(MenuRow.this, 0);
                        mOpenRow = null;
                    }
                });
                menuView.addView(button, new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
                // Adds up each button's width into the menu's total, e.g. buttons of 90 and 120 px
                // make 210; the swipe clamp later reads menuView.getWidth(), which matches this
                // total after layout.
                width += item.getWidth();
            }
            // 菜单宽度要写死: 行内容占满整行, 菜单排在它右边的屏幕外
            addView(menuView, new LayoutParams(width, LayoutParams.MATCH_PARENT));
        }

        void setContent(View view) {
            // Keeps the view in place when the adapter hands back the same one. Otherwise it swaps
            // the old content for the new at index 0, left of the menu, at full width and with the
            // view's own height or wrap_content.
            if (view != content) {
                if (content != null) {
                    removeView(content);
                }
                content = view;
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
            }
        }
    }

    /**
     * 把原adapter的行包进MenuRow, 其余都交给原adapter(包括数据变化的通知)
     */
    private class MenuAdapter extends BaseAdapter {
        private ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers register directly with the wrapped adapter, so its data-change notices
            // reach the list without passing through this wrapper.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Without a creator, rows pass through unwrapped.
            if (mMenuCreator == null) {
                return adapter.getView(position, convertView, parent);
            }
            // A convertView that is not a MenuRow is not reused; a new row is built around the
            // adapter's view.
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(parent.getContext());
            // Offers the previous content as convertView, so the wrapped adapter can reuse its own
            // view.
            row.setContent(adapter.getView(position, row.content, parent));
            row.position = position;
            // A reused row may still be scrolled open from another item. It is reset to closed,
            // and forgotten as the open row, so a later touch won't try to close it.
            row.scrollTo(0, 0);
            if (row == mOpenRow) {
                mOpenRow = null;
            }
            return row;
        }
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }
}
