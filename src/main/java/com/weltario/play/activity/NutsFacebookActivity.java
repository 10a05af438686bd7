package com.weltario.play.activity;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.login.LoginManager;
import com.weltario.play.bean.UserConfig;
import com.weltario.play.callback.ResultCallback;
import com.weltario.play.db.ConfigStore;
import com.weltario.play.support.LoginSession;
import com.weltario.play.support.NutsConstant;
import com.weltario.play.support.NutsGameSDK;
import com.weltario.play.utils.NutsToast;

/**
 * 类说明：Facebook 登录界面. Signs in with Facebook, then binds that Facebook user to the logged-in
 * account (after faceBookBind) or logs in with it, reports to the Facebook callback and closes.
 */
public class NutsFacebookActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean bindFacebook = NutsConstant.isNUtsBindFacebook;
        NutsConstant.isNUtsBindFacebook = false;
        NutsGameSDK.getFacebookSupport(this, NutsGameSDK.getNutsFacebookCallback()).login(this, new LoginManager.Callback() {
            @Override
            public void onSuccess(String userId) {
                // The login callback slot is the Facebook callback's, so the session reports to it.
                ResultCallback resultCallback = new LoginSession(NutsFacebookActivity.this, false).request("NUTS_USER_FACEBOOK", userId, null);
                if (bindFacebook) {
                    UserConfig NutsUserConfig = ConfigStore.getInstance().table(UserConfig.class).get("1");
                    // ApiClient.accountBindThird sends its arguments as oauthId, ticket, oauthSource.
                    NutsGameSDK.getInstance().NUtsBindFacebook(resultCallback, userId, NutsUserConfig == null ? null : NutsUserConfig.getTicket(), "facebook");
                } else {
                    NutsGameSDK.getInstance().NUtsOauthOnter(resultCallback, userId, "facebook");
                }
            }

            @Override
            public void onError(String reason) {
                NutsToast.getInstence().ToastShow(NutsFacebookActivity.this, reason, 4);
                finish();
            }
        });
    }
}
