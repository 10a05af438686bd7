/*
 * Lazily created singleton. report sends a purchase's JSON through NotifyGoogle and turns the
 * server reply into one pay-callback call, or into none when the game has set no pay callback.
 */
package com.weltario.play.core;

import android.app.Activity;

import com.weltario.play.callback.NutsPayCallback;
import com.weltario.play.callback.ResultCallback;
import com.weltario.play.support.NutsGameSDK;
import com.weltario.play.support.NutsLogger;

import org.json.JSONObject;

/**
 * 把已消耗的 Google 购买提交给服务器，并把结果交给游戏的支付回调
 */
public class PurchaseReporter {
    private static PurchaseReporter instance;

    public static PurchaseReporter getInstance() {
        if (instance == null) {
            instance = new PurchaseReporter();
        }
        return instance;
    }

    public void report(Activity activity, String purchaseJson) {
        NutsGameSDK.getInstance().NotifyGoogle(new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                // Defaults for a body that cannot be read: a body "oops" keeps code -1 and message
                // "oops", so the game gets onFail("-1:oops").
                int code = -1;
                String message = result;
                try {
                    JSONObject reply = new JSONObject(result);
                    code = reply.optInt("code", -1);
                    message = reply.optString("message", result);
                } catch (Exception e) {
                    NutsLogger.d(e.toString());
                }
                // 登录后的掉单检查可能发生在本次运行还没有支付回调的时候
                NutsPayCallback callback = NutsGameSDK.getNutsPayCallback();
                if (callback == null) {
                    return;
                }
                if (code == 1) {
                    // No bundle is passed on this path, unlike the card payment.
                    callback.onSuccess(null);
                } else {
                    callback.onFail(code + ":" + message);
                }
            }

            @Override
            public void onError(Exception error) {
                NutsLogger.d(error.toString());
                // Transport errors are reported as the exception text, again only when a pay
                // callback is set.
                if (NutsGameSDK.getNutsPayCallback() != null) {
                    NutsGameSDK.getNutsPayCallback().onFail(error.toString());
                }
            }
        }, purchaseJson);
    }
}
