/*
 * Runs NutsGameSDK under Robolectric against a local GameApiServer, whose base URL reaches the SDK
 * only through the nuts.api.url system property set before each init. setUp starts the server,
 * gives the test package a signature and runs one init that must succeed, so every test begins
 * with an initialised SDK and a stored access token. tearDown stops the server and clears the
 * property. Tests drive the SDK's static entry points and check what the server recorded
 * (lastParams, allParams), what the AppsFlyerLib class logged, and which dialogs, toasts and
 * activities appeared. Replies arrive asynchronously, so every wait goes through await, which
 * keeps running the main looper.
 */
package com.weltario.play.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.calriza.raiseofheroes.vnth2.R;
import com.sun.net.httpserver.HttpServer;
import com.weltario.play.activity.NutsLoginActivity;
import com.weltario.play.bean.SDKConfig;
import com.weltario.play.bean.UserConfig;
import com.weltario.play.callback.ExitCallBack;
import com.weltario.play.callback.PermissionCallback;
import com.weltario.play.callback.ResultCallback;
import com.weltario.play.db.ConfigStore;
import com.weltario.play.permission.PermissionsActivity;
import com.weltario.play.utils.AppConfigProvider;
import com.weltario.play.utils.NutsGameUtils;
import com.weltario.stubs.GameApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class NutsGameSDKCoreTest {
    /**
     * Every tracking event is posted to this one path; tests tell the events apart by their action
     * parameter (see actions).
     */
    private static final String TRACKING = "/SDKV2/tracking.do";
    private GameApiServer server;
    private Activity activity;
    /**
     * Null until the init callback answers, so await can tell "no answer yet" from a FALSE result.
     */
    private Boolean initResult;

    /**
     * Lets the request table hold each SDK call as a lambda over the instance and a callback, so
     * one loop can run and check every row the same way.
     */
    interface Call {
        void run(NutsGameSDK sdk, ResultCallback cb);
    }

    @Before
    public void setUp() throws Exception {
        server = new GameApiServer();
        // start() yields the base URL, and it must be in the property before initialize(), since
        // the init request goes to it.
        System.setProperty("nuts.api.url", server.start());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An installed app is always signed; getKeyHash reads the signature.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[]{new Signature("01")};
        // If init answers FALSE or never answers, setUp fails (on the assert or on await's
        // time-out) and no test body runs.
        initialize();
        assertEquals(Boolean.TRUE, initResult);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("nuts.api.url");
    }

    /**
     * Clears initResult before registering the callback and calling SDKInitialize, so a value left
     * by an earlier init is never taken as this one's answer and await blocks until the new answer
     * arrives.
     */
    private void initialize() throws InterruptedException {
        initResult = null;
        NutsGameSDK.setNutsInitCallback(mark -> initResult = mark);
        NutsGameSDK.SDKInitialize(activity, "10", "key10", "en");
        await(() -> initResult != null);
    }

    /**
     * Polls for at most 10 s. Each round runs every task queued on Robolectric's main looper,
     * which does not run them by itself, then sleeps 20 ms so background threads can progress. A
     * condition that is already true returns at once; a time-out fails the test with "timed out".
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Keeps order and duplicates, so Collections.frequency can count how often an action was sent;
     * an event without an action adds null.
     */
    private static List<String> actions(List<Map<String, String>> events) {
        List<String> actions = new ArrayList<>();
        for (Map<String, String> event : events) {
            actions.add(event.get("action"));
        }
        return actions;
    }

    @Test
    public void initStoresTokenAndLoginStyleAndTellsTheCallback() throws Exception {
        // Init saves the server's token in SDKConfig row "1" and mirrors it in SdkPreferences; the
        // test server's tokens start with "at".
        SDKConfig config = ConfigStore.getInstance().table(SDKConfig.class).get("1");
        assertTrue(config.getToken().startsWith("at"));
        assertEquals(config.getToken(), SdkPreferences.getAccessToken());
        assertEquals("10", server.lastParams("/SDKV2/init.do").get("clientID"));
        assertTrue(NutsConstant.loginWithEN);
        assertEquals("YOUR_APPSFLYER_DEV_KEY", AppsFlyerLib.getInstance().devKey);
        assertTrue(AppsFlyerLib.getInstance().events.contains("NutsToken"));
        // The tracking requests may come after init has answered, so they are awaited rather than
        // asserted at once.
        await(() -> actions(server.allParams(TRACKING)).containsAll(Arrays.asList("Track_Install", "Track_SDK_Event")));

        // With the server's login style switched to lite, a second init flips the flags to
        // loginWithAR. This init sends Track_Launch, and Track_SDK_Event must still have been sent
        // only once over both inits.
        server.setLoginStyle("lite");
        initialize();
        assertTrue(NutsConstant.loginWithAR && !NutsConstant.loginWithEN);
        await(() -> actions(server.allParams(TRACKING)).contains("Track_Launch"));
        assertEquals(1, Collections.frequency(actions(server.allParams(TRACKING)), "Track_SDK_Event"));

        // the game's AppsFlyer key is kept for the init that startNutsLogin runs again
        initResult = null;
        // The five-argument overload also takes the AppsFlyer key, which must end up in SDKConfig
        // row "1".
        NutsGameSDK.SDKInitialize(activity, "10", "key10", "af-key", "en");
        await(() -> initResult != null);
        assertEquals("af-key", ConfigStore.getInstance().table(SDKConfig.class).get("1").getAppsFlyerKey());

        // refused (no client id) while the login waits on init: the loading gives way to an error
        NutsGameSDK.SDKInitialize(activity, "", "key10", "en");
        NutsGameSDK.startNutsLogin(activity, bundle -> { });
        Dialog loading = ShadowDialog.getLatestDialog();
        // String.valueOf turns a null message into "null", so the poll keeps waiting instead of
        // failing while the alert has no message.
        await(() -> "Server data error".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The dialog captured right after startNutsLogin, before the looper ran, must be closed
        // once the error alert shows.
        assertFalse(loading.isShowing());

        // Points at a port where the test expects no server. Init must still answer, with FALSE;
        // an unanswered init would fail await.
        System.setProperty("nuts.api.url", "http://127.0.0.1:1");
        initialize();
        assertEquals(Boolean.FALSE, initResult);
    }

    @Test
    public void everyRequestMethodSendsItsParametersAndHandsBackTheReply() throws Exception {
        SdkPreferences.setUserId(1234);
        // Each row holds the server path, a parameter name, the value the request must send under
        // that name, and the call. Rows that share a path (thirdBindAccount.do, oauth.do) still
        // check their own call, because lastParams is read right after each reply.
        Object[][] table = {
                {"/SDKV2/backendSignup.do", "account", "ann", (Call) (s, cb) -> s.Register(cb, "ann", "pw1", "p")},
                {"/SDKV2/backendAccountExist.do", "account", "bob", (Call) (s, cb) -> s.regAccount(cb, "bob")},
                {"/SDKV2/backendSignin.do", "second", "pw1", (Call) (s, cb) -> s.Login(cb, "ann", "pw1")},
                {"/SDKV2/backendVerifyEmailByCode.do", "code", "c1", (Call) (s, cb) -> s.BindEmail(cb, "t1", "a@x.io", "c1")},
                {"/SDKV2/backendResetPasswordByCode.do", "secound", "pw2", (Call) (s, cb) -> s.BackendResetPasswordByCode(cb, "a@x.io", "c2", "pw2")},
                {"/SDKV2/backendResetPasswordEmailSend.do", "email", "b@x.io", (Call) (s, cb) -> s.BackendResetPasswordEmailSend(cb, "b@x.io")},
                {"/SDKV2/backendBindEmail.do", "email", "c@x.io", (Call) (s, cb) -> s.getEmialCode(cb, "t2", "c@x.io")},
                {"/SDKV2/thirdBindAccount.do", "oauthSource", "android", (Call) (s, cb) -> s.BindNuts(cb, "dev1", "pw3", "cat", "android")},
                {"/SDKV2/thirdBindAccount.do", "account", "dog", (Call) (s, cb) -> s.FacebookBindNuts(cb, "fb1", "pw4", "dog", "facebook")},
                {"/SDKV2/balance.do", "ticket", "t3", (Call) (s, cb) -> s.UserBlance(cb, "t3")},
                {"/SDKV2/pushInvite.do", "receiver", "r1", (Call) (s, cb) -> s.PushInvite(cb, "t4", "r1")},
                {"/SDKV2/inviteBonus.do", "bonusLevel", "2", (Call) (s, cb) -> s.InviteBonus(cb, "t5", 2)},
                {"/SDKV2/inviteInfo.do", "ticket", "t6", (Call) (s, cb) -> s.InviteInfo(cb, "t6")},
                {"/SDKV2/oauth.do", "oauthId", "dev2", (Call) (s, cb) -> s.GuestLogin(cb, "dev2")},
                {"/SDKV2/oauthAccount.do", "oauthSource", "android", (Call) (s, cb) -> s.GuestInfo(cb, "t7", "dev3", "android")},
                {"/SDKV2/productInfo.do", "referenceId", "pid1", (Call) (s, cb) -> s.getPruductInfo(cb, "t8", "pid1")},
                {"/SDKV2/applyGoogleIap.do", "gameExt", "ext1", (Call) (s, cb) -> s.getapplyGoogleIap(cb, "ticket-long-9", "pid2", "s1", "ext1")},
                {"/SDKV2/thirdProductList.do", "device", "Android", (Call) (s, cb) -> s.ThirdProductList(cb)},
                {"/SDKV2/pushLog.do", "logContent", "log line", (Call) (s, cb) -> s.PushLog(cb, "log line")},
                {"/SDKV2/accountBindThird.do", "oauthId", "fb2", (Call) (s, cb) -> s.NUtsBindFacebook(cb, "fb2", "t9", "facebook")},
                {"/Pay/Notify/googleiap.do", "Purchase", "{\"a\":1}", (Call) (s, cb) -> s.NotifyGoogle(cb, "{\"a\":1}")},
                {"/SDKV2/oauth.do", "oauthSource", "facebook", (Call) (s, cb) -> s.NUtsOauthOnter(cb, "fb3", "facebook")},
                {"/SDKV2/pay.do", "cardno", "123456", (Call) (s, cb) -> s.NutsVietnamRecharge(cb, "t10", "s1", "VTT", "123456", "999", "ext2", 20000, "pid3")},
        };
        for (Object[] row : table) {
            // A one-element array so the anonymous callback can write it. onError also fills it,
            // with "error ...", so a failed request fails the startsWith assertion with its
            // exception in the message instead of timing out.
            String[] reply = new String[1];
            ((Call) row[3]).run(NutsGameSDK.getInstance(), new ResultCallback() {
                @Override
                public void onSuccess(String result) {
                    reply[0] = result;
                }

                @Override
                public void onError(Exception e) {
                    reply[0] = "error " + e;
                }
            });
            await(() -> reply[0] != null);
            String path = (String) row[0];
            assertTrue(path + " " + reply[0], reply[0].startsWith("{\"code\":"));
            Map<String, String> params = server.lastParams(path);
            assertEquals(path, row[2], params.get(row[1]));
            // Every request also carries setUp's client id "10" and the access token that init
            // stored.
            assertEquals(path, "10", params.get("clientID"));
            assertEquals(path, SdkPreferences.getAccessToken(), params.get("token"));
        }
    }

    @Test
    public void trackingReachesServerAndAppsFlyerAndTheConfigToastFollowsIt() throws Exception {
        // With eventTracked false, the config toast reports role tracking as failed; after
        // CreateRoleTracking, the latest toast must report success.
        SdkPreferences.setEventTracked(false);
        NutsLogger.ShowSDKConfig(activity);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("创建角色追踪失败"));

        // The AppsFlyer event is checked at once, without waiting, while the server's
        // Track_Create_Role request is awaited.
        NutsGameSDK.CreateRoleTracking(activity, "s1", "r1", "Hero");
        assertEquals("r1", AppsFlyerLib.getInstance().eventValues.get("CreateRole").get("Game_RoleId"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("创建角色追踪成功"));
        await(() -> actions(server.allParams(TRACKING)).contains("Track_Create_Role"));

        // The arguments after the event name are key/value pairs; finding v2 under k2 shows that
        // the third pair is read too.
        NutsGameSDK.NutsEventTracking(activity, "Level", "k0", "v0", "k1", "v1", "k2", "v2");
        assertEquals("v2", AppsFlyerLib.getInstance().eventValues.get("Level").get("k2"));
    }

    @Test
    public void exitDialogButtonsCallExitAndCancel() {
        List<String> answers = new ArrayList<>();
        ExitCallBack callBack = new ExitCallBack() {
            @Override
            public void exit() {
                answers.add("exit");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        // Three rounds: the positive button, the negative button, and 0, which cancels the dialog
        // without pressing a button. Cancelling must report cancel just as the negative button
        // does, which gives exit, cancel, cancel.
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, 0}) {
            NutsGameSDK.ExitGame(activity, callBack);
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Do you want to exit the game?", shadowOf(dialog).getMessage().toString());
            if (which == 0) {
                dialog.cancel();
            } else {
                dialog.getButton(which).performClick();
            }
            // AlertDialog delivers button clicks and cancels through a Handler message, so the
            // looper must run before the next round and before the answers are read.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("exit", "cancel", "cancel"), answers);
    }

    @Test
    public void missingPermissionIsAskedAndTheAnswerReachesTheCallback() {
        String permission = "android.permission.READ_PHONE_STATE";
        List<String> answers = new ArrayList<>();
        PermissionCallback callback = new PermissionCallback() {
            @Override
            public void onAgree() {
                answers.add("agree");
            }

            @Override
            public void onRefuse() {
                answers.add("refuse");
            }
        };
        // Denied first, then granted, so the callback must get refuse, then agree.
        for (int grant : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            NutsGameSDK.showPermissionRequest(activity, permission, callback);
            // While the permission is missing, each call starts PermissionsActivity for result;
            // building that activity from the intent makes it send its own system request.
            Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
            PermissionsActivity asker = Robolectric.buildActivity(PermissionsActivity.class, intent).setup().get();
            assertEquals(permission, shadowOf(asker).getLastRequestedPermission().requestedPermissions[0]);
            // The system's answer is passed in directly, and the activity must finish whether the
            // permission was granted or denied.
            asker.onRequestPermissionsResult(0, new String[]{permission}, new int[]{grant});
            assertTrue(asker.isFinishing());
        }
        shadowOf(activity.getApplication()).grantPermissions(permission);
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // drops the permission controller's requests
        }
        // With the permission held, no activity starts and the callback gets agree at once, the
        // third answer in the list.
        NutsGameSDK.showPermissionRequest(activity, permission, callback);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(Arrays.asList("refuse", "agree", "agree"), answers);
    }

    @Test
    public void floatButtonOpensTheLoginScreenUntilLoginThenTheUserCenter() throws Exception {
        List<Bundle> logins = new ArrayList<>();
        NutsGameSDK.showNutsFloat(activity, logins::add);
        // Runs the main-looper tasks due within 5 s, so delayed posts that add the float button
        // have run before the search.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Context app = activity.getApplicationContext();
        // The float is added to the application's window manager as an overlay window. The loop
        // keeps the last TextView that reads Account.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        View button = null;
        for (View view : windows.getViews()) {
            if (view instanceof TextView && "Account".equals(((TextView) view).getText().toString())) {
                button = view;
            }
        }
        assertNotNull(button);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) button.getLayoutParams()).type);
        // Nobody has logged in: the login screen, whose login reaches the float's callback.
        tap(button).findViewById(R.id.login_btn_guest).performClick();
        await(() -> logins.size() == 1);
        String name = ConfigStore.getInstance().table(UserConfig.class).get("1").getUsername();
        // After login, the same tap opens the user center, which shows the username stored in
        // UserConfig row "1".
        assertEquals(name, ((TextView) tap(button).findViewById(R.id.user_infos_id)).getText().toString());
        NutsGameSDK.NutsLogOUt(activity, ok -> { });
        // After logout, the float opens the login screen again.
        assertNotNull(tap(button).findViewById(R.id.login_btn_login));
    }

    /**
     * A click on the float starts NutsLoginActivity through the application with the extra
     * NUTS_USER_SETTING set to its own name. Building the activity from that intent lets the
     * caller inspect its views.
     */
    private NutsLoginActivity tap(View button) {
        button.performClick();
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("NUTS_USER_SETTING", started.getStringExtra("NUTS_USER_SETTING"));
        return Robolectric.buildActivity(NutsLoginActivity.class, started).setup().get();
    }

    @Test
    public void httpErrorsReachOnError() throws Exception {
        // Port 0 lets the system pick a free port; the handler answers every path with status 500
        // and no body (length -1).
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        String[] errors = new String[2];
        // One URL gets an HTTP 500 and the other has no server behind it; both must end in
        // onError, never in onSuccess.
        String[] urls = {"http://127.0.0.1:" + failing.getAddress().getPort() + "/x", "http://127.0.0.1:1/x"};
        for (int i = 0; i < 2; i++) {
            // A copy of i for the anonymous callback, which can only capture an effectively final
            // variable.
            final int at = i;
            NutsGameUtils.HttpgetWtthdata(urls[i], new TreeMap<>(), new ResultCallback() {
                @Override
                public void onSuccess(String result) {
                    errors[at] = "success";
                }

                @Override
                public void onError(Exception e) {
                    errors[at] = "error " + e.getMessage();
                }
            });
        }
        await(() -> errors[0] != null && errors[1] != null);
        failing.stop(0);
        // A status error reaches onError with the message "HTTP 500"; the connection failure only
        // has to produce some error.
        assertEquals("error HTTP 500", errors[0]);
        assertTrue(errors[1].startsWith("error"));
    }

    @Test
    public void configStoreKeepsARowAcrossANewInstance() {
        Context app = activity.getApplicationContext();
        UserConfig user = new UserConfig();
        user.setId("1");
        user.setUsername("ann");
        user.setUserID(1234);
        ConfigStore.getInstance().table(UserConfig.class).save(user);
        // Initialising the store again with a new provider must still read the row saved before,
        // and an id that was never saved gives null.
        ConfigStore.init(app, new AppConfigProvider(app));
        UserConfig read = ConfigStore.getInstance().table(UserConfig.class).get("1");
        assertEquals("ann", read.getUsername());
        assertEquals(1234, read.getUserID());
        assertNull(ConfigStore.getInstance().table(UserConfig.class).get("2"));
    }
}
