/*
 * A short-lived screen that startForResult opens with the permissions to ask for. It asks once,
 * routes the outcome to NutsGameSDK's permission callback, and returns RESULT_OK or
 * RESULT_CANCELED to the starting activity under that activity's request code. The caller's code
 * is used only for the activity result; the system permission request always uses REQUEST_CODE.
 */
package com.weltario.play.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.weltario.play.support.NutsGameSDK;

/**
 * 类说明：动态申请权限. Asks Android for the permissions, tells NutsGameSDK's permission callback
 * onAgree() when all are granted and onRefuse() otherwise, then finishes.
 */
public class PermissionsActivity extends Activity {
    private static final String EXTRA_PERMISSIONS = "com.weltario.play.permission.PERMISSIONS";
    private static final int REQUEST_CODE = 0;

    public static void startForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when the activity is recreated, so the system dialog is not requested a second
        // time while the first request's answer is still due.
        if (savedInstanceState == null) {
            String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissions, REQUEST_CODE);
            } else {
                // Before Android 6 every permission in the manifest is granted at install.
                answer(true);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Starts as true only when there is at least one result, so an empty result, which the
        // system gives for an interrupted request, counts as refused. With results {GRANTED,
        // DENIED} the loop ends false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        answer(granted);
    }

    private void answer(boolean granted) {
        if (granted) {
            NutsGameSDK.getNutsPermissionCallback().onAgree();
        } else {
            NutsGameSDK.getNutsPermissionCallback().onRefuse();
        }
        setResult(granted ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
