/*
 * Three no-argument outcomes; none of them carries data from the dialog.
 */
package com.weltario.play.callback;

/**
 * The two-button dialog's answer: first button, second button, or dismissed.
 */
public interface NutsDialogCallback {
    void bind();

    void inGame();

    void onCancel();
}
