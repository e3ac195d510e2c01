/*
 * Video list response: a string code plus the ShortVideoInfo list.
 */
package com.wy.xringapp.model;

import java.util.List;

public class ShortVideoResultInfo {

    private String code;
    private List<ShortVideoInfo> data;

    public String getCode() {
        return code;
    }

    public List<ShortVideoInfo> getData() {
        return data;
    }
}
