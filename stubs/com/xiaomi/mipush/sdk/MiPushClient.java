package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Xiaomi's MiPushClient. It connects to no MiPush server; it keeps the state the
 * calls set and logs each call under the tag "MiPushClient".
 */
public class MiPushClient {
    private static final String TAG = "MiPushClient";
    private static String sAppId;
    private static String sAlias;
    private static boolean sPaused = true;

    public static void registerPush(Context context, String appId, String appKey) {
        sAppId = appId;
        Log.i(TAG, "registerPush " + appId);
    }

    public static void resumePush(Context context, String category) {
        sPaused = false;
        Log.i(TAG, "resumePush");
    }

    public static void pausePush(Context context, String category) {
        sPaused = true;
        Log.i(TAG, "pausePush");
    }

    /** MiPush hands out a registration id only from its server, which is not here. */
    public static String getRegId(Context context) {
        return null;
    }

    public static void setAlias(Context context, String alias, String category) {
        sAlias = alias;
        Log.i(TAG, "setAlias " + alias);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        if (alias != null && alias.equals(sAlias)) {
            sAlias = null;
        }
        Log.i(TAG, "unsetAlias " + alias);
    }
}
