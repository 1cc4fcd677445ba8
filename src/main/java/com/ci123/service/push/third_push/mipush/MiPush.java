/*
 * Adapts the IPush interface to the Xiaomi push client, handing each call to a static MiPushClient
 * method with the given Context. getInstance lazily creates one shared instance. registerPush
 * reads the app id and key from manifest meta-data, and stopPush and resumePush pause and resume
 * delivery through the same client.
 */
package com.ci123.service.push.third_push.mipush;

import android.content.Context;

import com.ci123.service.push.Db.DataInteract;
import com.ci123.service.push.IPush;
import com.ci123.service.push.utils.Util;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * 小米推送
 */
public class MiPush implements IPush {

    private static MiPush mInstance;

    public static MiPush getInstance() {

        if (mInstance == null) {
            mInstance = new MiPush();
        }
        return mInstance;
    }

    @Override
    public void registerPush(Context mContext) {
        // 注册push服务

        MiPushClient.registerPush(mContext, Util.getMetaString(mContext, "MIPUSH_APP_ID"), Util.getMetaString(mContext, "MIPUSH_APP_KEY"));
        // Resumes right after registering, which undoes a pause left by an earlier stopPush.
        MiPushClient.resumePush(mContext, null);
    }

    @Override
    public String getClientId(Context mContext) {

        return MiPushClient.getRegId(mContext);
    }

    @Override
    public void bindAlias(Context context, String alias, String taskId) {
        MiPushClient.setAlias(context, alias, taskId);
    }

    @Override
    public void unbindAlias(Context context, String taskId) {

        MiPushClient.unsetAlias(context, DataInteract.getAlias(), taskId);
    }

    @Override
    public void stopPush(Context context) {

        MiPushClient.pausePush(context, null);
    }

    @Override
    public void resumePush(Context context) {

        MiPushClient.resumePush(context, null);
    }
}
