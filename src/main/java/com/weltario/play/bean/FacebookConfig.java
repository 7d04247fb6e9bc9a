/*
 * Holds the Facebook share and invite texts plus the action value, kept as one row under id "1".
 * Its field names match SDKInit.FacebookShareInviteInfo one to one, so the server's init values
 * can be copied across field by field. Only the share fields, id, TAG and bitmapLocal have getters
 * here; the invite fields have setters only.
 */
package com.weltario.play.bean;

/**
 * Facebook share and invite texts from the server's init, and the action NutsFacebookActivity
 * takes (TAG), stored as row "1".
 */
public class FacebookConfig {
    /**
     * Row key; the stored record uses "1".
     */
    private String id;
    /**
     * The action NutsFacebookActivity takes.
     */
    private String TAG;
    /**
     * Kept as a string alongside the texts.
     */
    private String bitmapLocal;
    private String facebookShareTitle;
    private String facebookShareDescription;
    private String facebookShareImage;
    /**
     * Share values mirror the same-named getters of SDKInit.FacebookShareInviteInfo.
     */
    private String facebookShareLink;
    /**
     * Invite values are written here with setters only.
     */
    private String facebookInviteTitle;
    private String facebookInviteDescription;
    private String facebookInviteImage;
    private String facebookInviteLink;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTAG() {
        return TAG;
    }

    public void setTAG(String TAG) {
        this.TAG = TAG;
    }

    public String getBitmapLocal() {
        return bitmapLocal;
    }

    public void setBitmapLocal(String bitmapLocal) {
        this.bitmapLocal = bitmapLocal;
    }

    public String getFacebookShareTitle() {
        return facebookShareTitle;
    }

    public void setFacebookShareTitle(String facebookShareTitle) {
        this.facebookShareTitle = facebookShareTitle;
    }

    public String getFacebookShareDescription() {
        return facebookShareDescription;
    }

    public void setFacebookShareDescription(String facebookShareDescription) {
        this.facebookShareDescription = facebookShareDescription;
    }

    public String getFacebookShareImage() {
        return facebookShareImage;
    }

    public void setFacebookShareImage(String facebookShareImage) {
        this.facebookShareImage = facebookShareImage;
    }

    public String getFacebookShareLink() {
        return facebookShareLink;
    }

    public void setFacebookShareLink(String facebookShareLink) {
        this.facebookShareLink = facebookShareLink;
    }

    public void setFacebookInviteTitle(String facebookInviteTitle) {
        this.facebookInviteTitle = facebookInviteTitle;
    }

    public void setFacebookInviteDescription(String facebookInviteDescription) {
        this.facebookInviteDescription = facebookInviteDescription;
    }

    public void setFacebookInviteImage(String facebookInviteImage) {
        this.facebookInviteImage = facebookInviteImage;
    }

    public void setFacebookInviteLink(String facebookInviteLink) {
        this.facebookInviteLink = facebookInviteLink;
    }
}
