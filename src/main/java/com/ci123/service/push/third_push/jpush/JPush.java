/*
 * Adapts the JPush SDK to IPush through a lazily created single instance. Each method calls
 * JPushInterface directly, and the alias callback discards its result.
 */
package com.ci123.service.push.third_push.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.ci123.service.push.IPush;

import java.util.Set;

public class JPush implements IPush {

    private static JPush jInstance;

    public static JPush getInstance() {
        if (jInstance == null) {
            jInstance = new JPush();
        }
        return jInstance;
    }

    @Override
    public void registerPush(Context context) {
        // An exception from init is only printed, and the stopped check below still runs.
        try {
            JPushInterface.init(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Because of this step, registering again after stopPush turns delivery back on.
        if (JPushInterface.isPushStopped(context)) {
            JPushInterface.resumePush(context);
        }
    }

    @Override
    public String getClientId(Context context) {
        return JPushInterface.getRegistrationID(context);
    }

    @Override
    public void bindAlias(Context context, String alias, String taskId) {
        // taskId is not used and the result code passed to gotResult is ignored, so a failed bind
        // is not reported.
        JPushInterface.setAlias(context, alias, new TagAliasCallback() {
            @Override
            public void gotResult(int responseCode, String alias, Set<String> tags) {

            }
        });
    }

    @Override
    public void unbindAlias(Context context, String taskId) {
        // Setting an empty alias clears the binding; taskId is unused.
        JPushInterface.setAlias(context, "", null);
    }

    @Override
    public void stopPush(Context context) {
        JPushInterface.stopPush(context);
    }

    @Override
    public void resumePush(Context context) {
        JPushInterface.resumePush(context);
    }
}
