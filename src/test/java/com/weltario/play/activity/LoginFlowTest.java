/*
 * Exercises the SDK's login, resume, logout, bind-reminder and user-center flows on
 * NutsLoginActivity against the local game API server. Each test sets a login style on the server,
 * initialises the SDK, then drives the screens by typing into fields and clicking buttons. Every
 * login answer lands in the shared logins list. login(n) waits for the nth answer and also fails
 * if more arrived, so the order and count of logins within a test matter. The stored user is read
 * back from UserConfig row "1" after each step to check what the SDK saved.
 */
package com.weltario.play.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.calriza.raiseofheroes.vnth2.R;
import com.facebook.login.LoginManager;
import com.weltario.play.bean.OtherConfig;
import com.weltario.play.bean.UserConfig;
import com.weltario.play.callback.NutsSDKCallback;
import com.weltario.play.db.ConfigStore;
import com.weltario.play.support.NutsGameSDK;
import com.weltario.play.utils.DeviceUtils;
import com.weltario.stubs.GameApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    private GameApiServer server;
    private Activity game;
    /**
     * Every Bundle reported to callback, in arrival order; login(count) reads from it by position.
     */
    private final List<Bundle> logins = new ArrayList<>();
    /**
     * A method reference, so each report is only appended to logins.
     */
    private final NutsSDKCallback callback = logins::add;

    @Before
    public void setUp() throws Exception {
        // This static flag is set false at the start of every test, so each test sees the same
        // value.
        OtherConfig.isGoogleLogin = false;
        server = new GameApiServer();
        // The SDK's requests go to the URL in this property, so it is set before any
        // SDKInitialize.
        System.setProperty("nuts.api.url", server.start());
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // An installed app is always signed; getKeyHash reads the signature.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).signatures =
                new Signature[]{new Signature("01")};
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void accountAndGuestLogInFromTheScreen() throws Exception {
        // As the README's example: the login starts from the game's init callback.
        List<Boolean> inits = new ArrayList<>();
        NutsGameSDK.setNutsInitCallback(ok -> {
            inits.add(ok);
            if (ok) NutsGameSDK.startNutsLogin(game, callback);
        });
        NutsGameSDK.SDKInitialize(game, "app1", "key1", "en");
        // Waits for init to report; the callback has already called startNutsLogin, so the login
        // screen's intent is pending on game.
        waitFor(() -> !inits.isEmpty());
        NutsLoginActivity screen = screen(game);
        // A second of main-looper time must bring no second init report and no second started
        // screen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, inits.size());
        assertNull(shadowOf(game).getNextStartedActivity());
        // With both fields empty, login only shows a toast and sends no sign-in request.
        click(screen, R.id.login_btn_login);
        assertEquals("Please enter your account and password", ShadowToast.getTextOfLatestToast());
        assertFalse(server.paths().contains("/SDKV2/backendSignin.do"));

        type(screen, R.id.login_user_name, "alice");
        type(screen, R.id.login_user_pw, "pw1");
        // The register button signs alice up and logs her in; the first answer carries the account
        // type and the ticket now stored.
        click(screen, R.id.login_btn_reg);
        Bundle bundle = login(1);
        assertEquals("NUTS_USER_NUTS", bundle.getString("NUTS_USER_TYPE"));
        assertEquals(user().getTicket(), bundle.getString("NUTS_USER_TICKET"));
        assertEquals("alice", user().getNutsLogin());
        assertTrue(screen.isFinishing());

        // A fresh screen from a plain Intent: a wrong password shows the server's message as a
        // toast and leaves the screen open, then the right password gives the second answer.
        screen = open(new Intent());
        type(screen, R.id.login_user_name, "alice");
        type(screen, R.id.login_user_pw, "bad");
        click(screen, R.id.login_btn_login);
        waitFor(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        type(screen, R.id.login_user_pw, "pw1");
        click(screen, R.id.login_btn_login);
        assertEquals("NUTS_USER_NUTS", login(2).getString("NUTS_USER_TYPE"));

        screen = open(new Intent());
        // Guest login sends the device's machine id as oauthId and saves it as the stored guest
        // login.
        click(screen, R.id.login_btn_guest);
        assertEquals("NUTS_USER_GUEST", login(3).getString("NUTS_USER_TYPE"));
        assertEquals(DeviceUtils.getMachineId(game), server.lastParams("/SDKV2/oauth.do").get("oauthId"));
        assertEquals(DeviceUtils.getMachineId(game), user().getGuestLogin());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void storedUserResumesInStandardAndFullStyle() throws Exception {
        // bob's registration is the first login; resume must then report the same ticket as the
        // second answer.
        init("standard");
        register("bob");
        String ticket = user().getTicket();
        resume();
        assertEquals(ticket, login(2).getString("NUTS_USER_TICKET"));

        // Re-initialising in full style keeps the stored user, so resume again reports bob's
        // ticket.
        init("full");
        resume();
        assertEquals(ticket, login(3).getString("NUTS_USER_TICKET"));

        // A guest login as well: the full style offers both stored logins.
        click(open(new Intent()), R.id.login_btn_guest);
        // The guest login is the fourth answer; with two stored logins, the next startNutsLogin
        // shows a list dialog to pick one.
        login(4);
        NutsGameSDK.startNutsLogin(game, callback);
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        list.findViewById(R.id.nuts_account_nuts).performClick();
        assertEquals(ticket, login(5).getString("NUTS_USER_TICKET"));
        // Picking the Nuts account entry reports bob's ticket and switches the stored user type
        // back to the Nuts account.
        assertEquals("NUTS_USER_NUTS", user().getUserType());
    }

    @Test
    public void liteStyleLogsTheDeviceInThenResumesAndLogsOut() throws Exception {
        init("lite");
        // In lite style startNutsLogin logs the device in as a guest at once and starts no screen.
        NutsGameSDK.startNutsLogin(game, callback);
        assertEquals("NUTS_USER_GUEST", login(1).getString("NUTS_USER_TYPE"));
        assertNull(shadowOf(game).getNextStartedActivity());
        resume();
        assertEquals(user().getTicket(), login(2).getString("NUTS_USER_TICKET"));

        final List<Boolean> results = new ArrayList<>();
        // NutsLogOUt answers true and clears the stored ticket and guest login; the next
        // startNutsLogin must open the login screen again.
        NutsGameSDK.NutsLogOUt(game, results::add);
        assertEquals(true, results.get(0));
        assertNull(user().getTicket());
        assertNull(user().getGuestLogin());
        NutsGameSDK.startNutsLogin(game, callback);
        screen(game);
    }

    @Test
    public void fourthGuestLoginRemindsToBind() throws Exception {
        init("standard");
        // One guest login from the screen and three resumes make four logins in all.
        NutsGameSDK.startNutsLogin(game, callback);
        click(screen(game), R.id.login_btn_guest);
        login(1);
        for (int i = 2; i <= 4; i++) {
            resume();
            login(i);
        }
        // The fifth start shows a reminder dialog and reports nothing, so logins stays at four.
        resume();
        assertEquals(4, logins.size());
        // The negative button dismisses the reminder, and the login goes ahead as the fifth answer
        // with the stored user id.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(String.valueOf(user().getUserID()), login(5).getString("NUTS_USER_ID"));

        resume();
        // The positive button opens the login screen to bind the guest to an account.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NutsLoginActivity bind = screen(game);
        type(bind, R.id.nuts_bind_nuts_name, "dave");
        type(bind, R.id.nuts_bind_nuts_pw, "pw4");
        click(bind, R.id.nuts_bind_nuts_yes);
        assertEquals("NUTS_USER_NUTS", login(6).getString("NUTS_USER_TYPE"));
        // Binding sends the machine id as oauthId and turns the user into the Nuts account dave.
        assertEquals(DeviceUtils.getMachineId(game), server.lastParams("/SDKV2/thirdBindAccount.do").get("oauthId"));
        assertEquals("dave", user().getUsername());
    }

    @Test
    public void userCenterShowsTheNameAndFacebookBindReports() throws Exception {
        init("standard");
        register("carol");
        NutsGameSDK.showUserCenter(game, callback);
        NutsLoginActivity center = screen(game);
        // The user center shows the stored account name.
        assertEquals("carol", ((TextView) center.findViewById(R.id.user_infos_id)).getText().toString());

        String ticket = user().getTicket();
        // fb-77 is set on LoginManager.testUserId; the bind request must carry exactly this id as
        // oauthId.
        LoginManager.testUserId = "fb-77";
        NutsGameSDK.faceBookBind(game, callback);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(NutsFacebookActivity.class.getName(), intent.getComponent().getClassName());
        // Setting up NutsFacebookActivity runs the bind, which reports the second answer with the
        // ticket unchanged.
        Robolectric.buildActivity(NutsFacebookActivity.class, intent).setup();
        assertEquals(ticket, login(2).getString("NUTS_USER_TICKET"));
        assertEquals("fb-77", server.lastParams("/SDKV2/accountBindThird.do").get("oauthId"));
        assertEquals(ticket, server.lastParams("/SDKV2/accountBindThird.do").get("ticket"));
    }

    private void init(String style) {
        // The style is set on the server and SDKInitialize is run again, so each call to init
        // switches the style that later logins follow.
        server.setLoginStyle(style);
        final boolean[] ready = new boolean[1];
        NutsGameSDK.setNutsInitCallback(mark -> ready[0] = mark);
        NutsGameSDK.SDKInitialize(game, "app1", "key1", "en");
        waitFor(() -> ready[0]);
    }

    private void register(String account) {
        // This must be the test's first login, since login(1) also fails if any earlier answer
        // exists.
        NutsGameSDK.startNutsLogin(game, callback);
        NutsLoginActivity screen = screen(game);
        type(screen, R.id.login_user_name, account);
        type(screen, R.id.login_user_pw, "pw");
        click(screen, R.id.login_btn_reg);
        login(1);
    }

    /** The next startNutsLogin with the stored user: runLogin reports after 1000 ms. */
    private void resume() {
        NutsGameSDK.startNutsLogin(game, callback);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    }

    private NutsLoginActivity screen(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails unless the activity's next started intent targets NutsLoginActivity, then builds
        // that screen from it.
        assertEquals(NutsLoginActivity.class.getName(), intent.getComponent().getClassName());
        return open(intent);
    }

    private NutsLoginActivity open(Intent intent) {
        // setup() takes the screen through create, start and resume, so its views and click
        // handlers are ready.
        return Robolectric.buildActivity(NutsLoginActivity.class, intent).setup().get();
    }

    private Bundle login(int count) {
        // Waits for at least count answers, then the exact check catches any surplus report.
        waitFor(() -> logins.size() >= count);
        assertEquals(count, logins.size());
        return logins.get(count - 1);
    }

    private UserConfig user() {
        // Row "1" is where the stored current user is kept.
        return ConfigStore.getInstance().table(UserConfig.class).get("1");
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /**
     * Unlike the other tests' waitFor, this one runs all queued main-looper tasks on each poll. It
     * turns an interrupt into an AssertionError, so callers need no throws clause.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
