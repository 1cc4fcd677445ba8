/*
 * Exercises JsBridge methods on a started HomeActivity, with the app's HTTP proxied to a local
 * BackendServer. It also holds the helpers other test classes use to reach the bridge and to wait
 * for page callbacks. Each test calls a bridge method, completes the activity or SDK step it sets
 * off, then reads the javascript: URL the page receives. One server serves the whole class, and
 * PayTask's static result status is reset after every test.
 */
package com.ci123.shop.mamidian.cashier;

import static com.ci123.shop.mamidian.cashier.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.ci123.shop.mamidian.cashier.custom.JsBridge;
import com.ci123.shop.mamidian.cashier.http.RetrofitBuilder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Random;

import backend.BackendServer;

/** The page's bridge on a launched HomeActivity: dialogs, pictures and payments. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BridgeTest {
    /**
     * Static because it outlives each test. uploadPicSendsTheFileAsItIsAndReportsAFailedUpload
     * replaces it when it restarts the server.
     */
    private static BackendServer server;
    private HomeActivity home;
    private JsBridge bridge;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server take any free port; tests read it back through port().
        server = BackendServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // Set before HomeActivity is built so that everything it requests goes to this server.
        TestSupport.proxyTo(server);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        bridge = bridge(home);
    }

    @After
    public void resetPayTask() {
        // Puts back the status under which the first alipay call in
        // alipayAnswersUnpaidUnlessPaidOrCancelled expects ret -1.
        PayTask.setResultStatus("4000");
    }

    public static JsBridge bridge(HomeActivity home) {
        // The page reaches the bridge as the "cashier" interface on the WebView behind x5WebView.
        return (JsBridge) shadowOf((WebView) home.x5WebView.getView()).getJavascriptInterface("cashier");
    }

    /** Waits until the page's callback was called, and returns the javascript: URL. */
    static String callback(HomeActivity home, String name) {
        // String.valueOf turns a missing URL into "null", so the wait keeps polling instead of
        // failing.
        waitFor(() -> String.valueOf(StartTest.loadedUrl(home)).startsWith("javascript:" + name + "("));
        return StartTest.loadedUrl(home);
    }

    private static File picture(File dir, int size) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // A fixed seed keeps the picture identical each run. Random pixels keep the PNG from
        // compressing much, so file size follows the size argument.
        Random random = new Random(1);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                bitmap.setPixel(x, y, 0xFF000000 | random.nextInt(0xFFFFFF));
            }
        }
        // Always photo.png, so a second call in the same directory overwrites the first.
        File file = new File(dir, "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static byte[] fetch(String url) throws Exception {
        String path = new URL(url).getPath();
        // Only the path of the returned URL is kept; it is fetched straight from the server's
        // local port.
        try (InputStream in = new URL("http://127.0.0.1:" + server.port() + path).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void loadingSuccessErrorAndDismissShowTheirText() {
        bridge.showLoading("正在加载");
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("正在加载", shadowOf(dialog).getMessage().toString());
        bridge.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        bridge.showSuccess("保存成功");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        bridge.showError("保存失败");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void choosePicCropsCompressesAndUploadsThePickedPicture() throws Exception {
        File photo = picture(home.getCacheDir(), 120);
        bridge.choosePic(true, true, 1, "onPic");
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked file comes back as a file: URI.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent crop = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop request must point at the picked file.
        assertEquals(Uri.fromFile(photo), crop.getData());
        // the crop app writes its output where it is told
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 100 px picture stands in for the crop's output, placed at the path the crop was told
        // to write to.
        assertTrue(picture(home.getCacheDir(), 100).renameTo(new File(output.getPath())));
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, new Intent());

        String js = callback(home, "onPic");
        // Strips "javascript:onPic(" and the final ")" to leave the JSON argument.
        JSONObject answer = new JSONObject(js.substring("javascript:onPic(".length(), js.length() - 1));
        assertEquals("SUCCESS", answer.getString("state"));
        assertTrue(answer.getString("url").startsWith("http://api.shop.example/upload/files/"));
        assertEquals(".jpg", answer.getString("type"));
        byte[] stored = fetch(answer.getString("url"));
        assertEquals(answer.getInt("size"), stored.length);
        // The stored bytes start with the JPEG start-of-image marker, so the PNG was re-encoded as
        // the reported .jpg.
        assertEquals((byte) 0xFF, stored[0]);
        assertEquals((byte) 0xD8, stored[1]);
    }

    @Test
    public void uploadPicSendsTheFileAsItIsAndReportsAFailedUpload() throws Exception {
        File photo = picture(home.getCacheDir(), 40);
        bridge.uploadPic(photo.getPath(), "onUpload");
        String js = callback(home, "onUpload");
        JSONObject answer = new JSONObject(js.substring("javascript:onUpload(".length(), js.length() - 1));
        // The original file name is reported back.
        assertEquals("photo.png", answer.getString("original"));
        // The stored length equals the file's length, so the file was uploaded without
        // re-encoding.
        assertEquals(photo.length(), fetch(answer.getString("url")).length);
        // the app's upload client fetches it back too
        okhttp3.Call get = ((okhttp3.OkHttpClient) RetrofitBuilder.buildRetrofit(null).callFactory())
                .newCall(new okhttp3.Request.Builder().url(answer.getString("url")).build());
        assertEquals(photo.length(), get.execute().body().bytes().length);

        // the shop API is down
        server.stop();
        try {
            bridge.uploadPic(photo.getPath(), "onFailed");
            assertEquals("javascript:onFailed({'state':'FAIL','msg':'上传失败'})", callback(home, "onFailed"));
        } finally {
            // Restarts on a new free port. setUp then points the proxy at it and builds a new
            // HomeActivity and bridge.
            startServer();
            setUp();
        }
    }

    @Test
    public void wxpayHandsThePayReqToTheWeChatSdk() {
        bridge.wxpay("{\"partnerId\":\"1900000109\",\"prepayId\":\"wx201410272009395522657a690389285100\","
                + "\"packageValue\":\"Sign=WXPay\",\"nonceStr\":\"1101000000140429eb40476f8896f4c9\","
                + "\"timestamp\":\"1398746574\",\"sign\":\"7FFECB600D7157C5AA49810D2D8F28BC2811827B\"}");
        // WeChat is not installed here, so the SDK refuses to send it on
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> String.valueOf(l.msg).contains("sendReq")));
    }

    @Test
    public void alipayAnswersUnpaidUnlessPaidOrCancelled() {
        // The callback name travels inside the order JSON.
        String order = "{\"orderString\":\"app_id=2015052600090779&biz_content=x\",\"callback\":\"onPay\"}";
        bridge.alipay(order);
        assertEquals("javascript:onPay({'ret':-1,'msg':'支付失败'})", callback(home, "onPay"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        PayTask.setResultStatus("9000");
        // Each call uses its own callback name, so callback() waits for the new URL instead of
        // matching the previous one.
        bridge.alipay(order.replace("onPay", "onPaid"));
        assertEquals("javascript:onPaid({'ret':1,'msg':'支付成功'})", callback(home, "onPaid"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());

        PayTask.setResultStatus("6001");
        bridge.alipay(order.replace("onPay", "onCancel"));
        assertEquals("javascript:onCancel({'ret':-2,'msg':'支付取消'})", callback(home, "onCancel"));
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
    }
}
