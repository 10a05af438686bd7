/*
 * Init reply whose data object carries the access token, the two login-button flags, icons, a
 * component list and a nested FacebookConfig. All of these are read-only through getters.
 */
package com.weltario.play.bean;

import java.util.List;

/**
 * Reply of the SDK init request.
 */
public class SDKInit extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Fields the reply leaves out keep Java defaults: false for the two flags, 0 for debugMark,
     * and null for every reference, the list included.
     */
    public static class DataBean {
        private String accessToken;
        private String style_version;
        private boolean showFacebookLogin;
        private boolean showGoogleLogin;
        private String facebookFanpage;
        private int debugMark;
        private String iconBig;
        private String iconSmall;
        private List<String> userCenterComponentList;
        /**
         * This is the same class that is stored as a ConfigStore row, so saving this object
         * directly uses its own id field as the row key.
         */
        private FacebookConfig facebookShareInviteInfo;

        public String getAccessToken() {
            return accessToken;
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

        public int getDebugMark() {
            return debugMark;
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

        public FacebookConfig getFacebookShareInviteInfo() {
            return facebookShareInviteInfo;
        }
    }
}
