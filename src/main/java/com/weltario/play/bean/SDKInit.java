/*
 * Maps the server's init answer: SucessBean's code and message plus a data object with the access
 * token, debug mark, login style, login-button flags, fan page, icons, user-center components and
 * the Facebook texts. data is null when the answer has none, so callers need to check code and
 * data first. FacebookShareInviteInfo uses the same field names as FacebookConfig, which lets the
 * texts be copied into the stored row one to one.
 */
package com.weltario.play.bean;

import java.util.List;

/**
 * The server's answer to the init request.
 */
public class SDKInit extends SucessBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Token string from the server, held separately from the app key.
         */
        private String accessToken;
        /**
         * Int flag from the server; this class gives no meaning for its values.
         */
        private int debugMark;
        /** lite, standard or full: the login flow to use. */
        private String style_version;
        /**
         * The two flags say whether the Facebook and Google login buttons should be offered.
         */
        private boolean showFacebookLogin;
        private boolean showGoogleLogin;
        private String facebookFanpage;
        private String iconBig;
        private String iconSmall;
        /**
         * List of component names for the user center; null when the answer omits it.
         */
        private List<String> userCenterComponentList;
        /**
         * Nested object, null when the answer has no Facebook section.
         */
        private FacebookShareInviteInfo facebookShareInviteInfo;

        public String getAccessToken() {
            return accessToken;
        }

        public int getDebugMark() {
            return debugMark;
        }

        public String getStyle_version() {
            return style_version;
        }

        public boolean isShowFacebookLogin() {
            return showFacebookLogin;
        }

        public boolean isShowGoogleLogin() {
            return showGoogleLogin;
        }

        public String getFacebookFanpage() {
            return facebookFanpage;
        }

        public String getIconBig() {
            return iconBig;
        }

        public String getIconSmall() {
            return iconSmall;
        }

        public List<String> getUserCenterComponentList() {
            return userCenterComponentList;
        }

        public FacebookShareInviteInfo getFacebookShareInviteInfo() {
            return facebookShareInviteInfo;
        }
    }

    /**
     * Read-only holder for the server's share and invite texts; each getter has a same-named
     * setter in FacebookConfig.
     */
    public static class FacebookShareInviteInfo {
        private String facebookShareTitle;
        private String facebookShareDescription;
        private String facebookShareImage;
        private String facebookShareLink;
        private String facebookInviteTitle;
        private String facebookInviteDescription;
        private String facebookInviteImage;
        private String facebookInviteLink;

        public String getFacebookShareTitle() {
            return facebookShareTitle;
        }

        public String getFacebookShareDescription() {
            return facebookShareDescription;
        }

        public String getFacebookShareImage() {
            return facebookShareImage;
        }

        public String getFacebookShareLink() {
            return facebookShareLink;
        }

        public String getFacebookInviteTitle() {
            return facebookInviteTitle;
        }

        public String getFacebookInviteDescription() {
            return facebookInviteDescription;
        }

        public String getFacebookInviteImage() {
            return facebookInviteImage;
        }

        public String getFacebookInviteLink() {
            return facebookInviteLink;
        }
    }
}
