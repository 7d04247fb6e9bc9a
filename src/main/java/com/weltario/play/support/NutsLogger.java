package com.weltario.play.support;

import android.content.Context;
import android.util.Log;

/**
 * The SDK's log. Debug output appears only while isDebug is on, which the server's debugMark
 * sets; warnings and errors always appear.
 */
public class NutsLogger {
    private static final String TAG = "NutsSDK";
    public static boolean isDebug = false;

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void ShowSDKConfig(Context context) {
        d("SDKConfig: package=" + context.getPackageName() + " clientId=" + NutsSDKConfig.getClientId()
                + " language=" + NutsSDKConfig.getLanguage() + " userid=" + NutsSDKConfig.getUserid()
                + " appsFlyer=" + NutsSDKConfig.isAppsFlyerMessage()
                + " createRole=" + NutsSDKConfig.isCreateRoleMessage());
    }
}
