/*
 * Two package checks through the platform managers: whether a package is installed on the device,
 * and whether a process with exactly that package name is running now.
 */
package com.ci123.shop.mamidian.cashier.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

public class AppUtils {

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra details; the call matters only for whether it throws
            // NameNotFoundException.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when a running process of the package is listed.
     */
    public static boolean isAppAlive(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // This is an exact match, so a secondary process named like "pkg:remote" does not
            // count.
            if (packageName.equals(process.processName)) {
                return true;
            }
        }
        return false;
    }
}
