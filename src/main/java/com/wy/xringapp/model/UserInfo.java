/*
 * User record from login; DataHandler.saveLoginInfo copies each field into preferences.
 */
package com.wy.xringapp.model;

public class UserInfo {

    private String id;
    private String userPhone;
    /**
     * The value "4" marks IMEI login, which saveLoginInfo keeps out of ACache and UserManager.
     */
    private String userLoginType;
    private String userLevel;
    private String vrbtLevel;
    private String nickName;
    private String iconUrl;

    public String getId() {
        return id;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public String getUserLoginType() {
        return userLoginType;
    }

    public String getUserLevel() {
        return userLevel;
    }

    /**
     * Only the two levels can be changed after loading.
     */
    public void setUserLevel(String userLevel) {
        this.userLevel = userLevel;
    }

    public String getVrbtLevel() {
        return vrbtLevel;
    }

    public void setVrbtLevel(String vrbtLevel) {
        this.vrbtLevel = vrbtLevel;
    }

    public String getNickName() {
        return nickName;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
