package com.lanrevan.data;

/**
 * The payment server's URL: the system property lanrevan.api.url when set, else the SDK's own.
 */
public class ApiUrlProvider {
    public static String getDefaultApiUrl() {
        return System.getProperty("lanrevan.api.url", "https://pay.lanrevan.example/api");
    }
}
