package com.elrovel.www.cf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * Page-turn view for the BP reader. The caller sets the current and the next page bitmaps on
 * ACTION_DOWN; dragging moves the page edge, the part left of it shows one page and the part
 * right of it the other, and on release the turn is finished with a Scroller. Between turns the
 * last page turned to (the next bitmap) is shown.
 */
public class PageWidget extends View {
    private int mWidth, mHeight;
    private int mCornerX;
    private Bitmap mCurPageBitmap, mNextPageBitmap;
    // x of the page edge; a turn to the next page runs from mWidth to 0, back from 0 to mWidth
    private float mEdgeX;
    private float mDownX;
    private boolean mTurning, mAnimating;
    private Scroller mScroller;
    private GradientDrawable mShadow;

    public PageWidget(Context context, int w, int h) {
        super(context);
        mWidth = w;
        mHeight = h;
        mScroller = new Scroller(context);
        mShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0x66000000, 0x00000000});
    }

    public void setBitmaps(Bitmap bm1, Bitmap bm2) {
        mCurPageBitmap = bm1;
        mNextPageBitmap = bm2;
    }

    // The touched half of the page decides the direction: the left half turns back. y is not used.
    public void calcCornerXY(float x, float y) {
        // Uses integer half the width: on a 720 px view, x up to 360 turns back.
        mCornerX = x <= mWidth / 2 ? 0 : mWidth;
    }

    public boolean DragToRight() {
        return mCornerX == 0;
    }

    // Ends a running turn at once, showing the page it turned to.
    public void abortAnimation() {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        mAnimating = false;
        mTurning = false;
        invalidate();
    }

    public boolean doTouchEvent(MotionEvent event) {
        // A back turn starts the edge at 0, a forward one at mWidth.
        float start = DragToRight() ? 0 : mWidth;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mEdgeX = start;
                mTurning = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // The edge follows the finger from start and stays within the view. For width 720
                // on a forward turn, down at 600 and now at 400 gives 520.
                mEdgeX = Math.max(0, Math.min(mWidth, start + event.getX() - mDownX));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The factory has already moved, so the turn is always finished.
                int end = DragToRight() ? mWidth : 0;
                // Runs from the current edge to the far side in 500 ms, however short the drag
                // was.
                mScroller.startScroll((int) mEdgeX, 0, end - (int) mEdgeX, 0, 500);
                mAnimating = true;
                break;
        }
        invalidate();
        return true;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            mEdgeX = mScroller.getCurrX();
            postInvalidate();
        } else if (mAnimating) {
            mAnimating = false;
            mTurning = false;
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a current page bitmap is set.
        if (mCurPageBitmap == null) {
            return;
        }
        if (!mTurning) {
            canvas.drawBitmap(mNextPageBitmap, 0, 0, null);
            return;
        }
        int edge = (int) mEdgeX;
        canvas.save();
        canvas.clipRect(0, 0, edge, mHeight);
        // Left of the edge is the page turned to on a back turn, or the current page on a forward
        // one; the right side shows the other.
        canvas.drawBitmap(DragToRight() ? mNextPageBitmap : mCurPageBitmap, 0, 0, null);
        canvas.restore();
        canvas.save();
        canvas.clipRect(edge, 0, mWidth, mHeight);
        canvas.drawBitmap(DragToRight() ? mCurPageBitmap : mNextPageBitmap, 0, 0, null);
        canvas.restore();
        // A 30 px shadow just right of the edge.
        mShadow.setBounds(edge, 0, edge + 30, mHeight);
        mShadow.draw(canvas);
    }
}
