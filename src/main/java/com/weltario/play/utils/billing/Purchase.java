/*
 * Parses one purchase JSON record. productId and purchaseToken are required and throw
 * JSONException when absent, while the other fields fall back to empty strings or 0. The raw JSON
 * is kept unchanged for toString.
 */
package com.weltario.play.utils.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一笔 Google 购买；Gson 序列化它作为上报内容
 */
public class Purchase {
    private String orderId;
    private String packageName;
    private String sku;
    private long purchaseTime;
    private int purchaseState;
    private String developerPayload;
    private String purchaseToken;
    private String originalJson;

    public Purchase(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        orderId = o.optString("orderId");
        packageName = o.optString("packageName");
        // The JSON key productId is stored as sku, which Inventory uses as its map key.
        sku = o.getString("productId");
        purchaseTime = o.optLong("purchaseTime");
        purchaseState = o.optInt("purchaseState");
        developerPayload = o.optString("developerPayload");
        purchaseToken = o.getString("purchaseToken");
        originalJson = json;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return purchaseToken;
    }

    @Override
    public String toString() {
        return "PurchaseInfo:" + originalJson;
    }
}
