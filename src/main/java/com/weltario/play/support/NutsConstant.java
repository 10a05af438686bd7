/*
 * Mutable static flags shared by the SDK's classes within one process. They live only in memory,
 * so every flag goes back to its initial value when the process restarts.
 */
package com.weltario.play.support;

/**
 * Process-wide SDK flags.
 */
public class NutsConstant {
    /** Product type of the month-card tab. */
    public static final String monthCard = "month_card";
    /** Login style from the server's init: standard (EN), full (VI) or lite (AR). */
    public static boolean loginWithEN = true;
    public static boolean loginWithVI = false;
    public static boolean loginWithAR = false;
    public static boolean isLoginShow = false;
    public static boolean isNUtsBindFacebook = false;
    public static boolean isNUtsPayOnSucess = false;
    public static boolean isGooglePay = false;
    public static boolean switchAccount = false;
}
