/*
 * A ListView with pull-to-refresh at the top and load-more at the bottom, both reported through
 * IXListViewListener callbacks. onTouchEvent measures the drag and resizes a header container that
 * starts at zero height. Releasing past the header's content height starts a refresh, which lasts
 * until the caller invokes stopRefresh. Load-more starts from a tap on the footer or an upward
 * pull at the end of the list, and lasts until stopLoadMore. Load-more starts disabled with its
 * footer hidden, so callers turn it on with setPullLoadEnable.
 */
package com.elrovel.www.cf.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView. 头部用addHeaderView加在位置0, 所以数据的位置要减1.
 * 刷新: 在列表顶部下拉超过头部高度后松开; 加载更多: 点击底部"查看更多", 或在底部上拉后松开.
 */
public class XListView extends ListView {
    private IXListViewListener mListViewListener;
    /**
     * -1 means no gesture is being tracked; a release resets it to -1, so the next event seeds it
     * again.
     */
    private float mLastY = -1;
    /**
     * The Y where the gesture started; on release it measures how far the finger moved up, for
     * load-more.
     */
    private float mDownY;

    private LinearLayout mHeaderView;// 高度随下拉变化的头部容器
    private ProgressBar mHeaderProgress;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private int mHeaderHeight;// 头部内容的高度, 下拉超过它即松开刷新
    /**
     * The header container's current height in pixels; setHeaderHeight never lets it go below 0.
     */
    private int mVisibleHeight;
    private boolean mEnablePullRefresh = true;
    /**
     * Set from the release that starts a refresh until stopRefresh; while it is set, dragging does
     * not resize the header and the hint text stays unchanged.
     */
    private boolean mPullRefreshing = false;

