/*
 * Keeps an activity and a NutsDialogCallback. Each call to show builds a fresh AlertDialog whose
 * two buttons and cancel all go to the callback field as it stands when the player answers, not as
 * it stood when show ran.
 */
package com.weltario.play.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.weltario.play.callback.NutsDialogCallback;

/**
 * 类说明：两个按钮的确认框. The first button calls bind(), the second inGame(), back or a touch
 * outside onCancel(). The callback may be set after show().
 */
public class ConfirmDialog {
    private final Activity activity;
    private NutsDialogCallback dialogCallback;

    public ConfirmDialog(Activity activity) {
        this.activity = activity;
    }

    public void setDialogCallback(NutsDialogCallback dialogCallback) {
        this.dialogCallback = dialogCallback;
    }

    /** Shown over the anchor's window, i.e. the activity's. */
    public void show(View anchor, String message, String first, String second) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(first, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The field is read at tap time, which lets setDialogCallback come after
                        // show; it still has to be set before the player answers.
                        dialogCallback.bind();
                    }
                })
                .setNegativeButton(second, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogCallback.inGame();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialogCallback.onCancel();
                    }
                })
                .create();
        // Makes a touch outside the dialog cancel it, so it reaches onCancel just like back; the
        // buttons dismiss the dialog without going through onCancel.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
