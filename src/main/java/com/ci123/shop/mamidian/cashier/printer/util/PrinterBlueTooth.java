/*
 * Sends ESC/POS bytes to a bluetooth printer at a fixed address. Each print or cash-box request
 * builds its byte list, and write opens an RFCOMM socket with the SPP uuid, sends the list in
 * order and closes the socket again.
 */
package com.ci123.shop.mamidian.cashier.printer.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.ci123.shop.mamidian.cashier.printer.activity.BlueToothActivity;
import com.ci123.shop.mamidian.cashier.printer.interfaces.PrinterInterface;
import com.ci123.shop.mamidian.cashier.util.PrintUtils;
import com.ci123.shop.mamidian.cashier.util.printerCmdUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A bluetooth printer: ESC/POS bytes over an RFCOMM (SPP) socket to the printer's address.
 */
public class PrinterBlueTooth implements PrinterInterface {
    private final String mAddress;

    public PrinterBlueTooth(String address) {
        mAddress = address;
    }

    @Override
    public void printTicket(List<Map.Entry<String, String>> list) {
        // PrintUtils turns the ticket lines into the byte chunks to send.
        write(PrintUtils.getInstance().getTicket(list));
    }

    @Override
    public void openCashBox() {
        List<byte[]> bytes = new ArrayList<>();
        bytes.add(printerCmdUtils.openCashBox());
        write(bytes);
    }

    /**
     * Connects, writes and closes on every call; an IOException is only logged, so callers are not
     * told about a failure.
     */
    private void write(List<byte[]> data) {
        BluetoothSocket socket = null;
        try {
            // getRemoteDevice rejects a malformed address with IllegalArgumentException, which
            // this catch does not handle.
            socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mAddress)
                    .createRfcommSocketToServiceRecord(UUID.fromString(BlueToothActivity.SPP_UUID));
            // connect blocks until the link is made or fails.
            socket.connect();
            OutputStream out = socket.getOutputStream();
            for (byte[] bytes : data) {
                out.write(bytes);
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally also closes a socket whose connect failed.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
