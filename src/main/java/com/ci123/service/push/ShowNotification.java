/*
 * Posts a notification for a push message and handles the tap that opens one. pushNotification
 * builds the notification on a lazily created channel and aims its tap at CIPush.mClass, passing a
 * url taken from actionData's args. handleNotificationOpen reports the open to the server with a
 * server-adjusted time, then dispatches on the action type. The action either launches the app or
 * starts the activity named in actionData, with its args as string extras.
 */
package com.ci123.service.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.ci123.service.push.Db.DataInteract;
import com.ci123.service.push.rpc.Rpc;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class ShowNotification {

    public static void pushNotification(Context c,
                                        String title,
                                        String content,
                                        String payload,
                                        String messageId,
                                        int actionType,
                                        String actionData) {
        NotificationManager notificationManager = (NotificationManager) c
                .getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder;
        // Android 8.0 and later need a channel. An existing channel is reused as it is, because
        // its lights and badge settings can't be changed after it is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = notificationManager.getNotificationChannel(Config.NOTIFICATION_CHANNEL);

            if (mChannel == null) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                mChannel = new NotificationChannel(Config.NOTIFICATION_CHANNEL, Config.NOTIFICATION_CHANNEL, importance);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.setShowBadge(true);

                notificationManager.createNotificationChannel(mChannel);
            }
            mBuilder = new NotificationCompat.Builder(c, Config.NOTIFICATION_CHANNEL);
        } else {
            mBuilder = new NotificationCompat.Builder(c);
        }

        // DEFAULT_ALL turns on the default sound, vibration and lights.
        mBuilder.setDefaults(Notification.DEFAULT_ALL);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(content);
        mBuilder.setSmallIcon(Config.icon);
        mBuilder.setOnlyAlertOnce(true);
        mBuilder.setAutoCancel(true);

        // Gson returns null for null input, which the null check covers. Nested JSON objects come
        // back as LinkedTreeMap, which is why args is cast to that type.
        HashMap<String, Object> hashMap = new Gson().fromJson(actionData, new TypeToken<HashMap<String, Object>>() {
        }.getType());
        Object args = hashMap == null ? null : hashMap.get("args");

        Bundle bundle = new Bundle();
        Intent intent = new Intent(c, CIPush.mClass);


        // For actionData {"args":{"url":"u"}} with the open-page type, the tap intent carries the
        // extra url="u".
        if (args != null && actionType == CIPushConsts.NOTIFICATION_ACTION_OPEN_PAGE) {
            Object url = ((LinkedTreeMap) args).get("url");
            if (url != null) {
                bundle.putString("url", url.toString());
            }
        }
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Using the message id's hash as request code gives each message its own pending intent,
        // and FLAG_UPDATE_CURRENT refreshes the extras when a code repeats; messageId must not be
        // null.
        PendingIntent pendingIntent = PendingIntent.getActivity(c, messageId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);

        // The current time in milliseconds, cast to int, serves as the id, so each call adds a new
        // notification instead of replacing an earlier one.
        notificationManager.notify((int) System.currentTimeMillis(), mBuilder.build());
    }

    /**
     * 处理通知被打开
     */
    public static void handleNotificationOpen(Context context, Intent data) {
        String messageID = data.getStringExtra(CIPushConsts.INTENT_MESSAGE_ID);
        String messageData = data.getStringExtra(CIPushConsts.INTENT_MESSAGE);
        // A missing action type falls back to launching the app.
        int actionType = data.getIntExtra(CIPushConsts.INTENT_NOTIFICATION_ACTION_TYPE, CIPushConsts.NOTIFICATION_ACTION_LAUNCH_APP);
        String actionData = data.getStringExtra(CIPushConsts.INTENT_NOTIFICATION_ACTION_DATA);

        // Converts to seconds and applies Config.timedifference. At 1000 s local time with a
        // difference of 5, the reported time is 995.
        long time = System.currentTimeMillis() / 1000l - Config.timedifference;
        // The listeners are empty, so the result of the report is ignored and the action below
        // runs without waiting for it.
        Rpc.notificationOpen(DataInteract.getClientId(), messageID, time, new Rpc.ResultListener() {
            @Override
            public void onSuccess(JSONObject rlt) {

            }

            @Override
            public void onFailed(int code, String msg) {

            }
        }, new Rpc.ErrorListener() {
            @Override
            public void onError(Exception err) {

            }
        });

        // 处理action
        handleAction(context, actionType, actionData);
    }

    private static void handleAction(Context context, int actionType, String actionData) {
        switch (actionType) {
            case CIPushConsts.NOTIFICATION_ACTION_LAUNCH_APP:    //打开app
                action_launch_app(context, actionData);
                break;
            case CIPushConsts.NOTIFICATION_ACTION_OPEN_PAGE:     // 打开页面action
                action_open_page(context, actionData);
                break;
            default:
                CIPushLog.w("open notification no such type:" + actionType);
                break;
        }
    }

    /**
     * actionData is not used. The launch intent is started only when Config.isRunning is false, so
     * a running app is not brought forward.
     */
    private static void action_launch_app(Context context, String actionData) {
        PackageManager pm = context.getPackageManager();
        Intent LaunchIntent = pm.getLaunchIntentForPackage(Config.packageName);
        LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


        //如果app没有运行，才显示
        if (!Config.isRunning) {
            context.startActivity(LaunchIntent);
        }

    }

    private static void action_open_page(Context context, String actionData) {

        JSONObject actionObject;
        try {
            // actionData is expected as {"page":"fully.qualified.Activity","args":{...}}; a parse
            // error is logged and nothing opens.
            actionObject = new JSONObject(actionData);
        } catch (Exception e) {
            CIPushLog.e("notification open page, params error:" + actionData);
            e.printStackTrace();
            return;
        }

        String page = actionObject.optString("page");
        JSONObject iparam = actionObject.optJSONObject("args");

        Class<?> cls;
        try {
            // An unknown class name is logged and ends the action.
            cls = Class.forName(page);
        } catch (Exception e) {
            CIPushLog.w("open page 没有这个activity:" + page);
            e.printStackTrace();
            return;
        }

        if (cls == null) {
            CIPushLog.w("open page 没有这个activity:" + page);
            return;
        }

        Intent intent = new Intent(context, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (null != iparam) {
            try {
                for (Iterator<String> it = iparam.keys(); it.hasNext(); ) {
                    String key = it.next();

                    // Every arg becomes a string extra, so {"id":5} puts "id"="5". Any error here
                    // aborts without starting the activity.
                    intent.putExtra(key, iparam.get(key).toString());
                }
            } catch (Exception e) {
                CIPushLog.e("open page error, when process intent args");
                e.printStackTrace();
                return;
            }
        }

        try {
            // A class that is not a declared activity raises ActivityNotFoundException, which is
            // logged instead of thrown.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CIPushLog.w("open page activity not found:" + page);
            e.printStackTrace();
        } catch (Exception e) {
            CIPushLog.w("open activity unhandled error");
            e.printStackTrace();
        }

    }
}
