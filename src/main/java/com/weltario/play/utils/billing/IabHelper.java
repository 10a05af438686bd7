/*
 * Drives Google Play in-app billing through BillingServiceStub: setup, querying owned purchases,
 * launching the buy screen and consuming. Query and consume make the stub call on a new thread and
 * then post the result to the main looper. Purchase results come back through the activity's
 * onActivityResult into handleActivityResult. The asyncOperation field acts as a single lock:
 * flagStartAsync claims it and throws while another operation holds it, and flagEndAsync releases
 * it on the main thread just before the listener runs. Every posted listener call passes through
 * post, which drops it once dispose has run.
 */
package com.weltario.play.utils.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.BillingServiceStub;

import java.util.List;

/**
 * Google Play 应用内支付帮助类：初始化、查询已拥有商品、拉起购买界面、消耗。
 * 监听器都在主线程回调；同一时间只能有一个异步操作（购买界面打开期间也算）。
 */
public class IabHelper {
    private static final String TAG = "IabHelper";
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    private Context context;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugLogging;
    private boolean disposed;
    /** 正在进行的异步操作，没有则为 null */
    private String asyncOperation;
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The support check runs synchronously on the calling thread; only the listener call is
        // deferred to the main thread.
        int response = BillingServiceStub.isBillingSupported(context.getPackageName());
        final IabResult result = new IabResult(response, response == 0 ? "Setup successful." : "Billing not supported.");
        logDebug("Setup: " + result.getMessage());
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(result);
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // The lock is claimed before the thread starts, so a second call made while this one runs
        // throws instead of starting.
        flagStartAsync("queryInventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result = new IabResult(0, "Inventory refresh successful.");
                try {
                    List<String> purchases = BillingServiceStub.getPurchases();
                    for (String json : purchases) {
                        inventory.addPurchase(new Purchase(json));
                    }
                } catch (Exception e) {
                    // Any failure, including a Purchase constructor error, ends the loop, and
                    // purchases parsed before it stay in the inventory. For example, with three
                    // purchases where the second is malformed, the listener gets a failure result
                    // and an inventory holding only the first.
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data: " + e);
                }
                final IabResult queryResult = result;
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The lock is released before the listener runs, so the listener may start
                        // the next operation, such as consuming a purchase it just found.
                        flagEndAsync();
                        listener.onQueryInventoryFinished(queryResult, inventory);
                    }
                });
            }
        }).start();
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                int response = BillingServiceStub.consumePurchase(purchase.getToken());
                final IabResult result = new IabResult(response, (response == 0 ? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
                post(new Runnable() {
                    @Override
                    public void run() {
                        flagEndAsync();
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }).start();
    }

    /**
     * 以 requestCode 拉起商店购买界面，结果须经 handleActivityResult 交回。
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String developerPayload) throws IabAsyncInProgressException {
        flagStartAsync("launchPurchaseFlow");
        logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
        // The request code and listener are remembered for handleActivityResult to match against,
        // and the lock stays held until that result arrives.
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        activity.startActivityForResult(BillingServiceStub.getBuyIntent(activity, sku, developerPayload), requestCode);
    }

    /**
     * @return 是否为购买界面的结果
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or results that arrive when no purchase is pending, are
        // left to the caller and do not release the lock.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        // Purchase results reach the listener directly on the thread that calls
        // handleActivityResult, not through post.
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // The listener is cleared before it is called, so a second result with the same code
        // returns false instead of reporting twice.
        purchaseListener = null;
        flagEndAsync();
        // A missing intent or a missing response extra counts as IABHELPER_BAD_RESPONSE and never
        // reaches the success branch. For example, RESULT_OK with null data reports Purchase
        // failed. with -1002.
        int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra(BillingServiceStub.RESPONSE_CODE, IABHELPER_BAD_RESPONSE);
        if (resultCode == Activity.RESULT_OK && response == 0) {
            Purchase purchase;
            // Purchase requires productId and purchaseToken, so data without them lands in the
            // catch and is reported as a parse failure with a null purchase.
            try {
                purchase = new Purchase(data.getStringExtra(BillingServiceStub.PURCHASE_DATA));
            } catch (Exception e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(response, "Purchase failed."), null);
        }
        return true;
    }

    /**
     * 释放：之后到达的回调不再交给监听器
     */
    public void dispose() {
        logDebug("Disposing.");
        // Threads already running still finish their stub call, but post then drops their listener
        // calls; the lock is freed here, since their flagEndAsync calls are dropped with the
        // listener calls.
        disposed = true;
        asyncOperation = null;
        purchaseListener = null;
    }

    private void post(final Runnable listenerCall) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The flag is read when the call runs, not when it was posted, so a dispose
                // between the two still suppresses the call.
                if (!disposed) {
                    listenerCall.run();
                }
            }
        });
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        logDebug("Starting async operation: " + operation);
    }

    private void flagEndAsync() {
        logDebug("Ending async operation: " + asyncOperation);
        asyncOperation = null;
    }

    private void logDebug(String msg) {
        if (debugLogging) {
            Log.d(TAG, msg);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }
}
