/*
 * Prints tickets and opens a cash drawer by sending raw bytes to a USB printer through a bulk OUT
 * endpoint. initPrinter looks up the saved default printer and connects to the attached device
 * whose "productId_vendorId" matches its address; listenUsbDevice instead connects to
 * printer-class devices and requests USB permission where it is missing. The connection, interface
 * and endpoint are static fields shared by all these paths. printTicket closes the connection when
 * it ends, so a device has to be connected again before the next ticket prints.
 */
package com.ci123.shop.mamidian.cashier.printer.util;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.ci123.shop.mamidian.cashier.printer.interfaces.PrinterInterface;
import com.ci123.shop.mamidian.cashier.util.PrintUtils;
import com.ci123.shop.mamidian.cashier.util.printerCmdUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrinterUsb implements PrinterInterface{

    private static PrinterUsb mInstance;
    private static Context mContext;

    private static UsbDeviceConnection mUsbDeviceConnection;
    private static PendingIntent mPermissionIntent;
    public static final String ACTION_USB_PERMISSION = "com.usb.printer.USB_PERMISSION";
    private static UsbInterface usbInterface;
    private static UsbEndpoint printerEp;
    private static UsbManager mUsbManager;
    private static UsbEndpoint endpoint;

    /**
     * Declared but not read in this class.
     */
    private ArrayList colWidth = new ArrayList();
    private ArrayList colAlign = new ArrayList();

    public static PrinterUsb getInstance() {
        if (mInstance == null) {
            synchronized (PrinterUsb.class) {
                if (mInstance == null) {
                    mInstance = new PrinterUsb();
                }
            }
        }
        return mInstance;
    }

    public static PrinterUsb initPrinter(Context context) {
        mContext = context;
        getInstance().init();
        return getInstance();
    }

    private void init() {
        // Any exception, including a null "type" reaching the switch, is caught below, leaving the
        // printer unconnected.
        mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        try {
            Map<String, String> printerObj = PrintUtils.getDefaultPrinter();
            String printerAddress = "";
            if (printerObj == null) return;
            String type = printerObj.get("type");
            // A type other than "usb" leaves printerAddress empty, and no device address can match
            // it because each one contains "_".
            switch (type) {
                case "usb":
                    printerAddress = printerObj.get("address");
                    break;
            }
            HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
            for (UsbDevice usbDevice : deviceList.values()) {
                // Builds the address as productId_vendorId, e.g. product 8211 and vendor 1305 give
                // "8211_1305", to compare with the saved printer address.
                String deviceAddress = usbDevice.getProductId() + "_" + usbDevice.getVendorId(); // 当前设备单个信息
                if (deviceAddress.equals(printerAddress)) {
                    connectUsbUtils(usbDevice);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void connectUsbUtils(UsbDevice usbDevice) {
        if (usbDevice != null) {
            // Only interface 0 is used. Each bulk OUT endpoint closes any earlier connection and
            // opens a new one, so with several such endpoints the last one found is kept.
            usbInterface = usbDevice.getInterface(0);
            for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
                endpoint = usbInterface.getEndpoint(i);
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK
                        || endpoint.getDirection() != UsbConstants.USB_DIR_OUT) continue;
                if (mUsbDeviceConnection != null) {
                    mUsbDeviceConnection.close();
                }
                // openDevice returns null when the app lacks permission for the device; printerEp
                // is still set, but write then does nothing.
                mUsbDeviceConnection = mUsbManager.openDevice(usbDevice);
                printerEp = endpoint;
                if (mUsbDeviceConnection != null) {
                    // The interface is claimed and released right away; write claims it again
                    // before each transfer.
                    mUsbDeviceConnection.claimInterface(usbInterface, true);
                    mUsbDeviceConnection.releaseInterface(usbInterface);
                }
            }
        } else {
            Toast.makeText(mContext, "未发现可用的打印机", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void printTicket(List<Map.Entry<String, String>> ticketArr) {
        if (mUsbDeviceConnection == null) {
            // The Handler binds to the calling thread's looper, so the toast is shown through that
            // thread's message queue.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    Toast.makeText(mContext, "未发现可用的打印机", Toast.LENGTH_SHORT).show();

                }
            };
            handler.sendEmptyMessage(0);
        } else {
            // PrintUtils turns the entries into byte chunks, each sent as its own bulk transfer.
            ArrayList<byte[]> ticketBytes = PrintUtils.getInstance().getTicket(ticketArr);
            for(byte[] bytes : ticketBytes){
                write(mContext,bytes);
            }
            if (mUsbDeviceConnection != null) {
                // Releasing and closing here means the next printTicket or openCashBox finds no
                // connection until initPrinter or listenUsbDevice connects again.
                mUsbDeviceConnection.releaseInterface(usbInterface);
                mUsbDeviceConnection.close();
                mUsbDeviceConnection = null;
            }
        }
    }

    @Override
    public void openCashBox() {
        byte[] bytes = printerCmdUtils.openCashBox();
        if (mUsbDeviceConnection == null) {
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    Toast.makeText(mContext, "未发现可用的打印机", Toast.LENGTH_SHORT).show();
                }
            };
            handler.sendEmptyMessage(0);
        } else {
            write(mContext,bytes);
        }
    }


    /**
     * The result of bulkTransfer is not checked; each chunk may wait up to 10000 ms, and with no
     * connection the bytes are dropped silently.
     */
    public void write(Context context, byte[] bytes) {
        if (mUsbDeviceConnection != null) {
            mUsbDeviceConnection.claimInterface(usbInterface, true);
            mUsbDeviceConnection.bulkTransfer(printerEp, bytes, bytes.length, 10000);
        }
    }

    /**
     * Registers mUsbDeviceReceiver for permission replies and attach and detach events, then
     * handles the printer-class devices already attached.
     */
    public void listenUsbDevice(){
        mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), 0);
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        mContext.registerReceiver(mUsbDeviceReceiver, filter);

        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        for (UsbDevice usbDevice : deviceList.values()) {
            UsbInterface usbInterface = usbDevice.getInterface(0);
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                if (!mUsbManager.hasPermission(usbDevice)) {
                    mUsbManager.requestPermission(usbDevice, mPermissionIntent);
                } else {
                    connectUsbUtils(usbDevice);
                }
            }
        }
    }


    private final BroadcastReceiver mUsbDeviceReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("action", action);
            UsbDevice usbDevice = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // A granted permission connects the device; an attached device without permission gets
            // a new request, and one that already has permission is left alone. A detach only
            // shows a toast and leaves the static connection as it was.
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) && usbDevice != null) {
                        Log.d("receiver", action);
                        connectUsbUtils(usbDevice);
                    } else {
                        Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                if (usbDevice != null) {
                    Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action) && usbDevice != null
                    && !mUsbManager.hasPermission(usbDevice)) {
                mUsbManager.requestPermission(usbDevice, mPermissionIntent);
            }
        }
    };
}
