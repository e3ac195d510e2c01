/*
 * Login response: a string code plus the UserInfo payload.
 */
package com.wy.xringapp.model;

public class LoginInfo {

    private String code;
    private UserInfo data;

    public String getCode() {
        return code;
    }

    public UserInfo getData() {
        return data;
    }
}
