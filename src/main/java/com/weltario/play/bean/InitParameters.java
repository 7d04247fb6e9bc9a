/*
 * Carries the keys a game supplies at start-up as plain strings. appId, appKey, appsflyerKey and
 * language correspond to SDKConfig's app_id, app_key, appsFlyerKey and app_language. The three
 * AIHelp values have no counterpart in SDKConfig.
 */
package com.weltario.play.bean;

/**
 * What a game hands to NutsGameSDK.SDKInitialize: its Nuts, AppsFlyer and AIHelp keys and the
 * language.
 */
public class InitParameters {
    /**
     * Paired with appKey to identify the game to the Nuts server.
     */
    private String appId;
    private String appKey;
    private String appsflyerKey;
    /**
     * Language setting passed in by the game.
     */
    private String language;
    /**
     * The AIHelp key, domain and app id travel together here.
     */
    private String aihelpAppkey;
    private String aihelpDomain;
    private String aihelpAppID;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppsflyerKey() {
        return appsflyerKey;
    }

    public void setAppsflyerKey(String appsflyerKey) {
        this.appsflyerKey = appsflyerKey;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getAihelpAppkey() {
        return aihelpAppkey;
    }

    public void setAihelpAppkey(String aihelpAppkey) {
        this.aihelpAppkey = aihelpAppkey;
    }

    public String getAihelpDomain() {
        return aihelpDomain;
    }

    public void setAihelpDomain(String aihelpDomain) {
        this.aihelpDomain = aihelpDomain;
    }

    public String getAihelpAppID() {
        return aihelpAppID;
    }

    public void setAihelpAppID(String aihelpAppID) {
        this.aihelpAppID = aihelpAppID;
    }
}
