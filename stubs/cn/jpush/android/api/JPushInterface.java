package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for JPush's client API. It connects to no JPush server; it keeps the state the calls
 * set and logs each call under the tag "JPushInterface". A run plays JPush by broadcasting the
 * cn.jpush.android.intent actions to the app's JPushReceiver.
 */
public class JPushInterface {
    private static final String TAG = "JPushInterface";
    private static boolean sStopped = false;
    private static String sAlias = "";

    public static void init(Context context) {
        Log.i(TAG, "init");
    }

    public static boolean isPushStopped(Context context) {
        return sStopped;
    }

    public static void stopPush(Context context) {
        sStopped = true;
        Log.i(TAG, "stopPush");
    }

    public static void resumePush(Context context) {
        sStopped = false;
        Log.i(TAG, "resumePush");
    }

    /** No JPush server hands out a registration id here, so it stays empty. */
    public static String getRegistrationID(Context context) {
        return "";
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        sAlias = alias;
        Log.i(TAG, "setAlias " + alias);
        if (callback != null) {
            callback.gotResult(0, sAlias, null);
        }
    }
}
