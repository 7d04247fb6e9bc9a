package com.weltario.play.callback;

import android.os.Bundle;

/**
 * Outcome of an SDK action: success with a Bundle, cancel, or failure without detail.
 */
public interface NutsSDKCallback {
    void onSuccess(Bundle data);

    void onCancel();

    void onFail();
}
