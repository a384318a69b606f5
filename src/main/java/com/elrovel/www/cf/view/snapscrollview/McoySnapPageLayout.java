/*
 * A FrameLayout with no behaviour of its own; its nested McoySnapPage interface lets a page return
 * its root view and report whether it is scrolled to its top or bottom.
 */
package com.elrovel.www.cf.view.snapscrollview;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 上下两页的容器, 这里只用到它的页面接口McoySnapPage
 */
public class McoySnapPageLayout extends FrameLayout {

    public McoySnapPageLayout(Context context) {
        super(context);
    }

    public interface McoySnapPage {
        View getRootView();

        boolean isAtTop();

        boolean isAtBottom();
    }
}
