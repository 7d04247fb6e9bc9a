package com.weltario.play.support;

/**
 * Flags and keys shared by the SDK's screens and flows.
 */
public class NutsConstant {
    /** Intent extra of GooglePayActivity: the item type, "inapp" or "subs". */
    public static final String GOOGLE_PAY_TYPE = "GOOGLE_PAY_TYPE";
    /** Preference key: true once the server credited the last Google purchase. */
    public static final String exchange = "NUTS_EXCHANGE";
    /** The product id of the month card, whose item type startNutsPay keeps. */
    public static final String monthCard = "monthCard";

    public static boolean isGooglePay = false;
    public static boolean isLoginShow = false;
    public static boolean isNUtsBindFacebook = false;
    public static boolean switchAccount = false;

    /** The login flow the server's style_version chose: lite AR, standard EN, full VI. */
    public static boolean loginWithAR = true;
    public static boolean loginWithEN = false;
    public static boolean loginWithVI = false;
}
