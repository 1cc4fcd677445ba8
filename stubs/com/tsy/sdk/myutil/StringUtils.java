package com.tsy.sdk.myutil;

/** Stand-in for the string helper of com.tsy.sdk.myutil. */
public class StringUtils {
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
