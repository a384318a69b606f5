// Stand-in for the share SDK's UMImage: holds the image a share would carry.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    /**
     * Arguments are ignored; the SDK keeps the image.
     */
    public UMImage(Context context, String url) {
    }

    public UMImage(Context context, int resId) {
    }
}
