package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/** Stand-in for JPush's wake result receiver: a broadcast to it reports its wake type to onWake. */
public class WakedResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        onWake(context, intent.getIntExtra("wakeType", 0));
    }

    public void onWake(Context context, int wakeType) {
        Log.i("WakedResultReceiver", "onWake " + wakeType);
    }
}
