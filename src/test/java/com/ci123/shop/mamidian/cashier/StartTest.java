/*
 * Checks the start path: WelcomeActivity starts HomeActivity after its delay, and HomeActivity
 * loads either Urls.HOME_URL or the URL passed in the url extra.
 */
package com.ci123.shop.mamidian.cashier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.ci123.shop.mamidian.cashier.config.Urls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Returns the last URL loaded into the WebView behind x5WebView. Other test classes use it to
     * read pages and javascript: callbacks.
     */
    static String loadedUrl(HomeActivity home) {
        return shadowOf((WebView) home.x5WebView.getView()).getLastLoadedUrl();
    }

    @Test
    public void welcomeLeadsToHomeLoadingTheHomePage() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Running the main looper 2000 ms ahead lets the splash's delayed start fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        assertEquals(Urls.HOME_URL, loadedUrl(home));
    }

    @Test
    public void homeLoadsTheUrlItIsGiven() {
        Intent intent = new Intent().putExtra("url", "https://cashier.storefront.example/order/1");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        assertEquals("https://cashier.storefront.example/order/1", loadedUrl(home.get()));
    }
}
