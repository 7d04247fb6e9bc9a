package com.weltario.play.callback;

import android.os.Bundle;

/**
 * Payment outcome: success with a Bundle of data, cancel, or failure with a message.
 */
public interface NutsPayCallback {
    void onSuccess(Bundle data);

    void onCancel();

    void onFail(String msg);
}
