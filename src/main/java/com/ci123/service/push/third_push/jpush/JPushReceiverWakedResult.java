/*
 * Overrides onWake only to call the base implementation, so JPush's own wake handling is
 * unchanged.
 */
package com.ci123.service.push.third_push.jpush;

import android.content.Context;

import cn.jpush.android.service.WakedResultReceiver;

public class JPushReceiverWakedResult extends WakedResultReceiver {
    @Override
    public void onWake(Context context, int wakeType) {
        super.onWake(context, wakeType);
    }
}
