/*
 * Checks a named permission for this activity against the running process's pid and uid, so the
 * answer is about the app itself and not about some caller.
 */
package com.weltario.play.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * 类说明：权限检查
 */
public class PermissionChecker {
    private final Activity activity;

    public PermissionChecker(Activity activity) {
        this.activity = activity;
    }

    /** True when the app does not hold the permission. */
    public boolean lacksPermission(String permission) {
        return activity.checkPermission(permission, Process.myPid(), Process.myUid())
                != PackageManager.PERMISSION_GRANTED;
    }
}
