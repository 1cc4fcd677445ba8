/*
 * Handles JPush broadcasts by their action. The registration id and custom message text go to
 * PushReceiverHub tagged "jpush", connection changes go to it as an online state, and other
 * actions are ignored.
 */
package com.ci123.service.push.third_push.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ci123.service.push.PushReceiverHub;

public class JPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            //注册成功行为
            String rId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            // The registration id is handed to the hub as this channel's client id.
            PushReceiverHub.getInstance().onReceiveClientId(context, rId, "jpush");
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            //自定义消息行为
            String message = bundle.getString("cn.jpush.android.MESSAGE");
            PushReceiverHub.getInstance().onReceivePayload(context, message, "jpush");
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            //收到通知行为
            bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            //连接状态改变行为
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            PushReceiverHub.getInstance().onReceiveOnlineState(context, connected);
        }
    }
}
