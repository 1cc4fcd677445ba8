/*
 * Drives a printer service bound over AIDL: each ticket entry becomes either a centered bitmap or
 * a line of text whose font size, alignment and table layout come from inline "xxx#" marks. The
 * caller binds the service with connService and gets the shared instance from initPrinter or
 * getInstance; after that, printTicket and openCashBox send commands through the static
 * woyouService. Table column widths and alignments are instance state that lasts across lines of
 * one ticket and is cleared when printTicket finishes.
 */
package com.ci123.shop.mamidian.cashier.printer.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.ci123.shop.mamidian.cashier.printer.interfaces.PrinterInterface;
import com.ci123.shop.mamidian.cashier.util.Common;
import com.ci123.shop.mamidian.cashier.util.printerCmdUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

public class PrinterSunMi implements PrinterInterface{

    /**
     * Shared instance created lazily by getInstance; mContext is stored statically by initPrinter
     * and is not read elsewhere in this class.
     */
    private static PrinterSunMi mInstance;
    private static Context mContext;
    private static int alignCenter = 1;
    private static int alignLeft = 0;
    private static int alignRight = 2;
    private static int defaultFontSize = 25;
    private static int largeFontSize = 30;
    private static int smallFontSize = 20;
    private static String[] strongStr = {};
    private static String[] largeStr = {};
    /**
     * Marker substrings checked against every line in printTicket; a line containing any of them
     * is trimmed and centered.
     */
    private static String[] centerStr = {"-------","mamidian.com",""};

    /**
     * Binder proxy to the printer service; it is null until connService reports a connection and
     * again after a disconnect, and every print call uses it without a null check.
     */
    public static IWoyouService woyouService;
    /**
     * Column widths and alignments parsed from the "colWidth:" and "colAlign:" marks; raw lists of
     * Integer that dealContentMark converts to int arrays for printColumnsText.
     */
    private ArrayList colWidth = new ArrayList();
    private ArrayList colAlign = new ArrayList();



    public static PrinterSunMi getInstance(){
        if(mInstance == null){
            synchronized (PrinterSunMi.class){
                if(mInstance == null){
                    mInstance = new PrinterSunMi();
                }
            }
        }
        return mInstance;
    }

    public static void init() {
    }

    public static PrinterSunMi initPrinter(Context context) {
        mContext = context;
        return getInstance();
    }

