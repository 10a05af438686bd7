package com.weltario.play.support;

import android.content.Context;

import com.weltario.play.db.ConfigStore;
import com.weltario.play.bean.SDKConfig;
import com.weltario.play.callback.ResultCallback;
import com.weltario.play.utils.HashUtils;
import com.weltario.play.utils.NutsGameUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * 类说明：服务端接口调用封装
 */
public class ApiClient {

    /**
     * appId, appKey and token are read once in the constructor; a token stored later is not seen
     * until a new ApiClient is built.
     */
    private String appId; //the appid for the game
    private String appKey; //the appkey for the game
    private String token; //the token for the user

    private String packageName = "com.weltario.play";

    /**
     * @param context 上下文
     */
    public ApiClient(Context context) {
        ConfigStore cs = ConfigStore.getInstance();
        // Needs an SDKConfig stored under id "1"; if get yields null, the next line throws
        // NullPointerException.
        SDKConfig config = (SDKConfig) cs.table(SDKConfig.class).get("1");
        NutsLogger.d("NutsAPI:" + config.getApp_id());
        this.appId = config.getApp_id();
        this.appKey = config.getApp_key();
        this.token = SdkPreferences.getAccessToken();

        // Overwrites the default with the host app's package, which pushLog sends.
        this.packageName = context.getPackageName();
    }

