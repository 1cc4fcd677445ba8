/*
 * Gson fills these fields from JSON keys of the same names, since there are no setters, and
 * JsBridge.wxpay passes the object to PayUtil. Missing keys leave fields null.
 */
package com.ci123.shop.mamidian.cashier.pay;

/**
 * 微信支付订单，由页面传来的 JSON 读出
 */
public class WXOrderInfo {
    private String partnerId;
    private String prepayId;
    private String packageValue;
    private String nonceStr;
    private String timestamp;
    private String sign;

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
