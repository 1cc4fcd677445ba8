/*
 * Test helper that sends the two intents the JPush SDK broadcasts, a registration id or a custom
 * message, and runs them at once.
 */
package com.ci123.service.push;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

/** Broadcasts as the JPush SDK does; the manifest routes them to JPushReceiver. */
public class JPushTestBroadcast {
    public static void registration(Context context, String registrationId) {
        send(context, new Intent("cn.jpush.android.intent.REGISTRATION").putExtra("cn.jpush.android.REGISTRATION_ID", registrationId));
    }

    public static void message(Context context, String message) {
        send(context, new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").putExtra("cn.jpush.android.MESSAGE", message));
    }

    private static void send(Context context, Intent intent) {
        // setPackage keeps the broadcast inside the app under test, and idling the main looper
        // delivers it to receivers before send returns.
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
