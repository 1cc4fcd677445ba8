package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for JPush's message receiver base. The JPush service that would feed it does not run
 * here; a broadcast to it is only logged.
 */
public abstract class JPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("JPushMessageReceiver", String.valueOf(intent.getAction()));
    }
}
