/*
 * Holds the SDK's run-wide settings and session values in static fields behind plain static
 * getters and setters, so every caller in the process sees the same values without holding an
 * instance. Nothing here loads or saves them. Apart from serverUrl, they start as null, 0 or
 * false, and each setter overwrites the last value without checks. NutsGameUtils.initLanguage
 * fills the language from the stored config only while it is still empty.
 */
package com.weltario.play.support;

/**
 * The SDK's state for this run: keys, token, language, the logged-in user and the order in
 * progress. serverUrl is the Nuts server's address, a setting that the host points at its server.
 */
public class NutsSDKConfig {
    /**
     * Read once, when the class is first loaded, from the system property nuts.server.url. Setting
     * that property later has no effect, so a changed address has to go through setServerUrl.
     */
    private static String serverUrl = System.getProperty("nuts.server.url", "");
    /**
     * clientId and clientKey are written only together, through setClientidKey, so a caller that
     * changes one has to pass the other again.
     */
    private static String clientId;
    private static String clientKey;
    /**
     * Stays null until setToken is called.
     */
    private static String token;
    private static String language;
    /**
     * Reads 0 until setUserid is called.
     */
    private static int userid;
    private static boolean appsFlyerMessage;
    private static boolean createRoleMessage;
    private static String serviceID;
    private static String expram;
    private static String itemTypy;
    private static String SMS_Message;
    private static String nutsPayCountry;
    /**
     * Both login flags start as false, so neither is on until its setter turns it on.
     */
    private static boolean isShowFacebookLogin;
    private static boolean isShowGoogleLogin;
    private static String facebookFanpage;
    private static String logoBigUrl;
    private static String logoSmallUrl;

    public static String getServerUrl() {
        return serverUrl;
    }

    public static void setServerUrl(String serverUrl) {
        NutsSDKConfig.serverUrl = serverUrl;
    }

    public static void setClientidKey(String clientId, String clientKey) {
        NutsSDKConfig.clientId = clientId;
        NutsSDKConfig.clientKey = clientKey;
    }

    public static String getClientId() {
        return clientId;
    }

    public static String getClientKey() {
        return clientKey;
    }

    public static String getToken() {
        return token;
    }

    /**
     * Replaces the token outright; a null passed here is stored, and getToken then returns null.
     */
    public static void setToken(String token) {
        NutsSDKConfig.token = token;
    }

    public static String getLanguage() {
        return language;
    }

    /**
     * Any value is kept as given. initLanguage fills the language only when it is null or blank,
     * so a value set here always wins over the stored config.
     */
    public static void setLanguage(String language) {
        NutsSDKConfig.language = language;
    }

    public static int getUserid() {
        return userid;
    }

    public static void setUserid(int userid) {
        NutsSDKConfig.userid = userid;
    }

    public static boolean isAppsFlyerMessage() {
        return appsFlyerMessage;
    }

    public static void setAppsFlyerMessage(boolean appsFlyerMessage) {
        NutsSDKConfig.appsFlyerMessage = appsFlyerMessage;
    }

    public static boolean isCreateRoleMessage() {
        return createRoleMessage;
    }

    public static void setCreateRoleMessage(boolean createRoleMessage) {
        NutsSDKConfig.createRoleMessage = createRoleMessage;
    }

    public static String getServiceID() {
        return serviceID;
    }

    public static void setServiceID(String serviceID) {
        NutsSDKConfig.serviceID = serviceID;
    }

    public static String getExpram() {
        return expram;
    }

    public static void setExpram(String expram) {
        NutsSDKConfig.expram = expram;
    }

    public static String getItemTypy() {
        return itemTypy;
    }

    public static void setItemTypy(String itemTypy) {
        NutsSDKConfig.itemTypy = itemTypy;
    }

    public static String getSMS_Message() {
        return SMS_Message;
    }

    public static void setSMS_Message(String SMS_Message) {
        NutsSDKConfig.SMS_Message = SMS_Message;
    }

    public static String getNutsPayCountry() {
        return nutsPayCountry;
    }

    public static void setNutsPayCountry(String nutsPayCountry) {
        NutsSDKConfig.nutsPayCountry = nutsPayCountry;
    }

    public static boolean isShowFacebookLogin() {
        return isShowFacebookLogin;
    }

    public static void setIsShowFacebookLogin(boolean isShowFacebookLogin) {
        NutsSDKConfig.isShowFacebookLogin = isShowFacebookLogin;
    }

    public static boolean isShowGoogleLogin() {
        return isShowGoogleLogin;
    }

    public static void setIsShowGoogleLogin(boolean isShowGoogleLogin) {
        NutsSDKConfig.isShowGoogleLogin = isShowGoogleLogin;
    }

    public static String getFacebookFanpage() {
        return facebookFanpage;
    }

    public static void setFacebookFanpage(String facebookFanpage) {
        NutsSDKConfig.facebookFanpage = facebookFanpage;
    }

    public static String getLogoBigUrl() {
        return logoBigUrl;
    }

    public static void setLogoBigUrl(String logoBigUrl) {
        NutsSDKConfig.logoBigUrl = logoBigUrl;
    }

    public static String getLogoSmallUrl() {
        return logoSmallUrl;
    }

    public static void setLogoSmallUrl(String logoSmallUrl) {
        NutsSDKConfig.logoSmallUrl = logoSmallUrl;
    }
}
