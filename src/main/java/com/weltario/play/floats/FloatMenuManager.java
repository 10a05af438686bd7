/*
 * Eager singleton that builds a text button in code and adds it directly to the WindowManager as
 * an overlay at the top-left. The added view is remembered, so repeated calls don't stack buttons.
 */
package com.weltario.play.floats;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.weltario.play.activity.NutsLoginActivity;
import com.weltario.play.support.LocalStrings;

/**
 * 类说明：浮标. A small button floating over the app; a tap opens the user center (the login
 * screen with NUTS_USER_SETTING), which is the login screen while nobody is logged in.
 */
public class FloatMenuManager {
    private static final FloatMenuManager mFloatMenuManager = new FloatMenuManager();
    private View floatView;

    public static FloatMenuManager getInstance() {
        return mFloatMenuManager;
    }

    /** Shows the button once; a later call while it is shown does nothing. */
    public void startFloatView(final Context appContext) {
        // A view that was created but is no longer attached, such as one removed from the window,
        // is replaced by a new button.
        if (floatView != null && floatView.isAttachedToWindow()) {
            return;
        }
        TextView button = new TextView(appContext);
        button.setText(LocalStrings.getInstance().getString("nuts_float_menu"));
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.parseColor("#CC2E7D32"));
        button.setPadding(24, 16, 24, 16);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(appContext, NutsLoginActivity.class);
                intent.putExtra("NUTS_USER_SETTING", "NUTS_USER_SETTING");
                // Required because the context here is not an activity, and starting an activity
                // from such a context needs a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
            }
        });
        // Android O and later reject TYPE_PHONE for apps and require TYPE_APPLICATION_OVERLAY.
        // Both types need the draw-over-other-apps permission, or the window manager refuses the
        // view. FLAG_NOT_FOCUSABLE keeps key input going to the app's own window beneath the
        // button.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE)).addView(button, params);
        floatView = button;
    }
}
