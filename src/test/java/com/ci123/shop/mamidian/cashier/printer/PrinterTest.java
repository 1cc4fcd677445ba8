/*
 * Tests printer setup and printing end to end. A printer is chosen on the settings screens; the
 * bridge then prints and opens the drawer, and the bytes or lines that reach a recording service,
 * a USB shadow or a Bluetooth socket are checked. setUp binds a recording printer service and
 * starts HomeActivity. The choose helper follows the same path a user takes: settings row, device
 * list, device row, back to settings. Expected raw bytes come from PrintUtils.getTicket, so device
 * tests compare the transport against the app's own ticket encoding.
 */
package com.ci123.shop.mamidian.cashier.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ci123.shop.mamidian.cashier.BridgeTest;
import com.ci123.shop.mamidian.cashier.HomeActivity;
import com.ci123.shop.mamidian.cashier.R;
import com.ci123.shop.mamidian.cashier.custom.JsBridge;
import com.ci123.shop.mamidian.cashier.printer.activity.BlueToothActivity;
import com.ci123.shop.mamidian.cashier.printer.activity.PrinterManagerActivity;
import com.ci123.shop.mamidian.cashier.printer.activity.UsbActivity;
import com.ci123.shop.mamidian.cashier.util.PrintUtils;
import com.ci123.shop.mamidian.cashier.util.printerCmdUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import woyou.aidlservice.jiuiv5.StandInPrinter;

