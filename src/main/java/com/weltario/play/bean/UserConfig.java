/*
 * Mutable login record saved as JSON by field name. Its toString prints only the type, id and
 * name.
 */
package com.weltario.play.bean;

/**
 * The logged-in user, stored as ConfigStore row "1"; one login field per user type.
 */
public class UserConfig {
    /**
     * ConfigStore.save keys the row by this field through reflection, so it must be "1" for
     * get("1") to find the user.
     */
    private String id;
    private String userType;
    /**
     * An int, so a new object reads 0 until a login sets it.
     */
    private int userID;
    private String username;
    private String userpw;
    private String ticket;
    private String nutsLogin;
    private String guestLogin;
    private String facebookLogin;
    /**
     * A plain flag kept in the same row, so a change survives a restart only after the row is
     * saved again.
     */
    private boolean logout;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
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

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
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
        // The password, the ticket and the three login fields are left out, so printing the object
        // never shows them.
        return "UserConfig{userType=" + userType + ", userID=" + userID + ", username=" + username + "}";
    }
}
