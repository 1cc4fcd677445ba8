/*
 * Shows a landscape screen listing three printer kinds (Bluetooth, USB and Sunmi) and marks which
 * one is the current default. Tapping the Bluetooth or USB row opens BlueToothActivity or
 * UsbActivity to pick a device. Tapping the Sunmi row stores a Sunmi entry as the default printer
 * at once. The rows are refreshed from PrintUtils.getDefaultPrinter on create, after the Sunmi tap
 * and on every resume, so a choice made in a child screen shows when the user comes back.
 */
package com.ci123.shop.mamidian.cashier.printer.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ci123.shop.mamidian.cashier.R;
import com.ci123.shop.mamidian.cashier.util.Common;
import com.ci123.shop.mamidian.cashier.util.PrintUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

public class PrinterManagerActivity extends AppCompatActivity {
    private Toolbar toolbar;
    /**
     * Each printer kind has a row layout, a name label and a checkbox; the checkboxes only display
     * state and are set in code from the stored default.
     */
    LinearLayout bluetooh_layout,usb_layout,sunmi_layout;
    TextView bluetooh_name,sunmi_name,usb_name;
    CheckBox is_bluetooh_selected,is_usb_selected,is_sunmi_selected;

    /**
     * Preference file and key under which the default printer is saved as a JSON object;
     * UsbActivity declares the same pair of names.
     */
    private static final String SHARED_PREFERENCE_PRINTER_INFO = "mamidian.cashier.printer.info";
    private static final String SHARED_PREFERENCE_DEFAULT_PRINTER = "default.printer";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_manager);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("选择打印设备");
        usb_layout = findViewById(R.id.usb_layout);
        usb_name = findViewById(R.id.usb_name);
        is_usb_selected = findViewById(R.id.is_usb_selected);
        bluetooh_layout = findViewById(R.id.bluetooh_layout);
        bluetooh_name = findViewById(R.id.bluetooh_name);
        is_bluetooh_selected = findViewById(R.id.is_bluetooh_selected);
        sunmi_layout = findViewById(R.id.sunmi_layout);
        sunmi_name = findViewById(R.id.sunmi_name);
        is_sunmi_selected = findViewById(R.id.is_sunmi_selected);
        bluetooh_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PrinterManagerActivity.this, BlueToothActivity.class);
                PrinterManagerActivity.this.startActivity(intent);

            }
        });

        usb_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PrinterManagerActivity.this, UsbActivity.class);
                PrinterManagerActivity.this.startActivity(intent);

            }
        });

        sunmi_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // The saved JSON object carries the keys type, name, uuid and address, with type and
              // name both "sunmi" and uuid and address empty, since this entry has no device to
              // address.
              Map<String, String> map = new HashMap<>();
                map.put("type", "sunmi");
                map.put("name", "sunmi");
                map.put("uuid", "");
                map.put("address", "");
                Gson gson = new GsonBuilder().create();
                String defaultGson = gson.toJson(map);
                Common.saveSharedPreference(PrinterManagerActivity.this, SHARED_PREFERENCE_PRINTER_INFO, SHARED_PREFERENCE_DEFAULT_PRINTER, defaultGson);
                // Re-reads the default right away because tapping a row on this screen triggers no
                // lifecycle call that would refresh it.
                getDefaultPrinter();
            }
        });
        getDefaultPrinter();
        addViewListener();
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

    /**
     * Clears every row first so that only the kind named by the current default ends up checked.
     * With no default the exception is thrown on purpose to jump to the catch, leaving all rows
     * empty. A map without a "type" entry makes the string switch throw a NullPointerException,
     * which the same catch absorbs, and an unrecognised type matches no case, so nothing is
     * checked.
     */
    public void getDefaultPrinter(){
        clear();
        try{
            Map<String, String> defaultPrinter = PrintUtils.getDefaultPrinter();
            if (defaultPrinter == null) {
                throw new Exception("未设置默认打印机");
            }
            String printerType = defaultPrinter.get("type");
            switch (printerType) {
                case "bluetooth":
                    is_bluetooh_selected.setChecked(true);
                    bluetooh_name.setText(defaultPrinter.get("name"));
                    break;
                case "usb":
                    is_usb_selected.setChecked(true);
                    usb_name.setText(defaultPrinter.get("name"));
                    break;
                case "sunmi":
                    is_sunmi_selected.setChecked(true);
                    sunmi_name.setText(defaultPrinter.get("name"));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets all three labels and checkboxes; getDefaultPrinter depends on this so an earlier
     * selection never stays checked beside the new one.
     */
    public void clear(){
        bluetooh_name.setText("");
        usb_name.setText("");
        sunmi_name.setText("");
        is_bluetooh_selected.setChecked(false);
        is_usb_selected.setChecked(false);
        is_sunmi_selected.setChecked(false);
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up a default chosen in BlueToothActivity or UsbActivity; they are started without
        // a request code, so the stored default is their only way of reporting back.
        getDefaultPrinter();
    }
}
