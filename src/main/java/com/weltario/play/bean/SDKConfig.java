/*
 * Keeps the game's Nuts keys, language, AppsFlyer key, access token and guest count as one row
 * under id "1". The field names match InitParameters except for the underscore style. appsFlyerKey
 * and guest_cuont each have only one accessor shown: a getter and a setter respectively.
 */
package com.weltario.play.bean;

/**
 * The SDK's settings, stored as row "1".
 */
public class SDKConfig {
    /**
     * Row key; the stored record uses "1".
     */
    private String id;
    private String app_id;
    private String app_key;
    private String app_language;
    private String appsFlyerKey;
    /**
     * A separate field from app_key, with its own getter and setter.
     */
    private String token;
    /**
     * Int count, written with setter only.
     */
    private int guest_cuont;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getApp_key() {
        return app_key;
    }

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }

    public String getApp_language() {
        return app_language;
    }

    public void setApp_language(String app_language) {
        this.app_language = app_language;
    }

    public String getAppsFlyerKey() {
        return appsFlyerKey;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setGuest_cuont(int guest_cuont) {
        this.guest_cuont = guest_cuont;
    }
}
