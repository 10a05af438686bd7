package com.lanrevan.sdk;

import java.util.Vector;

/**
 * The payment server's config (set at init) and the SIM values sent with error reports.
 */
public class PayConfig2 {
    public static int countryCode = 0;
    /** Result codes that handleCallback reports to the stat URL. */
    public static Vector<Integer> reportCodes = new Vector<Integer>();
    public static String smsNumber = null;
    public static String sendImsi = null;
    public static String imsi1 = null;
    public static String imsi2 = null;
    public static ServerConfig serverConfig = new ServerConfig();

    public static class ServerConfig {
        /** 1 shows the card number note in the blue coins dialog. */
        public int scanEnabled = 0;
    }
}
