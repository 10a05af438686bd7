/*
 * A static flag, not kept in ConfigStore, so every new process starts with it false.
 */
package com.weltario.play.bean;

/**
 * Process-wide login flags.
 */
public class OtherConfig {
    /**
     * While true, runLogin reports the login at once without the bind-reminder count.
     */
    public static boolean isGoogleLogin = false;

    public static void setIsGoogleLogin(boolean isGoogleLogin) {
        OtherConfig.isGoogleLogin = isGoogleLogin;
    }
}
