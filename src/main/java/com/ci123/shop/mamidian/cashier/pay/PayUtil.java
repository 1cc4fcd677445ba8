/*
 * Starts WeChat and Alipay payments. wxpay copies the signed order fields into a WeChat PayReq and
 * sends it through the WeChat SDK. alipay runs the blocking Alipay call on a new thread and hands
 * the result map back through a Handler. That Handler then calls the order's JavaScript callback
 * in HomeActivity's web view with a ret code and message.
 */
package com.ci123.shop.mamidian.cashier.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ci123.shop.mamidian.cashier.HomeActivity;
import com.ci123.shop.mamidian.cashier.util.X5WebView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

public class PayUtil {

    /**
     * 微信支付
     */
    public static void wxpay(WXOrderInfo orderInfo, Activity activity) {
        // A null order returns silently, so nothing reaches WeChat.
        if (orderInfo == null) {
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(activity, Constants.WX_APP_ID);
        PayReq req = new PayReq();
        req.appId = Constants.WX_APP_ID;
        req.partnerId = orderInfo.getPartnerId();
        req.prepayId = orderInfo.getPrepayId();
        req.packageValue = orderInfo.getPackageValue();
        req.nonceStr = orderInfo.getNonceStr();
        req.timeStamp = orderInfo.getTimestamp();
        req.sign = orderInfo.getSign();
        // The app id is registered with the SDK before the request is sent.
        api.registerApp(Constants.WX_APP_ID);
        api.sendReq(req);

    }

    /**
     * 支付宝支付
     */
    public static void alipay(final AliOrderInfo orderInfo,final Activity activity) {
        // The Handler binds to the calling thread's Looper, so alipay must be called from a thread
        // that has one, normally the main thread; handleMessage then runs there.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Map<String, String> map = (Map<String, String>) msg.obj;
                AliPayResult payResult = new AliPayResult(map);
                String resultStatus = payResult.getResultStatus();
                // The activity must be a HomeActivity; any other Activity throws
                // ClassCastException here.
                final X5WebView webView = ((HomeActivity)activity).x5WebView;

                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                    // The callback name is placed before an object literal, so a callback named
                    // onPay yields javascript:onPay({'ret':1,'msg':'支付成功'}), run on the view's
                    // thread.
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:"+orderInfo.getCallback()+"({'ret':1,'msg':'支付成功'})");

                        }
                    });
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    Toast.makeText(activity, "支付取消", Toast.LENGTH_SHORT).show();
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:"+orderInfo.getCallback()+"({'ret':-2,'msg':'支付取消'})");

                        }
                    });
                } else {
                    Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();

                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:"+orderInfo.getCallback()+"({'ret':-1,'msg':'支付失败'})");
                        }
                    });
                }
            }
        };

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // payV2 blocks until the Alipay flow returns, so it runs on this worker thread and
                // only posts its result map to the Handler.
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo.getOrderString(), true);
                Message msg = new Message();
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        new Thread(payRunnable).start();
    }
}
