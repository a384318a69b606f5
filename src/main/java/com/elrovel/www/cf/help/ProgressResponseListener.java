/*
 * Callback that reports bytes read so far against the total content length, with a flag set when
 * reading is done.
 */
package com.elrovel.www.cf.help;

public interface ProgressResponseListener {
    void onResponseProgress(long bytesRead, long contentLength, boolean done);
}
