/*
 * Builds the query parameters for each server endpoint and passes the URL, the parameters and the
 * caller's ResultCallback to NutsGameUtils.HttpgetWtthdata. The constructor reads appId and appKey
 * from the SDKConfig stored under id "1" and copies the access token and the app's package name,
 * and no request method changes those fields afterwards. Each request method fills a fresh
 * TreeMap, so parameters are kept sorted by key name. Nearly all of them add clientID, language
 * and device. initSdk alone signs its request, hashing appId, the current time and appKey into
 * mac.
 */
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
     * Sent as clientID by every request method, also as gameId by pushLog, and used as the first
     * part of the string initSdk hashes into mac.
     */
    private String appId; //the appid for the game
    /**
     * Never placed in a parameter map; its only use is as the last part of the string that initSdk
     * hashes into mac.
     */
    private String appKey; //the appkey for the game
    /**
     * Read once in the constructor, so a token saved to SdkPreferences later is not seen until a
     * new ApiClient is built; every request method except initSdk sends it under the key token.
     */
    private String token; //the token for the user

    /**
     * The literal is only a starting value: the constructor replaces it with the app's own package
     * name, which pushLog alone sends.
     */
    private String packageName = "com.weltario.play";

    /**
     * @param context 上下文
     */
    public ApiClient(Context context) {
        ConfigStore cs = ConfigStore.getInstance();
        // Needs an SDKConfig stored under id "1"; if get yields null, the next line throws
        // NullPointerException.
        SDKConfig config = cs.table(SDKConfig.class).get("1");
        // Goes through NutsLogger.d, so nothing is printed while NutsLogger.isDebug is false.
        NutsLogger.d("NutsAPI:" + config.getApp_id());
        this.appId = config.getApp_id();
        this.appKey = config.getApp_key();
        this.token = SdkPreferences.getAccessToken();

        // Needs a non-null context; the result overrides the field's default string for all later
        // requests.
        this.packageName = context.getPackageName();
    }

    /**
     * Converts wall-clock milliseconds to whole seconds by integer division, dropping the
     * remainder: 1,234,567 ms gives 1,234 s. Callers put the long into the maps, where it is boxed
     * to Long.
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
        // A TreeMap keeps keys in String order, so parameters are handed over sorted no matter the
        // order of the put calls below. Because the Map is raw, values may be any object, here
        // Strings, Longs and Integers.
        Map tree_map = new TreeMap();
        // The time is read once so the time parameter and the mac input hold the same value; two
        // separate reads could fall on either side of a second boundary and disagree.
        long time = currentTimeSeconds();
        tree_map.put("clientID", appId);
        tree_map.put("time", time);
        // Concatenation writes time in decimal with no separators: appId A1, time 1234 and appKey
        // K9 give A11234K9, so changing this order changes the mac.
        String tempMac = appId + time + appKey;
        // Only the digest from HashUtils.hash is put in the map under mac; appKey itself is not
        // added.
        String mac = HashUtils.hash(tempMac);
        tree_map.put("mac", mac);
        tree_map.put("language", SdkPreferences.getLanguage());
        tree_map.put("device", "Android");
        NutsGameUtils.HttpgetWtthdata(url, tree_map, mSdkCallBack);
    }


    /**
     * Push Log to Server
     *
     * @param mSdkCallBack 请求结果回调
     */
    public void pushLog(ResultCallback mSdkCallBack, int userId, String log) {
        String url = "https://api.gameservice.example/SDKV2/pushLog.do";
        Map tree_map = new TreeMap();
        // pushLog is the only request that sends packageName and clientType, and it sends the
        // caller's log text as logContent.
        tree_map.put("token", token);
        tree_map.put("clientID", appId);
        tree_map.put("packageName", packageName);
        tree_map.put("clientType", "android");
        // The int userId goes out under the key userid, and gameId repeats appId.
        tree_map.put("userid", userId);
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
    public void oauthLogin(ResultCallback mSdkCallBack, String oauthId) {
        String url = "https://api.gameservice.example/SDKV2/oauth.do";
        Map tree_map = new TreeMap();
        tree_map.put("clientID", appId);
        tree_map.put("token", token);
        // oauthSource is fixed to "android" here, while oauthLoginByThird takes it from the
        // caller; oauthId is put as given, and a TreeMap stores a null value without complaint.
        tree_map.put("oauthSource", "android");
        tree_map.put("oauthId", oauthId);
        tree_map.put("language", SdkPreferences.getLanguage());
        tree_map.put("device", "Android");
        NutsGameUtils.HttpgetWtthdata(url, tree_map, mSdkCallBack);
    }

    /**
     * 邀请奖励
     *
     * @param mSdkCallBack 请求结果回调
     */
    public void inviteBonus(ResultCallback mSdkCallBack, String ticket, int bonusLevel) {
        String url = "https://api.gameservice.example/SDKV2/inviteBonus.do";
        Map tree_map = new TreeMap();
        tree_map.put("clientID", appId);
        tree_map.put("token", token);
        tree_map.put("ticket", ticket);
        // bonusLevel is boxed to Integer and sent unchanged; no range check happens here.
        tree_map.put("bonusLevel", bonusLevel);
        tree_map.put("language", SdkPreferences.getLanguage());
        tree_map.put("device", "Android");
        NutsGameUtils.HttpgetWtthdata(url, tree_map, mSdkCallBack);
    }

    /**
     * 登陆
     *
     * @param mSdkCallBack 请求结果回调
     */
    public void backendSignin(ResultCallback mSdkCallBack, String account, String password) {
        String url = "https://api.gameservice.example/SDKV2/backendSignin.do";
        Map tree_map = new TreeMap();
        tree_map.put("clientID", appId);
        tree_map.put("token", token);
        tree_map.put("account", account);
        // The password is sent under the key second, the same key backendSignup uses.
        tree_map.put("second", password);
        tree_map.put("language", SdkPreferences.getLanguage());
        tree_map.put("device", "Android");
        NutsGameUtils.HttpgetWtthdata(url, tree_map, mSdkCallBack);
    }

    /**
     * 绑定邮箱
     *
     * @param mSdkCallBack 请求结果回调
     */
    public void backendBindEmail(ResultCallback mSdkCallBack, String ticket, String email) {
        String url = "https://api.gameservice.example/SDKV2/backendBindEmail.do";
        Map tree_map = new TreeMap();
        tree_map.put("clientID", appId);
        tree_map.put("token", token);
        tree_map.put("ticket", ticket);
        tree_map.put("email", email);
        // Adds the current time in seconds; unlike initSdk, no mac is derived from it.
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
    public void backendVerifyEmailByCode(ResultCallback mSdkCallBack, String ticket, String email, String code) {
        String url = "https://api.gameservice.example/SDKV2/backendVerifyEmailByCode.do";
        Map tree_map = new TreeMap();
        tree_map.put("clientID", appId);
        tree_map.put("token", token);
        tree_map.put("ticket", ticket);
        tree_map.put("email", email);
        tree_map.put("code", code);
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
    public void bindThirdAccount(ResultCallback mSdkCallBack, String oauthId, String passwd, String account, String oauthSource) {
        String url = "https://api.gameservice.example/SDKV2/thirdBindAccount.do";
        Map tree_map = new TreeMap();
        // time is taken once into a local and put in the map under time; no other parameter uses
        // it.
        long time = currentTimeSeconds();
        tree_map.put("clientID", appId);
        tree_map.put("token", token);
        tree_map.put("oauthSource", oauthSource);
        tree_map.put("oauthId", oauthId);
        tree_map.put("time", time);
        tree_map.put("passwd", passwd);
        tree_map.put("account", account);
        tree_map.put("language", SdkPreferences.getLanguage());
        tree_map.put("device", "Android");
        NutsGameUtils.HttpgetWtthdata(url, tree_map, mSdkCallBack);
    }

    /**
     * 支付
     *
     * @param mSdkCallBack 请求结果回调
     */
    public void pay(ResultCallback mSdkCallBack, String ticket, String serverCode, String cardType, String cardNo, String cardPass, String gameExt, int prepareValue, String referenceId) {
        String url = "https://api.gameservice.example/SDKV2/pay.do";
        Map tree_map = new TreeMap();
        tree_map.put("clientID", appId);
        tree_map.put("token", token);
        tree_map.put("ticket", ticket);
        tree_map.put("serverCode", serverCode);
        // The card values go out under the all-lowercase keys cardtype, cardno and cardpass, so
        // renaming these keys changes what the server receives.
        tree_map.put("cardtype", cardType);
        tree_map.put("cardno", cardNo);
        tree_map.put("cardpass", cardPass);
        tree_map.put("gameExt", gameExt);
        // prepareValue is boxed to Integer and sent without any conversion.
        tree_map.put("prepareValue", prepareValue);
        tree_map.put("referenceId", referenceId);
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
        // Sends only the four shared entries: clientID, token, language and device.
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
    public void balance(ResultCallback mSdkCallBack, String ticket) {
        String url = "https://api.gameservice.example/SDKV2/balance.do";
        Map tree_map = new TreeMap();
        tree_map.put("clientID", appId);
        tree_map.put("token", token);
        tree_map.put("ticket", ticket);
        // Fresh seconds timestamp from currentTimeSeconds, taken when the map is built.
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
    public void backendSignup(ResultCallback mSdkCallBack, String account, String password, String promo) {
        String url = "https://api.gameservice.example/SDKV2/backendSignup.do";
        Map tree_map = new TreeMap();
        tree_map.put("clientID", appId);
        tree_map.put("token", token);
        tree_map.put("account", account);
        // The map gets the same keys as backendSignin; the two requests differ only by endpoint.
        tree_map.put("second", password);
        tree_map.put("language", SdkPreferences.getLanguage());
        tree_map.put("device", "Android");
        NutsGameUtils.HttpgetWtthdata(url, tree_map, mSdkCallBack);
    }

    /**
     * applyGoogleIap
     *
     * @param mSdkCallBack 请求结果回调
     */
    public void applyGoogleIap(ResultCallback mSdkCallBack, String ticket, String referenceId, String serverCode, String gameExt) {
        String url = "https://api.gameservice.example/SDKV2/applyGoogleIap.do";
        Map tree_map = new TreeMap();
        tree_map.put("clientID", appId);
        tree_map.put("token", token);
        // ticket is sent only when it has more than 8 characters; a null or shorter ticket leaves
        // the key out entirely.
        if (ticket != null && ticket.length() > 8) {
            tree_map.put("ticket", ticket);
        }

        // referenceId, serverCode and gameExt are stored even when null, because a TreeMap accepts
        // null values; only the ticket is filtered.
        tree_map.put("referenceId", referenceId);
        tree_map.put("serverCode", serverCode);
        tree_map.put("gameExt", gameExt);
        tree_map.put("language", SdkPreferences.getLanguage());
        tree_map.put("device", "Android");
        NutsGameUtils.HttpgetWtthdata(url, tree_map, mSdkCallBack);
    }

    /**
     * Google支付通知
     *
     * @param mSdkCallBack 请求结果回调
     */
    public void googleIapNotify(ResultCallback mSdkCallBack, String purchase) {
        String url = "https://api.gameservice.example/Pay/Notify/googleiap.do";
        Map tree_map = new TreeMap();
        tree_map.put("clientID", appId);
        tree_map.put("token", token);
        // The key Purchase starts with a capital letter; in String order capitals sort before
        // lowercase letters, so it comes ahead of clientID in the map.
        tree_map.put("Purchase", purchase);
        tree_map.put("language", SdkPreferences.getLanguage());
        tree_map.put("device", "Android");
        NutsGameUtils.HttpgetWtthdata(url, tree_map, mSdkCallBack);
    }

    /**
     * 商品信息
     *
     * @param mSdkCallBack 请求结果回调
     */
    public void productInfo(ResultCallback mSdkCallBack, String ticket, String referenceId) {
        String url = "https://api.gameservice.example/SDKV2/productInfo.do";
        Map tree_map = new TreeMap();
        tree_map.put("clientID", appId);
        tree_map.put("token", token);
        // Same rule as applyGoogleIap: ticket only when it is longer than 8 characters.
        if (ticket != null && ticket.length() > 8) {
            tree_map.put("ticket", ticket);
        }
        tree_map.put("referenceId", referenceId);
        tree_map.put("language", SdkPreferences.getLanguage());
        tree_map.put("device", "Android");
        NutsGameUtils.HttpgetWtthdata(url, tree_map, mSdkCallBack);
    }

    /**
     * 第三方登陆验证
     *
     * @param mSdkCallBack 请求结果回调
     */
    public void oauthAccount(ResultCallback mSdkCallBack, String ticket, String oauthId, String oauthSource) {
        // The argument order differs from oauthLoginByThird.
        String url = "https://api.gameservice.example/SDKV2/oauthAccount.do";
        // Sends the same oauthId and oauthSource pair as oauthLoginByThird, plus the ticket, to a
        // separate endpoint.
        Map tree_map = new TreeMap();
        tree_map.put("clientID", appId);
        tree_map.put("token", token);
        tree_map.put("ticket", ticket);
        tree_map.put("oauthSource", oauthSource);
        tree_map.put("oauthId", oauthId);
        tree_map.put("language", SdkPreferences.getLanguage());
        tree_map.put("device", "Android");
        NutsGameUtils.HttpgetWtthdata(url, tree_map, mSdkCallBack);
    }

    /**
     * 奖励信息
     *
     * @param mSdkCallBack 请求结果回调
     */
    public void inviteInfo(ResultCallback mSdkCallBack, String ticket) {
        String url = "https://api.gameservice.example/SDKV2/inviteInfo.do";
        Map tree_map = new TreeMap();
        tree_map.put("clientID", appId);
        tree_map.put("token", token);
        tree_map.put("ticket", ticket);
        tree_map.put("language", SdkPreferences.getLanguage());
        tree_map.put("device", "Android");
        NutsGameUtils.HttpgetWtthdata(url, tree_map, mSdkCallBack);
    }

    /**
     * 分享
     *
     * @param mSdkCallBack 请求结果回调
     */
    public void pushInvite(ResultCallback mSdkCallBack, String ticket, String receiver) {
        String url = "https://api.gameservice.example/SDKV2/pushInvite.do";
        Map tree_map = new TreeMap();
        tree_map.put("clientID", appId);
        tree_map.put("token", token);
        tree_map.put("ticket", ticket);

        tree_map.put("receiver", receiver);
        tree_map.put("language", SdkPreferences.getLanguage());
        tree_map.put("device", "Android");
        NutsGameUtils.HttpgetWtthdata(url, tree_map, mSdkCallBack);
    }


    /**
     * 第三方绑定账户
     *
     * @param mSdkCallBack 请求结果回调
     */
    public void bindThirdAccountWithTime(ResultCallback mSdkCallBack, String oauthId, String passwd, String account, String oauthSource) {
        // Same endpoint and parameters as bindThirdAccount.
        String url = "https://api.gameservice.example/SDKV2/thirdBindAccount.do";
        Map tree_map = new TreeMap();
        long time = currentTimeSeconds();
        tree_map.put("clientID", appId);
        tree_map.put("token", token);
        tree_map.put("oauthSource", oauthSource);
        tree_map.put("oauthId", oauthId);
        tree_map.put("time", time);
        tree_map.put("passwd", passwd);
        tree_map.put("account", account);
        tree_map.put("language", SdkPreferences.getLanguage());
        tree_map.put("device", "Android");
        NutsGameUtils.HttpgetWtthdata(url, tree_map, mSdkCallBack);
    }

    /**
     * 是否被注册
     *
     * @param mSdkCallBack 请求结果回调
     */
    public void backendAccountExist(ResultCallback mSdkCallBack, String account) {
        String url = "https://api.gameservice.example/SDKV2/backendAccountExist.do";
        Map tree_map = new TreeMap();
        tree_map.put("clientID", appId);
        tree_map.put("token", token);
        tree_map.put("account", account);
        // Unlike most requests, no language entry is added here, so the map holds only clientID,
        // token, account and device.
        tree_map.put("device", "Android");
        NutsGameUtils.HttpgetWtthdata(url, tree_map, mSdkCallBack);
    }

    /**
     * 第三方账户绑定验证
     *
     * @param mSdkCallBack 请求结果回调
     */
    public void accountBindThird(ResultCallback mSdkCallBack, String oauthId, String ticket, String oauthSource) {
        String url = "https://api.gameservice.example/SDKV2/accountBindThird.do";
        Map tree_map = new TreeMap();
        // Same time handling as bindThirdAccount: one read, stored under time.
        long time = currentTimeSeconds();
        tree_map.put("clientID", appId);
        tree_map.put("token", token);
        tree_map.put("oauthSource", oauthSource);
        tree_map.put("oauthId", oauthId);
        tree_map.put("time", time);
        tree_map.put("ticket", ticket);
        tree_map.put("language", SdkPreferences.getLanguage());
        tree_map.put("device", "Android");
        NutsGameUtils.HttpgetWtthdata(url, tree_map, mSdkCallBack);
    }

    /**
     * 发送邮箱
     *
     * @param mSdkCallBack 请求结果回调
     */
    public void backendResetPasswordEmailSend(ResultCallback mSdkCallBack, String email) {
        String url = "https://api.gameservice.example/SDKV2/backendResetPasswordEmailSend.do";
        Map tree_map = new TreeMap();
        tree_map.put("clientID", appId);
        tree_map.put("token", token);
        tree_map.put("email", email);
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
    public void backendResetPasswordByCode(ResultCallback mSdkCallBack, String email, String code, String password) {
        String url = "https://api.gameservice.example/SDKV2/backendResetPasswordByCode.do";
        Map tree_map = new TreeMap();
        tree_map.put("clientID", appId);
        tree_map.put("token", token);
        tree_map.put("email", email);
        tree_map.put("code", code);
        tree_map.put("secound", password);
        tree_map.put("time", currentTimeSeconds());
        tree_map.put("language", SdkPreferences.getLanguage());
        NutsGameUtils.HttpgetWtthdata(url, tree_map, mSdkCallBack);
    }

    /**
     * 第三方登陆验证/注册
     *
     * @param mSdkCallBack 请求结果回调
     */
    public void oauthLoginByThird(ResultCallback mSdkCallBack, String oauthId, String oauthSource) {
        // Same endpoint as oauthLogin, but oauthSource is passed in instead of the fixed "android".
        String url = "https://api.gameservice.example/SDKV2/oauth.do";
        Map tree_map = new TreeMap();
        tree_map.put("clientID", appId);
        tree_map.put("token", token);
        tree_map.put("oauthSource", oauthSource);
        tree_map.put("oauthId", oauthId);
        tree_map.put("language", SdkPreferences.getLanguage());
        tree_map.put("device", "Android");
        NutsGameUtils.HttpgetWtthdata(url, tree_map, mSdkCallBack);
    }
}
