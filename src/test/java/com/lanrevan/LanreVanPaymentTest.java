/*
 * Robolectric tests for the LanreVan payment flows of LanreVanSupport against a local
 * PaymentServer. They cover card payment, refusing an empty card and cancelling, SMS payment, and
 * the age limit on saved config URLs. System properties point both the API and tracking URLs at
 * that server, and a NutsPayCallback counts successful payments. Network work runs on real
 * threads, so waitFor polls a condition while draining the main looper, and results are read from
 * the dialogs the SDK shows.
 */
package com.lanrevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calriza.raiseofheroes.vnth2.R;
import com.lanrevan.core.util.PayUtils;
import com.lanrevan.data.ApiUrlProvider;
import com.lanrevan.data.StatUrlProvider;
import com.lanrevan.payment.ui.PayController;
import com.lanrevan.sdk.PayConfig2;
import com.lanrevan.sdk.TimeUtils;
import com.lanrevan.stubs.PaymentServer;
import com.weltario.play.callback.NutsPayCallback;
import com.weltario.play.support.LanreVanSupport;
import com.weltario.play.support.NutsGameSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LanreVanPaymentTest {
    private final PaymentServer server = new PaymentServer();
    private Activity activity;
    private LanreVanSupport support;
    private int successes;
    private String nutsApiUrl;

    @Before
    public void setUp() throws Exception {
        String base = server.start();
        System.setProperty("lanrevan.api.url", base);
        // The success tracking goes to this server too (it answers 404) instead of leaving the machine.
        nutsApiUrl = System.setProperty("nuts.api.url", base);
        NutsGameSDK.mNutsPayCallback = new NutsPayCallback() {
            public void onSuccess(Bundle bundle) {
                successes++;
            }

            public void onFail(String message) {
            }

            public void onCancel() {
            }
        };
        // Static state survives between tests in one JVM. The singleton field mLanreVanSupport is
        // therefore set to null by reflection and initSuccsee is reset before getInstance, and
        // setup then waits until initialization sets it true again.
        Field instance = LanreVanSupport.class.getDeclaredField("mLanreVanSupport");
        instance.setAccessible(true);
        instance.set(null, null);
        // A progress dialog left by an earlier test belongs to a window Robolectric has torn down.
        Field progress = PayUtils.class.getDeclaredField("progressDialog");
        progress.setAccessible(true);
        progress.set(null, null);
        LanreVanSupport.initSuccsee = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        support = LanreVanSupport.getInstance(activity);
        waitFor(() -> LanreVanSupport.initSuccsee);
    }

    @After
    public void tearDown() {
        server.stop();
        if (nutsApiUrl == null) {
            System.clearProperty("nuts.api.url");
        } else {
            System.setProperty("nuts.api.url", nutsApiUrl);
        }
    }

    @Test
    public void blueCoinsOpensCardDialogAndPaysTheEnteredCard() throws Exception {
        // Once initialization finishes, the stat URL points at the local server and the SMS number
        // is 4567.
        assertEquals("4567", PayConfig2.smsNumber);
        assertTrue(PayController.statUrl.startsWith(System.getProperty("lanrevan.api.url")));

        Dialog card = openCardDialog();
        ((EditText) card.findViewById(R.id.payEdit)).setText("1111-2222");
        // The server is not yet marked paid, so this first card must end in a failure dialog with
        // no success callback.
        card.findViewById(R.id.paybyYes).performClick();
        waitFor(() -> shown("Payment failed") != null);
        clickOkOfLatest();
        assertEquals(0, successes);

        // Once the server is marked paid, a second card ends in the success dialog, and the
        // callback count becomes 1.
        server.setPaid(true);
        card = openCardDialog();
        ((EditText) card.findViewById(R.id.payEdit)).setText("1111-3333");
        card.findViewById(R.id.paybyYes).performClick();
        waitFor(() -> shown("Payment successful") != null);
        clickOkOfLatest();
        assertEquals(1, successes);
    }

    @Test
    public void emptyCardIsRefusedAndCloseReportsCancel() throws Exception {
        Dialog card = openCardDialog();
        // With the field empty, the Yes button shows a toast and the dialog stays open.
        card.findViewById(R.id.paybyYes).performClick();
        assertEquals("Please enter the card number", ShadowToast.getTextOfLatestToast());
        assertTrue(card.isShowing());

        // Closing the dialog reports an error to the server whose ussd value starts with ER603|,
        // and then shows a User cancel dialog.
        card.findViewById(R.id.paybyNo).performClick();
        waitFor(() -> !server.errors.isEmpty());
        assertTrue(server.errors.get(0).get("ussd").startsWith("ER603|"));
        waitFor(() -> shown("User cancel") != null);
        assertEquals(0, successes);
    }

    @Test
    public void senSmsSendsTheSmsAndReportsTheQueriedOrder() throws Exception {
        server.setPaid(true);
        // The amount 35 appears as 3500 in the SMS text after the item id, and the message goes to
        // the number 4567.
        support.senSMS("gems100", 35, "100 gems");
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        waitFor(() -> sms.getLastSentTextMessageParams() != null);
        assertEquals("4567", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertTrue(sms.getLastSentTextMessageParams().getText().contains("gems100 3500 "));
        waitFor(() -> shown("Payment successful") != null);
        clickOkOfLatest();
        assertEquals(1, successes);
    }

    @Test
    public void savedUrlsAreKeptWithin500Seconds() {
        PayController.saveConfig(activity, "http://stat.test/r", "http://api.test");
        // The looper is drained so that any save work posted to the main thread finishes before
        // initConfig reads the values back.
        shadowOf(Looper.getMainLooper()).idle();
        PayController.initConfig(activity);
        assertEquals("http://stat.test/r", PayController.statUrl);
        assertEquals("http://api.test", PayController.apiUrl);

        SharedPreferences prefs = activity.getSharedPreferences("LanreVan", 0);
        // The saved time is moved 501 seconds into the future and then 501 seconds into the past.
        // Both fall just outside the 500-second window, so initConfig must drop the saved URLs for
        // the defaults.
        for (int shift : new int[] { 501, -501 }) {
            prefs.edit().putInt("LanreVan_verionTime", TimeUtils.getCurrentTime() + shift).commit();
            PayController.initConfig(activity);
            assertEquals(StatUrlProvider.getDefaultStatUrl(), PayController.statUrl);
            assertEquals(ApiUrlProvider.getDefaultApiUrl(), PayController.apiUrl);
        }
    }

    private Dialog openCardDialog() {
        support.blueCoins("gems100", "billing-7");
        Dialog card = ShadowDialog.getLatestDialog();
        assertNotNull(card.findViewById(R.id.payEdit));
        return card;
    }

    private void waitFor(Callable<Boolean> condition) throws Exception {
        // Fails with timed out after 10 seconds. Between checks it drains the main looper and
        // sleeps 20 ms so background threads can make progress.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Clicks the "OK" of the dialog shown last (the game's info dialog). */
    private void clickOkOfLatest() {
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();
        // The looper is drained after the click so the dialog's handlers and any posted callbacks
        // run before the next assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View shown(String text) {
        // Every dialog ever shown is searched, so a match counts only while its dialog is still
        // showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View view = find(dialog.getWindow().getDecorView(), text);
            if (dialog.isShowing() && view != null) {
                return view;
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        // Searches depth-first for the first TextView, buttons included, whose text equals the
        // given string exactly.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
