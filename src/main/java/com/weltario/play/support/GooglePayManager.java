/*
 * Runs one Google Play in-app purchase through IabHelper: setup, a query for an unconsumed
 * purchase, the purchase flow, consumption, and reporting the consumed purchase as JSON. Callers
 * are expected to call setup, then queryPendingPurchases once googlePayReady is true, and to
 * forward onActivityResult to handleActivityResult so the purchase listener fires. With
 * closeOnFinish set, the query continues into startPurchase, and failures finish the activity and
 * go to the pay callback. Without it, the query only consumes a leftover purchase for the saved
 * reference id. A successful consume calls dispose, which clears the helper and the shared
 * instance.
 */
package com.weltario.play.support;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.weltario.play.bean.PayConfig;
import com.weltario.play.callback.ResultCallback;
import com.weltario.play.core.PurchaseReporter;
import com.weltario.play.db.ConfigStore;
import com.weltario.play.utils.NutsSharePrefence;
import com.weltario.play.utils.NutsToast;
import com.weltario.play.utils.billing.IabHelper;
import com.weltario.play.utils.billing.IabResult;
import com.weltario.play.utils.billing.Inventory;
import com.weltario.play.utils.billing.Purchase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Google 支付管理器
 */
public class GooglePayManager {

    /**
     * Google 支付帮助对象
     */
    private IabHelper iabHelper;
    /**
     * 支付是否准备就绪
     */
    public boolean googlePayReady = false;
    /**
     * 支付订单配置
     */
    private PayConfig payConfig;
    /**
     * 是否在支付完成后关闭支付界面
     */
    private boolean closeOnFinish;
    /**
     * 支付界面对象
     */
    private Activity activity;

    /**
     * 历史订单集合
     */
    List<Map<String, String>> orderRecords;
    /**
     * 订单对象
     */
    Map<String, String> orderRecord;
    /**
     * 购买订单完成监听器
     */
    private IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // A null helper means dispose already ran, so nothing can consume the purchase. This
            // path and the failure path below always finish the activity and report onFail,
            // whatever closeOnFinish is.
            if (iabHelper == null) {
                NutsLogger.d("购买失败：mIabhelp == null");
                activity.finish();
                NutsGameSDK.getNutsPayCallback().onFail("购买失败：mIabhelp == null");
                return;
            }

