package com.lanrevan.f;

import android.app.Activity;

import com.lanrevan.core.util.PayUtils;
import com.lanrevan.data.PayCode;
import com.lanrevan.e.a_2;
import com.lanrevan.payment.ui.PayController;
import com.lanrevan.sdk.PayConfig2;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Starts the payment SDK.
 */
public class d {
    /**
     * Loads the stored URLs, fetches the server's config on a background thread, saves the URLs and answers
     * cb on the UI thread: "200" when ready, the network error's code when the server cannot be reached.
     */
    public static void a(final Activity activity, final a_2 cb) {
        PayController.initConfig(activity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String code = String.valueOf(PayCode.PAY_SUCCESS);
                String desc = "init success";
                try {
                    JSONObject config = new JSONObject(PayUtils.post(PayController.apiUrl + "/config", "package",
                            activity.getPackageName()));
                    PayConfig2.countryCode = config.getInt("countryCode");
                    PayConfig2.reportCodes.clear();
                    JSONArray codes = config.getJSONArray("reportCodes");
                    for (int i = 0; i < codes.length(); i++) {
                        PayConfig2.reportCodes.add(codes.getInt(i));
                    }
                    PayConfig2.serverConfig.scanEnabled = config.getInt("scanEnabled");
                    PayConfig2.smsNumber = config.getString("smsNumber");
                    PayController.statUrl = config.optString("statUrl", PayController.statUrl);
                    PayController.saveConfig(activity, PayController.statUrl, PayController.apiUrl);
                } catch (Exception e) {
                    code = String.valueOf(PayCode.NETWORK_ERROR);
                    desc = PayCode.getMessage(PayCode.NETWORK_ERROR) + ": " + e;
                }
                final String resultCode = code;
                final String resultDesc = desc;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cb.a(resultCode, resultDesc);
                    }
                });
            }
        }).start();
    }
}