    /**
     * Pass this connection when binding the printer service, so that woyouService is set on
     * connect and cleared on disconnect.
     */
    public ServiceConnection connService = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            woyouService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            woyouService  = IWoyouService.Stub.asInterface(service);
        }
    };


    /**
     * Results and exceptions reported back by the service are ignored, so a failed print command
     * is never seen by the caller.
     */
    ICallback callback = new ICallback.Stub() {

        @Override
        public void onRunResult(boolean success) throws RemoteException {
        }

        @Override
        public void onReturnString(String result) throws RemoteException {
        }

        @Override
        public void onRaiseException(int code, String msg) throws RemoteException {
        }
    };


    @Override
    public void printTicket(List<Map.Entry<String, String>> list) {

        // A RemoteException on one entry is caught inside the loop, so the remaining entries still
        // print; a null woyouService throws a NullPointerException, which this catch does not
        // handle.
        for (Map.Entry<String, String> printItem : list) {
            try {
                String content = printItem.getValue();
                // A value holding "http" or "//img2" is handled as an image URL; a
                // protocol-relative "//img2..." value gets "https:" added in front.
                boolean checkImg = content.contains("http") || content.contains("//img2");

                if(checkImg){
                    if(content.contains("//img2") && !content.contains("http")){
                        content = "https:" + content;
                    }
                    // The bitmap is requested at 300 by 300; if it comes back null, the URL string
                    // falls through and is printed as text.
                    Bitmap bitMap = Common.getBitMap(content, 300, 300);
                    if(bitMap != null){
                        woyouService.setAlignment(alignCenter,callback);
                        woyouService.printBitmap(bitMap,callback);
                        woyouService.lineWrap(1,callback);
                        continue;
                    }
                }
                // Every text line starts from the default size and left alignment, so a size or
                // alignment from the previous line does not carry over unless its marks repeat it.
                woyouService.setFontSize(defaultFontSize, callback);
                woyouService.setAlignment(alignLeft, callback);
                woyouService.sendRAWData(new byte[]{},callback);
                for(String strong : strongStr){
                    if(content.contains(strong)){
                        woyouService.sendRAWData(new byte[]{},callback);
                    }
                }
                for(String center : centerStr){
                    if(content.contains(center)){
                        content = content.trim();
                        woyouService.setAlignment(alignCenter, callback);
                    }
                }
                for(String large : largeStr){
                    if(content.contains(large)){
                        woyouService.setFontSize(largeFontSize, callback);
                    }
                }
                // Marks are applied after the substring checks above, so a mark such as "left#" or
                // "small#" overrides the alignment or size those checks set.
                content =  dealContentMark(content);
                // A line made only of marks (e.g. "space#") is empty after dealContentMark and
                // prints nothing more; table lines also come back empty because they are printed
                // inside dealContentMark.
                if (!TextUtils.isEmpty(content)) {
                    woyouService.printText(content, callback);
                    woyouService.lineWrap(1, callback);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        try {
            woyouService.sendRAWData(new byte[]{},callback);
            // Resets the printer state after the ticket, and the column lists are then replaced so
            // table settings do not reach the next ticket.
            woyouService.printerInit(callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        this.colAlign = new ArrayList();
        this.colWidth = new ArrayList();

    }

    // Applies the inline marks (e.g. "large#", "center#", "tableColumn#") to the printer
    // and returns the text that is still left to print.
    private String dealContentMark(String content) {
        try {
            // Each mark is removed wherever it appears and applied in this order, so when two
            // conflict the later one wins: "small#large#Total" prints "Total" at largeFontSize.
            if (content.contains("defaultSize#")) {
                content = content.replace("defaultSize#", "");
                woyouService.setFontSize(defaultFontSize,callback);
            }
            if (content.contains("small#")) {
                content = content.replace("small#", "");
                woyouService.setFontSize(smallFontSize,callback);
            }
            if (content.contains("large#")) {
                content = content.replace("large#", "");
                woyouService.setFontSize(largeFontSize,callback);
            }
            if (content.contains("left#")) {
                content = content.replace("left#", "");
                woyouService.setAlignment(alignLeft, callback);
            }
            if (content.contains("center#")) {
                content = content.replace("center#", "");
                woyouService.setAlignment(alignCenter, callback);
            }
            if (content.contains("right#")) {
                content = content.replace("right#", "");
                woyouService.setAlignment(alignRight, callback);
            }
            if (content.contains("stronger#")) {
                content = content.replace("stronger#", "");
                woyouService.sendRAWData(new byte[]{},callback);
            }
            if (content.contains("normal#")) {
                content = content.replace("normal#", "");
                woyouService.sendRAWData(new byte[]{},callback);
            }
            if (content.contains("space#")) {
                content = content.replace("space#", "");
                woyouService.lineWrap(1,callback);
            }
            if (content.contains("tableColumn#")) {
                content = content.replace("tableColumn#", "");
                // The loop keeps the last match. Example
                // "tableColumn#colWidth:10,20#colAlign:0,2#ab" gives widths [10,20] and alignments
                // [0,2], and the text left is "ab". An empty list such as "colWidth:#" is skipped
                // and stays in the text.
                Pattern widthP = Pattern.compile("colWidth:([\\d,]*)#");
                Matcher match = widthP.matcher(content);
                String colWidthStr = "";
                while (match.find()) {
                    colWidthStr = match.group(1);
                }

                if (!TextUtils.isEmpty(colWidthStr)) {
                    content = content.replace("colWidth:" + colWidthStr  + "#", "");
                    String[] colWidthAy = colWidthStr.split(",");
                    // The lists are replaced only when a new list is given, so a table line
                    // without colWidth or colAlign reuses the values from an earlier line of the
                    // same ticket.
                    this.colWidth.clear();
                    for (int i = 0; i < colWidthAy.length; i++) {
                        // A non-numeric piece such as the empty part in "10,,20" throws
                        // NumberFormatException, which the RemoteException catch does not handle.
                        this.colWidth.add(Integer.parseInt(colWidthAy[i]));
                    }
                }

                Pattern alignP = Pattern.compile("colAlign:([\\d,]*)#");
                Matcher matchAlign = alignP.matcher(content);
                String colAlignStr = "";
                while (matchAlign.find()) {
                    colAlignStr = matchAlign.group(1);
                }
                if (!TextUtils.isEmpty(colAlignStr)) {
                    content = content.replace("colAlign:" + colAlignStr + "#", "");
                    String[] colAlignArr = colAlignStr.split(",");
                    this.colAlign.clear();
                    for (int i = 0; i < colAlignArr.length; i++) {
                        this.colAlign.add(Integer.parseInt(colAlignArr[i]));
                    }
                }
                // Splitting on "" gives one string per character, so "ab" becomes the columns "a"
                // and "b", matched in order to the parsed widths and alignments.
                String[] text = content.split("");
                if (text.length > 0 && !TextUtils.isEmpty(content)) {
                    int[] _colWidth = this.colWidth.stream().mapToInt((i) -> Integer.valueOf(i.toString())).toArray();
                    int[] _colAlign = this.colAlign.stream().mapToInt((i) -> Integer.valueOf(i.toString())).toArray();
                    // With no alignment given, every column gets alignLeft, sized to the number of
                    // widths.
                    if(_colAlign.length == 0){
                        _colAlign = new int[_colWidth.length];
                        Arrays.fill(_colAlign,alignLeft);
                    }
                    woyouService.printColumnsText(text,_colWidth,_colAlign,callback);
                    content = "";
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return content;
    }




    @Override
    public void openCashBox() {
        // Sends the raw cash-drawer command bytes, then resets the printer.
        byte[] content = printerCmdUtils.openCashBox();
        try {
            woyouService.sendRAWData(content,callback);
            woyouService.printerInit(callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


}
