package com.lanrevan.sdk;

/**
 * How the game shows the SDK's dialogs.
 */
public class DeviceInfo {
    private static boolean landscape = false;
    private static boolean cardLoadingEnabled = false;

    public static boolean isLandscape() {
        return landscape;
    }

    public static void setLandscape(boolean landscape) {
        DeviceInfo.landscape = landscape;
    }

    /** Whether a card payment shows a second progress dialog while it is sent. */
    public static boolean isCardLoadingEnabled() {
        return cardLoadingEnabled;
    }

    public static void setCardLoadingEnabled(boolean enabled) {
        cardLoadingEnabled = enabled;
    }
}
