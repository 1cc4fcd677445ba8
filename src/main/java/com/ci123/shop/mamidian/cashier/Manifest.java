/*
 * Holds custom permission name strings, each containing the application package name.
 */
package com.ci123.shop.mamidian.cashier;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.ci123.shop.mamidian.cashier.permission.JPUSH_MESSAGE";
        /**
         * 小米推送接收消息的权限
         */
        public static final String MIPUSH_RECEIVE = "com.ci123.shop.mamidian.cashier.permission.MIPUSH_RECEIVE";
        /**
         * Unlike the other two, this one puts the package name last, after a service prefix.
         */
        public static final String cashier = "getui.permission.GetuiService.com.ci123.shop.mamidian.cashier";
    }
}
