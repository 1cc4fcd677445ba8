/*
 * Wraps android.util.Log at info, warn and error levels under the fixed tag "CIPush".
 */
package com.ci123.service.push;

import android.util.Log;

public class CIPushLog {
    private static final String LOG_TAG = "CIPush";

    public static void i(String str) {
        Log.i(LOG_TAG, str);
    }

    public static void w(String str) {
        Log.w(LOG_TAG, str);
    }

    public static void e(String str) {
        Log.e(LOG_TAG, str);
    }
}
