package com.ci123.service.push.third_push.getui;

import com.igexin.sdk.PushService;

//个推推送服务，由 GetuiPush 交给个推 SDK 启动
public class GetuiPushService extends PushService {
}
