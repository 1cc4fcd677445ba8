/*
 * Receives the page's calls to "cashier" and turns each into native work on HomeActivity. Dialogs,
 * picking and uploads go as messages through a UIHandler, scanning and contacts start activities
 * for a result, payments go to PayUtil, and printing goes to the default printer named by
 * PrintUtils. Each method that waits for a result stores its callback name in
 * HomeActivity.jsCallback before starting, so onActivityResult can find it.
 */
package com.ci123.shop.mamidian.cashier.custom;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.ci123.shop.mamidian.cashier.HomeActivity;
import com.ci123.shop.mamidian.cashier.ScanActivity;
import com.ci123.shop.mamidian.cashier.contact.ContactChooseActivity;
import com.ci123.shop.mamidian.cashier.pay.AliOrderInfo;
import com.ci123.shop.mamidian.cashier.pay.PayUtil;
import com.ci123.shop.mamidian.cashier.pay.WXOrderInfo;
import com.ci123.shop.mamidian.cashier.printer.activity.PrinterManagerActivity;
import com.ci123.shop.mamidian.cashier.printer.interfaces.PrinterInterface;
import com.ci123.shop.mamidian.cashier.printer.util.PrinterBlueTooth;
import com.ci123.shop.mamidian.cashier.printer.util.PrinterSunMi;
import com.ci123.shop.mamidian.cashier.printer.util.PrinterUsb;
import com.ci123.shop.mamidian.cashier.util.PrintUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The page's way to the native jobs: HomeActivity adds it to its X5 view as "cashier". Results go
 * back to the page's callback functions through HomeActivity.
 */
public class JsBridge {
    private final HomeActivity mActivity;
    /**
     * UI work is handed to this handler instead of being done directly in the bridge methods.
     */
    private final UIHandler mHandler;

    public JsBridge(HomeActivity activity) {
        mActivity = activity;
        mHandler = new UIHandler(activity);
    }

    @JavascriptInterface
    public void showLoading(String text) {
        mHandler.showLoading(text);
    }

    @JavascriptInterface
    public void showSuccess(String text) {
        mHandler.showSuccess(text);
    }

    @JavascriptInterface
    public void showError(String text) {
        mHandler.showError(text);
    }

    @JavascriptInterface
    public void dismiss() {
        mHandler.dismiss();
    }

    @JavascriptInterface
    public void choosePic(boolean crop, boolean compress, int minCompress, String callback) {
        // Stored before the message is sent, so the name is in place when the picked image is
        // uploaded.
        mActivity.jsCallback = callback;
        Message msg = new Message();
        // Code 2 carries the picker options and code 7 a file path plus callback; UIHandler
        // decides what runs for each.
        msg.what = 2;
        Bundle data = new Bundle();
        data.putBoolean("crop", crop);
        data.putBoolean("compress", compress);
        data.putInt("minCompress", minCompress);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    @JavascriptInterface
    public void uploadPic(String filePath, String callback) {
        Message msg = new Message();
        msg.what = 7;
        Bundle data = new Bundle();
        data.putString("filePath", filePath);
        data.putString("callback", callback);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    @JavascriptInterface
    public void wxpay(String orderJson) {
        // Runs on the bridge's calling thread, unlike alipay, which first moves to the UI thread.
        PayUtil.wxpay(new Gson().fromJson(orderJson, WXOrderInfo.class), mActivity);
    }

    @JavascriptInterface
    public void alipay(final String orderJson) {
        // PayUtil makes its result Handler on the calling thread, which must have a Looper.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PayUtil.alipay(new Gson().fromJson(orderJson, AliOrderInfo.class), mActivity);
            }
        });
    }

    @JavascriptInterface
    public void scan(String callback) {
        // Shares the single jsCallback slot with choosePic and chooseContacts, so the latest
        // request's name wins.
        mActivity.jsCallback = callback;
        mActivity.startActivityForResult(new Intent(mActivity, ScanActivity.class), HomeActivity.REQUEST_SCAN);
    }

    @JavascriptInterface
    public void chooseContacts(String callback) {
        mActivity.jsCallback = callback;
        mActivity.startActivityForResult(new Intent(mActivity, ContactChooseActivity.class), HomeActivity.REQUEST_CONTACTS);
    }

    @JavascriptInterface
    public void printerSettings() {
        mActivity.startActivity(new Intent(mActivity, PrinterManagerActivity.class));
    }

    /**
     * The ticket is a JSON object whose entries, in order, are its lines.
     */
    @JavascriptInterface
    public void print(String ticketJson) {
        // Without a default printer, nothing is printed and a toast asks for one.
        PrinterInterface printer = getDefaultPrinter();
        if (printer != null) {
            // LinkedHashMap keeps the JSON order, so {"title":"Shop","total":"10.00"} prints title
            // first, then total. Gson rejects a key that appears twice.
            Map<String, String> ticket = new Gson().fromJson(ticketJson, new TypeToken<LinkedHashMap<String, String>>() {
            }.getType());
            List<Map.Entry<String, String>> lines = new ArrayList<>(ticket.entrySet());
            printer.printTicket(lines);
        }
    }

    @JavascriptInterface
    public void openCashBox() {
        PrinterInterface printer = getDefaultPrinter();
        if (printer != null) {
            printer.openCashBox();
        }
    }

    @JavascriptInterface
    public void switchSecondDisplay() {
        // Ignored when no second display was found in HomeActivity.onCreate.
        if (mActivity.secondDisplay != null) {
            mActivity.secondDisplay.switchs();
        }
    }

    /**
     * The printer of the default printer's type; null, with a toast, when none is set.
     */
    private PrinterInterface getDefaultPrinter() {
        Map<String, String> defaultPrinter = PrintUtils.getDefaultPrinter();
        // A missing setting becomes "", which matches no case and falls through to the toast.
        String type = defaultPrinter == null ? "" : defaultPrinter.get("type");
        switch (type) {
            case "sunmi":
                return PrinterSunMi.initPrinter(mActivity);
            case "usb":
                return PrinterUsb.initPrinter(mActivity);
            case "bluetooth":
                // A new instance per call; it opens and closes its own socket on each write.
                return new PrinterBlueTooth(defaultPrinter.get("address"));
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, "请先设置默认打印机", Toast.LENGTH_SHORT).show();
            }
        });
        return null;
    }
}
