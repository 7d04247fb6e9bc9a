/*
 * Shows a two-button AlertDialog and forwards each outcome to the NutsDialogCallback. The callback
 * is read only when a button is pressed or the dialog is cancelled, so setDialogCallback has to
 * run before the user can answer. The dialog belongs to the Activity given at construction.
 */
package com.weltario.play.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.weltario.play.callback.NutsDialogCallback;

/**
 * A question with two buttons: the first calls bind(), the second inGame(); dismissing it with
 * back calls onCancel().
 */
public class NutsPopuDialog {
    private final Activity activity;
    /**
     * Stays null until setDialogCallback is called; showDialog itself doesn't check it.
     */
    private NutsDialogCallback callback;

    public NutsPopuDialog(Activity activity) {
        this.activity = activity;
    }

    /** parent: a view of the activity's window the dialog shows over. */
    public void showDialog(View parent, String message, String firstButton, String secondButton) {
        // Each call builds a new dialog, so calling it again shows a second one over the first.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(firstButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.bind();
                    }
                })
                .setNegativeButton(secondButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.inGame();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // A button press dismisses the dialog without cancelling it, so this never
                        // follows bind() or inGame().
                        callback.onCancel();
                    }
                })
                .show();
    }

    public void setDialogCallback(NutsDialogCallback callback) {
        this.callback = callback;
    }
}
