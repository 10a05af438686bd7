package com.lanrevan.sdk;

/**
 * Time in seconds, the unit of the config's save time.
 */
public class TimeUtils {
    public static int getCurrentTime() {
        return (int) (System.currentTimeMillis() / 1000);
    }
}
