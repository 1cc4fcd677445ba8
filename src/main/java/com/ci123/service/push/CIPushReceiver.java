/*
 * Base receiver that the app subclasses. onReceive reads the type extra, pulls that type's extras
 * and calls the matching hook, which is empty until a subclass overrides it. Result hooks get the
 * result code (ACTION_FAILED when absent), the taskId echoed back as actionNum, and the alias or
 * tag. After any type it unregisters CIPush.mBroadcastReceiver, closing the register-then-send
 * cycle that each sender uses.
 */
package com.ci123.service.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CIPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // An unknown type matches no case and goes straight to the unregister below.
        switch (intent.getStringExtra(CIPushConsts.INTENT_TYPENAME)) {
            // Sent by CIPush.bindPush after a vendor bind succeeds while its once-only flag is
            // set.
            case CIPushConsts.INTENT_TYPE_CLIENT_ID:
                final String pushClientId = intent.getStringExtra(CIPushConsts.INTENT_CLIENT_ID);
                onReceiveClientId(context, pushClientId);
                break;
            // Sent by PushReceiverHub for targeted payloads of message type "1".
            case CIPushConsts.INTENT_TYPE_MESSAGE:
                final String messageId = intent.getStringExtra(CIPushConsts.INTENT_MESSAGE_ID);
                final String messageText = intent.getStringExtra(CIPushConsts.INTENT_MESSAGE);
                onReceiveMessage(context, messageId, messageText);
                break;
            case CIPushConsts.INTENT_TYPE_TAG:
                final String addTagName = intent.getStringExtra(CIPushConsts.INTENT_MESSAGE);
                final int addTagResultCode = intent.getIntExtra(CIPushConsts.INTENT_ACTION_RESULT, CIPushConsts.ACTION_FAILED);
                // The INTENT_USER_DIY_MESSAGE extra is the taskId passed to setTag, handed on as
                // actionNum.
                final String setTagNum = intent.getStringExtra(CIPushConsts.INTENT_USER_DIY_MESSAGE);
                onReceiveSetTagResult(context, addTagResultCode,setTagNum,addTagName);
                break;
            case CIPushConsts.INTENT_TYPE_BIND_ALIAS:
                final int bindAliasResultCode = intent.getIntExtra(CIPushConsts.INTENT_ACTION_RESULT, CIPushConsts.ACTION_FAILED);
                final String alias = intent.getStringExtra(CIPushConsts.INTENT_MESSAGE);
                final String bindAliasNum = intent.getStringExtra(CIPushConsts.INTENT_USER_DIY_MESSAGE);
                onReceiveBindAliasResult(context, bindAliasResultCode,bindAliasNum, alias);
                break;
            case CIPushConsts.INTENT_TYPE_UNBIND_ALIAS:
                final String unBindAliasName = intent.getStringExtra(CIPushConsts.INTENT_MESSAGE);
                final int unBindAliasResultCode = intent.getIntExtra(CIPushConsts.INTENT_ACTION_RESULT, CIPushConsts.ACTION_FAILED);
                final String unBindAliasNum = intent.getStringExtra(CIPushConsts.INTENT_USER_DIY_MESSAGE);
                onReceiveUnbindAliasResult(context, unBindAliasResultCode, unBindAliasNum,unBindAliasName);
                break;
            case CIPushConsts.INTENT_TYPE_DELETE_TAG:
                final String deleteTagName = intent.getStringExtra(CIPushConsts.INTENT_MESSAGE);
                final int deleteTagResultCode = intent.getIntExtra(CIPushConsts.INTENT_ACTION_RESULT, CIPushConsts.ACTION_FAILED);
                final String deleteTagNum = intent.getStringExtra(CIPushConsts.INTENT_USER_DIY_MESSAGE);
                onReceiveDeleteTagResult(context, deleteTagResultCode,deleteTagNum, deleteTagName);
                break;
            case CIPushConsts.INTENT_TYPE_NOTIFICATION:
                // A notification broadcast goes to ShowNotification.handleNotificationOpen first,
                // then to the hook.
                ShowNotification.handleNotificationOpen(context, intent);
                final String notificationMessageId = intent.getStringExtra(CIPushConsts.INTENT_MESSAGE_ID);
                final String notificationMessageText = intent.getStringExtra(CIPushConsts.INTENT_MESSAGE);
                onReceiveNotification(context, notificationMessageId, notificationMessageText);
                break;
            // Carries only the message id and text, without the notification open handling done
            // above.
            case CIPushConsts.INTENT_TYPE_NOTIFICATION_CLICK:
                final String notificationClickMessageId = intent.getStringExtra(CIPushConsts.INTENT_MESSAGE_ID);
                final String notificationClickMessageText = intent.getStringExtra(CIPushConsts.INTENT_MESSAGE);
                onClickNotification(context,notificationClickMessageId, notificationClickMessageText);
                break;
        }
        // Pairs with the registerReceiver call made before each send in CIPush and
        // PushReceiverHub. It unregisters the static receiver rather than this, and
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        context.unregisterReceiver(CIPush.mBroadcastReceiver);
    }
    /**
     * The hooks below do nothing by default; a subclass overrides only the ones it needs.
     */
    public void onReceiveClientId(Context context,String clientId) {
    }
    public void onReceiveSetTagResult(Context context,int resultCode, String actionNum, String tag) {
    }
    public void onReceiveBindAliasResult(Context context,int resultCode, String actionNum, String alias){

    }
    public void onReceiveDeleteTagResult(Context context,int resultCode, String actionNum, String tag){

    }
    public void onReceiveUnbindAliasResult(Context context,int resultCode, String actionNum, String alias){

    }
    public void onReceiveMessage(Context context, String messageId, String message){

    }
    public void onReceiveNotification(Context context, String messageId, String message){

    }
    public void onClickNotification(Context context, String messageId, String message){

    }
}
