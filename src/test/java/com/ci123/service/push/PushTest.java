/*
 * Robolectric tests of the push client end to end. Each test registers through HomeActivity,
 * CIPush or a vendor callback, then feeds vendor events through GetuiIntentService methods or
 * JPushTestBroadcast. It then checks the BackendServer's JSON state (clients and receipts), the
 * AppPushReceiver log, shown notifications, result broadcasts and started activities. One server
 * serves the whole class, while setUp empties the push tables and resets DataInteract so each test
 * starts with no client id. Work on other threads is awaited with waitFor, and main-thread work is
 * flushed by idling the main looper.
 */
package com.ci123.service.push;

import static com.ci123.shop.mamidian.cashier.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.ci123.service.push.Db.CIDb;
import com.ci123.service.push.Db.DataInteract;
import com.ci123.service.push.third_push.getui.GetuiIntentService;
import com.ci123.shop.mamidian.cashier.HomeActivity;
import com.ci123.shop.mamidian.cashier.TestSupport;
import com.ci123.shop.mamidian.cashier.WelcomeActivity;
import com.ci123.shop.mamidian.cashier.printer.activity.PrinterManagerActivity;
import com.igexin.sdk.message.GTTransmitMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import cn.jpush.android.api.JPushInterface;

/** The push SDK as HomeActivity starts it, fed as the vendor SDKs feed it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Static, so one server, started before all tests and stopped after them, serves each test;
     * the lookups below filter its state by client id, message id or kind.
     */
    private static BackendServer server;
    private Application app;
    private ActivityController<HomeActivity> home;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        TestSupport.proxyTo(server);
        app = RuntimeEnvironment.getApplication();
        // Initialises CIDb against this test's application before its manager clears the tables.
        CIDb.init(app);
        // Clears stored client ids, messages, alias and tags so nothing from an earlier test leaks
        // in.
        for (String table : new String[]{"push_client_id", "push_message_info", "push_alias", "push_tag"}) {
            CIDb.getCIDbManager().deleteAll(table);
        }
        // DataInteract also keeps the client id and two flags apart from the tables. Resetting
        // them means startApp's wait ends only after a fresh registration.
        DataInteract.setClientId(null);
        DataInteract.setHaveNotSendClient(true);
        DataInteract.setNotClientidConnecting(true);
    }

    /** Lets answers still on their way (a late vendor bind) land in the test that asked for them. */
    @After
    public void settle() throws InterruptedException {
        // 300 ms lets background replies arrive, and the idle then runs what they posted to the
        // main looper before the next test resets state.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Starts the app's HomeActivity, which starts push registration, and waits for the client id. */
    private String startApp() {
        // setup() takes HomeActivity through create, start and resume; home is kept so tests can
        // pause and stop it later.
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> DataInteract.getClientId() != null);
        return DataInteract.getClientId();
    }

    private static JSONObject client(String clientId) {
        // get(0) throws IndexOutOfBoundsException when the backend holds no such client, which
        // fails the test at that point.
        return find("clients", "client_id", clientId).get(0);
    }

    /**
     * Returns the message ids of the backend's receipts of one kind, such as "arrival" or
     * "notification_open".
     */
    private static List<String> receipts(String kind) {
        List<String> ids = new ArrayList<>();
        for (JSONObject receipt : find("receipts", "kind", kind)) {
            ids.add(receipt.optString("message_id"));
        }
        return ids;
    }

    /** Entries of the backend's state list whose key has the value. */
    private static List<JSONObject> find(String list, String key, String value) {
        try {
            // Parses server.state() anew on each call, so conditions passed to waitFor see the
            // latest backend state.
            JSONArray items = new JSONObject(server.state()).getJSONArray(list);
            List<JSONObject> found = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                if (items.getJSONObject(i).getString(key).equals(value)) {
                    found.add(items.getJSONObject(i));
                }
            }
            return found;
        } catch (Exception e) {
            // JSON errors are rethrown unchecked so this helper fits inside lambdas.
            throw new RuntimeException(e);
        }
    }

    private static long clientIdLogs(String clientId) {
        // Counts how often the app's receiver logged this client id, which is how often the app
        // was told of it.
        return ShadowLog.getLogsForTag("AppPushReceiver").stream().filter(l -> l.msg.equals("clientId:" + clientId)).count();
    }

    /**
     * Builds a message as the backend sends it. As the tests below use them, type "1" is delivered
     * to the app as data and "2" is shown as a notification. target_type "1" reaches each device,
     * while "2", "3" and "4" target a client id, an alias or a tag. send_time is 100 s in the
     * past, so an expire of 60 has already lapsed, while 0 leaves the message live.
     */
    private static String payload(String id, String type, String targetType, String target, long expire) throws Exception {
        return new JSONObject().put("message_id", id).put("type", type).put("content", "content of " + id)
                .put("notification_title", "title " + id).put("notification_text", "text " + id)
                .put("send_time", String.valueOf(System.currentTimeMillis() / 1000 - 100))
                .put("offline_expire_time", String.valueOf(expire)).put("target_type", targetType).put("target", target)
                .put("notification_action_type", 1)
                .put("notification_action_data", "{\"page\":\"com.ci123.shop.mamidian.cashier.HomeActivity\",\"args\":{\"url\":\"https://cashier.storefront.example/msg/" + id + "\"}}")
                .toString();
    }

    private void getuiPayload(String json) {
        // setupService creates the service and runs onCreate before the service is handed the
        // payload as UTF-8 bytes.
        GetuiIntentService service = Robolectric.setupService(GetuiIntentService.class);
        service.onReceiveMessageData(app, new GTTransmitMessage(json.getBytes(StandardCharsets.UTF_8)));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private Intent lastResult(String type) {
        List<Intent> intents = shadowOf(app).getBroadcastIntents();
        // Walks from newest to oldest, so it returns the latest result of that type, or null when
        // there is none.
        for (int i = intents.size() - 1; i >= 0; i--) {
            if (type.equals(intents.get(i).getStringExtra(CIPushConsts.INTENT_TYPENAME))) {
                return intents.get(i);
            }
        }
        return null;
    }

    @Test
    public void registerBindsTheVendorTokensAndTellsTheAppOnce() throws Exception {
        // These are 4 days (345,600,000 ms) and 1 hour old: registration must remove the first and
        // keep the second.
        DataInteract.saveMessage("old", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L);
        DataInteract.saveMessage("recent", System.currentTimeMillis() - 3600 * 1000L);

        // the app starts push; Getui hands over its token while registration is under way
        home = Robolectric.buildActivity(HomeActivity.class).create();
        // The token is handed in right after create, before any client id exists, and the backend
        // must still record it under the new client.
        Robolectric.setupService(GetuiIntentService.class).onReceiveClientId(app, "gt-token-1");
        waitFor(() -> DataInteract.getClientId() != null);
        String clientId = DataInteract.getClientId();
        waitFor(() -> clientIdLogs(clientId) == 1);
        assertEquals("gt-token-1", client(clientId).getJSONObject("vendors").getString("getui"));
        // Config.timedifference, set during registration, must be within 2 of zero, since the
        // backend shares this machine's clock.
        assertTrue(Math.abs(Config.timedifference) <= 2);
        assertTrue(DataInteract.messageNotExist("old"));
        assertFalse(DataInteract.messageNotExist("recent"));

        // a second vendor bind succeeds at the backend but the app is told only once
        JPushTestBroadcast.registration(app, "jp-token-1");
        // Waits on the backend's record rather than on a log, since no second log may appear; the
        // count is then checked to be still 1.
        waitFor(() -> client(clientId).optJSONObject("vendors").has("jpush"));
        assertEquals(1, clientIdLogs(clientId));
    }

    @Test
    public void vendorTokenWithoutClientIdStartsRegistrationAndBinds() throws Exception {
        // Starts the push SDK without HomeActivity and sets, by hand, the app receiver whose
        // clientId log this test waits for.
        CIPush.initCI(app);
        CIPush.mBroadcastReceiver = new com.ci123.shop.mamidian.cashier.push.AppPushReceiver();
        JPushTestBroadcast.registration(app, "jp-token-2");
        waitFor(() -> DataInteract.getClientId() != null);
        String clientId = DataInteract.getClientId();
        waitFor(() -> clientIdLogs(clientId) == 1);
        assertEquals("jp-token-2", client(clientId).getJSONObject("vendors").getString("jpush"));
    }

    @Test
    public void payloadMessageReachesTheAppOnceWithAnArrivalReceipt() throws Exception {
        String clientId = startApp();
        getuiPayload(payload("m1", "1", "2", clientId, 0));
        waitFor(() -> ShadowLog.getLogsForTag("AppPushReceiver").stream().anyMatch(l -> l.msg.equals("message m1:content of m1")));
        waitFor(() -> receipts("arrival").contains("m1"));

        // The same message_id arrives again, and the count right after the flush must stay 1, so
        // the repeat is dropped.
        getuiPayload(payload("m1", "1", "2", clientId, 0));
        assertEquals(1, ShadowLog.getLogsForTag("AppPushReceiver").stream().filter(l -> l.msg.startsWith("message m1")).count());
    }

    @Test
    public void notificationMessageShowsAndItsTapOpensHomeWithThePage() throws Exception {
        startApp();
        // target_type "1" with an empty target reaches this device, and JPushTestBroadcast idles
        // the main looper, so the notification is already posted when it returns.
        JPushTestBroadcast.message(app, payload("n1", "2", "1", "", 0));
        NotificationManager manager = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("title n1", shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals("text n1", shadowOf(shown.get(0)).getContentText().toString());
        // getSavedIntent is the intent wrapped by the notification's PendingIntent, that is, what
        // a tap would start.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("https://cashier.storefront.example/msg/n1", tap.getStringExtra("url"));

        // a second page keeps the first notification's; no action data, or args without a url, still show
        SystemClock.sleep(1);
        JPushTestBroadcast.message(app, payload("n2", "2", "1", "", 0));
        SystemClock.sleep(1);
        JPushTestBroadcast.message(app, new JSONObject(payload("n3", "2", "1", "", 0)).put("notification_action_data", "{\"args\":{}}").toString());
        SystemClock.sleep(1);
        JPushTestBroadcast.message(app, new JSONObject(payload("n4", "2", "1", "", 0)).put("notification_action_data", "").toString());
        shown = shadowOf(manager).getAllNotifications();
        assertEquals(4, shown.size());
        for (Notification notification : shown) {
            // Titles are "title " plus the id, so substring(6) recovers the id; only n1 and n2
            // carry a url, and each keeps its own.
            String id = shadowOf(notification).getContentTitle().toString().substring(6);
            Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(id.equals("n1") || id.equals("n2") ? "https://cashier.storefront.example/msg/" + id : null, intent.getStringExtra("url"));
        }
    }

    @Test
    public void expiredOrUntargetedMessagesDoNothing() throws Exception {
        String clientId = startApp();
        getuiPayload(payload("expired", "1", "1", "", 60));
        // clientId plus "x" differs from this device's id.
        getuiPayload(payload("other-client", "1", "2", clientId + "x", 0));
        getuiPayload(payload("other-alias", "1", "3", "nobody", 0));
        getuiPayload(payload("other-tag", "1", "4", "no-such-tag", 0));
        // No delivery log and no stored message id for any of the four: one is expired, and the
        // others aim at another client, an unknown alias or an unknown tag.
        assertTrue(ShadowLog.getLogsForTag("AppPushReceiver").stream().noneMatch(l -> l.msg.startsWith("message ")));
        for (String id : new String[]{"expired", "other-client", "other-alias", "other-tag"}) {
            assertTrue(DataInteract.messageNotExist(id));
        }
    }

    @Test
    public void openedNotificationSendsAReceiptAndLaunchesOrOpensThePage() throws Exception {
        startApp();
        // the app moves on to its next screen: it still runs, so nothing is launched
        ActivityController<PrinterManagerActivity> next = Robolectric.buildActivity(PrinterManagerActivity.class).setup();
        home.pause().stop();
        // Action type 0 carries no page. This Intent is reused below, with its extras overwritten
        // for each send.
        Intent open = new Intent(Config.BROADCAST_ACTION_NAME).setPackage(app.getPackageName())
                .putExtra(CIPushConsts.INTENT_TYPENAME, CIPushConsts.INTENT_TYPE_NOTIFICATION)
                .putExtra(CIPushConsts.INTENT_MESSAGE_ID, "o0")
                .putExtra(CIPushConsts.INTENT_NOTIFICATION_ACTION_TYPE, 0);
        app.registerReceiver(CIPush.mBroadcastReceiver, new IntentFilter(Config.BROADCAST_ACTION_NAME));
        app.sendBroadcast(open);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).peekNextStartedActivity());

        // Once no activity is left running, opening with action type 0 launches WelcomeActivity.
        next.pause().stop();
        app.registerReceiver(CIPush.mBroadcastReceiver, new IntentFilter(Config.BROADCAST_ACTION_NAME));
        app.sendBroadcast(open.putExtra(CIPushConsts.INTENT_MESSAGE_ID, "o1"));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(WelcomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        app.registerReceiver(CIPush.mBroadcastReceiver, new IntentFilter(Config.BROADCAST_ACTION_NAME));
        // Action type 1 with page data opens that page directly, and the url in args arrives as
        // the "url" extra.
        app.sendBroadcast(open.putExtra(CIPushConsts.INTENT_MESSAGE_ID, "o2")
                .putExtra(CIPushConsts.INTENT_NOTIFICATION_ACTION_TYPE, 1)
                .putExtra(CIPushConsts.INTENT_NOTIFICATION_ACTION_DATA, "{\"page\":\"com.ci123.shop.mamidian.cashier.HomeActivity\",\"args\":{\"url\":\"https://cashier.storefront.example/o2\"}}"));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://cashier.storefront.example/o2", page.getStringExtra("url"));
        // Receipts are checked for o1 and o2, the opens that started an activity; o0 is not
        // checked.
        waitFor(() -> receipts("notification_open").containsAll(java.util.Arrays.asList("o1", "o2")));
    }

    @Test
    public void aliasBindsAndUnbindsAtTheBackendAndComesBackOnRegister() throws Exception {
        String clientId = startApp();
        // The last argument is a caller's tag, returned as INTENT_USER_DIY_MESSAGE in the result
        // broadcast so a result can be matched to its call.
        CIPush.getInstance().bindAlias(app, "shop-7", "task-1");
        waitFor(() -> lastResult(CIPushConsts.INTENT_TYPE_BIND_ALIAS) != null);
        Intent bound = lastResult(CIPushConsts.INTENT_TYPE_BIND_ALIAS);
        assertEquals("task-1", bound.getStringExtra(CIPushConsts.INTENT_USER_DIY_MESSAGE));
        assertEquals(CIPushConsts.ACTION_SUCCESS, bound.getIntExtra(CIPushConsts.INTENT_ACTION_RESULT, -1));
        assertEquals("shop-7", client(clientId).getString("alias"));
        assertEquals("shop-7", CIPush.getAlias());

        // the backend keeps the device's alias: a new registration hands it back
        DataInteract.clearAlias();
        CIPush.getInstance().registerPush(app);
        // Waits for an id different from the old one, so the check below runs after the new
        // registration has finished.
        waitFor(() -> DataInteract.getClientId() != null && !DataInteract.getClientId().equals(clientId));
        assertEquals("shop-7", CIPush.getAlias());

        CIPush.getInstance().unbindAlias(app, "task-2");
        waitFor(() -> lastResult(CIPushConsts.INTENT_TYPE_UNBIND_ALIAS) != null);
        Intent unbound = lastResult(CIPushConsts.INTENT_TYPE_UNBIND_ALIAS);
        // The unbind result carries the alias that was removed, and both the backend and the local
        // alias become empty strings, not null.
        assertEquals("shop-7", unbound.getStringExtra(CIPushConsts.INTENT_MESSAGE));
        assertEquals(CIPushConsts.ACTION_SUCCESS, unbound.getIntExtra(CIPushConsts.INTENT_ACTION_RESULT, -1));
        assertEquals("", client(DataInteract.getClientId()).getString("alias"));
        assertEquals("", CIPush.getAlias());
    }

    @Test
    public void aliasFailsWithoutClientIdOrForAClientTheBackendDoesNotKnow() {
        CIPush.initCI(app);
        CIPush.mBroadcastReceiver = new com.ci123.shop.mamidian.cashier.push.AppPushReceiver();
        CIPush.getInstance().bindAlias(app, "shop-8", "task-3");
        // With no client id yet, the failed result is already there after a single main-looper
        // flush, with no waiting.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(CIPushConsts.ACTION_FAILED, lastResult(CIPushConsts.INTENT_TYPE_BIND_ALIAS).getIntExtra(CIPushConsts.INTENT_ACTION_RESULT, -1));

        DataInteract.setClientId("unknown-client");
        CIPush.getInstance().bindAlias(app, "shop-8", "task-4");
        // Waits for task-4's own result, since task-3's failed result is already among the
        // broadcasts.
        waitFor(() -> "task-4".equals(lastResult(CIPushConsts.INTENT_TYPE_BIND_ALIAS).getStringExtra(CIPushConsts.INTENT_USER_DIY_MESSAGE)));
        assertEquals(CIPushConsts.ACTION_FAILED, lastResult(CIPushConsts.INTENT_TYPE_BIND_ALIAS).getIntExtra(CIPushConsts.INTENT_ACTION_RESULT, -1));
        assertEquals("", CIPush.getAlias());
    }

    @Test
    public void tagsAreSetAndDeletedAndTargetMessages() throws Exception {
        String clientId = startApp();
        CIPush.getInstance().setTag(app, "vip", "task-5");
        waitFor(() -> lastResult(CIPushConsts.INTENT_TYPE_TAG) != null);
        assertEquals(CIPushConsts.ACTION_SUCCESS, lastResult(CIPushConsts.INTENT_TYPE_TAG).getIntExtra(CIPushConsts.INTENT_ACTION_RESULT, -1));
        // The backend stores tags as a JSON array, while getTags reads the local list, which
        // prints as [vip].
        assertEquals("[\"vip\"]", client(clientId).getJSONArray("tags").toString());
        assertEquals("[vip]", CIPush.getInstance().getTags(app).toString());

        // target_type "4" with target "vip" now reaches this device.
        getuiPayload(payload("tagged", "1", "4", "vip", 0));
        waitFor(() -> ShadowLog.getLogsForTag("AppPushReceiver").stream().anyMatch(l -> l.msg.startsWith("message tagged")));

        CIPush.getInstance().deleteTags(app, "vip", "task-6");
        waitFor(() -> lastResult(CIPushConsts.INTENT_TYPE_DELETE_TAG) != null);
        assertEquals(CIPushConsts.ACTION_SUCCESS, lastResult(CIPushConsts.INTENT_TYPE_DELETE_TAG).getIntExtra(CIPushConsts.INTENT_ACTION_RESULT, -1));
        assertEquals(0, client(clientId).getJSONArray("tags").length());
        assertTrue(CIPush.getInstance().getTags(app).isEmpty());

        // A tag stored locally is not reported while no client id is set.
        DataInteract.setTag("vip");
        DataInteract.setClientId(null);
        assertTrue(CIPush.getInstance().getTags(app).isEmpty());
    }

    @Test
    public void stopAndResumeReachEveryVendorChannel() {
        startApp();
        // Cleared so that logs written during registration cannot satisfy the checks below.
        ShadowLog.clear();
        // stopPush must reach all three channels: JPush reports stopped, PushManager logs
        // stopService and MiPushClient logs pausePush.
        CIPush.getInstance().stopPush(app);
        assertTrue(JPushInterface.isPushStopped(app));
        assertTrue(ShadowLog.getLogsForTag("PushManager").stream().anyMatch(l -> l.msg.equals("stopService")));
        assertTrue(ShadowLog.getLogsForTag("MiPushClient").stream().anyMatch(l -> l.msg.equals("pausePush")));

        CIPush.getInstance().resumePush(app);
        assertFalse(JPushInterface.isPushStopped(app));
        assertTrue(ShadowLog.getLogsForTag("PushManager").stream().anyMatch(l -> l.msg.equals("turnOnPush")));
        assertTrue(ShadowLog.getLogsForTag("MiPushClient").stream().anyMatch(l -> l.msg.equals("resumePush")));
    }

    @Test
    public void backOnlineWithoutClientIdRegisters() {
        GetuiIntentService service = Robolectric.setupService(GetuiIntentService.class);
        // Going offline does nothing, but coming online with no client id starts a registration,
        // and the new id must be the one the backend recorded.
        service.onReceiveOnlineState(app, false);
        assertNull(DataInteract.getClientId());
        service.onReceiveOnlineState(app, true);
        waitFor(() -> DataInteract.getClientId() != null);
        assertEquals(DataInteract.getClientId(), client(DataInteract.getClientId()).optString("client_id"));
    }
}
