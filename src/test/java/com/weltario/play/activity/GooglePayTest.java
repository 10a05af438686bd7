/*
 * Drives the Google in-app purchase flow end to end under Robolectric, against a local game API
 * server and a billing stub. setUp starts the server and points the SDK at it through a system
 * property. It then initialises the SDK, logs in as a guest and saves the returned ticket as
 * UserConfig row "1", so every test begins with a stored user. Each purchase goes through pay,
 * which starts the pay call, opens the pay screen the game asked for and can hand it the buy
 * screen's result. Answers from the shared callback pile up in results in arrival order, so tests
 * wait on its size to know a new answer came.
 */
package com.weltario.play.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Bundle;

import com.android.vending.billing.BillingServiceStub;
import com.weltario.play.bean.UserConfig;
import com.weltario.play.callback.NutsPayCallback;
import com.weltario.play.callback.ResultCallback;
import com.weltario.play.db.ConfigStore;
import com.weltario.play.support.NutsGameSDK;
import com.weltario.play.utils.NutsSharePrefence;
import com.weltario.stubs.GameApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
    /**
     * Sku used for every purchase; the tests look for it in the notify payload and in the stored
     * order ids.
     */
    private static final String PRODUCT = "diamond_60";
    private GameApiServer server;
    private Activity game;
    /**
     * Each callback method appends one word, so index n holds the (n+1)th pay answer across the
     * whole test.
     */
    private final List<String> results = new ArrayList<>();
    private final NutsPayCallback callback = new NutsPayCallback() {
        public void onSuccess(Bundle bundle) { results.add("success"); }
        public void onFail(String message) { results.add("fail"); }
        public void onCancel() { results.add("cancel"); }
    };

    @Before
    public void setUp() throws Exception {
        server = new GameApiServer();
        // start() returns the server's base URL; it is set before SDKInitialize so the SDK's
        // requests reach the stub.
        System.setProperty("nuts.api.url", server.start());
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // An installed app is always signed; getKeyHash reads the signature.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).signatures =
                new Signature[]{new Signature("01")};
        // One-element arrays let the callbacks write a value that the test thread then polls.
        final boolean[] ready = new boolean[1];
        NutsGameSDK.setNutsInitCallback(mark -> ready[0] = mark);
        NutsGameSDK.SDKInitialize(game, "app1", "key1", "en");
        // SDKInitialize returns before initialisation ends; the init callback sets ready[0] when
        // it does.
        waitFor(() -> ready[0]);
        final String[] reply = new String[1];
        NutsGameSDK.getInstance().GuestLogin(new ResultCallback() {
            public void onSuccess(String result) { reply[0] = result; }
            public void onError(Exception error) { reply[0] = error.toString(); }
        }, "device-1");
        waitFor(() -> reply[0] != null);
        UserConfig user = new UserConfig();
        user.setId("1");
        // The ticket comes from data.ticket in the guest-login reply.
        user.setTicket(new JSONObject(reply[0]).getJSONObject("data").getString("ticket"));
        ConfigStore.getInstance().table(UserConfig.class).save(user);
    }

    @After
    public void tearDown() {
        // Stops the server after each test so the next setUp starts a fresh one.
        server.stop();
    }

    @Test
    public void googlePurchaseIsConsumedAndReportedOrFailsUnpaid() throws Exception {
        // Paid case: a delivered buy result must give one success, close the pay screen, consume
        // the purchase and post it to the notify endpoint.
        BillingServiceStub.setPaid(PRODUCT, true);
        ActivityController<GooglePayActivity> pay = pay(true);
        waitFor(() -> results.size() == 1);
        assertEquals("success", results.get(0));
        assertTrue(pay.get().isFinishing());
        assertTrue(BillingServiceStub.getPurchases().isEmpty());
        // The notify request carries the purchase JSON under "Purchase"; finding the sku field
        // there ties the report to PRODUCT.
        assertTrue(server.lastParams("/Pay/Notify/googleiap.do").get("Purchase").contains("\"sku\":\"" + PRODUCT + "\""));
        // Tearing the pay screen down before the next pay leaves only one pay screen alive.
        pay.pause().stop().destroy();

        // Unpaid case: the second answer must be a fail, and the screen must still close.
        BillingServiceStub.setPaid(PRODUCT, false);
        pay = pay(true);
        waitFor(() -> results.size() == 2);
        assertEquals("fail", results.get(1));
        assertTrue(pay.get().isFinishing());
        pay.pause().stop().destroy();
        // Both pay calls left an entry under "NutsOrderid"; the entry at index 1 holds PRODUCT
        // under "orderid".
        List<Map<String, Object>> orders = NutsSharePrefence.getInfo(game, "NutsOrderid");
        assertEquals(2, orders.size());
        assertEquals(PRODUCT, orders.get(1).get("orderid"));
    }

    @Test
    public void checkPayAllsConsumesAndReportsALeftoverPurchase() throws Exception {
        // An unpaid, delivered purchase first gives one fail and leaves no purchase behind.
        BillingServiceStub.setPaid(PRODUCT, false);
        pay(true).pause().stop().destroy();
        BillingServiceStub.setPaid(PRODUCT, true);
        // the buy screen pays, but the pay screen ends before it gets the answer
        pay(false).pause().stop().destroy();
        // The undelivered paid run leaves one unconsumed purchase in the stub, and results still
        // holds only the earlier fail.
        assertEquals(1, BillingServiceStub.getPurchases().size());
        assertEquals(1, results.size());

        // two stored order ids: the check must not end the game's activity
        NutsGameSDK.getInstance().CheckPayAlls(game);
        // CheckPayAlls must consume that leftover purchase and report it, which arrives as the
        // second answer, a success.
        waitFor(() -> results.size() == 2);
        assertEquals("success", results.get(1));
        assertTrue(!game.isFinishing());
        assertTrue(BillingServiceStub.getPurchases().isEmpty());
        assertTrue(server.paths().contains("/Pay/Notify/googleiap.do"));
    }

    /** Starts a Google purchase, opens the pay screen it asks for and lets its buy screen answer. */
    private ActivityController<GooglePayActivity> pay(boolean deliver) throws Exception {
        NutsGameSDK.startNutsPay(game, "S1", PRODUCT, "PAY_GOOGLE", "ext", callback);
        final Intent[] started = new Intent[1];
        // The pay screen's intent is captured inside the condition, so one poll both waits for it
        // and reads it.
        waitFor(() -> (started[0] = shadowOf(game).getNextStartedActivity()) != null);
        ActivityController<GooglePayActivity> pay = Robolectric.buildActivity(GooglePayActivity.class, started[0]).setup();
        final ShadowActivity.IntentForResult[] buy = new ShadowActivity.IntentForResult[1];
        // the started-activity records are shared: skip the pay screen's own until the buy screen's
        waitFor(() -> (buy[0] = shadowOf(pay.get()).getNextStartedActivityForResult()) != null
                && BillingServiceStub.BuyScreen.class.getName().equals(buy[0].intent.getComponent().getClassName()));
        // The buy screen must be started for result with request code 101; the intent text becomes
        // the failure message.
        assertEquals(buy[0].intent.toString(), 101, buy[0].requestCode);
        // Only create() runs on the buy screen; the result code and data read below are whatever
        // it set by then.
        Activity screen = Robolectric.buildActivity(BillingServiceStub.BuyScreen.class, buy[0].intent).create().get();
        // With deliver false the result is never handed back, so the pay screen never learns the
        // purchase outcome.
        if (deliver) {
            shadowOf(pay.get()).receiveResult(buy[0].intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        }
        return pay;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up with a "timed out" failure after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs main-looper tasks due within the next 50 ms, then sleeps briefly so background
            // request threads can progress.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }
}
