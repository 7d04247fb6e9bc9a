/*
 * Receives a request's outcome: the response text on success, or the exception on failure.
 */
package com.weltario.play.callback;

public interface JsonCallback {
    void onSuccess(String result);

    void onFailure(Exception ex);
}
