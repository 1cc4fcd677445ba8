/*
 * Small static helpers: string get and put on a named private SharedPreferences file, and a
 * blocking HTTP fetch that decodes an image and resizes it to a bitmap.
 */
package com.ci123.shop.mamidian.cashier.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Common {

    /**
     * Empty string when the file has no such key.
     */
    public static String readSharedPreference(Context context, String fileName, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }

    public static void saveSharedPreference(Context context, String fileName, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // apply() updates the in-memory values at once and writes the file in the background, so a
        // read right after this call already sees the new value.
        sharedPreferences.edit().putString(key, value).apply();
    }

    /**
     * Downloads an image and scales it to width x height; null when it cannot be fetched or read.
     */
    public static Bitmap getBitMap(String url, int width, int height) {
        // This is blocking network I/O; on the main thread Android throws
        // NetworkOnMainThreadException, which the catch below turns into null.
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            InputStream is = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            // decodeStream returns null for bytes that are not an image, and a width or height of
            // zero or less makes createScaledBitmap throw, which also ends in null.
            if (bitmap == null) {
                return null;
            }
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
