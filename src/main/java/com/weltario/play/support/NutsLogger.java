/*
 * Wraps android.util.Log with one switch: each logging method writes only while the public static
 * isDebug is true, using the fixed TAG unless a tag is passed. ShowSDKConfig is gated by the same
 * switch. It gathers integration checks from SdkPreferences and the manifest meta-data into one
 * text and shows it in a toast.
 */
package com.weltario.play.support;

import android.content.Context;
import android.util.Log;

import com.weltario.play.utils.NutsGameUtils;
import com.weltario.play.utils.NutsToast;

/**
 * 类说明：Log管理类
 */
public class NutsLogger {
    private static final String TAG = "NutsSDK_1.0";
    /**
     * Public and mutable, so any caller can silence all output, including the ShowSDKConfig toast;
     * it starts as true.
     */
    public static boolean isDebug = true;
    /**
     * 详细信息，粒度最低并用于查找小问题。
     * @param msg
     */
    public static void d(String msg) {
        if (isDebug) {
            // Prefixing with "" turns a null msg into the text null before it reaches Log.
            Log.d(TAG, "" + msg);
        }
    }

    /**
     * 详细信息，粒度最低并用于查找小问题。
     * @param msg
     */
    public static void d(String tag, String msg) {
        if (isDebug) {
            // The caller's tag replaces TAG for this entry only.
            Log.d(tag, "" + msg);
        }
    }

    /**
     * 显示有兴趣的系统信息(默认情况下可见)，例如应用程序生命周期事件。
     * @param msg
     */
    public static void i(String msg) {
        if (isDebug) {
            Log.i(TAG, "" + msg);
        }
    }

    /**
     * 意外发生，运行环境异常，可能造成程序崩溃
     * @param msg
     */
    public static void w(String msg) {
        if (isDebug) {
            Log.w(TAG,""+msg);
        }
    }

    public static void e(String msg) {
        if(isDebug){
            Log.e(TAG,""+msg);
        }
    }

    /**
     * 默认Toast显示接入时需要的参数用来核对接入是否有问题
     * @param context
     */
    public static void ShowSDKConfig(Context context) {
        if(isDebug){

            String af_init = SdkPreferences.isAppsFlyerInitialized() ? "AppsFlyer初始化成功" : "AppsFlyer初始化失败";
            String tt_init = SdkPreferences.isGoogleServicesMissing() ? "此手机不支持google框架" : "此手机支持google框架";
            // Reads the flag that CreateRoleTracking and EventTracking set.
            String track = SdkPreferences.isEventTracked() ? "创建角色追踪成功" : "创建角色追踪失败";
            String fb = "FacebookID:" + NutsGameUtils.getMeta(context, "com.facebook.sdk.ApplicationId");
            String advertisinginfo = "GoogleAdsID: \n  " + SdkPreferences.getAdvertisingId();
            // Only a null advertising id replaces the GoogleAdsID line with the notice; an empty
            // string is kept as it is.
            if (SdkPreferences.getAdvertisingId() == null) {
                advertisinginfo = "当前工程没有依赖Google play service";
            }
            String sdkConfig = " 包名:" + context.getPackageName() + " \n "
                    + fb + " \n " + advertisinginfo +" \n "+ af_init + " \n " + tt_init + " \n " + track + " \n "+ SdkPreferences.getAppInfo();
            NutsToast.getInstence().ToastShow(context, sdkConfig, 1);
        }
    }
}
