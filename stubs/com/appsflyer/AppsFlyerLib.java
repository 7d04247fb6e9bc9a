// Stand-in for AppsFlyer's tracking library (ad attribution): logs, under tag "AppsFlyer", what it gets.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static AppsFlyerLib instance;

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        Log.i("AppsFlyer", "init key=" + key + " listener=" + (listener != null));
        return this;
    }

    public void startTracking(Context context, String key) {
        Log.i("AppsFlyer", "startTracking key=" + key);
    }

    /**
     * Only logs the event, whereas the real AppsFlyer library sends it to its servers.
     */
    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i("AppsFlyer", "trackEvent " + eventName + " " + eventValues);
    }
}
