/*
 * Gson fills both fields from the page's JSON; there are no setters.
 */
package com.ci123.shop.mamidian.cashier.pay;

/**
 * 支付宝订单：签好的订单串和页面的回调函数名
 */
public class AliOrderInfo {
    private String orderString;
    private String callback;

    public String getOrderString() {
        return orderString;
    }

    public String getCallback() {
        return callback;
    }
}
