/*
 * Holds the last account as row "1", which the login, bind, account-list and pay screens all read.
 * ticket is the session key: listPage offers the stored account only when it is set,
 * FacebookBindNuts sends it, and pay sends it or an empty string. The three login fields record
 * which kinds this account has used, and userType names the current one. toString shows only
 * userID, username, userType and logout, leaving out ticket and userpw.
 */
package com.weltario.play.bean;

/**
 * The account that last logged in, stored as row "1".
 */
public class UserConfig {
    /**
     * Row key; the account is stored under "1".
     */
    private String id;
    /**
     * Null means no usable session; the account-list page then skips the stored-account button.
     */
    private String ticket;
    /**
     * Int id; shown as the account name when username is null, and sent as text for a guest bind.
     */
    private int userID;
    private String username;
    private String userpw;
    /** NUTS_USER_NUTS, NUTS_USER_GUEST, NUTS_USER_FACEBOOK or NUTS_USER_GOOGLE. */
    private String userType;
    /**
     * A non-null value marks that this kind of login was used; listPage adds one word per set
     * field.
     */
    private String nutsLogin;
    private String guestLogin;
    private String facebookLogin;
    /**
     * Flag kept alongside the account row.
     */
    private boolean logout;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserpw() {
        return userpw;
    }

    public void setUserpw(String userpw) {
        this.userpw = userpw;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getNutsLogin() {
        return nutsLogin;
    }

    public void setNutsLogin(String nutsLogin) {
        this.nutsLogin = nutsLogin;
    }

    public String getGuestLogin() {
        return guestLogin;
    }

    public void setGuestLogin(String guestLogin) {
        this.guestLogin = guestLogin;
    }

    public String getFacebookLogin() {
        return facebookLogin;
    }

    public void setFacebookLogin(String facebookLogin) {
        this.facebookLogin = facebookLogin;
    }

    public boolean isLogout() {
        return logout;
    }

    public void setLogout(boolean logout) {
        this.logout = logout;
    }

    @Override
    public String toString() {
        // Leaves out ticket and userpw, so logging this object does not print them.
        return "UserConfig{userID=" + userID + ", username=" + username + ", userType=" + userType
                + ", logout=" + logout + "}";
    }
}
