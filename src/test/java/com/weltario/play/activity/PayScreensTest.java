/*
 * Covers the SDK's own payment screens against a local game API server and a local LanreVan
 * payment server. These are the product panel, the four-tab pay screen, and its card, N-coin,
 * LanreVan and SMS pages. setUp points the SDK at both servers, clears the access token and the
 * pay-success flag, initialises the SDK, registers the user "payer" and stores its ticket and user
 * id. Answers from callback() pile up in results as "success", "cancel" or "fail:<message>", and
 * tests check the list in order. openTabs opens the tab screen for one product, and page fetches a
 * tab's fragment view. waitFor polls while draining the main looper.
 */
package com.weltario.play.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calriza.raiseofheroes.vnth2.R;
import com.lanrevan.stubs.PaymentServer;
import com.sun.net.httpserver.HttpServer;
import com.weltario.play.bean.PayConfig;
import com.weltario.play.bean.UserConfig;
import com.weltario.play.callback.NutsPayCallback;
import com.weltario.play.callback.ResultCallback;
import com.weltario.play.db.ConfigStore;
import com.weltario.play.support.LanreVanSupport;
import com.weltario.play.support.NutsConstant;
import com.weltario.play.support.NutsGameSDK;
import com.weltario.play.support.SdkPreferences;
import com.weltario.stubs.GameApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PayScreensTest {
    /**
     * Both servers are built with the test instance; setUp only starts them and tearDown stops
     * them.
     */
    private final GameApiServer server = new GameApiServer();
    private final PaymentServer lanrevan = new PaymentServer();
    private final List<String> results = new ArrayList<>();
    private Activity game;
    /**
     * Registration ticket; the card pay request and the server balance lookup are keyed by it.
     */
    private String ticket;

    @Before
    public void setUp() throws Exception {
        System.setProperty("nuts.api.url", server.start());
        System.setProperty("lanrevan.api.url", lanrevan.start());
        // Cleared so that the wait below ends only when this setUp's initialisation stores a new
        // token.
        SdkPreferences.setAccessToken(null);
        // Static flag cleared so the card test's success check sees only a success from that test.
        NutsConstant.isNUtsPayOnSucess = false;
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // An installed app is signed; SDKInitialize's key hash reads the signature.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).signatures =
                new Signature[] {new Signature("01")};
        NutsGameSDK.SDKInitialize(game, "app1", "key1", "en");
        // Initialisation is known to be finished once the access token is non-null.
        waitFor(() -> SdkPreferences.getAccessToken() != null);
        final String[] reply = new String[1];
        NutsGameSDK.getInstance().Register(new ResultCallback() {
            public void onSuccess(String s) {
                reply[0] = s;
            }

            public void onError(Exception e) {
                reply[0] = e.toString();
            }
        }, "payer", "secret1", "");
        waitFor(() -> reply[0] != null);
        UserConfig user = new UserConfig();
        user.setId("1");
        user.setUsername("payer");
        JSONObject data = new JSONObject(reply[0]).getJSONObject("data");
        ticket = data.getString("ticket");
        // The user id is stored; the LanreVan page later sends it as the customer.
        SdkPreferences.setUserId(data.getInt("userid"));
        user.setTicket(ticket);
        ConfigStore.getInstance().table(UserConfig.class).save(user);
    }

    @After
    public void tearDown() {
        server.stop();
        lanrevan.stop();
    }

    @Test
    public void productsShowByTabAndBuyingReopensWithThePayTabs() throws Exception {
        // The four-argument startNutsPay opens the product panel, which is recognised by the
        // NutsUIPay action.
        NutsGameSDK.startNutsPay(game, "S1", "role1", callback());
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals("NutsUIPay", intent.getAction());
        NutsPayActivity panel = Robolectric.buildActivity(NutsPayActivity.class, intent).setup().get();
        GridView grid = (GridView) panel.findViewById(R.id.nuts_pay);
        // Products load in the background: the grid first shows diamonds, and the yueka and libao
        // tabs switch it to cards and packs.
        waitFor(() -> names(grid).equals(Arrays.asList("60 Diamonds", "300 Diamonds", "980 Diamonds")));
        // The balance field is filled from the server; the same 500 is saved as the pay row's
        // balance after buying.
        waitFor(() -> "500".equals(text(panel, R.id.pai_iu_ncoin)));
        assertEquals("payer", text(panel, R.id.pai_iu_usernamessssss));
        panel.findViewById(R.id.pai_iu_yueka).performClick();
        waitFor(() -> names(grid).equals(Arrays.asList("Monthly Card", "Monthly Card Plus")));
        panel.findViewById(R.id.pai_iu_libao).performClick();
        waitFor(() -> names(grid).equals(Arrays.asList("Starter Pack", "Weekly Pack", "Holiday Pack")));

        // a cell reused from the inactive Holiday Pack shows the Weekly Pack again
        View cell = grid.getAdapter().getView(1, grid.getAdapter().getView(2, null, grid), grid);
        // A reused view keeps whatever visibility it last had, so this checks that getView sets it
        // back to visible.
        assertEquals(View.VISIBLE, cell.getVisibility());
        // Buying a pack finishes the panel, starts the ResActivity intent and stores PayConfig row
        // "1" with the pack's id, price, balance, server and role.
        cell.findViewById(R.id.pay_item_oays).performClick();
        waitFor(panel::isFinishing);
        Intent again = shadowOf(panel).getNextStartedActivity();
        assertEquals("ResActivity", again.getAction());
        PayConfig pay = ConfigStore.getInstance().table(PayConfig.class).get("1");
        assertEquals("pack_weekly", pay.getReferenceId());
        assertEquals(150, pay.getPrice());
        assertEquals(500, pay.getBlance());
        assertEquals("S1", pay.getServiceId());
        assertEquals("role1", pay.getGameExt());

        NutsPayActivity tabs = Robolectric.buildActivity(NutsPayActivity.class, again).setup().get();
        // The ResActivity intent opens the pay-method screen with four pages and all four tab
        // labels visible.
        assertEquals(4, ((ViewPager) tabs.findViewById(R.id.mvp)).getAdapter().getCount());
        for (int id : new int[] {R.id.nuts_pay_card_tv, R.id.nuts_pay_ncoin_tv, R.id.nuts_pay_bule_tv, R.id.nuts_pay_bule_sms}) {
            assertEquals(View.VISIBLE, tabs.findViewById(id).getVisibility());
        }
        assertEquals("Card", text(tabs, R.id.nuts_pay_card_tv));
        // The product panel's back button always reports cancel.
        Intent products = new Intent(game, NutsPayActivity.class).setAction("NutsUIPay");
        // Built directly from a NutsUIPay intent, with no pay call behind it.
        NutsPayActivity other = Robolectric.buildActivity(NutsPayActivity.class, products).setup().get();
        other.findViewById(R.id.nuts_pay_back).performClick();
        assertTrue(other.isFinishing());
        assertEquals(Arrays.asList("cancel"), results);

        // Replies that are no JSON close the panel; the balance reply leaves the panel alone.
        AtomicInteger served = new AtomicInteger();
        // Every path on this local server answers "oops", which is not JSON.
        HttpServer junk = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        junk.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("oops".getBytes());
            exchange.close();
            served.incrementAndGet();
        });
        junk.start();
        // The property now sends the new panel's requests to that server; the wait needs two
        // served requests and a closed panel.
        System.setProperty("nuts.api.url", "http://127.0.0.1:" + junk.getAddress().getPort());
        NutsPayActivity broken = Robolectric.buildActivity(NutsPayActivity.class, products).setup().get();
        waitFor(() -> served.get() == 2 && broken.isFinishing());
        // A further 300 ms lets late callbacks from those replies run before the server stops.
        long settle = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > settle);
        junk.stop(0);
    }

    @Test
    public void cardAndNcoinPagesReportTheServersAnswer() throws Exception {
        NutsPayActivity tabs = openTabs();
        View card = page(tabs, 0);
        // With no card type, serial or PIN, pay only shows a toast and sends no pay request.
        card.findViewById(R.id.nuts_pay_pay).performClick();
        assertEquals("Choose a card type and enter the serial and the PIN", ShadowToast.getTextOfLatestToast());
        assertFalse(server.paths().contains("/SDKV2/pay.do"));

        ((RadioButton) card.findViewById(R.id.nuts_pay_mob)).setChecked(true);
        ((EditText) card.findViewById(R.id.nuts_pay_mumber)).setText("1234567");
        ((EditText) card.findViewById(R.id.nuts_pay_pw)).setText("7654321");
        card.findViewById(R.id.nuts_pay_pay).performClick();
        waitFor(() -> results.size() == 1);
        // The server refuses unpaid cards; its message goes both to onFail and to a toast, and the
        // screen stays open for another try.
        assertEquals("fail:card not paid", results.get(0));
        assertEquals("card not paid", ShadowToast.getTextOfLatestToast());
        assertFalse(tabs.isFinishing());
        Map<String, String> sent = server.lastParams("/SDKV2/pay.do");
        // The request carries the stored ticket along with the server code, role and product
        // passed to openTabs.
        assertEquals(ticket, sent.get("ticket"));
        assertEquals("S1", sent.get("serverCode"));
        assertEquals("VMS", sent.get("cardtype"));
        assertEquals("1234567", sent.get("cardno"));
        assertEquals("7654321", sent.get("cardpass"));
        assertEquals("role1", sent.get("gameExt"));
        assertEquals("20", sent.get("prepareValue"));
        assertEquals("diamond_60", sent.get("referenceId"));

        // Once the server accepts cards, the same click succeeds, sets the success flag and closes
        // the screen.
        server.setPaid(true);
        card.findViewById(R.id.nuts_pay_pay).performClick();
        waitFor(() -> results.size() == 2);
        assertEquals("success", results.get(1));
        assertTrue(NutsConstant.isNUtsPayOnSucess);
        assertTrue(tabs.isFinishing());
        // After a payment the tabs' back button reports no cancel.
        tabs.findViewById(R.id.nuts_pay_backs).performClick();
        assertEquals(2, results.size());

        tabs = openTabs();
        // Page 1 pays from the N-coin balance: the request's cardtype is NCOIN, and the server
        // balance for this ticket ends at 480.
        page(tabs, 1).findViewById(R.id.nuts_pay_nco_btn).performClick();
        waitFor(() -> results.size() == 3);
        assertEquals("success", results.get(2));
        assertEquals("NCOIN", server.lastParams("/SDKV2/pay.do").get("cardtype"));
        assertEquals(480, server.balance(ticket));

        // The next pay screen is a new payment: its back button reports cancel.
        tabs = openTabs();
        tabs.findViewById(R.id.nuts_pay_backs).performClick();
        assertEquals("cancel", results.get(3));
    }

    @Test
    public void lanreVanAndSmsPagesPayForTheOpenScreen() throws Exception {
        // The LanreVan server now answers every payment as paid.
        lanrevan.setPaid(true);
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // Two screens in a row for each way: each pays through its own screen and closes it.
        for (int payment = 1; payment <= 4; payment++) {
            NutsPayActivity tabs = openTabs();
            // Dialogs shown so far; only those opened during this payment are checked at the end
            // of the round.
            int shown = ShadowDialog.getShownDialogs().size();
            // Odd rounds use the LanreVan tab and page 2, even rounds use the SMS tab and page 3,
            // so rounds 1 to 4 go LanreVan, SMS, LanreVan, SMS.
            tabs.findViewById(payment % 2 == 1 ? R.id.nuts_pay_bule_tv : R.id.nuts_pay_bule_sms).performClick();
            View page = page(tabs, payment % 2 == 1 ? 2 : 3);
            // LanreVan initialises in the background; paying before its static flag is true would
            // not reach the payment server.
            waitFor(() -> LanreVanSupport.initSuccsee);
            page.findViewById(R.id.nuts_pay_nco_btn).performClick();
            if (payment % 2 == 1) {
                // LanreVan asks for the card in a dialog; after the request arrives, lastPay is
                // cleared so the next LanreVan round waits for a fresh request.
                Dialog card = ShadowDialog.getLatestDialog();
                ((EditText) card.findViewById(R.id.payEdit)).setText("1111-2222");
                card.findViewById(R.id.paybyYes).performClick();
                waitFor(() -> lanrevan.lastPay != null);
                assertEquals(String.valueOf(SdkPreferences.getUserId()), lanrevan.lastPay.get("customer"));
                assertTrue(SdkPreferences.getUserId() > 0);
                lanrevan.lastPay = null;
            } else {
                // The SMS page sends a text holding the product and amount; clearing it makes the
                // next SMS round wait for a new message.
                waitFor(() -> sms.getLastSentTextMessageParams() != null);
                assertTrue(sms.getLastSentTextMessageParams().getText().contains("diamond_60 2000"));
                sms.clearLastSentTextMessageParams();
            }
            // Appending "" turns the CharSequence message into a String (null becomes "null") so
            // equals can compare it.
            waitFor(() -> "Payment successful".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() + ""));
            // Confirming the alert closes the screen and reports one more success, so after round
            // n results holds n successes.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(tabs.isFinishing());
            assertEquals(Collections.nCopies(payment, "success"), results);
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            // Each new dialog's context is unwrapped through ContextWrapper layers down to its
            // Activity, which must be this round's screen and not an earlier one.
            for (Dialog dialog : dialogs.subList(shown, dialogs.size())) {
                Context owner = dialog.getContext();
                while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                    owner = ((ContextWrapper) owner).getBaseContext();
                }
                assertSame(tabs, owner);
            }
        }
    }

    /** The game's product-id pay call: getUserBlan stores PayConfig row "1" and opens the tabs. */
    private NutsPayActivity openTabs() throws Exception {
        NutsGameSDK.startNutsPay(game, "S1", "diamond_60", "PAY_NUTS", "role1", callback());
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(game).getNextStartedActivity()) != null);
        NutsPayActivity tabs = Robolectric.buildActivity(NutsPayActivity.class, started[0]).setup().get();
        // Idling lets the ViewPager attach its page fragments so page() can find them.
        shadowOf(Looper.getMainLooper()).idle();
        return tabs;
    }

    private View page(NutsPayActivity tabs, int position) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // A FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>",
        // so this finds the fragment at that position.
        return tabs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mvp + ":" + position).getView();
    }

    private NutsPayCallback callback() {
        // A new callback each call, but all of them write to the same results list.
        return new NutsPayCallback() {
            public void onSuccess(Bundle bundle) {
                results.add("success");
            }

            public void onFail(String message) {
                results.add("fail:" + message);
            }

            public void onCancel() {
                results.add("cancel");
            }
        };
    }

    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        // The null check makes names return an empty list while the products are still loading, so
        // waitFor keeps polling.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            // Each cell is built fresh with no view to reuse, so earlier cells cannot affect the
            // text.
            names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.pay_item_info)).getText().toString());
        }
        return names;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 10 seconds; between polls it runs the ready main-looper tasks and sleeps
        // 20 ms so the servers' threads can answer.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
