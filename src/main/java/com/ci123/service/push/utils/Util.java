/*
 * Static helpers for reading manifest meta-data, getting device and subscriber identifiers, and
 * keeping strings in a private preferences file. When the telephony service cannot supply an
 * identifier, a random 15-digit string is made once and saved under a fixed key, so later calls
 * return that same value.
 */
package com.ci123.service.push.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.Random;

/**
 * 工具
 */
public class Util {
    public static String getMainActivityPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Returns the value's toString for the key, or an empty string when the key is absent, when
     * the app has no meta-data (the null Bundle throws and is caught) or when the lookup fails.
     */
    public static String getMetaString(Context context, String key) {
        try {
            PackageManager pm = context.getPackageManager();
            Bundle info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = info.get(key);
            if (value != null) {
                return value.toString();
            } else {
                Log.w("getMetaString", "value not found:" + key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = tm.getDeviceId();
            // An empty or null telephony id, or any exception such as a missing permission, falls
            // through to the stored fallback.
            if (!TextUtils.isEmpty(deviceId))
                return deviceId;
        } catch (Exception e) {

        }

        String key = "device_id";
        String deviceId = readSharedPreference(context, key);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = randomString(15);
            saveSharedPreference(context, key, deviceId);
        }

        return deviceId;
    }

    public static String getSubscriberId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Only an exception triggers the fallback, so a null subscriber id from the service is
            // returned as is.
            return tm.getSubscriberId();
        } catch (Exception e) {
            String key = "sim_id";
            String simId = readSharedPreference(context, key);
            if (TextUtils.isEmpty(simId)) {
                simId = randomString(15);
                saveSharedPreference(context, key, simId);
            }

            return simId;
        }
    }

    /**
     * Appends one decimal digit per position, so randomString(3) gives three characters such as
     * "407", and a length of zero gives an empty string.
     */
    public static String randomString(int length) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            builder.append(new Random().nextInt(10));
        }
        return builder.toString();
    }

    private static final String SHARED_PREFERENCE_NAME = "cipush_shared_preference";

    public static String readSharedPreference(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Activity.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }

    public static void saveSharedPreference(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }
}
