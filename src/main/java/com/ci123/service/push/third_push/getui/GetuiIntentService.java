/*
 * Receives Getui SDK callbacks and forwards the client id, message payloads and online state to
 * the shared PushReceiverHub, tagging the first two with "getui". Command results, notification
 * arrivals and clicks, and the service pid are ignored.
 */
package com.ci123.service.push.third_push.getui;

import android.content.Context;

import com.ci123.service.push.PushReceiverHub;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

//个推消息接收服务
public class GetuiIntentService extends GTIntentService {

    // cid 是个推分配的客户端 ID
    @Override
    public void onReceiveClientId(Context context, String cid) {
        PushReceiverHub.getInstance().onReceiveClientId(context, cid, "getui");
    }
    //payload 是服务器发送的消息
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        byte[] payload = gtTransmitMessage.getPayload();

        if (payload != null) {
            // The payload is decoded with the platform default charset, and a null payload is
            // skipped without calling the hub.
            String data = new String(payload);
            PushReceiverHub.getInstance().onReceivePayload(context, data, "getui");
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        // No channel tag is passed here, unlike in the client id and payload calls.
        PushReceiverHub.getInstance().onReceiveOnlineState(context, online);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {

    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {

    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {

    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }
}
