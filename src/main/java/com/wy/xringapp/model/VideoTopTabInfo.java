/*
 * Video category tab: a display name and its typeId.
 */
package com.wy.xringapp.model;

public class VideoTopTabInfo {

    private String name;
    private String typeId;

    public String getName() {
        return name;
    }

    public String getTypeId() {
        return typeId;
    }
}
