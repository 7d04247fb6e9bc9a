/*
 * Carries the single yes-or-no outcome of an info dialog as ok.
 */
package com.weltario.play.callback;

public interface NutsDialogInfoCallback {
    void onResult(boolean ok);
}