    /**
     * Whole seconds, truncated: 12345678 ms gives 12345.
     */
    private static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }


    /**
     * 初始化
     *
     * @param mSdkCallBack 请求结果回调
     */
    public void initSdk(ResultCallback mSdkCallBack) {
        String url = "https://api.gameservice.example/SDKV2/init.do";
        // TreeMap keeps keys in ascending order, here clientID, device, language, mac, time,
        // whatever order they are put in. Keys must not be null.
        Map tree_map = new TreeMap();
        // Read once so the signed string and the time parameter carry the same value.
        long time = currentTimeSeconds();
        tree_map.put("clientID", appId);
        tree_map.put("time", time);
        // Concatenated with no separator: appId "10", time 12345 and appKey "k" give "1012345k".
        // Only this request carries a mac.
        String tempMac = appId + time + appKey;
        String mystr = HashUtils.hash(tempMac);
        tree_map.put("mac", mystr);
        tree_map.put("language", SdkPreferences.getLanguage());
        tree_map.put("device", "Android");
        NutsGameUtils.HttpgetWtthdata(url, tree_map, mSdkCallBack);
    }


    /**
     * Push Log to Server
     *
     * @param mSdkCallBack 请求结果回调
     */
    public void pushLog(ResultCallback mSdkCallBack, int nnSeverCode, String log) {
        String url = "https://api.gameservice.example/SDKV2/pushLog.do";
        Map tree_map = new TreeMap();
        tree_map.put("token", token);
        tree_map.put("clientID", appId);
        tree_map.put("packageName", packageName);
        tree_map.put("clientType", "android");
        // The int nnSeverCode goes out under the key userid, and gameId repeats appId.
        tree_map.put("userid", nnSeverCode);
        tree_map.put("gameId", appId);
        tree_map.put("logContent", log);
        tree_map.put("language", SdkPreferences.getLanguage());
        NutsGameUtils.HttpgetWtthdata(url, tree_map, mSdkCallBack);
    }

    /**
     * 登陆验证
     *
     * @param mSdkCallBack 请求结果回调
     */
    public void oauthLogin(ResultCallback mSdkCallBack, String fbToken) {
        String url = "https://api.gameservice.example/SDKV2/oauth.do";
        Map tree_map = new TreeMap();
        tree_map.put("clientID", appId);
        tree_map.put("token", token);
        tree_map.put("oauthSource", "android");
        tree_map.put("oauthId", fbToken);
        tree_map.put("language", SdkPreferences.getLanguage());
        tree_map.put("device", "Android");
        NutsGameUtils.HttpgetWtthdata(url, tree_map, mSdkCallBack);
    }

    /**
     * 邀请奖励
     *
     * @param mSdkCallBack 请求结果回调
     */
    public void inviteBonus(ResultCallback mSdkCallBack, String name, int code) {
        // The int code is sent as bonusLevel and name as ticket.
        String url = "https://api.gameservice.example/SDKV2/inviteBonus.do";
        Map tree_map = new TreeMap();
        tree_map.put("clientID", appId);
        tree_map.put("token", token);
        tree_map.put("ticket", name);
        tree_map.put("bonusLevel", code);
        tree_map.put("language", SdkPreferences.getLanguage());
        tree_map.put("device", "Android");
        NutsGameUtils.HttpgetWtthdata(url, tree_map, mSdkCallBack);
    }

    /**
     * 登陆
     *
     * @param mSdkCallBack 请求结果回调
     */
    public void backendSignin(ResultCallback mSdkCallBack, String name, String psd) {
        String url = "https://api.gameservice.example/SDKV2/backendSignin.do";
        Map tree_map = new TreeMap();
        tree_map.put("clientID", appId);
        tree_map.put("token", token);
        tree_map.put("account", name);
        // The password goes under the key "second"; backendSignup uses the same key.
        tree_map.put("second", psd);
        tree_map.put("language", SdkPreferences.getLanguage());
        tree_map.put("device", "Android");
        NutsGameUtils.HttpgetWtthdata(url, tree_map, mSdkCallBack);
    }

    /**
     * 绑定邮箱
     *
     * @param mSdkCallBack 请求结果回调
     */
    public void backendBindEmail(ResultCallback mSdkCallBack, String name, String psd) {
        String url = "https://api.gameservice.example/SDKV2/backendBindEmail.do";
        Map tree_map = new TreeMap();
        tree_map.put("clientID", appId);
        tree_map.put("token", token);
        tree_map.put("ticket", name);
        tree_map.put("email", psd);
        // time is sent on its own; no mac is built from it here.
        tree_map.put("time", currentTimeSeconds());
        tree_map.put("language", SdkPreferences.getLanguage());
        tree_map.put("device", "Android");
        NutsGameUtils.HttpgetWtthdata(url, tree_map, mSdkCallBack);
    }

    /**
     * 邮箱绑定验证
     *
     * @param mSdkCallBack 请求结果回调
     */
    public void backendVerifyEmailByCode(ResultCallback mSdkCallBack, String name, String psd, String repsd) {
        // name goes out as ticket, psd as email and repsd as code.
        String url = "https://api.gameservice.example/SDKV2/backendVerifyEmailByCode.do";
        Map tree_map = new TreeMap();
        tree_map.put("clientID", appId);
        tree_map.put("token", token);
        tree_map.put("ticket", name);
        tree_map.put("email", psd);
        tree_map.put("code", repsd);
        tree_map.put("time", currentTimeSeconds());
        tree_map.put("language", SdkPreferences.getLanguage());
        tree_map.put("device", "Android");
        NutsGameUtils.HttpgetWtthdata(url, tree_map, mSdkCallBack);
    }

    /**
     * 第三方绑定账户
     *
     * @param mSdkCallBack 请求结果回调
     */
    public void bindThirdAccount(ResultCallback mSdkCallBack, String name, String psd, String repsd, String test) {
        // name is sent as oauthId, psd as passwd, repsd as account and test as oauthSource.
        String url = "https://api.gameservice.example/SDKV2/thirdBindAccount.do";
        Map tree_map = new TreeMap();
        long time = currentTimeSeconds();
        tree_map.put("clientID", appId);
        tree_map.put("token", token);
        tree_map.put("oauthSource", test);
        tree_map.put("oauthId", name);
        tree_map.put("time", time);
        tree_map.put("passwd", psd);
        tree_map.put("account", repsd);
        tree_map.put("language", SdkPreferences.getLanguage());
        tree_map.put("device", "Android");
        NutsGameUtils.HttpgetWtthdata(url, tree_map, mSdkCallBack);
    }

    /**
     * 支付
     *
     * @param mSdkCallBack 请求结果回调
     */
    public void pay(ResultCallback mSdkCallBack, String name, String psd, String repsd, String test, String first, String second, int three, String four) {
        // Arguments map by position: name ticket, psd serverCode, repsd cardtype, test cardno,
        // first cardpass, second gameExt, three prepareValue, four referenceId.
        String url = "https://api.gameservice.example/SDKV2/pay.do";
        Map tree_map = new TreeMap();
        tree_map.put("clientID", appId);
        tree_map.put("token", token);
        tree_map.put("ticket", name);
        tree_map.put("serverCode", psd);
        tree_map.put("cardtype", repsd);
        tree_map.put("cardno", test);
        tree_map.put("cardpass", first);
        tree_map.put("gameExt", second);
        tree_map.put("prepareValue", three);
        tree_map.put("referenceId", four);
        tree_map.put("time", currentTimeSeconds());
        tree_map.put("language", SdkPreferences.getLanguage());
        tree_map.put("device", "Android");
        NutsGameUtils.HttpgetWtthdata(url, tree_map, mSdkCallBack);
    }

    /**
     * 第三方商品列表
     *
     * @param mSdkCallBack 请求结果回调
     */
    public void thirdProductList(ResultCallback mSdkCallBack) {
        String url = "https://api.gameservice.example/SDKV2/thirdProductList.do";
        Map tree_map = new TreeMap();
        tree_map.put("clientID", appId);
        tree_map.put("token", token);
        tree_map.put("language", SdkPreferences.getLanguage());
        tree_map.put("device", "Android");
        NutsGameUtils.HttpgetWtthdata(url, tree_map, mSdkCallBack);
    }

    /**
     * balance
     *
     * @param mSdkCallBack 请求结果回调
     */
    public void balance(ResultCallback mSdkCallBack, String name) {
        String url = "https://api.gameservice.example/SDKV2/balance.do";
        Map tree_map = new TreeMap();
        tree_map.put("clientID", appId);
        tree_map.put("token", token);
        tree_map.put("ticket", name);
        tree_map.put("time", currentTimeSeconds());
        tree_map.put("language", SdkPreferences.getLanguage());
        tree_map.put("device", "Android");
        NutsGameUtils.HttpgetWtthdata(url, tree_map, mSdkCallBack);
    }

    /**
     * 注册
     *
     * @param mSdkCallBack 请求结果回调
     */
    public void backendSignup(ResultCallback mSdkCallBack, String name, String psd, String repsd) {
        String url = "https://api.gameservice.example/SDKV2/backendSignup.do";
        Map tree_map = new TreeMap();
        tree_map.put("clientID", appId);
        tree_map.put("token", token);
        tree_map.put("account", name);
        tree_map.put("second", psd);
        tree_map.put("language", SdkPreferences.getLanguage());
        tree_map.put("device", "Android");
        NutsGameUtils.HttpgetWtthdata(url, tree_map, mSdkCallBack);
    }

    /**
     * applyGoogleIap
     *
     * @param mSdkCallBack 请求结果回调
     */
    public void applyGoogleIap(ResultCallback mSdkCallBack, String name, String psd, String repsd, String test) {
        String url = "https://api.gameservice.example/SDKV2/applyGoogleIap.do";
        Map tree_map = new TreeMap();
        tree_map.put("clientID", appId);
        tree_map.put("token", token);
        // ticket is sent only when name has more than 8 characters; a null or shorter name leaves
        // the key out entirely.
        if (name != null && name.length() > 8) {
            tree_map.put("ticket", name);
        }

        tree_map.put("referenceId", psd);
        tree_map.put("serverCode", repsd);
        tree_map.put("gameExt", test);
        tree_map.put("language", SdkPreferences.getLanguage());
        tree_map.put("device", "Android");
        NutsGameUtils.HttpgetWtthdata(url, tree_map, mSdkCallBack);
    }

    /**
     * Google支付通知
     *
     * @param mSdkCallBack 请求结果回调
     */
    public void googleIapNotify(ResultCallback mSdkCallBack, String name) {
        // This URL is under Pay/Notify, not SDKV2, and the purchase data goes under the
        // capitalised key Purchase.
        String url = "https://api.gameservice.example/Pay/Notify/googleiap.do";
        Map tree_map = new TreeMap();
        tree_map.put("clientID", appId);
        tree_map.put("token", token);
        tree_map.put("Purchase", name);
        tree_map.put("language", SdkPreferences.getLanguage());
        tree_map.put("device", "Android");
        NutsGameUtils.HttpgetWtthdata(url, tree_map, mSdkCallBack);
    }

    /**
     * 商品信息
     *
     * @param mSdkCallBack 请求结果回调
     */
    public void productInfo(ResultCallback mSdkCallBack, String name, String psd) {
        String url = "https://api.gameservice.example/SDKV2/productInfo.do";
        Map tree_map = new TreeMap();
        tree_map.put("clientID", appId);
        tree_map.put("token", token);
        // Same rule as applyGoogleIap: ticket only for a name longer than 8 characters.
        if (name != null && name.length() > 8) {
            tree_map.put("ticket", name);
        }
        tree_map.put("referenceId", psd);
        tree_map.put("language", SdkPreferences.getLanguage());
        tree_map.put("device", "Android");
        NutsGameUtils.HttpgetWtthdata(url, tree_map, mSdkCallBack);
    }

    /**
     * 第三方登陆验证
     *
     * @param mSdkCallBack 请求结果回调
     */
    public void oauthAccount(ResultCallback mSdkCallBack, String account, String psd, String repsd) {
        // account goes out as ticket, psd as oauthId and repsd as oauthSource; the argument order
        // differs from oauthLoginByThird.
        String url = "https://api.gameservice.example/SDKV2/oauthAccount.do";
        Map tree_map = new TreeMap();
        tree_map.put("clientID", appId);
        tree_map.put("token", token);
        tree_map.put("ticket", account);
        tree_map.put("oauthSource", repsd);
        tree_map.put("oauthId", psd);
        tree_map.put("language", SdkPreferences.getLanguage());
        tree_map.put("device", "Android");
        NutsGameUtils.HttpgetWtthdata(url, tree_map, mSdkCallBack);
    }

    /**
     * 奖励信息
     *
     * @param mSdkCallBack 请求结果回调
     */
    public void inviteInfo(ResultCallback mSdkCallBack, String name) {
        String url = "https://api.gameservice.example/SDKV2/inviteInfo.do";
        Map tree_map = new TreeMap();
        tree_map.put("clientID", appId);
        tree_map.put("token", token);
        tree_map.put("ticket", name);
        tree_map.put("language", SdkPreferences.getLanguage());
        tree_map.put("device", "Android");
        NutsGameUtils.HttpgetWtthdata(url, tree_map, mSdkCallBack);
    }

    /**
     * 分享
     *
     * @param mSdkCallBack 请求结果回调
     */
    public void pushInvite(ResultCallback mSdkCallBack, String name, String psd) {
        String url = "https://api.gameservice.example/SDKV2/pushInvite.do";
        Map tree_map = new TreeMap();
        tree_map.put("clientID", appId);
        tree_map.put("token", token);
        tree_map.put("ticket", name);

        tree_map.put("receiver", psd);
        tree_map.put("language", SdkPreferences.getLanguage());
        tree_map.put("device", "Android");
        NutsGameUtils.HttpgetWtthdata(url, tree_map, mSdkCallBack);
    }


    /**
     * 第三方绑定账户
     *
     * @param mSdkCallBack 请求结果回调
     */
    public void bindThirdAccountWithTime(ResultCallback mSdkCallBack, String name, String psd, String repsd, String test) {
        // Same endpoint and parameters as bindThirdAccount, with the same argument mapping.
        String url = "https://api.gameservice.example/SDKV2/thirdBindAccount.do";
        Map tree_map = new TreeMap();
        long time = currentTimeSeconds();
        tree_map.put("clientID", appId);
        tree_map.put("token", token);
        tree_map.put("oauthSource", test);
        tree_map.put("oauthId", name);
        tree_map.put("time", time);
        tree_map.put("passwd", psd);
        tree_map.put("account", repsd);
        tree_map.put("language", SdkPreferences.getLanguage());
        tree_map.put("device", "Android");
        NutsGameUtils.HttpgetWtthdata(url, tree_map, mSdkCallBack);
    }

    /**
     * 是否被注册
     *
     * @param mSdkCallBack 请求结果回调
     */
    public void backendAccountExist(ResultCallback mSdkCallBack, String name) {
        String url = "https://api.gameservice.example/SDKV2/backendAccountExist.do";
        Map tree_map = new TreeMap();
        tree_map.put("clientID", appId);
        tree_map.put("token", token);
        tree_map.put("account", name);
        // This request carries no language parameter.
        tree_map.put("device", "Android");
        NutsGameUtils.HttpgetWtthdata(url, tree_map, mSdkCallBack);
    }

    /**
     * 第三方账户绑定验证
     *
     * @param mSdkCallBack 请求结果回调
     */
    public void accountBindThird(ResultCallback mSdkCallBack, String name, String psd, String repsd) {
        // name is sent as oauthId, psd as ticket and repsd as oauthSource.
        String url = "https://api.gameservice.example/SDKV2/accountBindThird.do";
        Map tree_map = new TreeMap();
        long time = currentTimeSeconds();
        tree_map.put("clientID", appId);
        tree_map.put("token", token);
        tree_map.put("oauthSource", repsd);
        tree_map.put("oauthId", name);
        tree_map.put("time", time);
        tree_map.put("ticket", psd);
        tree_map.put("language", SdkPreferences.getLanguage());
        tree_map.put("device", "Android");
        NutsGameUtils.HttpgetWtthdata(url, tree_map, mSdkCallBack);
    }

    /**
     * 发送邮箱
     *
     * @param mSdkCallBack 请求结果回调
     */
    public void backendResetPasswordEmailSend(ResultCallback mSdkCallBack, String name) {
        String url = "https://api.gameservice.example/SDKV2/backendResetPasswordEmailSend.do";
        Map tree_map = new TreeMap();
        tree_map.put("clientID", appId);
        tree_map.put("token", token);
        tree_map.put("email", name);
        tree_map.put("time", currentTimeSeconds());
        tree_map.put("language", SdkPreferences.getLanguage());
        tree_map.put("device", "Android");
        NutsGameUtils.HttpgetWtthdata(url, tree_map, mSdkCallBack);
    }

    /**
     * 重制密码
     *
     * @param mSdkCallBack 请求结果回调
     */
    public void backendResetPasswordByCode(ResultCallback mSdkCallBack, String name, String psd, String repsd) {
        // name goes out as email, psd as code and repsd under the key secound.
        String url = "https://api.gameservice.example/SDKV2/backendResetPasswordByCode.do";
        Map tree_map = new TreeMap();
        tree_map.put("clientID", appId);
        tree_map.put("token", token);
        tree_map.put("email", name);
        tree_map.put("code", psd);
        // The key is "secound", spelled differently from the "second" used by sign-in and sign-up;
        // this request also sends no device.
        tree_map.put("secound", repsd);
        tree_map.put("time", currentTimeSeconds());
        tree_map.put("language", SdkPreferences.getLanguage());
        NutsGameUtils.HttpgetWtthdata(url, tree_map, mSdkCallBack);
    }

    /**
     * 第三方登陆验证/注册
     *
     * @param mSdkCallBack 请求结果回调
     */
    public void oauthLoginByThird(ResultCallback mSdkCallBack, String name, String psd) {
        // Same endpoint as oauthLogin, but oauthSource comes from psd instead of the fixed
        // "android", and oauthId from name.
        String url = "https://api.gameservice.example/SDKV2/oauth.do";
        Map tree_map = new TreeMap();
        tree_map.put("clientID", appId);
        tree_map.put("token", token);
        tree_map.put("oauthSource", psd);
        tree_map.put("oauthId", name);
        tree_map.put("language", SdkPreferences.getLanguage());
        tree_map.put("device", "Android");
        NutsGameUtils.HttpgetWtthdata(url, tree_map, mSdkCallBack);
    }
}
