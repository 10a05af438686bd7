/*
 * Serves as the static entry point a game calls for initialization, login, payment, tracking and
 * account screens, and wraps the HTTP client for the SDK's own screens. SDKInitialize stores app
 * id, key and language in SDKConfig row "1", sets up AppsFlyer and Facebook, creates the singleton
 * with a new ApiClient and asks the server for init data. That response stores the access token
 * and sets the NutsConstant flags that pick one of three login flows. Each login flow reads
 * UserConfig row "1" and either resumes the stored session through runLogin or opens a login
 * screen. Payment calls chain balance, price and order requests before opening a pay screen.
 * Callbacks sit in static fields, so each call replaces the one given by the previous call.
 */
package com.weltario.play.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.weltario.play.db.ConfigStore;
import com.weltario.play.activity.GooglePayActivity;
import com.weltario.play.activity.NutsFacebookActivity;
import com.weltario.play.activity.NutsLoginActivity;
import com.weltario.play.activity.NutsPayActivity;
import com.weltario.play.bean.BlanceBean;
import com.weltario.play.bean.FacebookConfig;
import com.weltario.play.bean.OtherConfig;
import com.weltario.play.bean.PayConfig;
import com.weltario.play.bean.PayOrderID;
import com.weltario.play.bean.PayPriceBean;
import com.weltario.play.bean.SDKConfig;
import com.weltario.play.bean.SDKInit;
import com.weltario.play.bean.TrackingBean;
import com.weltario.play.bean.UserConfig;
import com.weltario.play.callback.ExitCallBack;
import com.weltario.play.callback.LogOutCallback;
import com.weltario.play.callback.NutsDialogCallback;
import com.weltario.play.callback.NutsDialogInfoCallback;
import com.weltario.play.callback.NutsInitCallbak;
import com.weltario.play.callback.NutsPayCallback;
import com.weltario.play.callback.NutsSDKCallback;
import com.weltario.play.callback.PermissionCallback;
import com.weltario.play.callback.ResultCallback;
import com.weltario.play.core.GoogleSupport;
import com.weltario.play.floats.FloatMenuManager;
import com.weltario.play.permission.PermissionChecker;
import com.weltario.play.permission.PermissionsActivity;
import com.weltario.play.utils.AccountDialog;
import com.weltario.play.utils.AppConfigProvider;
import com.weltario.play.utils.ConfirmDialog;
import com.weltario.play.utils.DeviceUtils;
import com.weltario.play.utils.NutsGameUtils;
import com.weltario.play.utils.NutsSharePrefence;
import com.weltario.play.utils.NutsToast;
import com.weltario.play.utils.StringUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * @Description: NutsGameSDK
 */
public class NutsGameSDK {
    /**
     * Client behind every instance request wrapper below; set only by the constructor, so a new
     * singleton from init also means a new client.
     */
    private ApiClient mNutsAPI ;
    private Context mContext;
    /**
     * Application context captured by the first init call; getInstance() relies on it to rebuild a
     * missing singleton.
     */
    private static Context appContext;
    /**
     * Singleton replaced on every init call, including the one made after a successful server
     * init.
     */
    private static NutsGameSDK mNutsGameSDK;
    /**
     * Receives the server init result from initNutsInterface; while null, the result is not
     * reported to anyone.
     */
    private static NutsInitCallbak mNutsInitCallback;
    /**
     * Set by showPermissionRequest and read back through getNutsPermissionCallback by the
     * permission screen.
     */
    private static PermissionCallback mPermissionCallback;
    /**
     * Pay result callback; each startNutsPay overload overwrites it, and every failure branch in
     * getUserBlan reports to it through onFail.
     */
    public static NutsPayCallback mNutsPayCallback;
    /**
     * Single callback shared by login, Facebook bind, float menu, user center and account
     * switching; the last caller wins, and runLogin and the bind prompt report success to it.
     */
    private static NutsSDKCallback mNutaSDKCallback;
    /**
     * Created once, on the first getFacebookSupport call, and kept for the rest of the process.
     */
    private static NutsFaceBookSupport facebookSupport;
    /**
     * Created lazily by getGoogleSupport and dropped again by setGoogleSupportNull.
     */
    static GoogleSupport googleCalls;
    // NUts Login Message
    private static String welcomeMessage = null, signingInMessage = null;

    /**
     * Records the SDK event of the given type only while the "CheckInit" preference is empty; this
     * method reads that key but never writes it, so repeated calls record again until something
     * else sets it.
     */
    public static void CheckInit(Context context,int type) {
        // 检查点
        NutsSharePrefence nutsSharePrefence = new NutsSharePrefence(context);
        String checkInitStr = nutsSharePrefence.loadString("CheckInit");
        if (StringUtils.isEmpty(checkInitStr)){
            NutsGameUtils.savaSDKEnentInto(context,type);
        }
    }

    /**
     * Keeps the context and the client; init is the path this class uses to build instances.
     */
    public NutsGameSDK(Context mContext,ApiClient mNutsAPI) {
        this.mContext = mContext ;
        this.mNutsAPI = mNutsAPI;
    }

    /**
     * Only the first call fixes appContext, but every call builds a fresh singleton and ApiClient,
     * so requests already in flight belong to the replaced instance.
     */
    protected static void init(Context context){
        if (appContext==null)
            appContext = context.getApplicationContext();
        mNutsGameSDK = new NutsGameSDK(context,new ApiClient(context));
    }

    /**
     * The context goes straight to NutsGameUtils.CheckSupportGoogle; nothing is returned or stored
     * here.
     */
    public static void getGoogleAdsID(final Context context){
        NutsGameUtils.CheckSupportGoogle(context);
    }

    /**
     * Sends a "CreateRole" event carrying the three role values to AppsFlyer, then reports a
     * Track_Create_Role record to the SDK backend; any exception is printed and logged, and the
     * caller sees no failure.
     */
    public static void CreateRoleTracking(Context context, String GameServiceId, String GameRoleId, String GameRoleName){
        try {
            final Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("Game_ServiceId", GameServiceId);
            eventValue.put("Game_RoleId", GameRoleId);
            eventValue.put("Game_RoleName", GameRoleName);
            AppsFlyerLib.getInstance().a(context,"CreateRole",eventValue);
            // Marks that an event was sent, the same flag EventTracking sets.
            SdkPreferences.setEventTracked(true);
            NutsLogger.ShowSDKConfig(context);
            TrackingBean Bean = new TrackingBean();
            Bean.setActionId(UUID.randomUUID().toString());
            // Time is stored in whole seconds: 12,345,678 ms becomes 12,345.
            Bean.setTime(System.currentTimeMillis()/1000);
            Bean.setMachineId(DeviceUtils.getMachineId(context));
            Bean.setUserid(SdkPreferences.getUserId());
            // The literal four-letter string "null" is sent, not a Java null.
            Bean.setTrackData("null");
            Bean.setAction("Track_Create_Role");
            TrackingReporter.report(Bean);
        }catch (Exception e){
            e.printStackTrace();
            NutsLogger.d(e.toString());
        }
    }

    /**
     * Forwards a caller-built event map to AppsFlyer and sets the event-tracked flag; runLogin
     * uses it for the "NutsLogin" event, and exceptions are logged and swallowed.
     */
    public static void EventTracking(Context context, String event_name, Map<String, Object> eventValue){
        try {
            AppsFlyerLib.getInstance().a(context,event_name,eventValue);
            SdkPreferences.setEventTracked(true);
        }catch (Exception e){
            e.printStackTrace();
            NutsLogger.d(e.toString());
        }
    }

