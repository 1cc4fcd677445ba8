/*
 * Holds the directory names "camera" and "temp" as shared constants.
 */
package com.ci123.shop.mamidian.cashier.config;

public class Storage {
  public static final String cameraDir = "camera";
  public static final String tempDir = "temp";
}
