/*
 * Inherits all behavior from JPushMessageReceiver; no callbacks are overridden.
 */
package com.ci123.service.push.third_push.jpush;

import cn.jpush.android.service.JPushMessageReceiver;

public class JPushReceiverMessage extends JPushMessageReceiver {
}
