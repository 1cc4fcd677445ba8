/*
 * OkHttp interceptor added to the shared upload client, so it sees each request that client sends.
 * It replaces the User-Agent header with UA.user_agent. It also wraps a non-null body in
 * ProgressRequestBody so the listener hears upload progress. Bodiless requests such as GET keep a
 * null body and report no progress.
 */
package com.ci123.shop.mamidian.cashier.http;

import com.ci123.shop.mamidian.cashier.util.UA;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RequestInterceptor implements Interceptor {
    private final ProgressRequestListener progressListener;

    public RequestInterceptor(ProgressRequestListener progressListener) {
        this.progressListener = progressListener;
    }
    @Override public Response intercept(Chain chain) throws IOException {
        Request originRequest = chain.request();

        // set replaces any existing User-Agent values rather than adding another one.
        Headers headers = originRequest.headers()
                .newBuilder()
                .set("User-Agent", UA.user_agent)
                .build();

        // ---------------------------- header 改造
        Request request = originRequest.newBuilder()
                .headers(headers)
                .method(originRequest.method(), originRequest.body() == null ? null : new ProgressRequestBody(originRequest.body(), progressListener)).build();

        return chain.proceed(request);
    }
}
