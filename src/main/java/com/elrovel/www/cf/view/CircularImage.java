/*
 * Draws an image clipped to a circle by reusing RoundedImageView's rounded-rectangle clip, with
 * the corner radius set to half the shorter side.
 */
package com.elrovel.www.cf.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形图片
 */
public class CircularImage extends RoundedImageView {

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float getRadius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }
}