    private TextView mFooterHint;
    private boolean mEnablePullLoad;
    /**
     * Stops onLoadMore from firing again before stopLoadMore has been called.
     */
    private boolean mPullLoading;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // 60dp, e.g. 90px at density 1.5; this is both the height of the header content and the
        // pull threshold.
        mHeaderHeight = (int) (60 * density);
        // 头部: 进度圈 + 提示文字 + 上次更新时间
        LinearLayout content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER);
        mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHeaderProgress.setVisibility(View.GONE);
        content.addView(mHeaderProgress);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER);
        texts.setPadding((int) (10 * density), 0, 0, 0);
        mHeaderHint = new TextView(context);
        mHeaderHint.setText("下拉刷新");
        texts.addView(mHeaderHint);
        mHeaderTime = new TextView(context);
        mHeaderTime.setTextSize(12);
        mHeaderTime.setVisibility(View.GONE);
        texts.addView(mHeaderTime);
        content.addView(texts);
        mHeaderView = new LinearLayout(context);
        // Bottom gravity pins the content to the container's bottom edge, so a partly opened
        // header shows the lower part of the content first.
        mHeaderView.setGravity(Gravity.BOTTOM);
        mHeaderView.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeaderHeight));
        // ListView 把头部的高度 0 当作不限, 所以头部本身包住内容, 里面的容器从高度 0 开始
        LinearLayout header = new LinearLayout(context);
        header.addView(mHeaderView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The header is added as not selectable, so tapping it does nothing.
        addHeaderView(header, null, false);
        // 底部: "查看更多", 不能加载时隐藏
        LinearLayout footer = new LinearLayout(context);
        mFooterHint = new TextView(context);
        mFooterHint.setGravity(Gravity.CENTER);
        mFooterHint.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
        mFooterHint.setText("查看更多");
        mFooterHint.setVisibility(View.GONE);
        mFooterHint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(mFooterHint, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The footer is also not selectable; only mFooterHint's own click listener reacts to taps.
        addFooterView(footer, null, false);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
    }

    /**
     * While load-more is disabled, neither a tap on the footer nor an upward pull starts loading.
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mFooterHint.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    /**
     * Collapses the header and hides the spinner; it does nothing unless a refresh is in progress.
     */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderProgress.setVisibility(View.GONE);
            setHeaderHeight(0);
        }
    }

    /**
     * Only restores the footer text; it also does nothing when no load is in progress.
     */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterHint.setText("查看更多");
        }
    }

    /**
     * The time string is shown exactly as given; the view does not format or store it.
     */
    public void setRefreshTime(String time) {
        mHeaderTime.setText("上次更新:" + time);
        mHeaderTime.setVisibility(View.VISIBLE);
    }

    /**
     * Negative heights clamp to 0, so dragging back above the starting point closes the header
     * instead of setting a negative layout height.
     */
    private void setHeaderHeight(int height) {
        mVisibleHeight = Math.max(0, height);
        ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
        lp.height = mVisibleHeight;
        mHeaderView.setLayoutParams(lp);
        // During a refresh the hint keeps "正在加载..." instead of switching back to the pull prompts.
        if (!mPullRefreshing) {
            // The test is strictly greater, so at exactly 90px (density 1.5) the hint still says
            // to keep pulling.
            mHeaderHint.setText(mVisibleHeight > mHeaderHeight ? "松开刷新" : "下拉刷新");
        }
    }

    private void startLoadMore() {
        // Footer taps and upward pulls both pass through this check, so a second trigger while a
        // load is running is ignored.
        if (mEnablePullLoad && !mPullLoading) {
            mPullLoading = true;
            mFooterHint.setText("正在加载...");
            if (mListViewListener != null) {
                mListViewListener.onLoadMore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {// 按下的事件可能被子View拿走, 所以在第一个收到的事件记下位置
            mLastY = mDownY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = mDownY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The distance moved since the previous event; positive when the finger moves
                // down.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header only starts to grow on a downward move while the list is at its top;
                // once the header is open, upward moves shrink it again.
                if (mEnablePullRefresh && !mPullRefreshing && isAtTop()
                        && (mVisibleHeight > 0 || deltaY > 0)) {
                    // The drag is damped by 1.8: moving the finger 180px adds 100px to the header.
                    setHeaderHeight((int) (mVisibleHeight + deltaY / 1.8f));
                    // Pins the list to its first row, so the growing header pushes the rows down
                    // instead of the list scrolling.
                    setSelection(0);
                }
                break;
            default:// 松开或取消
                // Every action other than down and move lands here, including up and cancel.
                mLastY = -1;
                // During a refresh a release leaves the header at its fixed height.
                if (mPullRefreshing) {
                    break;
                }
                // Released past the threshold: the header snaps to exactly the content height and
                // a refresh starts, e.g. a 120px pull settles at 90px.
                if (mEnablePullRefresh && mVisibleHeight > mHeaderHeight) {
                    mPullRefreshing = true;
                    setHeaderHeight(mHeaderHeight);
                    mHeaderHint.setText("正在加载...");
                    mHeaderProgress.setVisibility(View.VISIBLE);
                    if (mListViewListener != null) {
                        mListViewListener.onRefresh();
                    }
                } else if (mVisibleHeight > 0) {
                    // Released short of the threshold: the header collapses and no refresh starts.
                    setHeaderHeight(0);
                } else if (getLastVisiblePosition() == getCount() - 1 && mDownY - ev.getRawY() > mHeaderHeight / 2) {
                    // Reached only when the header is closed, the last position (the footer) is
                    // visible, and the finger moved up by more than half the header height, e.g.
                    // more than 45px at density 1.5.
                    startLoadMore();
                }
                break;
        }
        // The base ListView still receives every event, so normal scrolling and flinging keep
        // working alongside the header logic.
        return super.onTouchEvent(ev);
    }

    /**
     * 列表在顶部: 头部在, 或高度为 0 的头部没排进来而第一行在顶上 (不在触摸模式时选中第一行就这样)
     */
    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0
                || getFirstVisiblePosition() == 1 && getChildCount() > 0 && getChildAt(0).getTop() >= 0;
    }

    /**
     * 下拉刷新和加载更多的回调
     */
    public interface IXListViewListener {
        /**
         * Called once for each release that starts a refresh; the listener must call stopRefresh
         * when it is done.
         */
        void onRefresh();

        /**
         * Called when a load starts; stopLoadMore must be called before another load can start.
         */
        void onLoadMore();
    }
}
