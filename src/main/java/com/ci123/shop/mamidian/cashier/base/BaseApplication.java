/*
 * Application subclass that keeps itself in a static field for app-wide access and starts the
 * Tencent X5 web core as the process starts.
 */
package com.ci123.shop.mamidian.cashier.base;

import android.app.Application;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;

import java.util.HashMap;

public class BaseApplication extends Application {

    private static BaseApplication mInstance;

    /**
     * Returns null until onCreate has assigned the field.
     */
    public static BaseApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        initX5();
    }

    private void initX5() {

    // Settings are handed to initTbsSettings before initX5Environment runs, so they are in place
    // when the core loads.
    HashMap<String, Object> map = new HashMap<>();
    map.put("use_speedy_classloader", true);
    QbSdk.initTbsSettings(map);
    //x5内核初始化接口
    QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

      /**  x5内核初始化完成
       * @param isX5Core 当前是否切换到了x5内核
       */
      @Override
      public void onViewInitFinished(boolean isX5Core) {
        // isX5Core is false when the system WebView is used instead of the X5 core.
        Log.d("app", " onViewInitFinished is " + isX5Core);
      }

      @Override
      public void onCoreInitFinished() {

      }
    };
    // The application context is passed, so the asynchronous init holds no activity.
    QbSdk.initX5Environment(getApplicationContext(), cb);
  }
}
