package com.lanrevan.data;

/**
 * Where errors are reported until the server's config names another URL.
 */
public class StatUrlProvider {
    public static String getDefaultStatUrl() {
        return "https://stat.lanrevan.example/report";
    }
}
