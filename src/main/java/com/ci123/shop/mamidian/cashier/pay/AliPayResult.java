/*
 * Keeps only resultStatus from the Alipay SDK's result map; a null map leaves it null.
 */
package com.ci123.shop.mamidian.cashier.pay;

import java.util.Map;

/**
 * 支付宝 payV2 的返回结果
 */
public class AliPayResult {
    private String resultStatus;

    public AliPayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
