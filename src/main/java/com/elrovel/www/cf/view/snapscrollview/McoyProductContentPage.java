package com.elrovel.www.cf.view.snapscrollview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elrovel.www.cf.R;

/**
 * 商品详情
 */
public class McoyProductContentPage implements McoySnapPageLayout.McoySnapPage{
    private Context context;
    private View rootView = null;
    private ViewGroup webView = null;
    
    public McoyProductContentPage(Context context, View root){
        this.context = context;
        this.rootView = root;
        this.webView = (ViewGroup) rootView.findViewById(R.id.bottom_webView);
    }
    
    @Override
    public View getRootView() {
        return rootView;
    }
    
    @Override
    public boolean isAtTop() {
    	// Returns true only while the content is not scrolled down at all.
    	// isAtBottom is always false, so this page never reports reaching its end.
    	int scrollY = webView.getScrollY();
        // Needs at least one child inside the container; with none, getChildAt(0) is null and this
        // throws.
        int scrollWebViewMeasureHeight = webView.getChildAt(0).getMeasuredHeight();
        
        //判断滚动到了顶部
        return scrollY <= 0;
    }

    @Override
    public boolean isAtBottom() {
    	return false;
    }
}
