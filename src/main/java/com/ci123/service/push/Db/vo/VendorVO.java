package com.ci123.service.push.Db.vo;

/**
 * Plain holder pairing a vendor name with that vendor's client id; fields are public and
 * unchecked.
 */
public class VendorVO {
    /**
     * The Name.
     */
    public String name;
    /**
     * The Client id.
     */
    public String clientId;
}
