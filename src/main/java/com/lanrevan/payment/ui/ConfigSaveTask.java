/*
 * Saves the stat and API URLs to the "LanreVan" ConfigStore along with a fixed version number and
 * the current time, and copies that time into PayController.configVersionTime.
 * PayController.saveConfig posts it to the UI thread, and initConfig reads the same keys back.
 */
package com.lanrevan.payment.ui;

import android.app.Activity;

import com.lanrevan.core.common.ConfigStore;
import com.lanrevan.sdk.TimeUtils;

class ConfigSaveTask implements Runnable {
    private final Activity activity;
    private final String apiUrl;
    private final String statUrl;

    /**
     * Takes statUrl before apiUrl, the same order as saveConfig's parameters.
     */
    ConfigSaveTask(Activity activity, String statUrl, String apiUrl) {
        this.activity = activity;
        this.statUrl = statUrl;
        this.apiUrl = apiUrl;
    }

    @Override
    public void run() {
        ConfigStore.init(this.activity, "LanreVan");
        ConfigStore.putInt("version", 100038002);
        ConfigStore.putString("LanreVan_statUrl", this.statUrl);
        ConfigStore.putString("LanreVan_apiUrl", this.apiUrl);
        PayController.configVersionTime = TimeUtils.getCurrentTime();
        // The key must stay spelled exactly as initConfig reads it, or the stored time always
        // reads back as 0.
        ConfigStore.putInt("LanreVan_verionTime", PayController.configVersionTime);
        ConfigStore.commit();
    }
}
