/*
 * Static fields with getters and setters that the SDK's classes use to pass login, pay and device
 * values between each other. Nothing is written to storage, so every value is lost with the
 * process and starts as null, 0 or false, except language. There is no locking; each field is a
 * plain static that is read and written directly.
 */
package com.weltario.play.support;

/**
 * Process-wide SDK values, kept in memory; each value has one name.
 */
public class SdkPreferences {
    /**
     * The only field with a non-null starting value; NutsGameUtils.initLanguage loads the same
     * English texts whatever language holds.
     */
    private static String language = "en";
    /**
     * Holds one combined text built from both parts: id "12" and key "ab" give "app_id:12
     * app_key:ab", and a null part appears as "null".
     */
    private static String appInfo;
    private static String accessToken;
    /**
     * 0 until a login sets it; LoginSession sets it on success, and the tracking report and the
     * LanreVan blue-coin pay read it.
     */
    private static int userId;
    private static String serviceId;
    private static String gameExt;
    private static String productType;
    /**
     * Shown above the pay text in NutsPayNcoinFragment; null there means no product line at all.
     */
    private static String productName;
    /**
     * The SMS body that the SMS pay tab sends together with the product's reference id and price.
     */
    private static String smsMessage;
    private static String payCountry;
    private static String savedReferenceId;
    private static boolean appsFlyerInitialized;
    private static boolean eventTracked;
    /**
     * Set by NutsGameUtils.CheckSupportGoogle; it is true when the Google Play services package is
     * not installed.
     */
    private static boolean googleServicesMissing;
    /**
     * Stays null until CheckSupportGoogle's background thread has read it, so an early read can
     * find null even on a device that has an id.
     */
    private static String advertisingId;
    private static boolean showFacebookLogin;
    private static boolean showGoogleLogin;
    private static String facebookFanpage;
    private static String iconBig;
    private static String iconSmall;

    public static String getLanguage() {
        return language;
    }

    public static void setLanguage(String language) {
        SdkPreferences.language = language;
    }

    public static String getAppInfo() {
        return appInfo;
    }

    public static void setAppInfo(String appId, String appKey) {
        SdkPreferences.appInfo = "app_id:" + appId + " app_key:" + appKey;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static void setAccessToken(String accessToken) {
        SdkPreferences.accessToken = accessToken;
    }

    public static int getUserId() {
        return userId;
    }

    public static void setUserId(int userId) {
        SdkPreferences.userId = userId;
    }

    public static String getServiceId() {
        return serviceId;
    }

    public static void setServiceId(String serviceId) {
        SdkPreferences.serviceId = serviceId;
    }

    public static String getGameExt() {
        return gameExt;
    }

    public static void setGameExt(String gameExt) {
        SdkPreferences.gameExt = gameExt;
    }

    public static String getProductType() {
        return productType;
    }

    public static void setProductType(String productType) {
        SdkPreferences.productType = productType;
    }

    public static String getProductName() {
        return productName;
    }

    public static void setProductName(String productName) {
        SdkPreferences.productName = productName;
    }

    public static String getSmsMessage() {
        return smsMessage;
    }

    public static void setSmsMessage(String smsMessage) {
        SdkPreferences.smsMessage = smsMessage;
    }

    public static void setPayCountry(String payCountry) {
        SdkPreferences.payCountry = payCountry;
    }

    public static String getSavedReferenceId() {
        return savedReferenceId;
    }

    public static void setSavedReferenceId(String savedReferenceId) {
        SdkPreferences.savedReferenceId = savedReferenceId;
    }

    public static boolean isAppsFlyerInitialized() {
        return appsFlyerInitialized;
    }

    public static void setAppsFlyerInit(boolean appsFlyerInitialized) {
        SdkPreferences.appsFlyerInitialized = appsFlyerInitialized;
    }

    public static boolean isEventTracked() {
        return eventTracked;
    }

    public static void setEventTracked(boolean eventTracked) {
        SdkPreferences.eventTracked = eventTracked;
    }

    public static boolean isGoogleServicesMissing() {
        return googleServicesMissing;
    }

    public static void setGoogleServicesMissing(boolean googleServicesMissing) {
        SdkPreferences.googleServicesMissing = googleServicesMissing;
    }

    public static String getAdvertisingId() {
        return advertisingId;
    }

    public static void setAdvertisingId(String advertisingId) {
        SdkPreferences.advertisingId = advertisingId;
    }

    public static boolean isShowFacebookLogin() {
        return showFacebookLogin;
    }

    public static void setShowFacebookLogin(boolean showFacebookLogin) {
        SdkPreferences.showFacebookLogin = showFacebookLogin;
    }

    public static void setShowGoogleLogin(boolean showGoogleLogin) {
        SdkPreferences.showGoogleLogin = showGoogleLogin;
    }

    public static void setFacebookFanpage(String facebookFanpage) {
        SdkPreferences.facebookFanpage = facebookFanpage;
    }

    public static void setIconBig(String iconBig) {
        SdkPreferences.iconBig = iconBig;
    }

    public static void setIconSmall(String iconSmall) {
        SdkPreferences.iconSmall = iconSmall;
    }
}
