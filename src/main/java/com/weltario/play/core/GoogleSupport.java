/*
 * Owned by the Google pay screen, which must forward onActivityResult through handleActivityResult
 * and call dispose when it ends. The constructor starts the billing setup at once, and the
 * purchase flow continues from onReady.
 */
package com.weltario.play.core;

import android.app.Activity;
import android.content.Intent;

import com.weltario.play.bean.PayConfig;
import com.weltario.play.db.ConfigStore;
import com.weltario.play.support.GooglePayManager;

/**
 * Google 支付界面的支付流程：以保存的订单（PayConfig "1"）运行 GooglePayManager 的强制支付流程
 */
public class GoogleSupport {
    private GooglePayManager payManager;

    public GoogleSupport(Activity activity) {
        // The order is read once here; when no row was saved, null is handed to the manager.
        PayConfig payConfig = ConfigStore.getInstance().table(PayConfig.class).get("1");
        // 先释放之前留下的（例如登录后掉单检查的）实例，本次支付用自己的界面和订单
        GooglePayManager.getInstance(activity, payConfig, true).dispose();
        payManager = GooglePayManager.getInstance(activity, payConfig, true);
        // 初始化成功后先检查未消耗的商品，再拉起购买
        payManager.setup(new GooglePayManager.PayInitCallback() {
            @Override
            public void onReady() {
                // Runs only after setup reports ready, never directly from the constructor.
                payManager.queryPendingPurchases();
            }
        });
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        payManager.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * 支付界面结束时释放，下次支付重新建立 GooglePayManager
     */
    public void dispose() {
        payManager.dispose();
    }
}
