/*
 * Construction initializes the Facebook SDK with the application context if it isn't set up yet,
 * so an instance must exist before login hands the activity to LoginManager.
 */
package com.weltario.play.support;

import android.app.Activity;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

/**
 * 类说明：Facebook 登录. Signs the player in with Facebook and hands the Facebook user id to the
 * callback.
 */
public class NutsFaceBookSupport {

    public NutsFaceBookSupport(Activity activity) {
        if (!FacebookSdk.isInitialized())
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
    }

    public void login(Activity activity, LoginManager.Callback callback) {
        LoginManager.getInstance().logIn(activity, callback);
    }
}
