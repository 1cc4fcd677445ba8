/*
 * Handles a notification-click broadcast that may carry a "url" extra. It takes one of three
 * paths. If the cashier package is missing, it opens the app-store page. If the process is alive,
 * it starts WelcomeActivity in a new task. Otherwise it starts the package's launch intent. The
 * url is forwarded only when it is non-empty.
 */
package com.ci123.shop.mamidian.cashier.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.ci123.shop.mamidian.cashier.WelcomeActivity;
import com.ci123.shop.mamidian.cashier.util.AppUtils;
import com.tsy.sdk.myutil.StringUtils;

/**
 * 消息接收的广播
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 点击消息后Intent中携带的数据
        String url = intent.getStringExtra("url");

        // The check is made against this app's own package name, so the first branch runs only
        // when AppUtils reports the package as not installed.
        if (!AppUtils.isAppInstalled(context,"com.ci123.shop.mamidian.cashier")){
            Uri uri = Uri.parse("http://sj.qq.com/myapp/detail.htm?apkName=com.ci123.shop.mamidian.cashier");
            context.startActivity(new Intent(Intent.ACTION_VIEW,uri));
        }else if (AppUtils.isAppAlive(context,"com.ci123.shop.mamidian.cashier")){
            //如果后台有，那么直接打开页面
            Log.i("NotificationReceiver","the app process is alive");
            Intent welcomeIntent = new Intent(context, WelcomeActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a receiver context,
            // not from an Activity.
            welcomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // An empty or null url adds no extra, so the started screen sees no "url" key at all.
            if (!StringUtils.isEmpty(url)) {
                welcomeIntent.putExtra("url",url);
            }
            context.startActivity(welcomeIntent);
        }else{
            //如果后台没有，那么启动一个
            Log.i("NotificationReceiver","the app process is dead");

            PackageManager packageManager = context.getPackageManager();

            Intent launchIntent = packageManager.getLaunchIntentForPackage("com.ci123.shop.mamidian.cashier");
            // RESET_TASK_IF_NEEDED together with NEW_TASK brings the task forward in its launch
            // state instead of stacking onto a stale one.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            if (!StringUtils.isEmpty(url)) {
                launchIntent.putExtra("url",url);
            }
            context.startActivity(launchIntent);
        }
    }
}
