/*
 * Shows a splash screen, starts X5 web engine setup, then forwards any "url" extra to HomeActivity
 * and finishes. If ActivityCollector reports that a HomeActivity already exists, the forward
 * happens at once and without the welcome animation. Otherwise it waits two seconds on a Handler,
 * and onDestroy removes that pending callback.
 */
package com.ci123.shop.mamidian.cashier;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.ci123.shop.mamidian.cashier.base.ActivityCollector;
import com.ci123.shop.mamidian.cashier.util.Logger;
import com.ci123.shop.mamidian.cashier.util.X5WebView;
import com.tencent.smtt.sdk.QbSdk;

import java.util.HashMap;

public class WelcomeActivity extends Activity{


    private X5WebView mWelcomeWebView;
    private ImageView mImageView;

    private boolean reusable;
    private String url;
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A launch with the brought-to-front flag means the task is already running, so the splash
        // closes before setting any layout.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        setContentView(R.layout.welcome);

        initX5();


        url = getIntent().getStringExtra("url");


        reusable = ActivityCollector.isActivityExist(HomeActivity.class);
        Logger.i("debug", "WelcomeActivity.reusable:" + Boolean.toString(reusable));


        if (! reusable) {
            // On a cold start, the 2000 ms delay keeps the splash visible.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadWeb();
                }
            }, 2000);
        } else {
            loadWeb();
        }
    }

    private void initX5() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        QbSdk.initTbsSettings(map);
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean isX5Core) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                Log.d("app", " onViewInitFinished is " + isX5Core);
            }

            @Override
            public void onCoreInitFinished() {

            }
        };
        // Setup runs on the application context, and the callback only logs the outcome.
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }

    private void loadWeb() {
        Intent intent =new Intent(WelcomeActivity.this, HomeActivity.class);
        String webUrl = url;
        Logger.i("debug", "getGotoUrl:" + url + ":>" + webUrl);
        intent.putExtra("url", webUrl);
        // With CLEAR_TOP, any activities above an existing HomeActivity in the task are removed
        // rather than a new one being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        if (! reusable) {
            overridePendingTransition(R.anim.welcome_in, R.anim.welcome_out);
        }
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        Logger.i("debug", "WelcomeActivity.onResume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the delayed loadWeb if the splash is closed within the two seconds, so
        // HomeActivity is not started afterwards.
        mHandler.removeCallbacksAndMessages(null);
    }
}
