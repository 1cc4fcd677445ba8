/*
 * Callback for upload progress: bytes written, total length, done flag.
 */
package com.ci123.shop.mamidian.cashier.http;

public interface ProgressRequestListener {

    void onRequestProgress(long bytesWritten, long contentLength, boolean done);
}
