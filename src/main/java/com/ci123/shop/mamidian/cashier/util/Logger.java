/*
 * A one-method wrapper over android.util.Log.i, switched per build by BuildConfig.
 */
package com.ci123.shop.mamidian.cashier.util;

import android.util.Log;

import com.ci123.shop.mamidian.cashier.BuildConfig;

/**
 * Logs only when BuildConfig.LOG_DEBUG is on.
 */
public class Logger {
    public static void i(String tag, String msg) {
        if (BuildConfig.LOG_DEBUG) {
            Log.i(tag, msg);
        }
    }
}
