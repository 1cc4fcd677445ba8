package com.ci123.shop.mamidian.cashier.printer.bean;

import java.util.Map;

/**
 * One printer row: type (bluetooth, usb, sunmi), name, address and uuid. Serialized with Gson it
 * is the default printer map that PrintUtils reads.
 */
public class BlueToothBean {
    private String type;
    private String name;
    private String address;
    private String uuid;

    /**
     * Missing keys leave fields null. The field names become the JSON keys of the stored default
     * printer, so renaming one changes that stored format.
     */
    public BlueToothBean(Map<String, String> info) {
        type = info.get("type");
        name = info.get("name");
        address = info.get("address");
        uuid = info.get("uuid");
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
