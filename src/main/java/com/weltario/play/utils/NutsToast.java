/*
 * Shows toasts through a lazily created shared instance that holds no state.
 */
package com.weltario.play.utils;

import android.content.Context;
import android.widget.Toast;

public class NutsToast {
    private static NutsToast instance;

    public static NutsToast getInstence() {
        if (instance == null) {
            instance = new NutsToast();
        }
        return instance;
    }

    /**
     * type: 1 welcome, 3 success, 4 error; an error stays longer.
     */
    public void ToastShow(Context context, String message, int type) {
        // Only type 4 gets LENGTH_LONG; any other value, such as 1 or 3, shows briefly.
        Toast.makeText(context, message, type == 4 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * Always long, whatever the message.
     */
    public void ToastShows(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
