/*
 * Entry point for events from vendor channels: a vendor client id, a raw payload, or a change of
 * online state. Vendor ids are stored and bound to the server client id, or trigger registration
 * when none exists yet. Payloads are parsed and checked for expiry, duplicates and target (all,
 * client id, alias or tag), then delivered as a broadcast or notification, reported to the server
 * and recorded. isTarget and isExpired live on the singleton and are overwritten by each payload.
 */
package com.ci123.service.push;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ci123.service.push.Db.DataInteract;
import com.ci123.service.push.Db.vo.VendorVO;
import com.ci123.service.push.rpc.Rpc;

import org.json.JSONObject;

public class PushReceiverHub {
    private static PushReceiverHub ourInstance = new PushReceiverHub();
    public static final String TARGET_TYPE_ALL = "1";
    public static final String TARGET_TYPE_SINGLE = "2";
    public static final String TARGET_TYPE_ALIAS = "3";
    public static final String TARGET_TYPE_TAG = "4";
    public static final String MESSAGE_TYPE_PAYLOAD = "1";
    public static final String MESSAGE_TYPE_NOTIFICATION ="2";
    public boolean isTarget = false;
    public boolean isExpired = false;
    public static final String BROADCAST_ACTION_NAME="com.ci123.service.push.sdk.action";
    public static PushReceiverHub getInstance() {
        return ourInstance;
    }

    private PushReceiverHub() {
    }
    /**
     * Stores the vendor id before anything else so that, if registration has to run, its success
     * path binds this id along with the others.
     */
    public void onReceiveClientId(final Context context, String pushClientId, String vendor) {
        if (CIPush.isInited == false) {
            CIPush.initCI(context);
        }
        DataInteract.setVendorData(vendor, pushClientId);
        VendorVO vendorVO = new VendorVO();
        vendorVO.name = vendor;
        vendorVO.clientId = pushClientId;
        if(DataInteract.getClientId() != null){
            CIPush.bindPush(context, DataInteract.getClientId(),vendorVO);
        }else{
            // Starts registration only when none is in flight, so repeated vendor ids do not start
            // a second pending request.
            if(DataInteract.isNotClientidConnecting())
                CIPush.registerClientId(context);
        }
    }
    public void onReceivePayload(final Context context, String message, final String vendor) {
        CIPushLog.i(message);
        String messageId;
        String messageText;
        String pushType;
        String pushTitle;
        String pushContext;
        String sendTime;
        String offlineExpireTime;
        String targetType;
        String target;
        int notificationAction;
        String notificationActionData;
        try{
            // Every key read with getString is required, and a missing one aborts silently after
            // printing the stack trace; optInt and optString fall back to LAUNCH_APP and "" when
            // the notification action fields are absent.
            JSONObject json = new JSONObject(message);
            messageId = json.getString("message_id");
            pushType = json.getString("type");
            messageText = json.getString("content");
            pushTitle = json.getString("notification_title");
            pushContext = json.getString("notification_text");
            sendTime = json.getString("send_time");
            offlineExpireTime = json.getString("offline_expire_time");
            targetType = json.getString("target_type");
            target = json.getString("target");
            notificationAction = json.optInt("notification_action_type",CIPushConsts.NOTIFICATION_ACTION_LAUNCH_APP);
            notificationActionData = json.optString("notification_action_data");
        }catch (Exception e){
            e.printStackTrace();
            return;
        }
        // Server-aligned time in seconds: with timedifference 10 and a local time of 1000 s,
        // nowTime is 990.
        long nowTime = System.currentTimeMillis()/1000 - Config.timedifference;
        long timeDifference  = nowTime - Long.parseLong(sendTime);
        // An offline_expire_time of 0 means no expiry. Otherwise, for example, send_time 100, now
        // 400 and expire 200 give a difference of 300, which is over 200, so the message is
        // dropped.
        if(Long.parseLong(offlineExpireTime) !=0 && timeDifference > Long.parseLong(offlineExpireTime)){
            isExpired = true;
        }else{
            isExpired = false;
        }
        CIPushLog.i(Long.toString(timeDifference)) ;
        // Messages already recorded by saveMessage are skipped, so a message id arriving through
        // several vendor channels is handled once.
        if(DataInteract.messageNotExist(messageId) && !isExpired){
            isTarget = false;
            // An unknown target type leaves isTarget false, and the message is ignored.
            switch (targetType){
                case TARGET_TYPE_ALL:
                    isTarget = true;
                    break;
                case TARGET_TYPE_SINGLE:
                    if(target.equals(DataInteract.getClientId())){
                        isTarget = true;
                    }
                    break;
                case TARGET_TYPE_ALIAS:
                    if(target.equals(DataInteract.getAlias())){
                        isTarget = true;
                    }
                    break;
                case TARGET_TYPE_TAG:
                    if(DataInteract.getTag().contains(target)){
                        isTarget = true;
                    }
                    break;
                default:
                    break;
            }
            if(isTarget) {
                Intent openIntent = new Intent();
                // Type "1" goes to the app as a broadcast and "2" becomes a notification; any
                // other type is still reported and recorded below but shown nowhere.
                switch (pushType) {
                    case MESSAGE_TYPE_PAYLOAD:
                        IntentFilter filter = new IntentFilter();
                        filter.addAction(Config.BROADCAST_ACTION_NAME);
                        context.registerReceiver(CIPush.mBroadcastReceiver,filter);
                        openIntent.setAction(Config.BROADCAST_ACTION_NAME);
                        openIntent.putExtra(CIPushConsts.INTENT_TYPENAME, CIPushConsts.INTENT_TYPE_MESSAGE);
                        openIntent.putExtra(CIPushConsts.INTENT_MESSAGE_ID, messageId);
                        openIntent.putExtra(CIPushConsts.INTENT_MESSAGE, messageText);
                        openIntent.setPackage(context.getPackageName());
                        context.sendBroadcast(openIntent);
                        break;
                    case MESSAGE_TYPE_NOTIFICATION:
                        ShowNotification.pushNotification(context,pushTitle,pushContext,messageText,messageId,notificationAction,notificationActionData);
                        break;
                    default:
                        break;
                }
                // Arrival is reported with the server-aligned time and its results are ignored;
                // the record below is saved without waiting for them.
                Rpc.arrival(DataInteract.getClientId(), messageId, vendor, nowTime, new Rpc.ResultListener() {
                    @Override
                    public void onSuccess(JSONObject result) {

                    }

                    @Override
                    public void onFailed(int errorCode, String errorMessage) {

                    }
                }, new Rpc.ErrorListener() {
                    @Override
                    public void onError(Exception error) {

                    }
                });
                // Saved with local milliseconds, the same clock registerPush uses when it prunes
                // old records.
                DataInteract.saveMessage(messageId, System.currentTimeMillis());
            }
        }
    }
    /**
     * Coming online with no client id and no registration in flight initialises if needed and then
     * registers; going offline does nothing.
     */
    public void onReceiveOnlineState(Context context, boolean onlineState) {
        if(onlineState == true){
            if (DataInteract.getClientId() == null) {
                if (DataInteract.isNotClientidConnecting()) {
                    if (CIPush.isInited == false) {
                        CIPush.initCI(context);
                    }
                    CIPush.registerClientId(context);
                }
            }
        }
    }
}