            if (result.isFailure()) {
                // The failure message goes to PushLog with a callback that ignores both outcomes,
                // so a logging error never changes the purchase flow.
                NutsGameSDK.getInstance().PushLog(new ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                    }

                    @Override
                    public void onError(Exception error) {
                    }
                }, result.getMessage());

                NutsLogger.d("购买失败：result.isFailure():" + result.getMessage());

                activity.finish();

                NutsGameSDK.getNutsPayCallback().onFail(result.getMessage());

                return;
            }

            NutsLogger.d("购买成功，开始执行消耗");

            try {
                // A purchased item must be consumed before the same product can be bought again.
                // The outcome arrives in consumeFinishedListener, which then disposes the helper
                // and reports the purchase.
                iabHelper.consumeAsync(purchase, consumeFinishedListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                // The helper allows only one async operation at a time, so a busy helper ends the
                // purchase as failed.
                e.printStackTrace();
                activity.finish();
                NutsGameSDK.getNutsPayCallback().onFail(e.toString());
            }
        }
    };


    /**
     * 消耗完成监听器。
     */
    private IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @TargetApi(Build.VERSION_CODES.CUPCAKE)
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            NutsLogger.d("完成消耗");

            NutsLogger.d(purchase.toString());
            // 帮助对象已回收则不处理
            if (iabHelper == null) return;

            // 执行消耗并获取结果
            if (result.isFailure()) {
                // 消耗失败
                // 关闭支付界面
                NutsLogger.d("消耗失败");
                // A failed consume only closes the screen in closeOnFinish mode and sends no
                // onFail, so the purchase stays unconsumed until a later query finds it.
                if (closeOnFinish) {
                    activity.finish();
                }
            }

            // 处理消耗成功
            if (result.isSuccess()) {
                // 回收支付对象并提交购买结果
                NutsLogger.d("消耗成功");
                // Disposing first releases the helper and clears the static instance.
                // reportPurchase still works because it uses the activity field, which dispose
                // leaves set.
                dispose();
                reportPurchase(purchase);
            }
        }
    };

    /**
     * 将已消耗的 Google 订单序列化后提交处理
     *
     * @param purchase 购买结果对象
     */
    private void reportPurchase(Purchase purchase) {
        // Gson serializes the Purchase fields into a JSON string, which is the body handed to the
        // reporter.
        String body = (new Gson()).toJson(purchase);
        PurchaseReporter.getInstance().report(activity, body);
        if (closeOnFinish) {
            activity.finish();
        }
    }

    /**
     * This shared instance stays set until dispose clears it.
     */
    static GooglePayManager instance;

    public static GooglePayManager getInstance(Activity activity, PayConfig pay, boolean closeOnFinish) {
        // The arguments only take effect on the first call. Later calls return the existing object
        // with its original activity, config and flag until dispose sets instance back to null.
        if (instance == null) {
            instance = new GooglePayManager(activity, pay, closeOnFinish);
        }
        return instance;
    }

    /**
     * 构造器
     *
     * @param activity     支付界面对象
     * @param pay          支付服务侧提供的订单构造凭证
     * @param closeOnFinish 是否在支付结束时自动关闭支付界面
     */
    public GooglePayManager(Activity activity, PayConfig pay, boolean closeOnFinish) {
        this.activity = activity;
        this.closeOnFinish = closeOnFinish;
        // Creating the helper does not connect it to billing. setup must finish before any query
        // or purchase.
        iabHelper = new IabHelper(this.activity);
        iabHelper.enableDebugLogging(true);
        payConfig = pay;
    }

    /**
     * 检查 Google 支付状态
     */
    public void queryPendingPurchases() {
        // 检查支付机制是否就绪
        if (!googlePayReady) {
            // Without closeOnFinish this returns silently, with no toast and no callback.
            NutsLogger.d("Google支付初始化失败");
            if (closeOnFinish) {
                activity.finish();
                NutsToast.getInstence().ToastShow(activity, LocalStrings.getInstance().getString("google.not.support"), 4);
                NutsGameSDK.getNutsPayCallback().onFail("Google支付初始化失败");
                return;
            } else {
                return;
            }
        }

        // 检查帮助对象
        if (iabHelper == null) {
            NutsLogger.d("Google支付初始化:mIabhelp == null");
            if (closeOnFinish) {
                activity.finish();
                NutsToast.getInstence().ToastShow(activity, LocalStrings.getInstance().getString("google.not.support"), 4);
                NutsGameSDK.getNutsPayCallback().onFail("Google支付初始化:mIabhelp== null");
                return;
            } else {
                return;
            }
        }

        try {
            // The listener runs later. Every failure branch inside it checks closeOnFinish again,
            // because in check mode the activity is not a payment screen to close.
            iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    // 帮助对象已回收，关闭强制类型支付界面并提示
                    if (iabHelper == null) {
                        if (closeOnFinish) {
                            activity.finish();
                            NutsGameSDK.getNutsPayCallback().onFail(result.getMessage());
                        }
                        //初始化失败就给弹框提示
                        NutsToast.getInstence().ToastShow(activity, LocalStrings.getInstance().getString("google.not.support"), 4);
                        return;
                    }

                    // 查询失败，关闭强制类型支付界面并提示
                    if (result.isFailure()) {
                        if (closeOnFinish) {
                            activity.finish();
                            NutsGameSDK.getNutsPayCallback().onFail(result.getMessage());
                        }
                        NutsToast.getInstence().ToastShow(activity, LocalStrings.getInstance().getString("google.not.support"), 4);
                        return;
                    }


                    // 检查主订单ID是否为空
                    String refereceId = SdkPreferences.getSavedReferenceId();
                    // The reference id is chosen by mode: the config's id for a payment screen, or
                    // the saved id for a check. For example, with closeOnFinish false and nothing
                    // saved, the id is null and the query just returns.
                    if (closeOnFinish) {
                        refereceId = payConfig.getReferenceId();
                    }
                    if (refereceId == null) {
                        if (closeOnFinish) {
                            activity.finish();
                            NutsGameSDK.getNutsPayCallback().onFail("订单ID为null");
                        }
                        return;
                    }

                    // 处理查询成功
                    // 检查是否有需要消耗的商品，需要消耗则执行消耗
                    // 主订单ID存在
                    if (!inventory.hasPurchase(refereceId)) {
                        // A missing purchase is only logged here. The purchase != null check below
                        // decides whether a consume starts.
                        Log.d("CheckPay", "查询成功:没有需要消耗的商品");
                    }
                    Log.d("CheckPay", "订单ID:" + refereceId);


                    Purchase purchase = inventory.getPurchase(refereceId);
                    NutsLogger.d("查询成功:" + purchase);

                    if (purchase != null) {
                        // 消耗未消耗的商品
                        try {
                            NutsLogger.d("有未消耗的商品，开始消耗");
                            // Consuming a leftover purchase reports it through the same consume
                            // listener as a fresh purchase.
                            iabHelper.consumeAsync(purchase, consumeFinishedListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            e.printStackTrace();
                            if (closeOnFinish) {
                                NutsGameSDK.getNutsPayCallback().onFail("消耗的商品过程异常");
                            }
                        }
                    }


                    // 强制类型支付界面拉起购买
                    if (closeOnFinish) {
                        NutsLogger.d("没有消耗的商品，可以购买");
                        startPurchase();
                    } else {
                        NutsLogger.d("没有消耗的商品，没有掉单");
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            // Without closeOnFinish the activity is the game's own (CheckPay, several stored
            // orders): only this query is dropped.
            e.printStackTrace();
            if (closeOnFinish) {
                activity.finish();
                NutsGameSDK.getNutsPayCallback().onFail(e.toString());
            }
            NutsLogger.d("查询异常");
        }
    }

    /**
     * 处理 Google 服务响应结果
     *
     * @param requestCode 请求码
     * @param resultCode  响应码
     * @param data        数据
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (iabHelper != null) {
            // The log line joins the values with "f", for example "101f-1f" followed by the
            // intent's string form.
            Log.d("mIabhelp", requestCode + "f" + resultCode + "f" + String.valueOf(data));
            // The helper matches the request code that startPurchase used, 101, to finish that
            // flow and call purchaseFinishedListener.
            iabHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 初始化 Google 支付系统
     *
     * @param callback 支付系统初始化成功后的回调对象
     */
    public void setup(final PayInitCallback callback) {
        NutsLogger.d("Google支付初始化");
        try {
            // Setup runs asynchronously. googlePayReady only becomes true inside this listener, so
            // queryPendingPurchases called earlier takes its not-ready branch.
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    // 支付系统初始化失败，关闭支付界面
                    if (result.isFailure()) {
                        googlePayReady = false;
                        NutsLogger.d("Google支付初始化失败");
                        if (closeOnFinish) {
                            activity.finish();
                            NutsGameSDK.getNutsPayCallback().onFail("Google支付初始化失败");
                        }
                        NutsToast.getInstence().ToastShow(activity, LocalStrings.getInstance().getString("google.not.support"), 4);
                        return;
                    } else {
                        // The helper can be disposed while setup is still pending. In that case
                        // nothing is marked ready.
                        if (iabHelper == null) {
                            if (closeOnFinish) {
                                activity.finish();
                            }
                            return;
                        }
                        if (result.isSuccess()) {
                            NutsLogger.d("Google支付初始化成功");
                            googlePayReady = true;
                            // onReady is only called in closeOnFinish mode. In check mode
                            // something else must call queryPendingPurchases once googlePayReady
                            // is true.
                            if (closeOnFinish) {
                                callback.onReady();
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Unlike the listener's failure branch, this path sends onFail in both modes, and only
            // the activity close depends on the flag.
            if (closeOnFinish) {
                activity.finish();
            }
            NutsGameSDK.getNutsPayCallback().onFail("Google支付初始化失败:" + e.toString());
            NutsLogger.d("Google支付初始化失败");
            NutsToast.getInstence().ToastShow(activity, LocalStrings.getInstance().getString("google.not.support"), 4);
            googlePayReady = false;
        }
    }

    /**
     * 开始支付。记录订单ID并拉起 Google 购买流程。
     */
    public void startPurchase() {
        try {
            // The stored list of order maps is read under "NutsOrderid", extended by one entry,
            // and written back. Nothing removes an older entry, so each call adds one more map,
            // even for the same id.
            orderRecords = NutsSharePrefence.getInfo(activity, "NutsOrderid"); //获取订单ID
            orderRecord = new HashMap<>();
            orderRecord.put("orderid", payConfig.getReferenceId());
            orderRecords.add(orderRecord);
            NutsSharePrefence.saveInfo(activity, "NutsOrderid", orderRecords); //保存订单ID
            // The whole config is saved before the flow starts, so it stays in the store even if
            // the purchase later fails.
            ConfigStore.getInstance().table(PayConfig.class).save(payConfig);

            NutsLogger.d("GooglePay: 没有消耗的商品，开始购买:" + payConfig.getOrderid());
            // The reference id is passed as the product id, and 101 is the request code that
            // handleActivityResult must receive back. The order id travels as the extra data
            // string attached to the purchase.
            iabHelper.launchPurchaseFlow(activity, payConfig.getReferenceId(), 101, purchaseFinishedListener, payConfig.getOrderid());
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            NutsGameSDK.getNutsPayCallback().onFail(e.toString());
            activity.finish();
        }
    }

    /**
     * Google 支付初始化成功回调
     */
    public interface PayInitCallback {
        /**
         * 初始化成功后调用
         */
        void onReady();
    }

    /**
     * 回收支付对象资源
     */
    public void dispose() {
        try {
            // The static instance is only cleared when a helper exists, so a second dispose call
            // does nothing.
            if (iabHelper != null) {
                iabHelper.dispose();
                iabHelper = null;
                instance = null;
            }
        } catch (Exception e) {
            NutsLogger.w(e.toString());
            // If the helper's own dispose throws, both references are still cleared, so the next
            // getInstance builds a new manager.
            iabHelper = null;
            instance = null;
        }
    }
}
