package com.weltario.play.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.weltario.play.core.GoogleSupport;
import com.weltario.play.support.NutsGameSDK;

/**
 * Google 支付界面：运行保存订单的 Google 支付流程，并把购买界面的结果交给它
 */
public class GooglePayActivity extends Activity {
    private GoogleSupport googleSupport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        googleSupport = NutsGameSDK.getGoogleSupport(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        googleSupport.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        googleSupport.dispose();
        NutsGameSDK.setGoogleSupportNull();
        super.onDestroy();
    }
}
