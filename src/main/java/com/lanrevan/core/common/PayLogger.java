package com.lanrevan.core.common;

import android.util.Log;

import com.lanrevan.payment.ui.PayController;

/**
 * Debug lines are written only while PayController.logEnabled is set; errors always.
 */
public class PayLogger {
    private static final String TAG = "LanreVan";

    public static void debug(String msg) {
        if (PayController.logEnabled) {
            Log.d(TAG, msg);
        }
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
