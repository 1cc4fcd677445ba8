/*
 * Holds the WeChat app id that PayUtil passes to the WeChat SDK.
 */
package com.ci123.shop.mamidian.cashier.pay;

public class Constants {
        public static final  String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";


}
