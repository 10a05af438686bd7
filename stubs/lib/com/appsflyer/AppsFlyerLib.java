// Stand-in for the AppsFlyer attribution SDK's AppsFlyerLib, with the short method names the SDK
// calls: a(Application, devKey) starts it, a(Context, event, values) logs an event. It sends
// nothing; it keeps the dev key and every event it was given, for a test to read.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    /** The dev key of the last start; null before any. */
    public String devKey;
    /** Event names in the order they were logged. */
    public final List<String> events = new ArrayList<String>();
    /** The values of the latest event of each name. */
    public final Map<String, Map<String, Object>> eventValues = new HashMap<String, Map<String, Object>>();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public synchronized void a(Application application, String devKey) {
        this.devKey = devKey;
    }

    public synchronized void a(Context context, String event, Map<String, Object> values) {
        events.add(event);
        eventValues.put(event, values == null ? null : new HashMap<String, Object>(values));
    }
}
