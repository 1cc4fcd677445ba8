package com.umeng.analytics;

import android.content.Context;

/** Stand-in for Umeng analytics: no session is recorded or sent. */
public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
