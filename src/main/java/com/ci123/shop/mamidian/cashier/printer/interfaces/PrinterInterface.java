/*
 * A printer that prints ticket lines in order and opens the cash box.
 */
package com.ci123.shop.mamidian.cashier.printer.interfaces;

import java.util.List;
import java.util.Map;

public interface PrinterInterface {

    void printTicket(List<Map.Entry<String, String>> list);

    void openCashBox();
}
