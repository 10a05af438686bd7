/*
 * One boolean answer; no other data from the dialog is passed.
 */
package com.weltario.play.callback;

/**
 * The info dialog's answer.
 */
public interface NutsDialogInfoCallback {
    void onResult(boolean ok);
}
