/*
 * Gives an exit prompt two outcomes, exit or cancel, neither with data.
 */
package com.weltario.play.callback;

public interface ExitCallBack {
    void exit();

    void cancel();
}
