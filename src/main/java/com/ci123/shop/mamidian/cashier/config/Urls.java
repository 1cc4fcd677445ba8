/*
 * Holds the web home and second-screen pages, the API host, an upload path and the two policy
 * pages as constants.
 */
package com.ci123.shop.mamidian.cashier.config;

public class Urls {

    public static final String HOME_URL = "https://cashier.storefront.example/";
    public static final String SECOND_DISPLAY_URL = "https://cashier.storefront.example/v204/secondScreen/";
    public static final String API_BASEURL = "http://api.storeapi.example/";

    /**
     * A relative path with no host, unlike the full URLs around it.
     */
    public static final String API_UPLOAD_PIC = "upload/pic/";
    // 用户协议与隐私协议
    public static final String APP_USER_POLICY ="https://m.storefront.example/dist/#/userProtocol/userPolicy";
    public static final String APP_PRIVACY_POLICY ="https://m.storefront.example/dist/#/userProtocol/privateProtocol";

}
