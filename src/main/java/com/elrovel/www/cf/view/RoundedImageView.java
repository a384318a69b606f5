/*
 * Clips an ImageView's drawing to a rounded rectangle that covers the whole view. Subclasses
 * change the corner shape by overriding getRadius, as CircularImage does.
 */
package com.elrovel.www.cf.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片
 */
public class RoundedImageView extends ImageView {
    /**
     * The path and rect are reused on every draw, so onDraw allocates nothing.
     */
    private Path path = new Path();
    private RectF rect = new RectF();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 圆角半径: 6dp */
    protected float getRadius() {
        return 6 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on each draw because the size or the radius may have changed since
        // the last frame.
        path.reset();
        rect.set(0, 0, getWidth(), getHeight());
        path.addRoundRect(rect, getRadius(), getRadius(), Path.Direction.CW);
        // save and restore keep the clip from affecting anything drawn on this canvas afterwards.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
