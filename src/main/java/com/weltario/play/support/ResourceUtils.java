/*
 * Finds a resource id by name and type in the running app's own package, so the SDK code needs no
 * compiled R constants.
 */
package com.weltario.play.support;

import android.content.Context;

/**
 * 类说明：按名字取资源 id, e.g. ("nuts_pay", "id"); 0 when the app has no such resource.
 */
public class ResourceUtils {
    public static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
