/*
 * request opens a progress dialog and returns a ResultCallback for a NutsGameSDK login call to
 * complete. A reply with code 1 goes to loggedIn; any other code, bad JSON or a network error goes
 * to refused. loggedIn updates the stored user row through saveLogin, resets the NutsLogOut
 * preference, sets SdkPreferences' user id and hands the type and ticket to the game's login
 * callback. deviceLogin is the guest shortcut that builds this callback and calls GuestLogin in
 * one step.
 */
package com.weltario.play.support;

import android.app.Activity;
import android.os.Bundle;

import com.weltario.play.activity.NutsFacebookActivity;
import com.weltario.play.bean.UserConfig;
import com.weltario.play.callback.ResultCallback;
import com.weltario.play.db.ConfigStore;
import com.weltario.play.utils.NutsGameUtils;
import com.weltario.play.utils.NutsSharePrefence;
import com.weltario.play.utils.NutsToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：登录会话. Ends a login request: the server's reply becomes UserConfig row "1" and the
 * game's login callback. A screen session (auto false) closes its screen on success and stays on
 * a refusal; an automatic one (auto true, run from the game's activity) opens the login screen
 * on a refusal.
 */
public class LoginSession {
    private final Activity activity;
    private final boolean auto;

    public LoginSession(Activity activity, boolean auto) {
        this.activity = activity;
        this.auto = auto;
    }

    /**
     * Logs the device in as guest.
     */
    public void deviceLogin(String machineId) {
        NutsGameSDK.getInstance().GuestLogin(request("NUTS_USER_GUEST", machineId, null), machineId);
    }

    /**
     * Shows the progress dialog and returns the callback for a login-type request of this user
     * type; login is the value of that type's login field, passwd is kept for an account login.
     */
    public ResultCallback request(final String userType, final String login, final String passwd) {
        // Not cancelable, so the player waits for the reply; every callback path hides the dialog
        // again before doing anything else.
        NutsGameUtils.showProgrssDialog(activity, false, LocalStrings.getInstance().getString("nutsplay_viewstring_signining"));
        return new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                NutsGameUtils.hideProgressDialog();
                try {
                    JSONObject reply = new JSONObject(result);
                    // Any code but 1 is a refusal, including a missing code, for which optInt
                    // gives 0; the server's message is shown and may be empty.
                    if (reply.optInt("code") != 1) {
                        refused(reply.optString("message"));
                        return;
                    }
                    loggedIn(reply.getJSONObject("data"), userType, login, passwd);
                } catch (JSONException e) {
                    // Also reached when code is 1 but data, ticket or userid is missing, because
                    // getJSONObject, getString or getInt throws; nothing is saved then, since
                    // saveLogin runs only after those reads.
                    refused(LocalStrings.getInstance().getString("nuts_service_err"));
                }
            }

            @Override
            public void onError(Exception e) {
                NutsGameUtils.hideProgressDialog();
                refused(LocalStrings.getInstance().getString("nuts_service_err"));
            }
        };
    }

    private void loggedIn(JSONObject data, String userType, String login, String passwd) throws JSONException {
        // The other login fields stay, so the full style can offer them in the account list.
        UserConfig userConfig = ConfigStore.getInstance().table(UserConfig.class).get("1");
        // A first login on the device has no row yet, so it starts from an empty UserConfig.
        if (userConfig == null)
            userConfig = new UserConfig();
        userConfig.setUserType(userType);
        userConfig.setTicket(data.getString("ticket"));
        userConfig.setUserID(data.getInt("userid"));
        userConfig.setUsername(data.optString("username"));
        // Any type other than NUTS_USER_NUTS and NUTS_USER_GUEST is stored as the Facebook login.
        if (userType.equals("NUTS_USER_NUTS")) {
            userConfig.setNutsLogin(login);
            userConfig.setUserpw(passwd);
        } else if (userType.equals("NUTS_USER_GUEST")) {
            userConfig.setGuestLogin(login);
        } else {
            userConfig.setFacebookLogin(login);
        }
        saveLogin(activity, userConfig);
        new NutsSharePrefence(activity).saveString("NutsLogOut", "");
        // The user id is set before the game's callback runs, so anything the callback starts
        // already sees the new id.
        SdkPreferences.setUserId(userConfig.getUserID());
        Bundle bundle = new Bundle();
        bundle.putString("NUTS_USER_TYPE", userType);
        bundle.putString("NUTS_USER_TICKET", userConfig.getTicket());
        NutsGameSDK.getNutsLoginCallback().onSuccess(bundle);
        NutsToast.getInstence().ToastShow(activity, LocalStrings.getInstance().getString("welcom") + userConfig.getUsername(), 1);
        // Only a screen session closes its activity; an automatic session runs on the game's
        // activity, which is left open.
        if (!auto) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    private void refused(String message) {
        NutsToast.getInstence().ToastShow(activity, message, 4);
        // An automatic session has no login screen open, so a refusal opens one; the Facebook
        // screen closes on a refusal, while other login screens stay for another try.
        if (auto) {
            NutsGameUtils.showLoginActivity(activity);
        } else if (activity instanceof NutsFacebookActivity) {
            activity.finish();
        }
    }

    /**
     * Saves the logged-in user as row "1".
     */
    public static void saveLogin(Activity activity, UserConfig userConfig) {
        // The id is forced to "1" so that the save replaces the single stored row; clearing logout
        // marks the user as signed in.
        userConfig.setId("1");
        userConfig.setLogout(false);
        ConfigStore.getInstance().table(UserConfig.class).save(userConfig);
    }
}
