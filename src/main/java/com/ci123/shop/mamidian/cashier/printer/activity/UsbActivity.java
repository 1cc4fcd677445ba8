/*
 * Finds attached USB printers, gets the user's permission for each, and lists those it can open so
 * one can be chosen. init scans the device list at startup and either asks for permission or
 * handles the device at once. The broadcast receiver finishes the job when permission is granted
 * and reacts to plug and unplug events. connectUsbUtils opens a device whose first interface has a
 * bulk OUT endpoint and turns it into a map with type, name and address, which addUsbDevice stores
 * in mBeanData, the list shown through UsbAdapter. The receiver is registered in init and
 * unregistered in onDestroy, which also closes the last open connection.
 */
package com.ci123.shop.mamidian.cashier.printer.activity;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ci123.shop.mamidian.cashier.R;
import com.ci123.shop.mamidian.cashier.printer.adapter.UsbAdapter;
import com.ci123.shop.mamidian.cashier.printer.bean.BlueToothBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UsbActivity extends AppCompatActivity {

    /**
     * Action of the permission PendingIntent; the receiver's filter uses the same string, so the
     * system's answer to a permission request is delivered to mUsbDeviceReceiver.
     */
    public static final String ACTION_USB_PERMISSION_ACTIVITY = "com.usb.printer.USB_PERMISSION.activity";
    private UsbManager mUsbManager;
    private UsbInterface usbInterface;
    private PendingIntent mPermissionIntent;
    /**
     * Only one connection is held at a time: each bulk OUT endpoint found closes the previous
     * connection before a new one is opened.
     */
    private UsbDeviceConnection mUsbDeviceConnection;
    /**
     * printerEp ends up holding the last bulk OUT endpoint found on the device most recently
     * handled.
     */
    private UsbEndpoint ep, printerEp;

    private Toolbar toolbar;
    /**
     * Backing list of the adapter; on a permission grant the receiver replaces both the list and
     * the adapter instead of changing them in place.
     */
    private ArrayList<BlueToothBean> mBeanData;
    private UsbAdapter adapter;
    private ListView listView;
    private static final String SHARED_PREFERENCE_PRINTER_INFO = "mamidian.cashier.printer.info";
    private static final String SHARED_PREFERENCE_DEFAULT_PRINTER = "default.printer";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usb_print);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("USB连接设备");

        listView = findViewById(R.id.listView);
        mBeanData = new ArrayList<>();
        adapter = new UsbAdapter(this, mBeanData);
        listView.setAdapter(adapter);
        init();
        addViewListener();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in init; the connection is closed only if one was ever
        // opened.
        this.unregisterReceiver(mUsbDeviceReceiver);
        if (mUsbDeviceConnection != null) {
            mUsbDeviceConnection.close();
        }
    }

    private void addViewListener() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    /**
     * Sets mUsbManager and mPermissionIntent, which the receiver and connectUsbUtils rely on, so
     * it must run before any USB broadcast is handled. Devices that already have permission are
     * handled at once. The others get a system dialog and are handled when the answer arrives as a
     * broadcast.
     */
    private void init() {
        mUsbManager = (UsbManager) this.getSystemService(Context.USB_SERVICE);
        //权限意图
        mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION_ACTIVITY), 0);
        // One receiver serves the permission answer as well as device attach and detach events.
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION_ACTIVITY);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        this.registerReceiver(mUsbDeviceReceiver, filter);
        //获取设备列表
        HashMap<String, UsbDevice> mDevices = mUsbManager.getDeviceList();
        //取出设备
        for (UsbDevice device : mDevices.values()) {
            //Device interface
            usbInterface = device.getInterface(0);
            // Only devices whose first interface has the printer class are treated as printers;
            // other interfaces on the same device are not looked at.
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                Log.d("device", device.getProductName() + "     " + device.getManufacturerName());
                Log.d("device", device.getVendorId() + "     " + device.getProductId() + "      " + device.getDeviceId());
                Log.d("device", usbInterface.getInterfaceClass() + "");
                if (!mUsbManager.hasPermission(device)) {
                    //这里弹出系统弹窗 显示是否允许当前程序操作usb设备
                    mUsbManager.requestPermission(device, mPermissionIntent);
                } else {
                    connectUsbUtils(device);
                }
            }
        }

    }


    //接收器
    private final BroadcastReceiver mUsbDeviceReceiver = new BroadcastReceiver() {
        // Registered without a handler, so onReceive runs on the main thread and can touch the
        // list view and show toasts directly.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("action", action);
            UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            //接受广播
            //允许USB访问设备
            if (ACTION_USB_PERMISSION_ACTIVITY.equals(action)) {
                // Locks on the receiver object itself, so overlapping permission answers are
                // handled one at a time.
                synchronized (this) {
                    //获取到了
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) && device != null) {
                        Log.d("receiver", action);
                        // On a grant a fresh list is filled with only the newly permitted device
                        // and a new adapter is bound, so earlier entries disappear from the
                        // screen.
                        mBeanData = new ArrayList<>();
                        connectUsbUtils(device);
                        adapter = new UsbAdapter(UsbActivity.this, mBeanData);
                        listView.setAdapter(adapter);
                    } else {
                        Toast.makeText(context, "USB设备请求被拒绝", Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                //拔出
                if (device != null) {
                    Toast.makeText(context, "有设备拔出", Toast.LENGTH_SHORT).show();
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                //插入
                Toast.makeText(context, "有设备插入", Toast.LENGTH_SHORT).show();
                // If permission is already held nothing more happens here. A device without
                // permission gets the dialog and reaches connectUsbUtils only through the grant
                // broadcast.
                if (device != null) {
                    if (!mUsbManager.hasPermission(device)) {
                        //这里弹出系统弹窗 显示是否允许当前程序操作usb设备
                        mUsbManager.requestPermission(device, mPermissionIntent);
                    }
                }
            }
        }
    };

    /**
     * Walks the endpoints of the device's first interface.
     */
    private void connectUsbUtils(UsbDevice device) {
        // Checks every endpoint of interface 0, and each one that is bulk and OUT reopens the
        // device. Claiming with force set detaches any kernel driver; the interface is then
        // released at once, leaving the connection open but the interface unclaimed. Each device
        // that opens adds one list entry per such endpoint, and addUsbDevice merges these by
        // address.
        if (device != null) {
            usbInterface = device.getInterface(0);
            for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
                ep = usbInterface.getEndpoint(i);
                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                        if (mUsbDeviceConnection != null) {
                            mUsbDeviceConnection.close();
                        }
                        mUsbDeviceConnection = mUsbManager.openDevice(device);
                        printerEp = ep;
                        if (mUsbDeviceConnection != null) {
                            mUsbDeviceConnection.claimInterface(usbInterface, true);
                            mUsbDeviceConnection.releaseInterface(usbInterface);
                            Map<String, String> deviceInfo = new HashMap<>();
                            String name;
                            // The display name prefers the manufacturer name, then the product
                            // name, then a fixed fallback label.
                            if (!TextUtils.isEmpty(device.getManufacturerName())) {
                                name = device.getManufacturerName();
                            } else if (!TextUtils.isEmpty(device.getProductName())) {
                                name = device.getProductName();
                            } else {
                                name = "未知设备";
                            }
                            // Product ID comes first, then vendor ID: product 20 and vendor 1155
                            // give "20_1155". addUsbDevice uses this string to spot the same
                            // device listed twice.
                            String address = device.getProductId() + "_" + device.getVendorId();
                            deviceInfo.put("type", "usb"); // 设备类型，一共三种：bluetooth,usb,sunmi
                            deviceInfo.put("name", name);
                            deviceInfo.put("address", address);
                            addUsbDevice(deviceInfo);
                        }
                    }
                }
            }
        } else {
            Toast.makeText(this, "未发现可用的打印机", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Drops any entry that has the same address before appending, so a device reported again
     * replaces its older entry and moves to the end of the list.
     */
    private void addUsbDevice(Map<String, String> deviceInfo) {
        for (int i = 0; i < mBeanData.size(); i++) {
            if (deviceInfo.get("address").equals(mBeanData.get(i).getAddress())) {
                mBeanData.remove(i);
            }
        }
        mBeanData.add(new BlueToothBean(deviceInfo));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies the landscape lock again on every resume, in addition to the one set in
        // onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
}
