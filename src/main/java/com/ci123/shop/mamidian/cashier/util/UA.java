package com.ci123.shop.mamidian.cashier.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * The web view's user agent, kept for the app's own HTTP requests (RequestInterceptor sends it as
 * the User-Agent header, so it is never null).
 */
public class UA {
    /**
     * Starts empty, so the header has a value before any web view has reported.
     */
    public static String user_agent = "";

    /**
     * Keeps the agent a web view reports and returns it; an empty one keeps the last known agent.
     */
    public static String save(Context context, String ua) {
        if (!TextUtils.isEmpty(ua)) {
            // The last non-empty agent from any web view wins, for all callers.
            user_agent = ua;
        }
        return user_agent;
    }
}
