/*
 * Response carrying only a string code, with nothing else.
 */
package com.wy.xringapp.model;

public class InfoResult {

    private String code;

    public String getCode() {
        return code;
    }
}
