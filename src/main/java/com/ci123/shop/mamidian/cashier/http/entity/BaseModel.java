/*
 * Upload reply fields that Gson fills by name from the JSON response.
 */
package com.ci123.shop.mamidian.cashier.http.entity;

public class BaseModel {
    public String state;
    public String url;
    public String title;
    public String original;
    public String type;
    public int size;

}
