/*
 * Maps SKU to purchase. Only this package can add entries, and a second purchase with the same SKU
 * replaces the first.
 */
package com.weltario.play.utils.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * 已拥有（未消耗）的商品，按商品ID
 */
public class Inventory {
    private Map<String, Purchase> purchases = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
