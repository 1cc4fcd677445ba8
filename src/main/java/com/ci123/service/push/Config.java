/*
 * Holds process-wide settings read at init: the app key, the server address, the broadcast action
 * derived from the key, the notification channel name and the app icon. It also registers activity
 * lifecycle callbacks that keep isRunning true while an activity of the app is started.
 * timedifference is written by CIPush after registration and read by PushReceiverHub.
 */
package com.ci123.service.push;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.ci123.service.push.utils.Util;

public class Config {
    public static String BROADCAST_ACTION_NAME = "";
    public static String BROADCAST_ACTION_NAME_HEAD = "com.ci123.service.push.sdk.";
    public static String CI_SERVICE_APP_KEY = "";
    public static String CI_SERVICE_PUSH_SERVER = "";
    public static String packageName = "";
    /**
     * Seconds by which the local clock runs ahead of the server; 0 until the first registration
     * reply.
     */
    public static long timedifference = 0;
    public static boolean isRunning = false;
    public static String NOTIFICATION_CHANNEL = "";
    public static int icon = 0;
    private static Activity lastStartedActivity;
    public static void init(Context context){
        CI_SERVICE_APP_KEY = Util.getMetaString(context, "CI_SERVICE_APP_KEY");
        CI_SERVICE_PUSH_SERVER = Util.getMetaString(context, "CI_SERVICE_PUSH_SERVER");
        // The action is the fixed head plus the app key; for example, key "abc" gives
        // "com.ci123.service.push.sdk.abc", so each app key gets its own action.
        BROADCAST_ACTION_NAME = BROADCAST_ACTION_NAME_HEAD + Util.getMetaString(context, "CI_SERVICE_APP_KEY");
        packageName = Util.getMainActivityPackageName(context);
        NOTIFICATION_CHANNEL = "CIPush_" + packageName;
        try {
            // If the lookup fails, icon keeps its previous value, which is 0 on first init.
            icon = context.getPackageManager().getApplicationInfo(packageName,0).icon;
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((Application)context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }
            @Override
            public void onActivityDestroyed(Activity activity) {
            }
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
            // Moving between two activities stops the old one after the new one starts, so only
            // the stop of the latest started activity means the app is no longer shown.
            @Override
            public void onActivityStarted(Activity activity) {
                lastStartedActivity = activity;
                isRunning = true;
            }
            @Override
            public void onActivityStopped(Activity activity) {
                if (activity == lastStartedActivity) {
                    lastStartedActivity = null;
                    isRunning = false;
                }
            }
            @Override
            public void onActivityResumed(Activity activity) {
            }
            @Override
            public void onActivityPaused(Activity activity) {
            }
        });
    }
}
