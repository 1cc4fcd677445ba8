/*
 * Base activity that registers each instance with ActivityCollector when created and removes it
 * when destroyed. It reports resume and pause to the Umeng MobclickAgent analytics session, and
 * calls resumePush on resume, pause and stop.
 */
package com.ci123.shop.mamidian.cashier.base;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.ci123.shop.mamidian.cashier.push.AppPushReceiver;
import com.ci123.shop.mamidian.cashier.util.Logger;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity {
    private static Handler mHandler;

    private static Runnable mRunnable;

    private AppPushReceiver mBroadcastReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The runtime class is passed along with the instance. Paired with removeActivity in
        // onDestroy, so every created instance is registered and later removed.
        ActivityCollector.addActivity(this, this.getClass());
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent.onResume and onPause must be called in pairs, one for each visible period,
        // or the analytics session timing is skewed.
        MobclickAgent.onResume(this);
        resumePush();

    }


    @Override
    protected void onPause() {
        super.onPause();
        Logger.i("debug","BaseActivity.onPause");
        // In onPause, resumePush runs before MobclickAgent.onPause closes the analytics period.
        resumePush();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        resumePush();
    }

    public void setWebViewTitle(CharSequence title) {

    }

    private void test(Activity activity) {
    }

    public void resumePush() {

    }

    public void goHome() {

    }
}
