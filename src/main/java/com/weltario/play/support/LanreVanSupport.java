/*
 * Connects the game to the com.lanrevan payment library for two kinds of purchase, blueCoins and
 * senSMS, and shows their outcome in dialogs. Building an instance starts the library's
 * initialization. Its callback records completion in the static initSuccsee and, on result code
 * "200", passes LanreVanLandscape and two fixed flags to com.lanrevan.f.b and notifies any
 * registered BlueCallback. blueCoins proceeds only after initSuccsee is set, while senSMS does not
 * check it. Both hand a PaymentListener to the library, whose onFinished picks a dialog by result
 * code.
 */
package com.weltario.play.support;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.lanrevan.sdk.PayListener;
import com.weltario.play.bean.TrackingBean;
import com.weltario.play.callback.NutsDialogInfoCallback;
import com.weltario.play.utils.DeviceUtils;
import com.weltario.play.utils.NutsGameUtils;

import java.util.UUID;

/**
 * 类说明：
 * 蓝支付,支持蓝币支付,短信支付
 */
public class LanreVanSupport {
    /**
     * One shared instance lives in mLanreVanSupport; getInstance keeps it, while getNewTask
     * replaces it and runs SDK init again.
     */
    private static final String TAG = "LanreVanSupport";
    /**
     * Held statically, so the activity given to the first getInstance call stays referenced until
     * getNewTask replaces the instance.
     */
    private static LanreVanSupport mLanreVanSupport;
    private com.lanrevan.f.b mLanreVan;
    private Activity mActivity;

    /**
     * Read only inside the init callback on code "200", so a change must happen before that result
     * arrives to take effect.
     */
    public static boolean LanreVanLandscape = true; //当前游戏是横屏还是竖屏
    public static boolean initSuccsee = false; //初始化

    private String mBillingID;
    public static String NutsPayCountry;

    public static LanreVanSupport getInstance(Activity activity) {
        if (mLanreVanSupport == null) {
            mLanreVanSupport = new LanreVanSupport(activity);
        }
        return mLanreVanSupport;
    }

    public static LanreVanSupport getNewTask(Activity activity) {
        mLanreVanSupport = new LanreVanSupport(activity);
        return mLanreVanSupport;
    }

    public LanreVanSupport(Activity activity) {
        this.mActivity = activity;
        mLanreVan = com.lanrevan.f.b.a();
        initBlueSDK();
    }

