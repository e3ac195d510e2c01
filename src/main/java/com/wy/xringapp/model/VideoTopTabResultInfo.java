/*
 * Tab list response: a string code plus the VideoTopTabInfo list.
 */
package com.wy.xringapp.model;

import java.util.List;

public class VideoTopTabResultInfo {

    private String code;
    private List<VideoTopTabInfo> data;

    public String getCode() {
        return code;
    }

    public List<VideoTopTabInfo> getData() {
        return data;
    }
}
