/*
 * One boolean tells success or failure; no reason is passed.
 */
package com.weltario.play.callback;

/**
 * Told whether the log out succeeded.
 */
public interface LogOutCallback {
    void onResult(boolean success);
}
