// Stand-in for the Facebook SDK's app-event activation (obfuscated com.facebook.a.a_2.a(Activity)):
// sends nothing, only counts the activations.
package com.facebook.a;

import android.app.Activity;

public final class a_2 {
    public static int activations;

    public static synchronized void a(Activity activity) {
        activations++;
    }
}
