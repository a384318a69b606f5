/*
 * Describes one swipe-menu button: a background drawable, a width, an optional title with its size
 * and color, and an icon resource.
 */
package swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 滑动菜单的一个按钮: 背景、宽度、文字或图标
 */
public class SwipeMenuItem {
    private Drawable background;
    /**
     * Pixels; the list view uses it as the button's layout width and adds it into the menu's total
     * width.
     */
    private int width;
    /**
     * When null the button gets no text, and titleSize and titleColor are then ignored.
     */
    private String title;
    private int titleSize;
    /**
     * An ARGB color int; the default 0 is fully transparent.
     */
    private int titleColor;
    /**
     * Drawable resource id drawn above the title; the default 0 means no icon.
     */
    private int icon;

    public SwipeMenuItem(Context context) {
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleSize() {
        return titleSize;
    }

    /** 单位sp */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
