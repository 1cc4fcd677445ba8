package com.ci123.shop.mamidian.cashier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;


import com.ci123.service.push.CIPush;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as a phone's launcher would (README): WelcomeActivity, its 2-second delay, then
 * HomeActivity. Prints the URL the X5 view loaded and the push client id the backend gave, and
 * saves screenshots to target/welcome.png and target/home.png. Run by name only (mvn test -Dtest=StartApp), with the
 * backend stand-in running and http.proxyHost/http.proxyPort pointing at it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The same intent a launcher sends, so the manifest's launcher entry is exercised.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        screenshot(welcome, "welcome");
        // The welcome screen waits 2 seconds on the main looper before starting home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // The client id arrives from the backend on another thread.
        TestSupport.waitFor(() -> CIPush.getClientId() != null);
        System.out.println("X5 view loaded: " + StartTest.loadedUrl(home));
        System.out.println("push client id: " + CIPush.getClientId());
        screenshot(home, "home");
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // The decor view has its size after setup(), so the bitmap matches the screen.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Relative to the working directory. FileOutputStream throws if target/ does not exist.
        File file = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
