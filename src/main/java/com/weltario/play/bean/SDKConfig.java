/*
 * Mutable settings record saved as JSON by field name, so the underscore names are the stored keys
 * too.
 */
package com.weltario.play.bean;

/**
 * The game's SDK settings, stored as ConfigStore row "1".
 */
public class SDKConfig {
    /**
     * ConfigStore.save builds the row key from this field by reflection, so it must be "1" to
     * match get("1").
     */
    private String id;
    private String app_id;
    private String app_key;
    private String app_language;
    private String appsFlyerKey;
    private String token;
    private int guest_cuont;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getApp_key() {
        return app_key;
    }

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }

    public String getApp_language() {
        return app_language;
    }

    public void setApp_language(String app_language) {
        this.app_language = app_language;
    }

    public String getAppsFlyerKey() {
        return appsFlyerKey;
    }

    public void setAppsFlyerKey(String appsFlyerKey) {
        this.appsFlyerKey = appsFlyerKey;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Only a setter exists, yet the value is still stored and restored, because Gson reads fields,
     * not accessors.
     */
    public void setGuest_cuont(int guest_cuont) {
        this.guest_cuont = guest_cuont;
    }
}
