package com.lanrevan.core.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.lanrevan.core.common.PayLogger;
import com.lanrevan.data.PayCode;
import com.lanrevan.data.PayOrder;
import com.lanrevan.payment.ui.PayController;
import com.lanrevan.sdk.PayConfig2;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PayUtils {
    private static ProgressDialog progressDialog;

    /**
     * Shows the progress dialog on the activity's UI thread, replacing any shown before.
     */
    public static void showProgressDialog(final Activity activity, final String title, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                progressDialog = ProgressDialog.show(activity, title, message);
            }
        });
    }

    /**
     * Runs on the UI thread.
     */
    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * True while no second SIM's IMSI is known.
     */
    public static boolean isSingleSim() {
        return TextUtils.isEmpty(PayConfig2.imsi2);
    }

    /**
     * Asks the payment server for the order on a background thread and reports its code as type 14.
     */
    public static void queryOrder(final PayOrder order, final String tid, final String checkNum) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                try {
                    JSONObject reply = new JSONObject(post(PayController.apiUrl + "/order", "tid", tid, "check", checkNum));
                    code = reply.getInt("code");
                    order.desc = reply.optString("desc");
                } catch (Exception e) {
                    code = PayCode.NETWORK_ERROR;
                    order.desc = e.toString();
                }
                PayController.resultHandler.onExecuted(14, code, 0, order);
            }
        }).start();
    }

    /**
     * Sends the error to the stat URL on a background thread; a failed send is only logged.
     */
    public static void reportError(Activity activity, final String tid, final String ussd, final String softwareId,
            final int type) {
        final String packageName = activity.getPackageName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    post(PayController.statUrl, "tid", tid, "ussd", ussd, "softwareId", softwareId, "type",
                            String.valueOf(type), "package", packageName);
                } catch (IOException e) {
                    PayLogger.error("reportError: " + e);
                }
            }
        }).start();
    }

    /**
     * POSTs the name/value pairs as a form and returns the reply's body.
     */
    public static String post(String url, String... params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0;) {
                body.write(buf, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