    public void initBlueSDK() {
        // The loading dialog appears only when the activity has window focus; the callback hides
        // it either way.
        if (mActivity.hasWindowFocus()) {
            NutsGameUtils.showProgrssDialog(mActivity, false, "loading...");
        }

        com.lanrevan.f.d.a(mActivity, new com.lanrevan.e.a_2() {
            @Override
            public void a(String resultCode, String resultDesc) {
                try {
                    NutsGameUtils.hideProgressDialog();
                    LanreVanSupport.initSuccsee = true;
                    Log.d(TAG, "loginResult: " + resultCode + "---resultDesc: " + resultDesc);
                    // A null resultCode would throw here; the catch below prints it and still
                    // hides the dialog.
                    if (resultCode.equals("200")) {

                        //横竖屏
                        com.lanrevan.f.b.a(LanreVanLandscape);
                        com.lanrevan.f.b.b(true);
                        com.lanrevan.f.b.c(false);
                        LanreVanSupport.initSuccsee = true;

                        // mBlueCallback is static and read when the result arrives, so a callback
                        // registered after that moment is not told about this initialization.
                        if (mBlueCallback != null) {
                            mBlueCallback.onInitialized();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    NutsGameUtils.hideProgressDialog();
                }
            }
        });
    }

    static BlueCallback mBlueCallback;

    public static void setCallback(BlueCallback callback) {
        mBlueCallback = callback;
    }

    public interface BlueCallback {
        public void onInitialized();
    }

    //蓝支付 蓝币
    public void blueCoins(String prize_model_id, String billingID) {
        // Before initSuccsee is set, the call returns silently with no dialog and no callback.
        if (initSuccsee) {
            mBillingID = billingID;
            com.lanrevan.f.b.a(false);
            com.lanrevan.f.b.c(false);
            // Empty-string concatenation turns the millisecond time and billingID into Strings; a
            // null billingID becomes the text null.
            mLanreVan.a(mActivity, "" + System.currentTimeMillis(), "" + billingID, prize_model_id, "bluecoins", "", null, new PaymentListener());

        }
    }

    //蓝支付 短信
    public void senSMS(String prize_model_id, int price, String description) {
        // senSMS has no initSuccsee check and fetches the library object itself rather than using
        // mLanreVan.
        mBillingID = prize_model_id;
        try {
            com.lanrevan.f.b.a(true); // true 代表横屏,false代表竖屏
            com.lanrevan.f.b lanreVan = com.lanrevan.f.b.a();
            Log.d(TAG, "LanreVan.getInstance()");
            // price is sent times 100 as a string, so 35 becomes "3500"; the product fits in an
            // int only for prices up to 21,474,836.
            lanreVan.a(mActivity, prize_model_id, "THB", String.valueOf(price * 100), 0, description, true, new PaymentListener());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    class PaymentListener extends PayListener { //支付结果回调
        @Override
        public String onPrepared() {
            return null;
        }

        @Override
        public void onFinished(com.lanrevan.sdk.PayResult result) {
            Log.e(TAG, " message:" + result.getDesc() + " code :" + result.getCode()+ " prop's name:" + result.getPropsName() + ":");
            // A non-empty payment code gets its own dialog in addition to the one chosen by the
            // result code below, so the user can see two.
            if (!TextUtils.isEmpty(result.getPaymentCode())) {
                NutsGameUtils.showInfoDialog(mActivity, result.getPaymentCode(), "OK", new NutsDialogInfoCallback() {
                    @Override
                    public void onResult(boolean Confirm) {

                    }
                });
            }
            if (result.getCode() == 200) {
                NutsGameUtils.showInfoDialog(mActivity, LocalStrings.getInstance().getString("19"), "OK", new NutsDialogInfoCallback() {
                    @Override
                    public void onResult(boolean Confirm) {
                        // Confirming closes the activity first, then reports success with a null
                        // argument, then records the Track_Nuts_Pay_Success event.
                        mActivity.finish();
                        NutsGameSDK.getNutsPayCallback().onSuccess(null);
                        //埋点 支付成功
                        TrackingBean bean = new TrackingBean();
                        bean.setActionId(UUID.randomUUID().toString());
                        // Tracking time is in whole seconds, and trackData below is the literal
                        // text null rather than a null reference.
                        bean.setTime(System.currentTimeMillis() / 1000);
                        bean.setMachineId(DeviceUtils.getMachineId(mActivity));
                        bean.setUserid(SdkPreferences.getUserId());
                        bean.setTrackData("null");
                        bean.setAction("Track_Nuts_Pay_Success");
                        TrackingReporter.report(bean);
                    }
                });
            } else {
                // Codes 201 and 603 get fixed English texts; any other code shows the library's
                // own description.
                if (result.getCode() == 201) {
                    NutsGameUtils.showInfoDialog(mActivity, "Request success,in progressing...", "OK", new NutsDialogInfoCallback() {
                        @Override
                        public void onResult(boolean Confirm) {

                        }
                    });
                } else if (result.getCode() == 603) {
                    NutsGameUtils.showInfoDialog(mActivity, "User cancel", "OK", new NutsDialogInfoCallback() {
                        @Override
                        public void onResult(boolean Confirm) {

                        }
                    });
                } else {
                    NutsGameUtils.showInfoDialog(mActivity, result.getDesc(), "OK", new NutsDialogInfoCallback() {
                        @Override
                        public void onResult(boolean Confirm) {

                        }
                    });

                }
            }
        }
    }
}
