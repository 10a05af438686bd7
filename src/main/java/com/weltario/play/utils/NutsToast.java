/*
 * Shows a toast at once through one eagerly created shared instance. A type of 1 maps to
 * LENGTH_LONG, and every other value, including 0 or negatives, maps to LENGTH_SHORT.
 */
package com.weltario.play.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 类说明：SDK 提示. Type 1 is a message for the player (welcome, config) and stays longer; the
 * other types (notices, warnings, errors) are short.
 */
public class NutsToast {
    private static final NutsToast mNutsToast = new NutsToast();

    public static NutsToast getInstence() {
        return mNutsToast;
    }

    public void ToastShow(Context context, String message, int type) {
        Toast.makeText(context, message, type == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