    /**
     * NUts打点统计事件
     */
    public static void NutsEventTracking(Context context, String EventName, String key0, String value0,
                                         String key1, String value1, String key2, String value2) {
        // Builds a map from three key/value pairs; equal keys collapse, so with key0 and key2 both
        // "lv" only value2 is sent. Unlike EventTracking it does not set the event-tracked flag.
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put(key0, value0);
            eventValue.put(key1, value1);
            eventValue.put(key2, value2);
            AppsFlyerLib.getInstance().a(context,EventName,eventValue);
        }catch (Exception e){
            e.printStackTrace();
            NutsLogger.d(e.toString());
        }
    }

    /**
     * Clears every credential field in UserConfig row "1", marks it logged out, saves it, logs out
     * of Facebook and reports true. If no row is stored the callback is not called; an exception
     * reports false. The "NutsLogOut" marker written at the end runs in every case.
     */
    public static synchronized void NutsLogOUt(Activity activity, LogOutCallback logOutCallback){
        try {
            UserConfig NutsUserConfig = ConfigStore.getInstance().table(UserConfig.class).get("1");
            if (NutsUserConfig != null){
                if ("NUTS_USER_NUTS".equals(NutsUserConfig.getUserType())){
                    NutsUserConfig.setNutsLogin(null);
                }
                if ("NUTS_USER_GUEST".equals(NutsUserConfig.getUserType())){
                    NutsUserConfig.setGuestLogin(null);
                }
                if ("NUTS_USER_FACEBOOK".equals(NutsUserConfig.getUserType())){
                    NutsUserConfig.setFacebookLogin(null);
                }
                // Ticket null is what the login flows and showUserCenter test to decide that no
                // session exists.
                NutsUserConfig.setTicket(null);
                NutsUserConfig.setUserID(0);
                NutsUserConfig.setUsername(null);
                NutsUserConfig.setUserpw(null);
                NutsUserConfig.setUserType(null);
                // showUserCenter opens the login screen for a ticketless user only when this flag
                // is set.
                NutsUserConfig.setLogout(true);
                NutsUserConfig.setFacebookLogin(null);
                NutsUserConfig.setGuestLogin(null);
                NutsUserConfig.setNutsLogin(null);
                ConfigStore.getInstance().table(UserConfig.class).save(NutsUserConfig);
                // Compared by simple class name, so only an activity whose class is named
                // NutsLoginActivity is closed here.
                if(activity.getClass().getSimpleName().equals("NutsLoginActivity")){
                    activity.finish();
                }
                // LoginManager needs an initialized Facebook SDK, so it is initialized on demand
                // before logging out.
                if (!FacebookSdk.isInitialized())
                    FacebookSdk.sdkInitialize(activity.getApplicationContext());
                LoginManager.getInstance().logOut();
                logOutCallback.onResult(true);
            }
        }catch (Exception e){
            e.printStackTrace();
            logOutCallback.onResult(false);
        }
        // Runs after the try block whether or not a row existed; startNutsLoginEN and
        // startNutsLoginAR read this marker to send the user to the login screen, and runLogin
        // clears it.
        NutsSharePrefence nutsSharePrefence = new NutsSharePrefence(activity);
        nutsSharePrefence.saveString("NutsLogOut","NutsLogOut");
    }

    private void showAllAccount(Activity activity){
        new AccountDialog(activity);
    }

    /**
     * Same as the five-argument overload with a null AppsFlyer key.
     */
    public static void SDKInitialize(Context context, String app_id, String app_key , String app_language) {
        SDKInitialize(context,app_id,app_key,null,app_language);
    }

    /**
     * The context is cast to Activity, so a non-Activity context throws ClassCastException. Steps
     * run in order: language, AppsFlyer/Facebook, config store, SDKConfig row, install tracking,
     * save, singleton, server init, language setup and key-hash logging. Each call resets the
     * guest count to 0 and the token to "NutsToken".
     */
    public static void SDKInitialize(Context context, String app_id, String app_key ,
                                          String AppsFlyer, String app_language) {
        // 设置默认语言
        SdkPreferences.setLanguage(app_language);
        // With a null key a fixed key string goes to appsflyInit, but the stored AppsFlyerKey
        // below still records null, so re-initialization from stored config takes this branch
        // again.
        if (AppsFlyer == null){
            appsflyInit((Activity) context,"YOUR_APPSFLYER_DEV_KEY");
        }else {
            appsflyInit((Activity) context,AppsFlyer);
        }
        // 初始化配置存储
        ConfigStore.init(context.getApplicationContext(), new AppConfigProvider(context.getApplicationContext()));
        // Reuses the stored row when there is one, so fields not set below keep their stored
        // values; otherwise a new row with id "1" is made.
        SDKConfig sdkConfig = ConfigStore.getInstance().table(SDKConfig.class).get("1");
        if (sdkConfig == null) {
            sdkConfig = new SDKConfig();
            sdkConfig.setId("1");
        }
        sdkConfig.setApp_language(app_language);
        sdkConfig.setApp_id(app_id);
        sdkConfig.setApp_key(app_key);
        sdkConfig.setAppsFlyerKey(AppsFlyer);
        sdkConfig.setGuest_cuont(0);
        // "NutsToken" marks that server init has not replaced the token yet; startNutsLogin treats
        // it, or an empty token, as a reason to initialize again.
        sdkConfig.setToken("NutsToken");
        SdkPreferences.setAppInfo(app_id,app_key);
        // Install or launch is reported before the row is saved and before the singleton exists.
        Track_Install(context);
        // 保存入库
        ConfigStore.getInstance().table(SDKConfig.class).save(sdkConfig);
        //实例化SDK入口
        init(context);
        // 初始SDK
        NutsGameSDK.getInstance().initNutsInterface(context);
        // 初始化语言
        NutsGameUtils.initLanguage(context);
        // 获取Key Hash
        getKeyHash(context);
    }

    /**
     * 通过签名的HashKey
     * @param pContext 上下文对象
     */
    private static void getKeyHash(Context pContext) {
        // For each signing certificate, logs the package name with a Base64 SHA digest of the
        // certificate bytes; nothing is returned, and lookup or algorithm failures are only
        // logged.
        try {
            PackageInfo info = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A new digest per signature keeps each hash independent; reusing one
                // MessageDigest across loops would mix certificates only if digest() were skipped.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT output ends with a newline, which appears in the log line.
                NutsLogger.d("KeyHash:","packageName:"+pContext.getPackageName()
                        +"KeyHash:"+Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            NutsLogger.d(e.toString());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            NutsLogger.d(e.toString());
        }
    }


    /**
     * The first run that finds no "Track_Install" marker reports Track_Install and writes the
     * marker; every later run reports Track_Launch. No user id is attached, since login may not
     * have happened.
     */
    private static void Track_Install(Context context){
        TrackingBean Bean = new TrackingBean();
        Bean.setActionId(UUID.randomUUID().toString());
        Bean.setMachineId(DeviceUtils.getMachineId(context));
        Bean.setTime(System.currentTimeMillis()/1000);
        NutsSharePrefence nutsSharePrefence = new NutsSharePrefence(context);
        String Track_Install = nutsSharePrefence.loadString("Track_Install");
        if (!Track_Install.equals("Track_Install")){
            Bean.setAction("Track_Install");
            TrackingReporter.report(Bean);
            nutsSharePrefence.saveString("Track_Install","Track_Install");
        }else {
            Bean.setAction("Track_Launch");
            TrackingReporter.report(Bean);
        }
    }

    /**
     * Reports a pay event of the given name with the stored user id and the string "null" as track
     * data.
     */
    private static void Track_Pay(Activity activity, String Event){
        TrackingBean Bean = new TrackingBean();
        Bean.setActionId(UUID.randomUUID().toString());
        Bean.setTime(System.currentTimeMillis()/1000);
        Bean.setMachineId(DeviceUtils.getMachineId(activity));
        Bean.setUserid(SdkPreferences.getUserId());
        Bean.setTrackData("null");
        Bean.setAction(Event);
        TrackingReporter.report(Bean);
    }

    /**
     * Initializes AppsFlyer with the application and key, then the Facebook SDK, then one more
     * call on the activity; the stored flag records whether all three finished without an
     * exception.
     */
    public static void appsflyInit(Activity activity, String AppsFlyer) {
        try {
            AppsFlyerLib.getInstance().a(activity.getApplication(), AppsFlyer);
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
            com.facebook.a.a_2.a(activity);
            SdkPreferences.setAppsFlyerInit(true);
        }catch (Exception e){
            // Failure is logged as a warning and reflected in the stored flag, so the caller is
            // not told directly.
            NutsLogger.w(e.toString());
            SdkPreferences.setAppsFlyerInit(false);
        }
    }

    /**
     * Sets the global bind flag before opening the Facebook screen and stores the callback that
     * getNutsFacebookCallback hands to that screen.
     */
    public static void faceBookBind(Activity activity, NutsSDKCallback nutaSDKCallback) {
        NutsConstant.isNUtsBindFacebook = true;
        mNutaSDKCallback = nutaSDKCallback;
        Intent loginFacebook = new Intent(activity, NutsFacebookActivity.class);
        activity.startActivity(loginFacebook);
    }

    /**
     * The callback is replaced on every call, but the support object keeps the activity from the
     * first call; later activity arguments are ignored.
     */
    public static NutsFaceBookSupport getFacebookSupport(Activity activity, NutsSDKCallback nutaSDKCallback) {
        mNutaSDKCallback = nutaSDKCallback;
        if (facebookSupport == null){
            facebookSupport = new NutsFaceBookSupport(activity);
        }
        return facebookSupport;
    }

    /**
     * Returns the same field as getNutsLoginCallback, so Facebook and login results go to
     * whichever callback was stored last.
     */
    public static NutsSDKCallback getNutsFacebookCallback(){
        return  mNutaSDKCallback;
    }

    public static NutsSDKCallback getNutsLoginCallback(){
        return  mNutaSDKCallback;
    }

    public static NutsPayCallback getNutsPayCallback(){
        return  mNutsPayCallback;
    }

    public static PermissionCallback getNutsPermissionCallback(){
        return mPermissionCallback;
    }

    /**
     * 初始化
     */
    public static NutsGameSDK getInstance() {
        // Logs the stored application context. If no singleton exists but a context was captured,
        // the one-argument overload rebuilds it from stored config; otherwise the current value,
        // possibly null, is returned.
        NutsLogger.d(""+appContext);
        if (mNutsGameSDK == null) {
            if (appContext != null){
                return getInstance(appContext);
            }
        }
        return mNutsGameSDK;
    }

    /**
     * Forwards a third-party login, by external id and source, to the client.
     */
    public void NUtsOauthOnter(ResultCallback resultCallback, String oauthId, String oauthSource){
        mNutsAPI.oauthLoginByThird(resultCallback,oauthId,oauthSource);
    }

    /**
     * Forwards a card recharge to the client's pay request with the arguments in the same order.
     */
    public void NutsVietnamRecharge(ResultCallback resultCallback, String ticket, String serverCode, String cardType,
                                    String cardNo, String cardPass, String gameExt, int prepareValue, String referenceId){
        mNutsAPI.pay(resultCallback,ticket, serverCode, cardType, cardNo, cardPass, gameExt, prepareValue,referenceId);
    }

    /**
     * 初始化
     */
    public static NutsGameSDK getInstance(Context context) {
        // Rebuilds only when no singleton exists and SDKConfig row "1" is stored; it re-runs the
        // four-argument SDKInitialize, so the stored AppsFlyer key is not used. With no stored row
        // it returns null.
        if (mNutsGameSDK == null){
            SDKConfig AppSdkConfig = ConfigStore.getInstance().table(SDKConfig.class).get("1");
            if (AppSdkConfig != null){
                NutsGameSDK.SDKInitialize(context,AppSdkConfig.getApp_id(),AppSdkConfig.getApp_key(),AppSdkConfig.getApp_language());
            }
        }
        return mNutsGameSDK;
    }

    /**
     * 显示浮标
     */
    public static void showNutsFloat(final Activity activity, NutsSDKCallback nutaSDKCallback) {
        // Stores the callback now and starts the float view 1000*5 = 5000 ms later on the calling
        // thread's Handler, which needs that thread to have a Looper.
        mNutaSDKCallback = nutaSDKCallback;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FloatMenuManager.getInstance().startFloatView(activity.getApplicationContext());
            }
        },1000*5);
    }

    /**
     * Nuts 登录（界面）
     */
    public static synchronized void startNutsLogin(final Activity activity, final NutsSDKCallback nutsSDKCallback) {
        // A missing or placeholder token means server init has not stored a real token, so init
        // runs again with the stored values before any login flow starts.
        SDKConfig AppSdkConfig = ConfigStore.getInstance().table(SDKConfig.class).get("1");
        if (StringUtils.isEmpty(AppSdkConfig.getToken()) || AppSdkConfig.getToken().equals("NutsToken")){
            NutsGameUtils.showProgrssDialog(activity, false,"loading...");
            SDKInitialize(activity,AppSdkConfig.getApp_id(),AppSdkConfig.getApp_key(),AppSdkConfig.getAppsFlyerKey(),AppSdkConfig.getApp_language());
            // Registered after SDKInitialize returns, so it receives only an init result delivered
            // after this point.
            setNutsInitCallback(new NutsInitCallbak() {
                @Override
                public void initComplete(boolean success) {
                    NutsGameUtils.hideProgressDialog();
                    // The flags set by initLoginType pick one flow; if none of the three is set,
                    // nothing starts and the login callback is not called.
                    if (success){
                        if (NutsConstant.loginWithEN){
                            startNutsLoginEN(activity, nutsSDKCallback);
                        }else
                        if (NutsConstant.loginWithVI){
                            startNutsLoginVI(activity, nutsSDKCallback);
                        }else
                        if (NutsConstant.loginWithAR){
                            startNutsLoginAR(activity, nutsSDKCallback);
                        }
                    }else {
                        // On init failure only an informational dialog appears; its button handler
                        // does nothing and the login callback is not informed.
                        NutsGameUtils.showInfoDialog(activity, "Server data error", "OK", new NutsDialogInfoCallback() {
                            @Override
                            public void onResult(boolean ok) {

                            }
                        });
                    }

                }
            });
        }else {
            // The token is already stored, so the flags are used as currently set in NutsConstant.
            if (NutsConstant.loginWithEN){
                startNutsLoginEN(activity, nutsSDKCallback);
            }else
            if (NutsConstant.loginWithVI){
                startNutsLoginVI(activity, nutsSDKCallback);
            }else
            if (NutsConstant.loginWithAR){
                startNutsLoginAR(activity, nutsSDKCallback);
            }
        }
    }
    /**
     * NUts 登录 标准版 (standard)
     */
    private static synchronized void startNutsLoginEN(final Activity activity, final NutsSDKCallback nutsSDKCallback) {
        // Debounce and delayed order re-check run before the flow is chosen.
        loginCheck(activity);
        mNutaSDKCallback = nutsSDKCallback;
        NutsSharePrefence nutsSharePrefence = new NutsSharePrefence(activity);
        String loginOut = nutsSharePrefence.loadString("NutsLogOut");
        // A logout marker sends the user to the login screen even when a stored ticket exists.
        if (StringUtils.isEmpty(loginOut) || !loginOut.equals("NutsLogOut")){
            /**
             * 从本地文件读取是否有用户登录
             */
            UserConfig NutsUserConfig = ConfigStore.getInstance().table(UserConfig.class).get("1");
            if (NutsUserConfig == null) {
                NutsGameUtils.showLoginActivity(activity);
            }else {

                // A row with a null ticket means no active session, so the login screen opens.
                if (NutsUserConfig.getTicket() != null) {
                    // The four user types are tested in separate ifs; a type matching none of them
                    // resumes nothing and opens no screen.
                    if (NutsUserConfig.getUserType().equals("NUTS_USER_GUEST")){
                        welcomeMessage = LocalStrings.getInstance().getString("welcom_guest");
                        signingInMessage = LocalStrings.getInstance().getString("guestlogin")+"...";
                        runLogin(activity,NutsUserConfig,signingInMessage,welcomeMessage);
                    }
                    if (NutsUserConfig.getUserType().equals("NUTS_USER_FACEBOOK")){
                        // Setting this flag makes runLogin skip the bind-prompt counters, so in
                        // this flow Facebook users get direct success while guests can still be
                        // prompted; no code here sets it back to false.
                        OtherConfig.setIsGoogleLogin(true);
                        welcomeMessage = LocalStrings.getInstance().getString("welcomfacebook")+LocalStrings.getInstance().getString("comenuts");
                        signingInMessage = LocalStrings.getInstance().getString("nutsplay_viewstring_signining_fb");
                        runLogin(activity,NutsUserConfig,signingInMessage,welcomeMessage);
                    }
                    if (NutsUserConfig.getUserType().equals("NUTS_USER_NUTS")){
                        // The welcome text wraps the stored username between two localized
                        // strings.
                        welcomeMessage = LocalStrings.getInstance().getString("welcom") + NutsUserConfig.getUsername() + LocalStrings.getInstance().getString("comenuts");
                        signingInMessage = LocalStrings.getInstance().getString("nutsplay_viewstring_signining");
                        runLogin(activity,NutsUserConfig,signingInMessage,welcomeMessage);
                    }
                    if (NutsUserConfig.getUserType().equals("NUTS_USER_GOOGLE")){
                        welcomeMessage = LocalStrings.getInstance().getString("welcom") +LocalStrings.getInstance().getString("comenuts");
                        signingInMessage = LocalStrings.getInstance().getString("nutsplay_viewstring_signining");
                        runLogin(activity,NutsUserConfig,signingInMessage,welcomeMessage);
                    }
                } else {
                    NutsGameUtils.showLoginActivity(activity);
                }
            }

        }else {
            NutsGameUtils.showLoginActivity(activity);
        }
    }
    /**
     * NUts 登录 完整版 (full)
     */
    private static synchronized void startNutsLoginVI(final Activity activity, final NutsSDKCallback nutsSDKCallback) {
        // Unlike the standard and lite flows, this one does not read the logout marker.
        loginCheck(activity);
        // 回调注册
        mNutaSDKCallback = nutsSDKCallback;
        // 本地登录检测
        UserConfig NutsUserConfig = ConfigStore.getInstance().table(UserConfig.class).get("1");
        if (NutsUserConfig == null) {
            NutsGameUtils.showLoginActivity(activity);
        }else {
            if (NutsUserConfig.getTicket() != null) {
                // Exactly one of the three stored login strings must be non-empty and match the
                // user type. With both NutsLogin and GuestLogin set, or all three empty (as for a
                // Google user), the account list opens instead.
                String NUtsLogin = NutsUserConfig.getNutsLogin();
                String GuestLogin = NutsUserConfig.getGuestLogin();
                String FacebookLogin = NutsUserConfig.getFacebookLogin();
                if (!StringUtils.isEmpty(NUtsLogin) && StringUtils.isEmpty(GuestLogin) && StringUtils.isEmpty(FacebookLogin)){
                    NutsLogger.d("LoginUserConfig:--->nutslogin");
                    // If the single set string disagrees with the stored user type, nothing runs
                    // and no screen opens.
                    if (NutsUserConfig.getUserType().equals("NUTS_USER_NUTS")){
                        welcomeMessage = LocalStrings.getInstance().getString("welcom") + NutsUserConfig.getUsername() + LocalStrings.getInstance().getString("comenuts");
                        signingInMessage = LocalStrings.getInstance().getString("nutsplay_viewstring_signining");
                        runLogin(activity,NutsUserConfig,signingInMessage,welcomeMessage);
                    }
                }else if (StringUtils.isEmpty(NUtsLogin) && !StringUtils.isEmpty(GuestLogin) && StringUtils.isEmpty(FacebookLogin)){
                    NutsLogger.d("LoginUserConfig:--->NUTS_USER_GUEST");
                    if (NutsUserConfig.getUserType().equals("NUTS_USER_GUEST")){
                        welcomeMessage = LocalStrings.getInstance().getString("welcom_guest");
                        signingInMessage = LocalStrings.getInstance().getString("guestlogin")+"...";
                        runLogin(activity,NutsUserConfig,signingInMessage,welcomeMessage);
                    }
                }else if (StringUtils.isEmpty(NUtsLogin) && StringUtils.isEmpty(GuestLogin) && !StringUtils.isEmpty(FacebookLogin)){
                    NutsLogger.d("LoginUserConfig:--->NUTS_USER_FACEBOOK");
                    if (NutsUserConfig.getUserType().equals("NUTS_USER_FACEBOOK")){
                        welcomeMessage = LocalStrings.getInstance().getString("welcomfacebook")+LocalStrings.getInstance().getString("comenuts");
                        signingInMessage = LocalStrings.getInstance().getString("nutsplay_viewstring_signining_fb");
                        runLogin(activity,NutsUserConfig,signingInMessage,welcomeMessage);
                    }
                }else {
                    // "ACCOUNT_LIST" asks the bind screen to show stored accounts when the stored
                    // login state is ambiguous.
                    NutsGameUtils.showBind(activity,"ACCOUNT_LIST");
                }
            } else {
                NutsGameUtils.showLoginActivity(activity);
            }
        }
    }
    /**
     * NUts 登录 精简版 (lite)
     */
    private static synchronized void startNutsLoginAR(final Activity activity, final NutsSDKCallback nutsSDKCallback) {
        loginCheck(activity);
        mNutaSDKCallback = nutsSDKCallback;
        // The machine id is the identity used for a device login when no session is stored.
        String ID = DeviceUtils.getMachineId(activity);
        NutsLogger.d("设置唯一码:"+ID);

        // The session helper is built up front because two branches below may need it for a device
        // login.
        LoginSession loginSession = new LoginSession(activity, true);
        NutsSharePrefence nutsSharePrefence = new NutsSharePrefence(activity);
        String loginOut = nutsSharePrefence.loadString("NutsLogOut");
        // With no logout marker the stored session is resumed, or a device login runs; only the
        // logout marker leads to the login screen.
        if (StringUtils.isEmpty(loginOut) || !loginOut.equals("NutsLogOut")){
            /**
             * 从本地文件读取是否有用户登录
             */
            UserConfig NutsUserConfig = ConfigStore.getInstance().table(UserConfig.class).get("1");
            if (NutsUserConfig == null) {
                loginSession.deviceLogin(ID);
            }else {
                if (NutsUserConfig.getTicket() != null) {
                    if (NutsUserConfig.getUserType().equals("NUTS_USER_GUEST")){
                        // Both guest and Facebook sessions set this flag in this flow, so runLogin
                        // never shows them the bind prompt.
                        OtherConfig.setIsGoogleLogin(true);
                        welcomeMessage = LocalStrings.getInstance().getString("welcom_guest");
                        signingInMessage = LocalStrings.getInstance().getString("guestlogin")+"...";
                        runLogin(activity,NutsUserConfig,signingInMessage,welcomeMessage);
                    }
                    if (NutsUserConfig.getUserType().equals("NUTS_USER_FACEBOOK")){
                        OtherConfig.setIsGoogleLogin(true);
                        welcomeMessage = LocalStrings.getInstance().getString("welcomfacebook")+LocalStrings.getInstance().getString("comenuts");
                        signingInMessage = LocalStrings.getInstance().getString("nutsplay_viewstring_signining_fb");
                        runLogin(activity,NutsUserConfig,signingInMessage,welcomeMessage);
                    }
                    if (NutsUserConfig.getUserType().equals("NUTS_USER_NUTS")){
                        welcomeMessage = LocalStrings.getInstance().getString("welcom") + NutsUserConfig.getUsername() + LocalStrings.getInstance().getString("comenuts");
                        signingInMessage = LocalStrings.getInstance().getString("nutsplay_viewstring_signining");
                        runLogin(activity,NutsUserConfig,signingInMessage,welcomeMessage);
                    }
                    if (NutsUserConfig.getUserType().equals("NUTS_USER_GOOGLE")){
                        welcomeMessage = LocalStrings.getInstance().getString("welcom") +LocalStrings.getInstance().getString("comenuts");
                        signingInMessage = LocalStrings.getInstance().getString("nutsplay_viewstring_signining");
                        runLogin(activity,NutsUserConfig,signingInMessage,welcomeMessage);
                    }
                } else {
                    // A stored row without a ticket also falls back to a device login rather than
                    // the login screen.
                    loginSession.deviceLogin(ID);
                }
            }

        }else {
            NutsGameUtils.showLoginActivity(activity);
        }
    }

    /**
     * Only the first call in a 3-second window posts the tasks. It clears the flag after 3000 ms
     * and re-checks stored orders after 6000 ms, so calls at 0 s and 2 s give one check at 6 s,
     * and a call at 4 s adds another at 10 s.
     */
    private static void loginCheck(final Activity activity) {
        if (!NutsConstant.isLoginShow){
            NutsConstant.isLoginShow = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    NutsConstant.isLoginShow = false;
                }
            },1000*3);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    NutsConstant.isLoginShow = false;
                    Log.d("IUDGGIU", "run: "+activity.getPackageName());
                    // The order re-check runs on whatever singleton exists 6 seconds after login
                    // started.
                    NutsGameSDK.getInstance().CheckPayAlls(activity);
                }
            },1000*6);
        }
    }

    /**
     * Saves the session, clears the logout marker, stores the user id and sends the "NutsLogin"
     * event at once; after 1000 ms it hides the progress dialog and reports success or shows the
     * bind prompt.
     */
    private static void runLogin(final Activity activity, final UserConfig nutsUserConfig, String signingInMessage, final String welcomeMessage) {
        LoginSession.saveLogin(activity,nutsUserConfig);
        NutsSharePrefence nutsSharePrefence = new NutsSharePrefence(activity);
        // Clearing the marker lets the next standard or lite flow resume this session instead of
        // opening the login screen.
        nutsSharePrefence.saveString("NutsLogOut","");
        NutsLogger.d("LoginUserConfig:--->"+nutsUserConfig.toString());
        // 保存用户ID
        SdkPreferences.setUserId(nutsUserConfig.getUserID());
        // 数据返回到游戏
        final  Bundle mBundle = new Bundle();
        // The game receives only user type and ticket here; the bind prompt's "enter game" path
        // also adds NUTS_USER_ID.
        mBundle.putString("NUTS_USER_TYPE", nutsUserConfig.getUserType());
        mBundle.putString("NUTS_USER_TICKET", nutsUserConfig.getTicket());
        // 打点
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("NutsLogin","LoginSuccess");
        eventValue.put("NutsLogin_ticket",nutsUserConfig.getTicket());
        eventValue.put("NutsLogin_type",nutsUserConfig.getUserType());
        eventValue.put("NutsLogin_userid",nutsUserConfig.getUserID());
        NutsGameSDK.EventTracking(activity,"NutsLogin",eventValue);

        // The progress dialog is shown only when the activity window has focus, but
        // hideProgressDialog runs in either case.
        if (activity.hasWindowFocus()){
            NutsGameUtils.showProgrssDialog(activity,false, signingInMessage);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                NutsGameUtils.hideProgressDialog();
                // Guest and Facebook logins count successes in preferences. Counts 0, 1 and 2
                // report success and increment, and at 3 the bind prompt replaces success. The
                // count is not changed again, so every later login prompts.
                if (!OtherConfig.isGoogleLogin){
                    if (nutsUserConfig.getUserType().equals("NUTS_USER_GUEST")){
                        NutsSharePrefence nutsDialogSet = new NutsSharePrefence(activity);
                        int count = nutsDialogSet.loadInt("GUESTCOUNT");
                        if (count >= 3){
                            showGestBindAleat(activity,nutsUserConfig,NutsGameSDK.signingInMessage,welcomeMessage);
                        }else {
                            NutsToast.getInstence().ToastShow(activity, welcomeMessage, 1);
                            nutsDialogSet.saveInt("GUESTCOUNT",nutsDialogSet.loadInt("GUESTCOUNT")+1);
                            mNutaSDKCallback.onSuccess(mBundle);
                        }
                    }else if (nutsUserConfig.getUserType().equals("NUTS_USER_FACEBOOK")){
                        NutsSharePrefence nutsDialogSet = new NutsSharePrefence(activity);
                        int count = nutsDialogSet.loadInt("FACEBOOKCOUNT");
                        if (count >= 3){
                            showGestBindAleat(activity,nutsUserConfig,NutsGameSDK.signingInMessage,welcomeMessage);
                        }else {
                            nutsDialogSet.saveInt("FACEBOOKCOUNT",nutsDialogSet.loadInt("FACEBOOKCOUNT")+1);
                            mNutaSDKCallback.onSuccess(mBundle);
                            NutsToast.getInstence().ToastShow(activity, welcomeMessage, 1);
                        }
                    }else {
                        mNutaSDKCallback.onSuccess(mBundle);
                        NutsToast.getInstence().ToastShow(activity, welcomeMessage, 1);
                    }
                }else {
                    mNutaSDKCallback.onSuccess(mBundle);
                    NutsToast.getInstence().ToastShow(activity, welcomeMessage, 1);
                }
            }
        }, 1000 * 1);
    }

    /**
     * Shows a three-way dialog: bind opens the bind screen with "NUTS_USER_BIND", enter game
     * reports success with id, type and ticket, and cancel opens the login screen. Only enter game
     * calls the login callback.
     */
    private static void showGestBindAleat(final Activity activity, final UserConfig nutsUserConfig, final String signingInMessage, final String welcomeMessage) {
        ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.show(activity.getWindow().getDecorView(),
                LocalStrings.getInstance().getString("tourist_signin_alert"),
                LocalStrings.getInstance().getString("nutsplay_viewstring_Bind_Account"),
                LocalStrings.getInstance().getString("nutsplay_viewstring_enter_game"));
        confirmDialog.setDialogCallback(new NutsDialogCallback() {
            @Override
            public void bind() {
                NutsGameUtils.showBind(activity, "NUTS_USER_BIND");
            }

            @Override
            public void inGame() {
                final  Bundle mBundle = new Bundle();
                // The user id is sent as a decimal string, e.g. 12345 becomes "12345".
                mBundle.putString("NUTS_USER_ID", nutsUserConfig.getUserID()+"");
                mBundle.putString("NUTS_USER_TYPE", nutsUserConfig.getUserType());
                mBundle.putString("NUTS_USER_TICKET", nutsUserConfig.getTicket());
                mNutaSDKCallback.onSuccess(mBundle);
                NutsToast.getInstence().ToastShow(activity,welcomeMessage, 1);
            }

            @Override
            public void onCancel() {
                NutsGameUtils.showLoginActivity(activity);
            }
        });

    }

    /**
     * Builds a new FacebookConfig row "1" and saves it in every case, so when the server omits
     * share/invite info the stored fields are replaced with empty values. An exception during
     * copying is swallowed and the row is saved with the fields set so far.
     */
    private void initFaceBookData(SDKInit nutsSDKInit) {
        FacebookConfig facebookConfig = new FacebookConfig();
        facebookConfig.setId("1");
        try {
            if (nutsSDKInit.getData().getFacebookShareInviteInfo() != null){
                facebookConfig.setFacebookShareDescription(nutsSDKInit.getData().getFacebookShareInviteInfo().getFacebookShareDescription());
                facebookConfig.setFacebookShareImage(nutsSDKInit.getData().getFacebookShareInviteInfo().getFacebookShareImage());
                facebookConfig.setFacebookShareLink(nutsSDKInit.getData().getFacebookShareInviteInfo().getFacebookShareLink());
                facebookConfig.setFacebookShareTitle(nutsSDKInit.getData().getFacebookShareInviteInfo().getFacebookShareTitle());
                facebookConfig.setFacebookInviteDescription(nutsSDKInit.getData().getFacebookShareInviteInfo().getFacebookInviteDescription());
                facebookConfig.setFacebookInviteImage(nutsSDKInit.getData().getFacebookShareInviteInfo().getFacebookInviteImage());
                facebookConfig.setFacebookInviteLink(nutsSDKInit.getData().getFacebookShareInviteInfo().getFacebookInviteLink());
                facebookConfig.setFacebookInviteTitle(nutsSDKInit.getData().getFacebookShareInviteInfo().getFacebookInviteTitle());
            }
        }catch (Exception e){
            e.toString();
        }
        ConfigStore.getInstance().table(FacebookConfig.class).save(facebookConfig);
    }

    // 根据服务端的界面版本选择登录方式
    private void initLoginType(SDKInit nutsSDKInit) {
        // Each recognized style ("lite", "standard", "full") sets its own flag and clears the
        // other two. An empty or unknown style such as "classic" leaves all three as they were.
        if (!StringUtils.isEmpty(nutsSDKInit.getData().getStyle_version()) && nutsSDKInit.getData().getStyle_version().equals("lite")){
            NutsConstant.loginWithAR = true;
            NutsConstant.loginWithEN = false;
            NutsConstant.loginWithVI = false;
        }
        if (!StringUtils.isEmpty(nutsSDKInit.getData().getStyle_version()) && nutsSDKInit.getData().getStyle_version().equals("standard")){
            NutsConstant.loginWithEN = true;
            NutsConstant.loginWithAR = false;
            NutsConstant.loginWithVI = false;
        }
        if (!StringUtils.isEmpty(nutsSDKInit.getData().getStyle_version()) && nutsSDKInit.getData().getStyle_version().equals("full")){
            NutsConstant.loginWithVI = true;
            NutsConstant.loginWithEN = false;
            NutsConstant.loginWithAR = false;
        }
    }

    /**
     * Only a response with code 1 and data reaches initComplete(true). That requires a stored
     * SDKConfig row, but not a non-null access token. A network error, an empty or unreadable
     * body, a code other than 1 or no data give the callback false.
     */
    public void initNutsInterface(final Context context){
        // Errors reach the init callback as false and also show a localized toast; the callback is
        // read at response time, so one set just after the request still gets the result.
        mNutsAPI.initSdk(new ResultCallback() {
            @Override
            public void onError(Exception e) {
                if (mNutsInitCallback != null){
                    mNutsInitCallback.initComplete(false);
                }
                NutsToast.getInstence().ToastShow(context, LocalStrings.getInstance().getString("sdk_initial_error"),4);
            }

            @Override
            public void onSuccess(String BackJson) {
                // The body is parsed before the emptiness check, so the check guards only the
                // decision, not the parsing.
                SDKInit nutsSDKInit = (SDKInit) NutsGameUtils.getInstance().StringToBaen(BackJson,SDKInit.class);
                if (!StringUtils.isEmpty(BackJson) && nutsSDKInit != null && nutsSDKInit.getCode() == 1){
                    if (nutsSDKInit.getData() != null){
                        initFaceBookData(nutsSDKInit);
                        initLoginType(nutsSDKInit);
                        // Without a stored SDKConfig row nothing is saved and the callback is not
                        // called, even with code 1 and data.
                        SDKConfig AppSdkConfig = ConfigStore.getInstance().table(SDKConfig.class).get("1");
                        if (AppSdkConfig != null){
                            // The server token replaces "NutsToken" in the stored row, and the
                            // language comes from preferences, so updateLang takes effect in the
                            // row here.
                            AppSdkConfig.setToken(nutsSDKInit.getData().getAccessToken());
                            AppSdkConfig.setApp_language(SdkPreferences.getLanguage());
                            ConfigStore.getInstance().table(SDKConfig.class).save(AppSdkConfig);
                            // Preference values, a rebuilt singleton, the CheckInit event and the
                            // "NutsToken" AppsFlyer event depend on a non-null token; with a null
                            // token only the stored row changes.
                            if (nutsSDKInit.getData().getAccessToken() != null){
                                SdkPreferences.setAccessToken(nutsSDKInit.getData().getAccessToken());
                                SdkPreferences.setShowFacebookLogin(nutsSDKInit.getData().isShowFacebookLogin());
                                SdkPreferences.setShowGoogleLogin(nutsSDKInit.getData().isShowGoogleLogin());
                                SdkPreferences.setFacebookFanpage(nutsSDKInit.getData().getFacebookFanpage());
                                // Builds a new singleton and client, replacing the instance whose
                                // request delivered this response.
                                NutsGameSDK.init(context);
                                NutsGameSDK.CheckInit(context,1);
                                // 打点统计登录SDK
                                Map<String, Object> eventValue = new HashMap<String, Object>();
                                eventValue.put("NutsToken","NutsTokenSuccess");
                                AppsFlyerLib.getInstance().a(context,"NutsToken",eventValue);
                            }
                            // A debug mark of 1 turns debug logging on; any other value, such as 0
                            // or 2, turns it off.
                            if (nutsSDKInit.getData().getDebugMark() == 1){
                                NutsLogger.isDebug = true;
                            }else {
                                NutsLogger.isDebug = false;
                            }
                            // The callback fires before icons and the user-center JSON are stored,
                            // so code run from it can still read the previous values.
                            if (mNutsInitCallback != null){
                                mNutsInitCallback.initComplete(true);
                            }
                            try {
                                SdkPreferences.setIconBig(nutsSDKInit.getData().getIconBig());
                                SdkPreferences.setIconSmall(nutsSDKInit.getData().getIconSmall());
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            // The whole parsed response is re-serialized with Gson under
                            // "NUTS_USER_BEAN" only when it has a component list; otherwise the
                            // earlier saved JSON stays.
                            if (nutsSDKInit.getData().getUserCenterComponentList() != null){
                                NutsSharePrefence nutsSharePrefence = new NutsSharePrefence(context);
                                Gson gson = new Gson();
                                String initJson = gson.toJson(nutsSDKInit);
                                nutsSharePrefence.saveString("NUTS_USER_BEAN",initJson);
                            }
                        }
                    }else {
                        if (mNutsInitCallback != null){
                            mNutsInitCallback.initComplete(false);
                        }
                    }
                }else if (mNutsInitCallback != null){
                    mNutsInitCallback.initComplete(false);
                }
            }
        });
    }

    /**
     * Replaces any earlier init callback; passing null stops results from being reported.
     */
    public static void setNutsInitCallback(NutsInitCallbak nutsInitCallback) {
        mNutsInitCallback = nutsInitCallback;
    }

    /**
     * 动态申请权限
     * @param permissionCallback 回调
     * @param Permission 权限
     */
    public static void showPermissionRequest(Activity activity, String Permission, PermissionCallback permissionCallback){
        // Stores the callback first so the permission screen can find it. A missing permission
        // launches that screen with request code 0; a granted one calls onAgree at once.
        // Exceptions are printed, and the callback is not called.
        mPermissionCallback = permissionCallback;
        try {
            PermissionChecker mChecker = new PermissionChecker(activity);
            Log.d("PermissionsChecker", "检查是否同意这个权限:" + mChecker.lacksPermission(Permission));
            if (mChecker.lacksPermission(Permission)){
                PermissionsActivity.startForResult(activity, 0, Permission);
            }else {
                mPermissionCallback.onAgree();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * NUTS 支付
     */
    public static synchronized void startNutsPay(final Activity activity, String serviceID, String ext, NutsPayCallback nutsPayCallback) {
        // Overwrites the pay callback, service id and game extra, reports Track_NUts_Pay, then
        // opens the pay screen with action "NutsUIPay". Product type is whatever was stored last.
        setSMS_Message("Diamond");
        // 支付结果回调
        mNutsPayCallback = nutsPayCallback;
        SdkPreferences.setServiceId(serviceID);
        SdkPreferences.setGameExt(ext);
        // 打点
        Track_Pay(activity,"Track_NUts_Pay");
        Intent NutsPayIntent = new Intent(activity, NutsPayActivity.class);
        NutsPayIntent.setAction("NutsUIPay");
        activity.startActivity(NutsPayIntent);
    }
    /**
     * NUTS 支付
     */
    public static synchronized void startNutsPay(final Activity activity, String serviceID, String product_type, String ext, NutsPayCallback nutsPayCallback) {
        // An empty type selects "diamond" and the month-card constant is stored as given; any
        // other value, such as "gold", leaves the previous product type in place.
        if (StringUtils.isEmpty(product_type)){
            SdkPreferences.setProductType("diamond");
        }
        if (!StringUtils.isEmpty(product_type) && product_type.equals(NutsConstant.monthCard)){
            SdkPreferences.setProductType(product_type);
        }
        startNutsPay(activity, serviceID, ext, nutsPayCallback);
    }

    /**
     * Only the preference changes; SDKConfig row "1" picks up the language on the next successful
     * server init.
     */
    public static void updateLang(String lang) {
        SdkPreferences.setLanguage(lang);
    }

    public static void setNutsPayCountry(String countryCode) {
        SdkPreferences.setPayCountry(countryCode);
    }

    /**
     * Shows the exit dialog. The callback method names come from the bind prompt: bind() maps to
     * the "exit" button and exits, while the "cancel" button or dismissing the dialog both report
     * cancel.
     */
    public static void ExitGame(final Activity activity,final ExitCallBack exitCallBack){
        ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.show(activity.getWindow().getDecorView(),LocalStrings.getInstance().getString("exitmessage"),LocalStrings.getInstance().getString("exit"),LocalStrings.getInstance().getString("cancel"));
        confirmDialog.setDialogCallback(new NutsDialogCallback() {
            @Override
            public void bind() {
                exitCallBack.exit();
            }

            @Override
            public void inGame() {
                exitCallBack.cancel();
            }

            @Override
            public void onCancel() {
                exitCallBack.cancel();
            }
        });
    }

    /**
     * A stored ticket opens the account settings screen. With no row, the login screen opens. A
     * ticketless row opens the login screen only when marked logged out, and otherwise does
     * nothing.
     */
    public static synchronized void showUserCenter(Activity activity){
        UserConfig NutsUserConfig = ConfigStore.getInstance().table(UserConfig.class).get("1");
        if (NutsUserConfig == null){
            NutsGameUtils.showLoginActivity(activity);
        }else {
            if (NutsUserConfig.getTicket() != null){
                Intent accountIntent = new Intent(activity, NutsLoginActivity.class);
                Bundle accountBundle = new Bundle();
                accountBundle.putString("NUTS_USER_SETTING","NUTS_USER_SETTING");
                accountIntent.putExtras(accountBundle);
                activity.startActivity(accountIntent);
            }else {
                if(NutsUserConfig.isLogout())
                    NutsGameUtils.showLoginActivity(activity);
            }
        }
    }

    public static synchronized void showUserCenter(Activity activity, NutsSDKCallback nutaSDKCallback) {
        // Same decisions as the one-argument overload, but first stores the callback that the
        // account screens report to.
        mNutaSDKCallback = nutaSDKCallback;
        UserConfig NutsUserConfig = ConfigStore.getInstance().table(UserConfig.class).get("1");
        if (NutsUserConfig == null){
            NutsGameUtils.showLoginActivity(activity);
        }else {
            if (NutsUserConfig.getTicket() != null){
                Intent accountIntent = new Intent(activity, NutsLoginActivity.class);
                Bundle accountBundle = new Bundle();
                accountBundle.putString("NUTS_USER_SETTING","NUTS_USER_SETTING");
                accountIntent.putExtras(accountBundle);
                activity.startActivity(accountIntent);
            }else {
                if(NutsUserConfig.isLogout())
                    NutsGameUtils.showLoginActivity(activity);
            }
        }
    }

    /**
     * Sets the switch-account flag, logs out of Facebook and opens the login screen; the stored
     * UserConfig is left as it is.
     */
    public static synchronized void switchAccount(Activity activity, NutsSDKCallback nutsSDKCallback) {
        mNutaSDKCallback = nutsSDKCallback;
        NutsConstant.switchAccount = true;
        // facebook 登出
        if (!FacebookSdk.isInitialized())
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
        LoginManager.getInstance().logOut();
        // 进入nuts登录
        NutsGameUtils.showLoginActivity(activity);
    }

    /**
     * Stored text the pay screens read; the pay overloads reset it to "Diamond" or to a product
     * id.
     */
    public static void setSMS_Message(String message){
        SdkPreferences.setSmsMessage(message);
    }

    /**
     * Re-checks every stored order id. After 30000 ms the ids read at the start are removed from
     * the stored list if there were 15 or more of them. Ids added during those 30 seconds stay.
     */
    public void CheckPayAlls(Activity activity){
        try {
            // Each stored entry is a map whose "orderid" value is re-checked through CheckPay.
            List<Map<String, Object>> orders = NutsSharePrefence.getInfo(activity, "NutsOrderid");
            Log.d("CheckPay","订单号"+orders);
            if (orders != null){
                for (int i=0;i < orders.size();i++){
                    String s = (String) orders.get(i).get("orderid");
                    CheckPay(activity,s);
                }
                final List<Map<String, Object>> finalOrders = orders;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (finalOrders.size() >=15){
                            List<Map<String, Object>> stored = NutsSharePrefence.getInfo(activity,"NutsOrderid");
                            // Entries are matched by Map equality, so a later entry with the same
                            // content as an old one is removed as well.
                            stored.removeAll(finalOrders);
                            NutsSharePrefence.saveInfo(activity,"NutsOrderid",stored);
                        }
                    }
                },1000*30);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Needs a stored PayConfig row. It stores this order id as the saved reference, sets up
     * billing and queries pending purchases 1000 ms later. The saved reference is one value, so
     * after checking orders A then B it holds B when both delayed queries run.
     */
    private void CheckPay(final Activity activity, final String Orderid){
        final PayConfig payConfig = ConfigStore.getInstance().table(PayConfig.class).get("1");
        if (payConfig != null){
            SdkPreferences.setSavedReferenceId(Orderid);
            GooglePayManager.getInstance(activity,payConfig,false).setup(null);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    GooglePayManager.getInstance(activity,payConfig,false).queryPendingPurchases();
                }
            },1000*1);
        }
    }

    /**
     * NUts 支付
     * activity 上下文
     * serviceID 服务ID
     * product_id 产品ID
     * payType 支付类型
     * ext 游戏传参
     */
    public static synchronized void startNutsPay(final Activity activity,String serviceID, String product_id, final String payType,
                                                 String ext, final NutsPayCallback nutsPayCallback) {
        // 支付主动监测
        new NutsSharePrefence(activity).saveString("onStop","onStart");
        // Before this, an "onStop" preference is set to "onStart" for pay monitoring. Any payType
        // other than "PAY_NUTS" is tracked as a Google payment, and for PAY_NUTS the product id
        // replaces "Diamond" as the SMS text.
        setSMS_Message("Diamond");
        // 支付结果回调
        mNutsPayCallback = nutsPayCallback;
        SdkPreferences.setServiceId(serviceID);
        // NUTS 支付打点
        if (payType.equals("PAY_NUTS")){
            setSMS_Message(product_id);
            Track_Pay(activity,"Track_NUts_Pay");
        }else {
            Track_Pay(activity,"Track_Google_Pay");
        }
        try {
            // Starts the balance-price-order chain without reopening a screen; an exception,
            // including a missing singleton, reaches the pay callback through onFail.
            getInstance().getUserBlan(activity,serviceID,product_id,ext,payType,false);
        }catch (Exception e){
            e.printStackTrace();
            mNutsPayCallback.onFail(e.toString());
        }
    }

    /**
     * Chain: the stored ticket is required, then balance, then product price, then either the
     * in-SDK pay screen (PAY_NUTS) or a Google order id. For "PAY_GOOGLE" with code 1 at each
     * step, PayConfig is saved with the order id and GooglePayActivity opens.
     */
    public void getUserBlan(final Activity activity, final String serviceID, final String product_id, final String ext, final String Paytype, final boolean reopenPayScreen){
        NutsGameUtils.showProgrssDialog(activity,false, LocalStrings.getInstance().getString("42"));
        // 从本地获取用户信息
        final UserConfig NutsUserConfig = ConfigStore.getInstance().table(UserConfig.class).get("1");
        // With no stored row or no ticket the pay callback gets "未登录" and no request is sent.
        if(NutsUserConfig != null && NutsUserConfig.getTicket() != null){
            // 获取用户余额
            getInstance().UserBlance(new ResultCallback() {
                @Override
                public void onError(Exception e) {
                    NutsGameSDK.mNutsPayCallback.onFail(e.toString());
                    NutsGameUtils.hideProgressDialog();
                    NutsToast.getInstence().ToastShow(activity, LocalStrings.getInstance().getString("nuts_service_err"),4);
                }
                @Override
                public void onSuccess(String s) {
                    if (!StringUtils.isEmpty(s)){
                       final BlanceBean blanceBean = (BlanceBean) NutsGameUtils.getInstance().StringToBaen(s,BlanceBean.class);
                            if (blanceBean.getCode() == 1){
                                // A fresh PayConfig is built, so the saved row does not keep
                                // earlier fields; the PAY_NUTS path saves it without an order id.
                                final PayConfig payConfig = new PayConfig();
                                payConfig.setId("1");
                                payConfig.setBlance(blanceBean.getData());
                                // 获取用户支付价格
                                getInstance().getPruductInfo(new ResultCallback() {
                                    @Override
                                    public void onError(Exception e) {
                                        NutsGameSDK.mNutsPayCallback.onFail(e.toString());
                                        NutsGameUtils.hideProgressDialog();
                                        NutsToast.getInstence().ToastShow(activity, LocalStrings.getInstance().getString("nuts_service_err"),4);
                                    }
                                    @Override
                                    public void onSuccess(String s) {
                                        if (!StringUtils.isEmpty(s)){
                                            // The dialog is hidden once a non-empty price body
                                            // arrives, before its code is checked.
                                            NutsGameUtils.hideProgressDialog();
                                            PayPriceBean payPrice = (PayPriceBean) NutsGameUtils.getInstance().StringToBaen(s,PayPriceBean.class);
                                            if (payPrice.getCode() == 1){
                                                if (payPrice.getData() != null){
                                                    payConfig.setPrice(payPrice.getData().getPrice());
                                                    payConfig.setGameExt(ext);
                                                    // The product id is stored as the reference id; a
                                                    // Google order id is added only in the other branch.
                                                    payConfig.setReferenceId(product_id);
                                                    payConfig.setServiceId(serviceID);
                                                    payConfig.setTicket(NutsUserConfig.getTicket());
                                                    // PAY_NUTS saves the config and opens the in-SDK pay
                                                    // screen. When reopenPayScreen is true, the current
                                                    // activity is instead restarted with action
                                                    // "ResActivity".
                                                    if (Paytype != null && Paytype.equals("PAY_NUTS")){
                                                        ConfigStore.getInstance().table(PayConfig.class).save(payConfig);
                                                        NutsConstant.isGooglePay = false;
                                                        if (reopenPayScreen){
                                                            Intent currentIntent = activity.getIntent();
                                                            currentIntent.setAction("ResActivity");
                                                            activity.finish();
                                                            activity.startActivity(currentIntent);
                                                        }else {
                                                            Intent intent = new Intent(activity, NutsPayActivity.class);
                                                            activity.startActivity(intent);
                                                        }
                                                    }else {
                                                        // 获取订单ID
                                                        NutsGameSDK.getInstance().getapplyGoogleIap(new ResultCallback() {
                                                            @Override
                                                            public void onError(Exception e) {
                                                                NutsGameSDK.mNutsPayCallback.onFail(e.toString());
                                                                NutsGameUtils.hideProgressDialog();
                                                                NutsToast.getInstence().ToastShow(activity, LocalStrings.getInstance().getString("nuts_service_err"),4);
                                                            }
                                                            @Override
                                                            public void onSuccess(String s) {
                                                                if (!StringUtils.isEmpty(s)){
                                                                    PayOrderID payOrderID = (PayOrderID) NutsGameUtils.getInstance().StringToBaen(s,PayOrderID.class);
                                                                    if (payOrderID.getCode() == 1 && payOrderID.getData() != null){
                                                                        NutsGameUtils.hideProgressDialog();
                                                                        // 获取订单号
                                                                        payConfig.setOrderid(String.valueOf(payOrderID.getData().getTransactionId()));
                                                                        ConfigStore.getInstance().table(PayConfig.class).save(payConfig);
                                                                        // A type other than "PAY_NUTS" and "PAY_GOOGLE"
                                                                        // still gets an order and a saved PayConfig, but no
                                                                        // pay screen opens.
                                                                        if (Paytype != null && Paytype.equals("PAY_GOOGLE")){
                                                                            NutsConstant.isGooglePay = true;
                                                                            Intent intent = new Intent(activity, GooglePayActivity.class);
                                                                            activity.startActivity(intent);
                                                                            activity.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);

                                                                        }
                                                                    }else {
                                                                        // The failure text is the code followed by
                                                                        // "getapplyGoogleIap", e.g. code 5 gives
                                                                        // "5getapplyGoogleIap".
                                                                        NutsGameSDK.mNutsPayCallback.onFail(payOrderID.getCode()+"getapplyGoogleIap");
                                                                        NutsGameUtils.hideProgressDialog();
                                                                        NutsGameUtils.showServiceInfo(activity,payOrderID.getCode());
                                                                    }
                                                                }
                                                            }
                                                        },NutsUserConfig.getTicket(),product_id,serviceID,ext);
                                                    }
                                                }else {
                                                    NutsGameSDK.mNutsPayCallback.onFail("result.getData() == null");
                                                    NutsGameUtils.hideProgressDialog();
                                                    NutsToast.getInstence().ToastShow(activity, LocalStrings.getInstance().getString("nuts_service_err"),4);
                                                }
                                            }else {
                                                NutsGameSDK.mNutsPayCallback.onFail("result.getCode() (getPruductInfo)");
                                                NutsGameUtils.hideProgressDialog();
                                                NutsGameUtils.showServiceInfo(activity, payPrice.getCode());
                                            }
                                        }
                                    }
                                },NutsUserConfig.getTicket(),product_id);
                            }else {
                                NutsGameUtils.hideProgressDialog();
                                NutsGameSDK.mNutsPayCallback.onFail("result.getCode() (getBlance)");
                                NutsToast.getInstence().ToastShow(activity, LocalStrings.getInstance().getString("nuts_service_err"),3);
                             }
                    }
                }
            },NutsUserConfig.getTicket());
        }else {
            mNutsPayCallback.onFail("未登录");
            NutsGameUtils.hideProgressDialog();
            NutsToast.getInstence().ToastShow(activity, "请先登录", 2);
        }
    }

    /**
     * The first activity passed creates the helper; later calls return it and ignore their
     * argument until setGoogleSupportNull clears it.
     */
    public static GoogleSupport getGoogleSupport(Activity activityGooglePay){
        if (googleCalls == null){
            Log.d("GoogleCalls",googleCalls+"");
            googleCalls = new GoogleSupport(activityGooglePay);
        }
        return googleCalls;
    }

    public static void setGoogleSupportNull(){
        googleCalls = null;
    }

    /**
     * 请求方法接口
     */

    public void Register(ResultCallback resultCallback,String account, String passwd, String promo){
        mNutsAPI.backendSignup(resultCallback, account,passwd,promo);
    }

    /**
     * Asks the backend whether the account already exists.
     */
    public void regAccount(ResultCallback resultCallback,String account){
        mNutsAPI.backendAccountExist(resultCallback,account);
    }

    public void Login(ResultCallback resultCallback,String account, String passwd){
        mNutsAPI.backendSignin(resultCallback, account, passwd);
    }

    /**
     * Confirms an email binding with the ticket and the emailed code.
     */
    public void BindEmail(ResultCallback resultCallback,String ticket, String email, String code){
        mNutsAPI.backendVerifyEmailByCode(resultCallback, ticket,email,code);
    }

    public void BackendResetPasswordByCode(ResultCallback resultCallback,String email, String code, String passwd){
        mNutsAPI.backendResetPasswordByCode(resultCallback, email,code, passwd);
    }

    public void BackendResetPasswordEmailSend(ResultCallback resultCallback,String email){
        mNutsAPI.backendResetPasswordEmailSend(resultCallback, email);
    }

    /**
     * Requests an email code for binding, sent with the current ticket.
     */
    public void getEmialCode(ResultCallback resultCallback,String ticket,String email){
        mNutsAPI.backendBindEmail(resultCallback, ticket,email);
    }

    public void PushLog(String log){
    }


    public void BindNuts (ResultCallback resultCallback, String oauthId, String passwd,
                          String account, String oauthSource){
        // Binds a third-party id to a backend account with its password.
        mNutsAPI.bindThirdAccount(resultCallback, oauthId, passwd,account,oauthSource);
    }

    public void FacebookBindNuts(ResultCallback resultCallback, String oauthId, String passwd,
                                 String account, String oauthSource){
        // Same arguments as BindNuts, but uses the client's time-stamped bind request.
        mNutsAPI.bindThirdAccountWithTime(resultCallback, oauthId, passwd,account,oauthSource);
    }

    public void UserBlance(ResultCallback resultCallback, String ticket){
        // Balance query that getUserBlan runs first in the pay chain.
        mNutsAPI.balance(resultCallback, ticket);
    }

    public void PushInvite(ResultCallback resultCallback, String ticket,String receiver){
        mNutsAPI.pushInvite(resultCallback, ticket, receiver);
    }

    public void InviteBonus(ResultCallback resultCallback, String ticket,int bonusLevel){
        mNutsAPI.inviteBonus(resultCallback, ticket, bonusLevel);
    }

    public void InviteInfo(ResultCallback resultCallback, String ticket){
        mNutsAPI.inviteInfo(resultCallback, ticket);
    }

    public void GuestLogin(ResultCallback resultCallback, String device){
        // Guest login keyed by the given device string.
        mNutsAPI.oauthLogin(resultCallback, device);
    }

    public void GuestInfo(ResultCallback resultCallback, String ticket,String oauthId, String oauthSource){
        mNutsAPI.oauthAccount(resultCallback, ticket, oauthId, oauthSource);
    }

    public void getPruductInfo(ResultCallback resultCallback, String ticket,String product_id){
        // Price query that getUserBlan runs after the balance.
        mNutsAPI.productInfo(resultCallback, ticket, product_id);
    }

    public void getapplyGoogleIap(ResultCallback resultCallback, String ticket,String product_id,
                                  String serviceID, String ext){
        // Order request for the Google purchase; its transaction id becomes PayConfig's order id.
        mNutsAPI.applyGoogleIap(resultCallback, ticket,product_id,serviceID,ext);
    }

    public void ThirdProductList(ResultCallback resultCallback){
        mNutsAPI.thirdProductList(resultCallback);
    }

    public void PushLog(ResultCallback resultCallback ,String log){
        // Logs are sent only for a stored user id above 1000; at 1000 or below nothing is sent and
        // the callback is not called.
        int userid = SdkPreferences.getUserId();
        if (userid > 1000){
            mNutsAPI.pushLog(resultCallback,userid,log);
        }
    }

    public void NUtsBindFacebook(ResultCallback resultCallback,String oauthId, String ticket, String oauthSource){
        // Binds a Facebook or other third-party id to the account identified by the ticket.
        mNutsAPI.accountBindThird(resultCallback, oauthId,ticket,oauthSource);
    }

    public void NotifyGoogle(ResultCallback resultCallback, String purchase){
        // Sends a purchase string to the backend's Google purchase notification request.
        mNutsAPI.googleIapNotify(resultCallback, purchase);
    }
}
