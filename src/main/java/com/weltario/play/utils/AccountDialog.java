/*
 * Construction reads UserConfig row "1", shows the dialog and sets up one button per login kind,
 * hiding any kind with no stored login. A tap closes the dialog and starts a new automatic
 * LoginSession, so a refusal opens the login screen. It then makes the NutsGameSDK login call for
 * that kind with the stored values.
 */
package com.weltario.play.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.weltario.play.bean.UserConfig;
import com.weltario.play.db.ConfigStore;
import com.weltario.play.support.LoginSession;
import com.weltario.play.support.NutsGameSDK;
import com.weltario.play.support.ResourceUtils;

/**
 * 类说明：账号列表. The logins stored in UserConfig row "1"; picking one logs in again with it.
 */
public class AccountDialog implements View.OnClickListener {
    private final Activity activity;
    private final AlertDialog dialog;
    private final UserConfig NutsUserConfig;

    public AccountDialog(Activity activity) {
        this.activity = activity;
        NutsUserConfig = ConfigStore.getInstance().table(UserConfig.class).get("1");
        dialog = new AlertDialog.Builder(activity).create();
        // Shown before setContentView, because showing an AlertDialog installs its own content,
        // which would replace a layout set earlier; the lookups in item need this layout in place.
        dialog.show();
        dialog.setContentView(ResourceUtils.getResourceId(activity, "nuts_account_dialog", "layout"));
        // Only the account-login button gets the stored login as its text; the guest and Facebook
        // buttons keep the layout's text.
        item("nuts_account_nuts", NutsUserConfig.getNutsLogin()).setText(NutsUserConfig.getNutsLogin());
        item("nuts_account_guest", NutsUserConfig.getGuestLogin());
        item("nuts_account_facebook", NutsUserConfig.getFacebookLogin());
    }

    private Button item(String name, String login) {
        Button button = (Button) dialog.findViewById(ResourceUtils.getResourceId(activity, name, "id"));
        // An empty or null login hides its button, so only kinds already used on this device can
        // be picked.
        button.setVisibility(StringUtils.isEmpty(login) ? View.GONE : View.VISIBLE);
        button.setOnClickListener(this);
        return button;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        LoginSession loginSession = new LoginSession(activity, true);
        String nutsLogin = NutsUserConfig.getNutsLogin();
        String facebookLogin = NutsUserConfig.getFacebookLogin();
        // Any button that is neither the guest nor the account one is taken as Facebook.
        if (v.getId() == ResourceUtils.getResourceId(activity, "nuts_account_guest", "id")) {
            loginSession.deviceLogin(NutsUserConfig.getGuestLogin());
        } else if (v.getId() == ResourceUtils.getResourceId(activity, "nuts_account_nuts", "id")) {
            NutsGameSDK.getInstance().Login(loginSession.request("NUTS_USER_NUTS", nutsLogin, NutsUserConfig.getUserpw()), nutsLogin, NutsUserConfig.getUserpw());
        } else {
            NutsGameSDK.getInstance().NUtsOauthOnter(loginSession.request("NUTS_USER_FACEBOOK", facebookLogin, null), facebookLogin, "facebook");
        }
    }
}
