/*
 * Handles launches from a URI by passing its url query parameter to HomeActivity as the "url"
 * extra. When there is no intent, no data or no such parameter, nothing is started.
 */
package com.ci123.shop.mamidian.cashier;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ci123.shop.mamidian.cashier.base.BaseActivity;
import com.ci123.shop.mamidian.cashier.util.Logger;

public class GoAppActivity extends BaseActivity {

    private boolean reusable;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null){
            return;
        }
        Uri uri = intent.getData();
        String url = uri == null ? null : uri.getQueryParameter("url");

        if (url==null){
            return;
        }

        Intent it = new Intent(GoAppActivity.this, HomeActivity.class);
        it.putExtra("url", url);
        Logger.i("debug", "APP唤起成功");
        startActivity(it);

    }
}
