/*
 * Logs the push client id and each incoming message with its id; HomeActivity hands an instance to
 * CIPush.startRegister.
 */
package com.ci123.shop.mamidian.cashier.push;

import android.content.Context;
import android.util.Log;

import com.ci123.service.push.CIPushReceiver;

/**
 * The app's receiver of the push SDK's broadcasts.
 */
public class AppPushReceiver extends CIPushReceiver {
    private static final String TAG = "AppPushReceiver";

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        Log.i(TAG, "clientId:" + clientId);
    }

    @Override
    public void onReceiveMessage(Context context, String messageId, String message) {
        Log.i(TAG, "message " + messageId + ":" + message);
    }
}
