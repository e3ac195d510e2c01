/*
 * Response made of a string code plus a plain list of strings.
 */
package com.wy.xringapp.model;

import java.util.List;

public class HotRingInfo {

    private String code;
    private List<String> data;

    public String getCode() {
        return code;
    }

    public List<String> getData() {
        return data;
    }
}