/** Choosing the default printer on the app's screens, then printing and the cash drawer through the page's bridge. */
@RunWith(RobolectricTestRunner.class)
public class PrinterTest {
    /**
     * Three marked lines whose keys print in order: title, item, total.
     */
    private static final String TICKET = "{\"title\":\"center#large#妈咪店\",\"item\":\"奶粉 x1  88.00\",\"total\":\"right#合计 88.00\"}";
    private Application app;
    private StandInPrinter sunmi;
    private HomeActivity home;
    private JsBridge bridge;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A fresh recording service for each test, so its recorded lines start empty.
        sunmi = new StandInPrinter();
        Intent service = new Intent("woyou.aidlservice.jiuiv5.IWoyouService").setPackage("woyou.aidlservice.jiuiv5");
        // Any bindService for this action and package receives the recording service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service,
                new ComponentName("woyou.aidlservice.jiuiv5", "woyou.aidlservice.jiuiv5.WoyouService"), sunmi);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        bridge = BridgeTest.bridge(home);
    }

    /** Opens the printer settings from the page, as the page does. */
    private ActivityController<PrinterManagerActivity> openSettings() {
        // The bridge starts the settings screen; it is then built from the started intent.
        bridge.printerSettings();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(PrinterManagerActivity.class, intent).setup();
    }

    /** Opens the screen the settings row starts, taps the printer's row and comes back to the settings. */
    private void choose(ActivityController<PrinterManagerActivity> settings, int row, Class<?> screen, String name) {
        // The row starts the device list screen, whose class is checked before it is built.
        settings.get().findViewById(row).performClick();
        Intent intent = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ActivityController<?> list = Robolectric.buildActivity((Class<android.app.Activity>) screen, intent).setup();
        ListView listView = list.get().findViewById(R.id.listView);
        // Populating the items creates the row views so they can be clicked.
        shadowOf(listView).populateItems();
        for (int i = 0; i < listView.getChildCount(); i++) {
            if (((TextView) listView.getChildAt(i).findViewById(android.R.id.text1)).getText().toString().equals(name)) {
                listView.getChildAt(i).performClick();
            }
        }
        // Choosing a device closes the list.
        assertTrue(list.get().isFinishing());
        // Pausing and resuming runs the settings screen's resume step again, as when returning
        // from the list. The checks after each call rely on it.
        settings.pause().resume();
    }

    private static String text(ActivityController<PrinterManagerActivity> settings, int id) {
        return ((TextView) settings.get().findViewById(id)).getText().toString();
    }

    private static boolean checked(ActivityController<PrinterManagerActivity> settings, int id) {
        return ((CheckBox) settings.get().findViewById(id)).isChecked();
    }

    private static byte[] ticketBytes(String... lines) {
        List<Map.Entry<String, String>> entries = new ArrayList<>();
        for (String line : lines) {
            // Keys k0, k1 and so on keep the lines in order.
            entries.add(new AbstractMap.SimpleEntry<>("k" + entries.size(), line));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Joins the byte arrays getTicket returns, the same encoding the app sends to devices.
        for (byte[] bytes : PrintUtils.getInstance().getTicket(entries)) {
            out.writeBytes(bytes);
        }
        return out.toByteArray();
    }

    private static byte[] read(InputStream in, int length) throws Exception {
        byte[] data = new byte[length];
        int at = 0;
        // Loops because a single read may return fewer bytes than asked for.
        while (at < length) {
            at += in.read(data, at, length - at);
        }
        return data;
    }

    private static UsbDevice usbDevice(String name, int productId, int interfaceClass) {
        UsbInterface usbInterface = new UsbInterface(0, 0, "printer", interfaceClass, 1, 2);
        // Class 7 (the USB printer class) gets a bulk endpoint in each direction; any other class
        // gets a single interrupt endpoint.
        usbInterface.setEndpoints(interfaceClass != 7 ? new UsbEndpoint[]{new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 8, 10)}
                : new UsbEndpoint[]{new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "config", 0, 50);
        configuration.setInterfaces(new UsbInterface[]{usbInterface});
        // The device path and serial come from productId; 512, for example, gives serial "SN512".
        return new UsbDevice.Builder("/dev/bus/usb/001/00" + productId, 1155, productId, 0, 0, 0, name, name + " product",
                "1.0", new UsbConfiguration[]{configuration}, null, false, false, false, false, false).build(new android.hardware.usb.IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "SN" + productId;
                    }
                });
    }

    @Test
    public void sunmiRowBecomesTheDefaultAndPrintsThroughTheService() {
        ActivityController<PrinterManagerActivity> settings = openSettings();
        // Before any choice the row is unchecked and shows no name.
        assertTrue(!checked(settings, R.id.is_sunmi_selected) && text(settings, R.id.sunmi_name).isEmpty());
        settings.get().findViewById(R.id.sunmi_layout).performClick();
        assertTrue(checked(settings, R.id.is_sunmi_selected));
        assertEquals("sunmi", text(settings, R.id.sunmi_name));

        bridge.print(TICKET);
        // Each mark shows up in the recorded line: center#large# gives "C30", an unmarked line
        // "C25", right# gives "R25".
        assertEquals(Arrays.asList("C30 妈咪店", "C25 奶粉 x1  88.00", "R25 合计 88.00"), sunmi.lines);
        bridge.openCashBox();
        // The drawer command is recorded as a fourth line, after the ticket's three.
        assertEquals("raw:1B700019FA", sunmi.lines.get(3));
    }

    /** Keeps what is sent to a USB device by bulk transfer, and the interface last claimed for it. */
    @Implements(UsbDeviceConnection.class)
    public static class RecordingUsbConnection extends ShadowUsbDeviceConnection {
        /**
         * Static and shared by every connection; tests reset it before each check.
         */
        static final ByteArrayOutputStream sent = new ByteArrayOutputStream();
        static UsbInterface claimed;

        @Implementation
        @Override
        protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
            claimed = usbInterface;
            return super.claimInterface(usbInterface, force);
        }

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            sent.write(buffer, 0, length);
            // Reports every byte as written.
            return length;
        }
    }

    @Test
    @Config(shadows = RecordingUsbConnection.class)
    public void usbPrintersAreListedChosenAndPrintedTo() {
        // The not yet granted device is listed only after permission arrives, and the class 3
        // device is never listed.
        UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        UsbDevice granted = usbDevice("Xprinter", 512, 7);
        UsbDevice notYetGranted = usbDevice("Gprinter", 513, 7);
        shadowOf(usbManager).addOrUpdateUsbDevice(granted, true);
        shadowOf(usbManager).addOrUpdateUsbDevice(notYetGranted, false);
        // enumerated last: the printers' rows and writes keep their own interfaces
        shadowOf(usbManager).addOrUpdateUsbDevice(usbDevice("Keyboard", 600, 3), true);

        ActivityController<UsbActivity> usb = Robolectric.buildActivity(UsbActivity.class).setup();
        ListView listView = usb.get().findViewById(R.id.listView);
        assertEquals(1, listView.getAdapter().getCount());
        // The grant is made on the manager and then announced with the broadcast the list screen
        // listens for.
        usbManager.grantPermission(notYetGranted);
        app.sendBroadcast(new Intent(UsbActivity.ACTION_USB_PERMISSION_ACTIVITY)
                .putExtra(UsbManager.EXTRA_DEVICE, notYetGranted).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        shadowOf(Looper.getMainLooper()).idle();
        // Found again after the broadcast before reading the refreshed adapter.
        listView = usb.get().findViewById(R.id.listView);
        assertEquals("Gprinter", ((com.ci123.shop.mamidian.cashier.printer.bean.BlueToothBean) listView.getAdapter().getItem(0)).getName());

        ActivityController<PrinterManagerActivity> settings = openSettings();
        choose(settings, R.id.usb_layout, UsbActivity.class, "Xprinter");
        assertTrue(checked(settings, R.id.is_usb_selected));
        assertEquals("Xprinter", text(settings, R.id.usb_name));

        RecordingUsbConnection.sent.reset();
        bridge.print("{\"item\":\"奶粉 x1\"}");
        // The printed bytes must equal PrintUtils's own encoding of the same line.
        assertArrayEquals(ticketBytes("奶粉 x1"), RecordingUsbConnection.sent.toByteArray());
        assertSame(granted.getInterface(0), RecordingUsbConnection.claimed);
        RecordingUsbConnection.sent.reset();
        bridge.openCashBox();
        assertArrayEquals(printerCmdUtils.openCashBox(), RecordingUsbConnection.sent.toByteArray());

        // after a ticket the printer is unplugged: the drawer finds no printer instead of writing to the closed connection
        bridge.print("{\"item\":\"奶粉 x2\"}");
        shadowOf(usbManager).removeUsbDevice(granted);
        RecordingUsbConnection.sent.reset();
        bridge.openCashBox();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, RecordingUsbConnection.sent.size());
        assertEquals("未发现可用的打印机", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bondedBluetoothPrinterIsChosenAndPrintedToOverSpp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("BT-58");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));

        ActivityController<PrinterManagerActivity> settings = openSettings();
        choose(settings, R.id.bluetooh_layout, BlueToothActivity.class, "BT-58");
        assertTrue(checked(settings, R.id.is_bluetooh_selected));
        assertEquals("BT-58", text(settings, R.id.bluetooh_name));
        // The chosen printer's address is kept as the default.
        assertEquals("00:11:22:33:44:55", PrintUtils.getDefaultPrinter().get("address"));

        // Created for the same device and service UUID that the printer code uses; its output sink
        // is then read for the ticket bytes.
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.fromString(BlueToothActivity.SPP_UUID));
        bridge.print("{\"item\":\"奶粉 x1\"}");
        byte[] expected = ticketBytes("奶粉 x1");
        assertArrayEquals(expected, read(shadowOf(socket).getOutputStreamSink(), expected.length));
    }

    @Test
    public void withoutDefaultPrinterPrintingAsksToChooseOne() {
        bridge.print(TICKET);
        bridge.openCashBox();
        shadowOf(Looper.getMainLooper()).idle();
        // With no default printer, both calls end in this toast and the service receives nothing.
        assertEquals("请先设置默认打印机", ShadowToast.getTextOfLatestToast());
        assertTrue(sunmi.lines.isEmpty());
    }

    @Test
    public void ticketMarksBecomeEscPosCommands() {
        Charset gbk = Charset.forName("GBK");
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        // The block of bytes written before every line, after the reset that opens the ticket.
        byte[] lineDefaults = {0x1B, 0x4D, 0, 0x1D, 0x21, 0, 0x1B, 0x61, 0, 0x1B, 0x45, 0};
        expected.writeBytes(new byte[]{0x1B, 0x40});
        expected.writeBytes(lineDefaults);
        expected.writeBytes(new byte[]{0x1D, 0x21, 0x11, 0x1B, 0x61, 1});
        expected.writeBytes("合计".getBytes(gbk));
        expected.write(0x0A);
        expected.writeBytes(lineDefaults);
        expected.writeBytes(new byte[]{0x1B, 0x4D, 1, 0x1B, 0x61, 2, 0x1B, 0x45, 1});
        expected.writeBytes("小票".getBytes(gbk));
        expected.write(0x0A);
        expected.writeBytes(lineDefaults);
        expected.write(0x0A);
        expected.writeBytes(lineDefaults);
        // Widths 4,4 with alignments 0,2: a is left-aligned in four columns and b right-aligned in
        // four, giving a, six spaces and b.
        expected.writeBytes("a      b".getBytes(gbk));
        expected.write(0x0A);
        // The ticket ends with three more feeds and a second reset.
        expected.writeBytes(new byte[]{0x0A, 0x0A, 0x0A, 0x1B, 0x40});
        assertArrayEquals(expected.toByteArray(), ticketBytes("center#large#合计", "right#small#stronger#小票", "space#",
                "tableColumn#colWidth:4,4#colAlign:0,2#ab"));
    }

    @Test
    public void sunmiAppliesTheSameMarks() {
        // Clicking the service row in settings is enough to make it the default.
        openSettings().get().findViewById(R.id.sunmi_layout).performClick();
        bridge.print("{\"a\":\"left#small#小字\",\"b\":\"space#\",\"c\":\"tableColumn#colWidth:4,4#colAlign:0,2#ab\",\"d\":\"defaultSize#normal#完\"}");
        // The same marks reach the service as size and alignment: left#small# gives "L20", space#
        // gives an empty line, and a table is recorded with its widths and alignments.
        assertEquals(Arrays.asList("L20 小字", "", "C25 a|b widths[4, 4] aligns[0, 2]", "C25 完"), sunmi.lines);
    }
}
