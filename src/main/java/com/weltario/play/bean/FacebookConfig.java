/*
 * Plain holder of eight share and invite strings plus the row id, with a getter and setter for
 * each. ConfigStore turns it into JSON by field name, so if a field is renamed, rows saved before
 * read back with that field null.
 */
package com.weltario.play.bean;

/**
 * Facebook share and invite texts: as the server's init sends them, and stored as ConfigStore row "1".
 */
public class FacebookConfig {
    /**
     * ConfigStore.save reads this field by reflection to build the row key, so it must hold "1"
     * for the row to be found by get("1"). A null id is saved under a key ending in "null".
     */
    private String id;
    /**
     * The share fields and the invite fields are set independently: filling one group leaves the
     * other as it was, which is null in a new object.
     */
    private String facebookShareTitle;
    private String facebookShareDescription;
    private String facebookShareImage;
    private String facebookShareLink;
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

    public String getFacebookInviteTitle() {
        return facebookInviteTitle;
    }

    public void setFacebookInviteTitle(String facebookInviteTitle) {
        this.facebookInviteTitle = facebookInviteTitle;
    }

    public String getFacebookInviteDescription() {
        return facebookInviteDescription;
    }

    public void setFacebookInviteDescription(String facebookInviteDescription) {
        this.facebookInviteDescription = facebookInviteDescription;
    }

    public String getFacebookInviteImage() {
        return facebookInviteImage;
    }

    public void setFacebookInviteImage(String facebookInviteImage) {
        this.facebookInviteImage = facebookInviteImage;
    }

    public String getFacebookInviteLink() {
        return facebookInviteLink;
    }

    public void setFacebookInviteLink(String facebookInviteLink) {
        this.facebookInviteLink = facebookInviteLink;
    }
}
