/*
 * info only builds a short toast; the caller must call show() on it.
 */
package com.weltario.play.view.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts of the SDK screens.
 */
public class Toasty {

    public static Toast info(Context context, CharSequence message) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }
}
