/*
 * Adapts the Getui SDK to the IPush interface through a lazily created single instance.
 * registerPush starts Getui with GetuiPushService and routes its callbacks to GetuiIntentService,
 * and the other methods call PushManager directly.
 */
package com.ci123.service.push.third_push.getui;

import android.content.Context;
import android.util.Log;

import com.ci123.service.push.Db.DataInteract;
import com.ci123.service.push.IPush;
import com.igexin.sdk.PushManager;

//个推推送
public class GetuiPush implements IPush {

    private static GetuiPush mInstance;

    public static GetuiPush getInstance() {
        if (mInstance == null) {
            mInstance = new GetuiPush();
        }
        return mInstance;
    }

    @Override
    public void registerPush(final Context context) {
        PushManager.getInstance().initialize(context, GetuiPushService.class);
        // This registration is what lets Getui callbacks reach GetuiIntentService and, through it,
        // the hub.
        PushManager.getInstance().registerPushIntentService(context, GetuiIntentService.class);
    }

    @Override
    public String getClientId(final Context context) {
        return PushManager.getInstance().getClientid(context);
    }

    @Override
    public void bindAlias(Context context, String alias, String taskId) {
        boolean result = PushManager.getInstance().bindAlias(context, alias);
        // Logs the alias, the task id and the SDK's boolean result run together without
        // separators.
        Log.d("getui-bindAlias", alias + taskId + result);
    }

    @Override
    public void unbindAlias(Context context, String taskId) {
        // The alias is read from DataInteract rather than passed in, because the IPush signature
        // carries only a task id.
        String alias = DataInteract.getAlias();
        boolean result = PushManager.getInstance().unBindAlias(context, alias, true);
        Log.d("getui-unbindAlias", alias + taskId + result);
    }

    @Override
    public void stopPush(Context context) {
        PushManager.getInstance().stopService(context);
    }

    @Override
    public void resumePush(Context context) {
        PushManager.getInstance().turnOnPush(context);
    }
}
