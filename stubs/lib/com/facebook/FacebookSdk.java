// Stand-in for the Facebook SDK's com.facebook.FacebookSdk: only records that the SDK was
// initialised, which the sign-in stand-in (login.LoginManager) requires.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static boolean initialized;

    public static synchronized void sdkInitialize(Context context) {
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
