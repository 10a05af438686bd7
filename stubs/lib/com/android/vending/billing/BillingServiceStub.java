/*
 * Keeps paid products and owned purchases in static state shared by the whole process, and answers
 * each request in one synchronous call, where Google Play answers through its billing service.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Google Play billing service (the store app's in-app billing) and its buy
 * screen, in process. Purchases are kept as owned until consumed. The buy screen answers
 * "cancelled by the user" (unpaid) unless the product was set paid with setPaid.
 */
public class BillingServiceStub {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int RESULT_ITEM_NOT_OWNED = 8;
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String PURCHASE_DATA = "INAPP_PURCHASE_DATA";

    private static final Set<String> paidSkus = new HashSet<>();
    /** purchase token -> purchase */
    private static final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private static int orders;

    public static synchronized void setPaid(String sku, boolean paid) {
        if (paid) {
            paidSkus.add(sku);
        } else {
            paidSkus.remove(sku);
        }
    }

    /**
     * Always returns RESULT_OK and ignores the package name, while the Play billing service can
     * answer that billing is unavailable.
     */
    public static int isBillingSupported(String packageName) {
        return RESULT_OK;
    }

    /** The owned (not consumed) purchases as JSON. */
    public static synchronized List<String> getPurchases() {
        List<String> list = new ArrayList<>();
        for (JSONObject purchase : owned.values()) {
            list.add(purchase.toString());
        }
        return list;
    }

    public static synchronized int consumePurchase(String purchaseToken) {
        return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }

    /** The buy screen for one product; start it for result. */
    public static Intent getBuyIntent(Context context, String sku, String developerPayload) {
        return new Intent(context, BuyScreen.class).putExtra("packageName", context.getPackageName())
                .putExtra("sku", sku).putExtra("developerPayload", developerPayload);
    }

    static synchronized Intent buy(String packageName, String sku, String developerPayload) throws JSONException {
        Intent data = new Intent();
        if (!paidSkus.contains(sku)) {
            return data.putExtra(RESPONSE_CODE, RESULT_USER_CANCELED);
        }
        for (JSONObject purchase : owned.values()) {
            if (purchase.getString("productId").equals(sku)) {
                return data.putExtra(RESPONSE_CODE, RESULT_ITEM_ALREADY_OWNED);
            }
        }
        JSONObject purchase = new JSONObject();
        purchase.put("orderId", "GPA.0000-" + (++orders));
        purchase.put("packageName", packageName);
        purchase.put("productId", sku);
        purchase.put("purchaseTime", System.currentTimeMillis());
        purchase.put("purchaseState", 0);
        purchase.put("developerPayload", developerPayload);
        purchase.put("purchaseToken", UUID.randomUUID().toString());
        owned.put(purchase.getString("purchaseToken"), purchase);
        // Sends no INAPP_DATA_SIGNATURE with the purchase data, unlike the Play buy flow, which
        // includes one.
        return data.putExtra(RESPONSE_CODE, RESULT_OK).putExtra(PURCHASE_DATA, purchase.toString());
    }

    /** The store's buy screen: pays (or not) at once and returns the answer to its caller. */
    public static class BuyScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent in = getIntent();
            try {
                Intent data = buy(in.getStringExtra("packageName"), in.getStringExtra("sku"), in.getStringExtra("developerPayload"));
                int response = data.getIntExtra(RESPONSE_CODE, RESULT_USER_CANCELED);
                setResult(response == RESULT_USER_CANCELED ? RESULT_CANCELED : Activity.RESULT_OK, data);
            } catch (JSONException e) {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }
}
