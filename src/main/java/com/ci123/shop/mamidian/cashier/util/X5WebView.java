/*
 * Subclass of the smtt SDK WebView whose only addition is the (Context, AttributeSet) constructor
 * that layout inflation calls.
 */
package com.ci123.shop.mamidian.cashier.util;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

public class X5WebView extends WebView {

    public X5WebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
