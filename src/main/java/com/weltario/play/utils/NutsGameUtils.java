/*
 * Static helpers that the SDK's screens share. HttpgetWtthdata makes every server GET on a new
 * thread and posts the answer to the main thread. showProgrssDialog and hideProgressDialog share
 * one static dialog slot, so only one progress dialog is up at a time. The other helpers open
 * dialogs and login screens, or read device and manifest facts. The singleton instance exists only
 * to hold the Gson used by StringToBaen.
 */
package com.weltario.play.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.weltario.play.activity.NutsLoginActivity;
import com.weltario.play.bean.TrackingBean;
import com.weltario.play.callback.NutsDialogInfoCallback;
import com.weltario.play.callback.ResultCallback;
import com.weltario.play.support.LocalStrings;
import com.weltario.play.support.NutsLogger;
import com.weltario.play.support.SdkPreferences;
import com.weltario.play.support.TrackingReporter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * 类说明：SDK 工具 (server requests, dialogs, screens, device checks)
 */
public class NutsGameUtils {
    /** The server prefix that the system property nuts.api.url replaces when it is set. */
    private static final String API_PREFIX = "https://api.gameservice.example";
    private static final NutsGameUtils mNutsGameUtils = new NutsGameUtils();
    /**
     * One slot for the whole process: a second show replaces the first, and hide clears it, which
     * also releases the activity the dialog holds.
     */
    private static ProgressDialog mProgressDialog;
    private final Gson gson = new Gson();

    public static NutsGameUtils getInstance() {
        return mNutsGameUtils;
    }

    /** The JSON text as an object of the class; null when it is not JSON of it. */
    public Object StringToBaen(String json, Class c) {
        try {
            // Any parse failure, such as JSON of another shape, ends as null, and a null json also
            // comes back as null, so callers must check.
            return gson.fromJson(json, c);
        } catch (Exception e) {
            NutsLogger.w(e.toString());
            return null;
        }
    }

