/*
 * Gives the same id on every call for this install: ANDROID_ID when the system has one, and
 * otherwise a UUID stored under "NUTS_MACHINE_ID".
 */
package com.weltario.play.utils;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * 类说明：设备唯一码: the device's ANDROID_ID, or, where it has none, a random id made once and
 * kept in the app's preferences.
 */
public class DeviceUtils {
    public static String getMachineId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!StringUtils.isEmpty(id)) {
            return id;
        }
        // The stored id is used only while ANDROID_ID is empty, so a device whose ANDROID_ID
        // appears later switches to that value.
        NutsSharePrefence prefence = new NutsSharePrefence(context);
        id = prefence.loadString("NUTS_MACHINE_ID");
        if (StringUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            prefence.saveString("NUTS_MACHINE_ID", id);
        }
        return id;
    }
}
