package com.weltario.play.bean;

public class OtherConfig {
    /** Set by the login flows: runLogin then reports success at once, without the counters. */
    public static boolean isGoogleLogin = false;

    public static void setIsGoogleLogin(boolean isGoogleLogin) {
        OtherConfig.isGoogleLogin = isGoogleLogin;
    }
}
