/*
 * An ImageView that is always square, with its height taken from its measured width, and that
 * shows its image center-cropped to fill it.
 */
package com.elrovel.www.cf.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 正方形图片, 居中裁剪
 */
public class SquareCenterImageView extends ImageView {

    public SquareCenterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height follows the width the parent allowed, so a 120px-wide grid cell gives a
        // 120x120 view whatever height spec was passed in.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
