/*
 * An EditText that shows a clear icon in its right compound-drawable slot only while it has focus
 * and text, and empties the text when that area is tapped. Focus, text and detach callbacks all go
 * through setClearIconVisible, which touches the drawables only when the icon's visibility
 * actually changes.
 */
package com.elrovel.www.cf.view.sortlistview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框: 有焦点且有内容时右边显示删除图标, 点击图标清空内容
 */
public class ClearEditText extends EditText {
    private Drawable mClearDrawable;
    /**
     * True between onStartTemporaryDetach and onFinishTemporaryDetach; focus changes during that
     * time leave the icon alone.
     */
    private boolean mTemporaryDetach;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 布局里没有设置drawableRight时用系统的删除图标
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
            // The fallback icon is 1.5 times the text size, e.g. 24px for 16px text; it needs
            // explicit bounds because setCompoundDrawables uses each drawable's bounds as they
            // are.
            int size = (int) (getTextSize() * 1.5f);
            mClearDrawable.setBounds(0, 0, size, size);
        }
        setClearIconVisible(hasFocus() && length() > 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap counts when it ends to the right of the text area, that is inside the right
        // padding plus the icon; the event still goes to the base class afterwards.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            setText("");
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // 列表布局时焦点被暂时拿走又还回, 这时不换图标: 换图标会再请求布局
        if (!mTemporaryDetach) {
            setClearIconVisible(focused && length() > 0);
        }
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        mTemporaryDetach = true;
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        mTemporaryDetach = false;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The null check covers calls from the base constructor, which sets the initial text
        // before mClearDrawable is assigned.
        if (mClearDrawable != null) {
            setClearIconVisible(hasFocus() && text.length() > 0);
        }
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] d = getCompoundDrawables();
        // 图标不变时不重设: 重设会请求布局, 列表头里的布局又会移动焦点
        if ((d[2] != null) == visible) {
            return;
        }
        // The left, top and bottom drawables are kept; only the right slot switches between the
        // clear icon and nothing.
        setCompoundDrawables(d[0], d[1], visible ? mClearDrawable : null, d[3]);
    }
}
