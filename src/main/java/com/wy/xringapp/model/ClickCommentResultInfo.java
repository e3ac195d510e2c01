/*
 * Response carrying only a string code, with no payload.
 */
package com.wy.xringapp.model;

public class ClickCommentResultInfo {

    private String code;

    public String getCode() {
        return code;
    }
}
