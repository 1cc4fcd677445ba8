/*
 * Shows a web page on a secondary display as a presentation whose visibility the user can switch
 * on and off, with the choice kept in shared preferences. The two-argument constructor stores the
 * display and context in static fields, and the no-argument constructor and getInstance reuse
 * them, so one such construction must come first. onCreate loads a fixed URL into an X5WebView
 * placed inside the static mViewParent. show, init and switchs start a short-lived SwitchLooper
 * thread whose message reaches the static mHandler, which changes mViewParent's visibility and,
 * for the toggle, the saved switch. mHandler therefore needs onCreate to have run.
 */
package com.ci123.shop.mamidian.cashier.display;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ci123.shop.mamidian.cashier.R;
import com.ci123.shop.mamidian.cashier.util.Common;
import com.ci123.shop.mamidian.cashier.util.Logger;
import com.ci123.shop.mamidian.cashier.util.UA;
import com.ci123.shop.mamidian.cashier.util.X5WebView;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.smtt.utils.TbsLog;

public class SecondDisplay extends BasePresentation {
    private String url;
    /**
     * Set only by getInstance; a presentation built with the two-argument constructor does not
     * become this instance.
     */
    private static SecondDisplay mInstance;

    private static Display mDisplay;
    public int state;

    private static ViewGroup mViewParent;
    public X5WebView x5WebView;
    private static Context mContext;
    private static String DISPLAY_SWITCH = "display_switch";
    private static String DISPLAY_SWITCH_KEY = "display_switch_KEY";

