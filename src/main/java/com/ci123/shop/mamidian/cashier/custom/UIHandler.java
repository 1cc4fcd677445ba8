/*
 * Routes UI requests to the home activity on its UI thread. Each public helper builds a Message
 * with a numeric code, puts any text in obj, and calls handleMessage directly rather than sending
 * it through the queue. handleMessage gets the activity through a weak reference and does nothing
 * once it has been collected. Each case wraps its work in runOnUiThread, so callers on any thread
 * can use it. Codes 2 and 7 read their arguments from the message's Bundle instead of obj.
 */
package com.ci123.shop.mamidian.cashier.custom;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ci123.shop.mamidian.cashier.HomeActivity;
import com.ci123.shop.mamidian.cashier.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UIHandler extends Handler {

    /**
     * Held weakly so this handler does not keep the activity alive; handleMessage checks get() for
     * null before every case.
     */
    private final WeakReference<HomeActivity> mActivity;

    public UIHandler(HomeActivity activity) {
        mActivity = new WeakReference<>(activity);
    }

    /**
     * Code 6; because handleMessage is called directly, the work runs at once if the caller is
     * already on the UI thread and is posted otherwise.
     */
    public void dismiss() {
        Message message = new Message();
        message.what = 6;
        handleMessage(message);
    }



    /**
     * Code 3 means show loading. The text goes into msg.obj, which case 3 reads.
     */
    public void showLoading(String text) {
        Message message = new Message();
        message.what = 3;
        message.obj = text;
        handleMessage(message);
    }

    /**
     * Code 4 with the text in obj, read by case 4 and passed to showSuccess.
     */
    public void showSuccess(String text) {

        Message message = new Message();
        message.what = 4;
        message.obj = text;
        handleMessage(message);
    }

    /**
     * Code 5, handled like showSuccess but ending in the activity's showError.
     */
    public void showError(String text) {
        Message message = new Message();
        message.what = 5;
        message.obj = text;
        handleMessage(message);
    }

    @Override
    public void handleMessage(final Message msg) {
        final HomeActivity activity = mActivity.get();
        if (activity != null) {
            // Codes outside 2 to 7 match no case and are ignored.
            switch (msg.what) {
                case 2:
                    // Only this case catches exceptions: any thrown while posting, or while
                    // running at once on the UI thread, is logged with its message.
                    try {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Bundle data = msg.getData();
                                // Missing Bundle keys read as false and 0, so a message without
                                // data opens the selector with no crop, no compression and
                                // minCompress 0.
                                boolean crop = data.getBoolean("crop");
                                boolean compress = data.getBoolean("compress");
                                int minCompress = data.getInt("minCompress");
                                activity.openPicSelector(crop, compress, minCompress);
                            }
                        });
                    } catch (Exception e) {
                        Logger.i("debug","handleMessage:" + e.getMessage());
                    }

                    break;
                case 3:
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showLoading((String) msg.obj);
                        }
                    });
                    break;
                case 4:
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showSuccess((String) msg.obj);
                        }
                    });
                    break;
                case 5:
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showError((String) msg.obj);
                        }
                    });
                    break;
                case 6:
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.dismiss();
                        }
                    });
                    break;
                case 7:
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Bundle data = msg.getData();
                            String filePath = data.getString("filePath");
                            String callback = data.getString("callback");
                            // uploadPics takes a list, so the single path is wrapped in one; the
                            // two middle arguments are passed as null.
                            List<String> list = new ArrayList<>();
                            list.add(filePath);
                            activity.uploadPics(list,null,null, callback);
                        }
                    });
            }
        }
    }


}
