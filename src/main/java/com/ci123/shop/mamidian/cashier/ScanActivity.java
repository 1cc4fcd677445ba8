/*
 * Sends the scanned text from CaptureActivity back to the caller, then closes with a slide-out
 * animation.
 */
package com.ci123.shop.mamidian.cashier;

import android.app.Activity;
import android.os.Bundle;

import com.ci123.shop.mamidian.cashier.scan.CaptureActivity;

public class ScanActivity extends CaptureActivity {

    protected Activity mActivity = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mActivity = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void handleResult(String result){

        // The result code is 200, not RESULT_OK, so the caller must test for 200. The launching
        // intent carries the text as the "result" extra.
        mActivity.setResult(200, mActivity.getIntent().putExtra("result", result));
        mActivity.finish();
        mActivity.overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
    }
}