    // "true"/"false" show or hide the screen; "" toggles the saved switch
    static Handler mHandler = new Handler() {
        // Created with no Looper argument during class initialization, so it is bound to the
        // looper of the thread that first loads the class, and handleMessage runs there rather
        // than on the SwitchLooper thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only obj is switched on and what is ignored; a string other than the three cases
            // changes nothing.
            switch ((String) msg.obj) {
                case "":
                    // Toggle by saved state: empty or any value but true turns the page on and
                    // saves true, while true turns it off and saves false. For example, with false
                    // saved the page becomes visible and true is saved, so the next toggle hides
                    // it again.
                    String displaySwitch = Common.readSharedPreference(mContext, DISPLAY_SWITCH_KEY, DISPLAY_SWITCH);
                    if (TextUtils.isEmpty(displaySwitch)) {
                        mViewParent.setVisibility(View.VISIBLE);
                        Common.saveSharedPreference(mContext, DISPLAY_SWITCH_KEY, DISPLAY_SWITCH, "true");
                        Toast.makeText(mContext, "副屏已开启", Toast.LENGTH_LONG).show();
                    } else if ("true".equals(displaySwitch)) {
                        mViewParent.setVisibility(View.INVISIBLE);
                        Common.saveSharedPreference(mContext, DISPLAY_SWITCH_KEY, DISPLAY_SWITCH, "false");
                        Toast.makeText(mContext, "副屏已关闭", Toast.LENGTH_LONG).show();
                    } else {
                        mViewParent.setVisibility(View.VISIBLE);
                        Common.saveSharedPreference(mContext, DISPLAY_SWITCH_KEY, DISPLAY_SWITCH, "true");
                        Toast.makeText(mContext, "副屏已开启", Toast.LENGTH_LONG).show();
                    }

                    break;
                case "true":
                    // The true and false messages change visibility only and leave the saved
                    // switch as it was.
                    mViewParent.setVisibility(View.VISIBLE);
                    break;

                case "false":
                    mViewParent.setVisibility(View.INVISIBLE);
                    break;
            }

        }
    };

    public SecondDisplay(Context outerContext, Display display) {
        super(outerContext, display);
        mDisplay = display;
        mContext = outerContext;
    }

    /**
     * Relies on mContext and mDisplay left by an earlier two-argument construction; without one,
     * both are null when passed to the superclass.
     */
    public SecondDisplay() {
        super(mContext, mDisplay);
    }

    public static SecondDisplay getInstance() {
        // Checked twice so the lock is taken only while no instance exists yet.
        if (mInstance == null) {
            synchronized (SecondDisplay.class) {
                if (mInstance == null) {
                    mInstance = new SecondDisplay();
                }
            }
        }
        return mInstance;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        url = "https://cashier.example/v204/secondScreen/";
        initView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        // The layout's container becomes the static parent that mHandler shows and hides, so each
        // run of onCreate replaces it.
        mViewParent = (ViewGroup) findViewById(R.id.webView);
        // Built with the stored outer context, not the presentation's own, and sized to fill its
        // container.
        x5WebView = new X5WebView(mContext, null);
        mViewParent.addView(x5WebView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        x5WebView.setWebChromeClient(webChromeClient);
        x5WebView.setWebViewClient(webViewClient);
        WebSettings webSetting = x5WebView.getSettings();
        // UA.save receives the default agent string and its result becomes the agent; the later
        // append builds on this result, so the order of the two calls matters.
        webSetting.setUserAgentString(UA.save(mContext, webSetting.getUserAgentString()));

        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDefaultTextEncodingName("UTF-8");
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);

        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        // Long.MAX_VALUE leaves the app cache without a practical size cap.
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        // getDir with mode 0 (private) creates each directory in the app's data area if it is
        // absent.
        webSetting.setAppCachePath(mContext.getApplicationContext().getDir("appcache", 0).getPath());
        webSetting.setDatabasePath(mContext.getApplicationContext().getDir("databases", 0).getPath());
        webSetting.setGeolocationDatabasePath(mContext.getApplicationContext().getDir("geolocation", 0).getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSetting.setUserAgentString(webSetting.getUserAgentString() + "Platform cashier.android");
        // The timing covers only the loadUrl call, which starts the load and returns, not the full
        // page load.
        long time = System.currentTimeMillis();
        x5WebView.loadUrl(url);
        TbsLog.d("time-cost", "cost time: " + (System.currentTimeMillis() - time));
        // CookieSyncManager must be created before getInstance is called, hence this order.
        CookieSyncManager.createInstance(mContext);
        CookieSyncManager.getInstance().sync();
    }

    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView webView, final String url, final String message, final JsResult jsResult) {
            return super.onJsAlert(null, url, message, jsResult);
        }

        @Override
        public boolean onJsConfirm(WebView webView, String url, String message, final JsResult jsResult) {
            return super.onJsConfirm(webView, url, message, jsResult);
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {

        }

        IX5WebChromeClient.CustomViewCallback callback;
        View myVideoView;

        // The full-screen view is added to mViewParent over the web view, so hiding mViewParent
        // hides it too.
        @Override
        public void onShowCustomView(View videoView, IX5WebChromeClient.CustomViewCallback viewCallback) {
            myVideoView = videoView;
            callback = viewCallback;
            mViewParent.addView(videoView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // The callback is told once and then cleared; the view is removed from whatever parent
        // currently holds it.
        @Override
        public void onHideCustomView() {
            if (callback != null) {
                callback.onCustomViewHidden();
                callback = null;
            }
            if (myVideoView != null) {
                ViewGroup parent = (ViewGroup) myVideoView.getParent();
                parent.removeView(myVideoView);
            }
        }
    };


    private boolean needClearHistory = false;

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
            return super.shouldInterceptRequest(webView, url);
        }

        @Override
        public void onLoadResource(WebView webView, String url) {

        }

        @Override
        public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
            super.doUpdateVisitedHistory(webView, url, isReload);
            // One-shot: the flag is reset before clearing, so only the next history update clears
            // the history.
            if (needClearHistory) {
                needClearHistory = false;
                x5WebView.clearHistory();
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 100);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return super.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            Logger.i("debug", "onPageStarted:" + url);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);

        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            // Replaces the error page with an empty HTML document and keeps the web view visible.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
            // Every SSL error cancels the load rather than letting it proceed.
            sslErrorHandler.cancel();

        }
    };


    @Override
    public void show() {
        super.show();
        // After showing, a true message makes the page visible whatever the saved switch says, and
        // the saved value is not changed.
        new SwitchLooper("true").start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void switchs() {
        // The empty string selects the toggle case in mHandler.
        new SwitchLooper("").start();
    }

    public void init() {
        // Reads the same key and file that mHandler writes, so start-up follows the last toggle;
        // an empty value means it was never toggled and counts as on.
        String displaySwitch = Common.readSharedPreference(mContext, DISPLAY_SWITCH_KEY, DISPLAY_SWITCH);
        if (TextUtils.isEmpty(displaySwitch)) {
            show();
        } else if ("true".equals(displaySwitch)) {
            show();
        } else {
            // Shown with its page hidden, as the switch hides it, so the switch can bring it back.
            super.show();
            mViewParent.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    @Override
    public void onSelect(boolean isTrue) {
    }

    public void update(String string) {
    }

    private class SwitchLooper extends Thread {
        private String isShow;

        public SwitchLooper(String isShow) {
            this.isShow = isShow;
        }

        @Override
        public void run() {
            // The thread only posts the message; the view and preference work happens on
            // mHandler's thread.
            Message msg = new Message();
            msg.what = 0;
            msg.obj = this.isShow;
            mHandler.sendMessage(msg);
        }
    }
}
