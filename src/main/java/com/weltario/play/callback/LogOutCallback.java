/*
 * Reports whether a log-out worked; NutsUserFragment picks its toast text by this flag.
 */
package com.weltario.play.callback;

public interface LogOutCallback {
    void onResult(boolean success);
}
