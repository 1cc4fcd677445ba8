/*
 * Tests the app's screens under Robolectric for work the page asks of them or that the system
 * hands them. Most tests start HomeActivity and call a JsBridge method. They then build the
 * activity that was started from its recorded intent, feed that activity's result back to
 * HomeActivity, and read the javascript: URL the page was called with. Contacts.people and
 * Contacts.opened are static and shared across tests, so a test that changes them clears or
 * restores them.
 */
package com.ci123.shop.mamidian.cashier;

import static com.ci123.shop.mamidian.cashier.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ci123.shop.mamidian.cashier.broadcast.NotificationReceiver;
import com.ci123.shop.mamidian.cashier.contact.ContactChooseActivity;
import com.ci123.shop.mamidian.cashier.contact.ContactUtil;
import com.ci123.shop.mamidian.cashier.contact.SimpleContact;
import com.ci123.shop.mamidian.cashier.custom.JsBridge;
import com.ci123.shop.mamidian.cashier.scan.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Scanning, contacts, the second screen, links and notification taps, from the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    /**
     * The Robolectric application, used to grant permissions, send broadcasts and reach system
     * services.
     */
    private Application app;

    /** The phone's contacts: name and number (none for the last). */
    public static class Contacts extends ContentProvider {
        /**
         * A row's index doubles as the contact id that the number lookup matches on. The last row
         * has no number, so it never yields a number row and the picker lists 15 of these 16
         * people. Two of the names sort under Z and share one header.
         */
        static final String[][] PEOPLE = {{"张三", "13900000001"}, {"李四", "13900000002"}, {"Alice", "13900000003"},
                {"123客服", "10086"}, {"Bob", "1"}, {"Carl", "2"}, {"David", "3"}, {"Eve", "4"}, {"Frank", "5"},
                {"Grace", "6"}, {"Helen", "7"}, {"Ivy", "8"}, {"Jack", "9"}, {"Mike", "10"}, {"赵六", "13900000006"}, {"王五", null}};
        /**
         * Every cursor handed out, so a test can check the reader closed each one. One list query
         * plus one lookup per person makes 17 for PEOPLE.
         */
        static final List<Cursor> opened = new ArrayList<>();
        /**
         * Points at PEOPLE unless manyContactsSharingNamesAreSorted swaps in its own rows, which
         * it puts back in a finally block.
         */
        static String[][] people = PEOPLE;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Rows are built to fit the caller's projection: two values (id, name) for the list
            // query and one (number) for a lookup. This only works if the reader asks for those
            // columns in that order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < people.length; i++) {
                // A null selection is the list query and returns everyone. Any other selection is
                // a per-contact lookup. For example, a selection ending "=2" returns only the
                // third person's number, and "=1" does not match a selection ending "=11".
                if (selection == null) {
                    cursor.addRow(new Object[]{i, people[i][0]});
                } else if (selection.endsWith("=" + i) && people[i][1] != null) {
                    cursor.addRow(new Object[]{people[i][1]});
                }
            }
            // Recorded before it is returned, so even a cursor the reader drops is counted.
            opened.add(cursor);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // Fetched fresh for each test because Robolectric gives each test its own application.
        app = RuntimeEnvironment.getApplication();
    }

    private HomeActivity home() {
        // Each call builds and fully starts a new HomeActivity, from create through resume.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void scanDecodesAQrCodeFromTheCameraAndHandsItToThePage() throws Exception {
        HomeActivity home = home();
        BridgeTest.bridge(home).scan("onScan");
        // The intent started for a result is reused to build ScanActivity, so the result can be
        // routed back under the same request.
        Intent scanIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, scanIntent).setup().get();
        // mCamera is private to CaptureActivity and is read by reflection to reach the shadow
        // camera and its preview size.
        Field field = CaptureActivity.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scan);
        Camera.Size size = camera.getParameters().getPreviewSize();

        // A YUV 4:2:0 preview frame is width*height*3/2 bytes; a 640x480 preview, for example,
        // gives 460800. A uniform frame holds no code, so the first callback must leave the
        // scanner open.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 200);
        shadowOf(camera).invokePreviewCallback(frame);
        assertFalse(scan.isFinishing());
        // The code's side is the preview height so the square fits both dimensions. It is written
        // into the luminance plane at y*width+x, 0 for dark modules and 255 for light, and the
        // rest of the frame stays at 200.
        BitMatrix code = new QRCodeWriter().encode("6901234567892", BarcodeFormat.QR_CODE, size.height, size.height);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.height; x++) {
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(scan.isFinishing());
        // The result code ScanActivity sets is passed back to HomeActivity unchanged, together
        // with its result intent.
        assertEquals(200, shadowOf(scan).getResultCode());
        shadowOf(home).receiveResult(scanIntent, 200, shadowOf(scan).getResultIntent());
        assertEquals("javascript:onScan(\"6901234567892\")", BridgeTest.callback(home, "onScan"));
    }

    @Test
    public void contactsAreAskedForListedByPinyinAndChosen() {
        // Cleared because the list is static and earlier tests may have filled it.
        Contacts.opened.clear();
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        HomeActivity home = home();
        BridgeTest.bridge(home).chooseContacts("onContacts");
        Intent chooseIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        // Without READ_CONTACTS the screen asks for it, and the request is recorded on the shadow.
        ContactChooseActivity refused = Robolectric.buildActivity(ContactChooseActivity.class, chooseIntent).setup().get();
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(refused).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Rebuilt after the grant so the screen now reads the provider.
        ContactChooseActivity choose = Robolectric.buildActivity(ContactChooseActivity.class, chooseIntent).setup().get();
        RecyclerView list = choose.findViewById(R.id.rv_contacts);
        // Contacts load off the main thread, so the test waits. 15 rows means the person without a
        // number was dropped.
        waitFor(() -> list.getAdapter().getItemCount() == 15);
        // 17 cursors is one list query plus 16 number lookups, and each must have been closed by
        // the reader.
        assertTrue(Contacts.opened.size() == 17 && Contacts.opened.stream().allMatch(Cursor::isClosed));
        // A 4000 px tall layout makes every row a child, so the loop below sees all 15.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // Only the first row of each letter group shows its index. The 15 rows therefore give 14
        // letters: "#" for the name starting with digits, and a single Z for the two Z names.
        StringBuilder headers = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.TextView index = list.getChildAt(i).findViewById(R.id.tv_index);
            if (index.getVisibility() == View.VISIBLE) {
                headers.append(index.getText());
            }
        }
        assertEquals("#ABCDEFGHIJLMZ", headers.toString());
        android.widget.TextView first = list.getChildAt(0).findViewById(R.id.tv_index);
        assertEquals("#", first.getText().toString());
        // Row 1 is the first lettered name; the row's checkbox carries the tv_name id.
        android.widget.CheckBox alice = list.getChildAt(1).findViewById(R.id.tv_name);
        assertEquals("Alice", alice.getText().toString());

        // Confirming with nothing chosen only shows a toast and keeps the screen open.
        choose.findViewById(R.id.sure_btn).performClick();
        assertEquals("请先选择联系人", ShadowToast.getTextOfLatestToast());
        assertFalse(choose.isFinishing());

        alice.performClick();
        View sideBar = choose.findViewById(R.id.side_bar);
        // A 24 px strip at the right edge, 270 px tall. A touch at y=255 lands near its bottom,
        // where the last letters are, so the list should jump toward its end.
        sideBar.layout(456, 0, 480, 270);
        sideBar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 470, 255, 0));
        // Relaid at 400 px so the list no longer shows every row, and the jump is visible as a
        // first visible position above 0 with position 13 on screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 400);
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        assertTrue(layout.findFirstVisibleItemPosition() > 0 && layout.findViewByPosition(13) != null);

        ((android.widget.CheckBox) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.tv_name)).performClick();
        choose.findViewById(R.id.sure_btn).performClick();
        assertTrue(choose.isFinishing());
        shadowOf(home).receiveResult(chooseIntent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        // Both chosen contacts come back with their numbers, in list order.
        assertEquals("javascript:onContacts({'Alice':'13900000003','赵六':'13900000006'})", BridgeTest.callback(home, "onContacts"));
    }

    @Test
    public void manyContactsSharingNamesAreSorted() {
        // common names, in an order that makes a sort whose comparator never answers "equal" fail
        String order = "ccccccbcaaaabbcbbabbcbabaabcaabc";
        // 32 rows built from the order string: 'a', 'b' and 'c' pick one of three names, and each
        // row gets a distinct number, 13900001000 for i=0.
        Contacts.people = new String[order.length()][];
        for (int i = 0; i < order.length(); i++) {
            Contacts.people[i] = new String[]{new String[]{"李娜", "王伟", "张伟"}[order.charAt(i) - 'a'], "1390000" + (1000 + i)};
        }
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        try {
            // Reads and sorts through ContactUtil directly, with no screen involved.
            List<SimpleContact> contacts = ContactUtil.getContacts(app);
            assertEquals(32, contacts.size());
            // Sorted by pinyin, so the li name comes first and the zhang name last.
            assertEquals("李娜", contacts.get(0).getName());
            assertEquals("张伟", contacts.get(31).getName());
        } finally {
            Contacts.people = Contacts.PEOPLE;
        }
    }

    @Test
    public void secondScreenShowsItsPageAndTheSwitchHoldsAcrossStarts() {
        // Adding a display before HomeActivity starts makes it show its presentation,
        // secondDisplay, on that display.
        ShadowDisplayManager.addDisplay("w800dp-h480dp");
        HomeActivity home = home();
        // The presentation's page loads asynchronously, so the test waits for both the dialog and
        // its web view to show.
        waitFor(() -> home.secondDisplay.isShowing() && home.secondDisplay.x5WebView.getVisibility() == View.VISIBLE);
        WebView secondView = (WebView) home.secondDisplay.x5WebView.getView();
        assertEquals("https://cashier.example/v204/secondScreen/", shadowOf(secondView).getLastLoadedUrl());
        View content = home.secondDisplay.findViewById(R.id.webView);

        // the page's video goes full screen and back
        android.webkit.WebChromeClient chrome = shadowOf(secondView).getWebChromeClient();
        View video = new View(app);
        // A full-screen video view is attached inside the webView container, and hiding it
        // detaches it again.
        chrome.onShowCustomView(video, () -> { });
        assertSame(content, video.getParent());
        chrome.onHideCustomView();
        assertNull(video.getParent());

        JsBridge bridge = BridgeTest.bridge(home);
        // the first switch saves the shown state, the next ones toggle it
        bridge.switchSecondDisplay();
        waitFor(() -> "副屏已开启".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, content.getVisibility());
        bridge.switchSecondDisplay();
        waitFor(() -> content.getVisibility() == View.INVISIBLE);
        assertEquals("副屏已关闭", ShadowToast.getTextOfLatestToast());

        // A new HomeActivity takes over the hidden state left by the last switch. A single switch
        // then shows the page again.
        HomeActivity again = home();
        View restarted = again.secondDisplay.findViewById(R.id.webView);
        assertEquals(View.INVISIBLE, restarted.getVisibility());
        BridgeTest.bridge(again).switchSecondDisplay();
        waitFor(() -> restarted.getVisibility() == View.VISIBLE);
    }

    @Test
    public void linkOpensHomeWithItsUrl() {
        // The target URL travels percent-encoded in the url query parameter.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mamidiancashier://open?url=https%3A%2F%2Fcashier.storefront.example%2Fitem%2F9"));
        // The manifest's intent filter must route the custom scheme to GoAppActivity.
        assertEquals(GoAppActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        GoAppActivity goApp = Robolectric.buildActivity(GoAppActivity.class, link).setup().get();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(goApp).getNextStartedActivity()).setup().get();
        // HomeActivity loads the decoded URL.
        assertEquals("https://cashier.storefront.example/item/9", StartTest.loadedUrl(home));
    }

    @Test
    public void notificationTapOpensTheUrlInTheRunningAppOrLaunchesIt() {
        // An explicit broadcast to the receiver, carrying the URL to open.
        Intent tap = new Intent(app, NotificationReceiver.class).putExtra("url", "https://cashier.storefront.example/msg/1");
        app.sendBroadcast(tap);
        // Idling the main looper runs onReceive.
        shadowOf(Looper.getMainLooper()).idle();
        // With the shadow's default process list, the receiver starts WelcomeActivity directly
        // with the URL.
        Intent welcome = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        // The splash moves on after 2000 ms and passes the URL to HomeActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        assertEquals("https://cashier.storefront.example/msg/1", StartTest.loadedUrl(home));

        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // An empty process list makes the app appear not running. The receiver then sends a
        // launcher-category intent that still carries the new URL.
        shadowOf(activityManager).setProcesses(new ArrayList<>());
        app.sendBroadcast(tap.putExtra("url", "https://cashier.storefront.example/msg/2"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("https://cashier.storefront.example/msg/2", launch.getStringExtra("url"));
    }
}
