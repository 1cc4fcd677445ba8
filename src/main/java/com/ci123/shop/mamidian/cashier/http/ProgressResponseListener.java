/*
 * Callback for download progress: bytes read, total length, done flag.
 */
package com.ci123.shop.mamidian.cashier.http;

public interface ProgressResponseListener {

    void onResponseProgress(long bytesRead, long contentLength, boolean done);
}
