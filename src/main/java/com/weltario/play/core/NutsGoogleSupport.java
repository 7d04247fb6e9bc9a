package com.weltario.play.core;

import android.app.Activity;

/**
 * Google sign-in support, made once per SDK by NutsGameSDK.getGoogleSupport for an activity.
 */
public class NutsGoogleSupport {
    private final Activity activity;

    public NutsGoogleSupport(Activity activity) {
        this.activity = activity;
    }
}
