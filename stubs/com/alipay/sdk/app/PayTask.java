package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Billing stand-in for Alipay's PayTask. No payment is made: payV2 answers unpaid ("4000",
 * 订单支付失败) unless a test's own call to setResultStatus set another answer.
 */
public class PayTask {
    private static String sResultStatus = "4000";

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus the next payV2 calls answer. */
    public static void setResultStatus(String resultStatus) {
        sResultStatus = resultStatus;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", sResultStatus);
        result.put("result", "");
        result.put("memo", "");
        return result;
    }
}
