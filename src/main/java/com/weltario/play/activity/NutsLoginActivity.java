package com.weltario.play.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.weltario.play.bean.UserConfig;
import com.weltario.play.callback.LogOutCallback;
import com.weltario.play.callback.ResultCallback;
import com.weltario.play.db.ConfigStore;
import com.weltario.play.support.LocalStrings;
import com.weltario.play.support.LoginSession;
import com.weltario.play.support.NutsGameSDK;
import com.weltario.play.support.ResourceUtils;
import com.weltario.play.support.SdkPreferences;
import com.weltario.play.utils.DeviceUtils;
import com.weltario.play.utils.NutsGameUtils;
import com.weltario.play.utils.NutsToast;
import com.weltario.play.utils.StringUtils;

/**
 * 类说明：登录界面. Account login, register, guest and Facebook. With extra NUTS_USER_SETTING it is
 * the user center while a stored user has a ticket, with extra type NUTS_USER_BIND the screen that
 * binds the guest to an account.
 */
public class NutsLoginActivity extends Activity implements View.OnClickListener {
    private LoginSession loginSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginSession = new LoginSession(this, false);
        UserConfig user = ConfigStore.getInstance().table(UserConfig.class).get("1");
        if (getIntent().hasExtra("NUTS_USER_SETTING") && user != null && user.getTicket() != null) {
            showUserCenter(user);
        } else if ("NUTS_USER_BIND".equals(getIntent().getStringExtra("type"))) {
            showBind();
        } else {
            setContentView(id("nuts_activity_login", "layout"));
            view("login_btn_facebook").setVisibility(SdkPreferences.isShowFacebookLogin() ? View.VISIBLE : View.GONE);
            listen("login_btn_login", "login_btn_reg", "login_btn_guest", "login_btn_facebook");
        }
    }

    private void showUserCenter(UserConfig NutsUserConfig) {
        setContentView(id("nuts_fragment_user", "layout"));
        ((TextView) view("user_infos_id")).setText(NutsUserConfig.getUsername());
        view("login_btn_bind").setVisibility("NUTS_USER_GUEST".equals(NutsUserConfig.getUserType()) ? View.VISIBLE : View.GONE);
        listen("login_btn_logout", "login_btn_switch", "login_btn_bind");
    }

    private void showBind() {
        setContentView(id("nuts_fragment_bind_account", "layout"));
        listen("nuts_bind_nuts_yes");
    }

    @Override
    public void onClick(View v) {
        int clicked = v.getId();
        if (clicked == id("login_btn_guest", "id")) {
            loginSession.deviceLogin(DeviceUtils.getMachineId(this));
        } else if (clicked == id("login_btn_facebook", "id")) {
            startActivityForResult(new Intent(this, NutsFacebookActivity.class), 1);
        } else if (clicked == id("login_btn_logout", "id")) {
            NutsGameSDK.NutsLogOUt(this, new LogOutCallback() {
                @Override
                public void onResult(boolean success) {
                    if (success)
                        NutsGameUtils.showLoginActivity(NutsLoginActivity.this);
                }
            });
        } else if (clicked == id("login_btn_switch", "id")) {
            NutsGameSDK.switchAccount(this, NutsGameSDK.getNutsLoginCallback());
            finish();
        } else if (clicked == id("login_btn_bind", "id")) {
            showBind();
        } else {
            // Login, register and bind send an account and a password.
            boolean bind = clicked == id("nuts_bind_nuts_yes", "id");
            String account = text(bind ? "nuts_bind_nuts_name" : "login_user_name");
            String passwd = text(bind ? "nuts_bind_nuts_pw" : "login_user_pw");
            if (StringUtils.isEmpty(account) || StringUtils.isEmpty(passwd)) {
                NutsToast.getInstence().ToastShow(this, LocalStrings.getInstance().getString("login_empty"), 2);
                return;
            }
            ResultCallback resultCallback = loginSession.request("NUTS_USER_NUTS", account, passwd);
            if (bind) {
                // ApiClient.bindThirdAccount sends its arguments as oauthId, passwd, account, oauthSource.
                NutsGameSDK.getInstance().BindNuts(resultCallback, DeviceUtils.getMachineId(this), passwd, account, "android");
            } else if (clicked == id("login_btn_reg", "id")) {
                NutsGameSDK.getInstance().Register(resultCallback, account, passwd, "");
            } else {
                NutsGameSDK.getInstance().Login(resultCallback, account, passwd);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Facebook screen logged the player in.
        if (resultCode == RESULT_OK)
            finish();
    }

    private int id(String name, String type) {
        return ResourceUtils.getResourceId(this, name, type);
    }

    private View view(String name) {
        return findViewById(id(name, "id"));
    }

    private String text(String name) {
        return ((EditText) view(name)).getText().toString().trim();
    }

    private void listen(String... names) {
        for (String name : names) {
            view(name).setOnClickListener(this);
        }
    }
}
