/*
 * Builds one row per paired bluetooth device, tagged with type "bluetooth", its name, address and
 * the SPP uuid, and shows them through UsbAdapter. Tapping a row saves it as the default printer
 * and closes the screen.
 */
package com.ci123.shop.mamidian.cashier.printer.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ci123.shop.mamidian.cashier.R;
import com.ci123.shop.mamidian.cashier.printer.adapter.UsbAdapter;
import com.ci123.shop.mamidian.cashier.printer.bean.BlueToothBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the bonded bluetooth devices; tapping one makes it the default printer.
 */
public class BlueToothActivity extends AppCompatActivity {

    /** Serial port profile, which bluetooth receipt printers speak. */
    public static final String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the USB printer layout, which has the toolbar and listView used below.
        setContentView(R.layout.activity_usb_print);

        // Locked to landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("蓝牙连接设备");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ArrayList<BlueToothBean> beanData = new ArrayList<>();
        // Null on a device without bluetooth; the list then stays empty.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            // Only already paired devices are listed; no discovery is started.
            for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                Map<String, String> deviceInfo = new HashMap<>();
                deviceInfo.put("type", "bluetooth"); // 设备类型，一共三种：bluetooth,usb,sunmi
                deviceInfo.put("name", device.getName());
                deviceInfo.put("address", device.getAddress());
                // PrinterBlueTooth connects with this same SPP uuid.
                deviceInfo.put("uuid", SPP_UUID);
                beanData.add(new BlueToothBean(deviceInfo));
            }
        }
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(new UsbAdapter(this, beanData));
    }
}
