package com.ci123.shop.mamidian.cashier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Helpers shared by the app tests.
 */
public class TestSupport {
    /** Sends the app's HTTP to the backend stand-in through the JVM's proxy settings. */
    public static void proxyTo(BackendServer server) {
        // Only http.* is set, so plain-HTTP requests go through the proxy and HTTPS ones do not.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    /** Waits for work the app hands to other threads (HTTP, payment) while the main looper runs. */
    public static void waitFor(BooleanSupplier condition) {
        // Gives up after 10 seconds with a failed assertion.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs main-looper work so answers posted from other threads are delivered between
            // checks.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Delivers anything posted just as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
