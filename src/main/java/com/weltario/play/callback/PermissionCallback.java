/*
 * Two no-argument outcomes: onAgree when the permission is granted, onRefuse otherwise.
 */
package com.weltario.play.callback;

/**
 * The answer to a permission request.
 */
public interface PermissionCallback {
    void onAgree();

    void onRefuse();
}
