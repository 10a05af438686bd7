// Stand-in for the Facebook login manager (com.facebook.login.LoginManager): a local sign-in with no
// network. It signs in the test user `testUserId` (a fixed one unless a test sets another) and refuses
// with `refusal` when a test sets it. Like the real one it needs FacebookSdk initialised first.
package com.facebook.login;

import android.app.Activity;

import com.facebook.FacebookSdk;

public class LoginManager {
    public interface Callback {
        void onSuccess(String userId);

        void onError(String reason);
    }

    public static String testUserId = "100000000000001";
    public static String refusal;
    private static LoginManager instance;
    /** The signed-in user; null after logOut. */
    private String userId;

    public static synchronized LoginManager getInstance() {
        if (!FacebookSdk.isInitialized()) {
            // Throws IllegalStateException, where the Facebook SDK throws
            // FacebookSdkNotInitializedException.
            throw new IllegalStateException("The Facebook SDK has not been initialized");
        }
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** Signs in and reports the user id, or the refusal. */
    public void logIn(Activity activity, Callback callback) {
        // Answers at once, without the login screen and activity result of the real SDK.
        if (refusal != null) {
            callback.onError(refusal);
            return;
        }
        userId = testUserId;
        callback.onSuccess(userId);
    }

    public void logOut() {
        userId = null;
    }
}
