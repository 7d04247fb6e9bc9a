// Stand-in for AIHelp's support chat SDK: logs, under tag "AIHelp", what each call gets.
package com.ljoy.chatbot.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;

public class ELvaChatServiceSdk {

    public static void init(Activity activity, String appKey, String domain, String appId) {
        Log.i("AIHelp", "init appKey=" + appKey + " domain=" + domain + " appId=" + appId);
    }

    public static void setSDKLanguage(String language) {
        Log.i("AIHelp", "setSDKLanguage " + language);
    }

    /**
     * Opens no screen, unlike the SDK's showElva and showFAQs, which open its chat and FAQ pages.
     */
    public static void showElva(String title, String userId, String message, String flag, HashMap<String, Object> map) {
        Log.i("AIHelp", "showElva title=" + title + " userId=" + userId + " message=" + message + " flag=" + flag + " " + map);
    }

    public static void setServerId(String serverId) {
        Log.i("AIHelp", "setServerId " + serverId);
    }

    public static void showFAQs(String faqId, String userId, HashMap<String, Object> map) {
        Log.i("AIHelp", "showFAQs faqId=" + faqId + " userId=" + userId + " " + map);
    }
}