    /**
     * GET of the url with the parameters sorted by key and URL-encoded (null values left out), on
     * a background thread. The body goes to onSuccess, an I/O error or a non-2xx answer to onError,
     * both on the main thread.
     */
    public static void HttpgetWtthdata(String url, Map params, final ResultCallback callback) {
        // When the property is set, the API_PREFIX part of the url is replaced with the property's
        // value and the path is kept; urls that don't start with the prefix are left as they are.
        String base = System.getProperty("nuts.api.url");
        if (base != null && url.startsWith(API_PREFIX)) {
            url = base + url.substring(API_PREFIX.length());
        }
        StringBuilder query = new StringBuilder();
        try {
            // The TreeMap copy sorts the keys, so the same parameters always give the same query
            // text; the keys must be mutually comparable and non-null, or the copy throws. For
            // example, {b=2, a="x y"} gives "?a=x+y&b=2".
            for (Object item : new TreeMap(params).entrySet()) {
                Map.Entry entry = (Map.Entry) item;
                if (entry.getValue() != null) {
                    // The first pair that is kept starts with "?" and every later one with "&"; if
                    // every value is null, the url gets no query at all.
                    query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8"))
                            .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
            }
        } catch (IOException e) {
            // UTF-8 is always supported, so this only turns the checked exception into an
            // unchecked one.
            throw new IllegalStateException(e);
        }
        final String requestUrl = url + query;
        // Created on the calling thread but bound to the main looper, so the callbacks land on the
        // main thread whichever thread made the call.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
                    // Allows 15 seconds for connecting and 15 for reading; either timeout throws
                    // and ends in onError.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    int code = connection.getResponseCode();
                    // A non-2xx answer becomes an IOException, so it reaches onError with a
                    // message such as "HTTP 404"; its body is never read.
                    if (code < 200 || code > 299) {
                        connection.disconnect();
                        throw new IOException("HTTP " + code);
                    }
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        body.write(buffer, 0, n);
                    }
                    in.close();
                    // The whole body is buffered and decoded as UTF-8 before it is posted,
                    // whatever charset the server names.
                    final String result = body.toString("UTF-8");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } catch (final Exception e) {
                    // Every failure, a bad url included, is posted the same way, so exactly one of
                    // the two callbacks runs for each request.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    /** Replaces the progress dialog shown before, if any. */
    public static void showProgrssDialog(Activity activity, boolean cancelable, String msg) {
        // Hiding first leaves only one dialog in the slot, so an earlier dialog is dismissed when
        // a second request starts.
        hideProgressDialog();
        // A finishing activity can't show a dialog; the slot is then left empty, so a later
        // hideProgressDialog does nothing.
        if (activity.isFinishing()) {
            return;
        }
        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setMessage(msg);
        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.show();
    }

    public static void hideProgressDialog() {
        if (mProgressDialog != null) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                // The activity's window is already gone.
                NutsLogger.w(e.toString());
            }
            // Cleared even when dismiss fails, so the slot never keeps a dialog whose window is
            // gone.
            mProgressDialog = null;
        }
    }

    /**
     * Back and outside touches don't close it; its one button always reports true to the callback
     * and closes the dialog.
     */
    public static void showInfoDialog(Activity activity, String msg, String button, final NutsDialogInfoCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onResult(true);
                    }
                })
                .show();
    }

    /** Tells the player that the server refused the request, with the server's code. */
    public static void showServiceInfo(Activity activity, int code) {
        // The code is appended straight after the localized text with no space between them, e.g.
        // a text ending in ": " and code 503 give "...: 503".
        NutsToast.getInstence().ToastShow(activity, LocalStrings.getInstance().getString("nuts_service_refused") + code, 4);
    }

    /** The manifest's application meta-data value as text; null when absent. */
    public static String getMeta(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Numeric or boolean meta-data comes back through String.valueOf, e.g. an integer 5 as
            // "5"; an app with no meta-data block gives null.
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Loads the SDK texts; one English text file serves SdkPreferences' language, whichever it is. */
    public static void initLanguage(Context context) {
        LocalStrings.getInstance().load(context.getApplicationContext());
    }

    /**
     * Records whether Google Play services are installed and, when the app carries Google's
     * advertising-id client, the advertising id (read off the main thread).
     */
    public static void CheckSupportGoogle(final Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            SdkPreferences.setGoogleServicesMissing(false);
        } catch (PackageManager.NameNotFoundException e) {
            SdkPreferences.setGoogleServicesMissing(true);
            // Without Play services, the advertising id is never looked up and keeps whatever
            // value it had.
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Called through reflection, so the SDK runs even when the app lacks the ads
                    // library; a missing class is only logged, and the id stays unset. The lookup
                    // runs on this worker thread because it blocks.
                    Object info = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                            .getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
                    SdkPreferences.setAdvertisingId((String) info.getClass().getMethod("getId").invoke(info));
                } catch (Exception e) {
                    NutsLogger.w("GoogleAdsID: " + e);
                }
            }
        }).start();
    }

    /** Keeps the SDK event under "CheckInit" and reports it to the tracking server. */
    public static void savaSDKEnentInto(Context context, int type) {
        // The event type is stored before the report goes out, so it is kept even if the report
        // fails.
        new NutsSharePrefence(context).saveString("CheckInit", String.valueOf(type));
        TrackingBean bean = new TrackingBean();
        bean.setActionId(UUID.randomUUID().toString());
        // Whole seconds since the epoch, e.g. 12345 ms gives 12.
        bean.setTime(System.currentTimeMillis() / 1000);
        bean.setMachineId(DeviceUtils.getMachineId(context));
        bean.setUserid(SdkPreferences.getUserId());
        bean.setTrackData(String.valueOf(type));
        bean.setAction("Track_SDK_Event");
        TrackingReporter.report(bean);
    }

    public static void showLoginActivity(Activity activity) {
        activity.startActivity(new Intent(activity, NutsLoginActivity.class));
    }

    /** "ACCOUNT_LIST" shows the stored accounts; any other type opens that page of the login screen. */
    public static void showBind(Activity activity, String type) {
        // The constant comes first, so a null type causes no error and opens the login screen with
        // a null "type" extra.
        if ("ACCOUNT_LIST".equals(type)) {
            new AccountDialog(activity);
        } else {
            Intent intent = new Intent(activity, NutsLoginActivity.class);
            intent.putExtra("type", type);
            activity.startActivity(intent);
        }
    }
}
