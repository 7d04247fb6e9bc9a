package com.weltario.play.callback;

/**
 * Three outcomes of a dialog, none with data: cancel, bind, or go in game.
 */
public interface NutsDialogCallback {
    void onCancel();

    void bind();

    void inGame();
}
