/*
 * Draws the letters A-Z and # spaced evenly down its height and turns touches into letter
 * selections. During a drag, each newly touched letter is reported to the listener once and shown
 * in the optional TextView. Lifting or cancelling the touch clears the highlight and hides that
 * TextView.
 */
package com.elrovel.www.cf.view.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧的字母索引条 A-Z #
 */
public class SideBar extends View {
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * An index into LETTERS, or -1 when nothing is touched; holding it means repeated moves over
     * the same letter report nothing.
     */
    private int choose = -1;// 选中的字母
    private Paint paint = new Paint();
    private TextView mTextDialog;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /** 显示当前触摸字母的TextView */
    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The height is split into 27 equal slots, so a 540px bar gives each letter 20px.
        float singleHeight = (float) getHeight() / LETTERS.length();
        // The text is 80% of a slot but never larger than 14sp, so a tall bar does not get
        // oversized letters.
        paint.setTextSize(Math.min(singleHeight * 0.8f, 14 * getResources().getDisplayMetrics().scaledDensity));
        for (int i = 0; i < LETTERS.length(); i++) {
            String letter = String.valueOf(LETTERS.charAt(i));
            paint.setColor(i == choose ? Color.rgb(83, 188, 136) : Color.GRAY);
            // Centres each letter by subtracting half its measured width from the middle of the
            // view.
            float x = getWidth() / 2f - paint.measureText(letter) / 2;
            // The baseline sits 20% of a slot above the slot's bottom edge, e.g. slot 0 of 20px
            // draws at y=16.
            canvas.drawText(letter, x, singleHeight * (i + 1) - singleHeight * 0.2f, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Maps y to a slot in proportion, e.g. y=105 on a 540px bar gives 105/540*27 = 5.25, so
        // slot 5, "F"; positions past the last slot give 27 or more, which the range check below
        // skips.
        int c = (int) (event.getY() / getHeight() * LETTERS.length());// 点击y坐标所在的字母
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            setBackgroundColor(Color.TRANSPARENT);
            choose = -1;
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
        } else {
            // The bar gets a translucent dark background while a finger is down.
            setBackgroundColor(0x40000000);
            if (c != choose && c >= 0 && c < LETTERS.length()) {
                String letter = String.valueOf(LETTERS.charAt(c));
                if (onTouchingLetterChangedListener != null) {
                    onTouchingLetterChangedListener.onTouchingLetterChanged(letter);
                }
                if (mTextDialog != null) {
                    mTextDialog.setText(letter);
                    mTextDialog.setVisibility(View.VISIBLE);
                }
                choose = c;
            }
        }
        invalidate();
        // Returning true from dispatchTouchEvent claims every event for this view, so the whole
        // gesture, including the up, arrives here.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
