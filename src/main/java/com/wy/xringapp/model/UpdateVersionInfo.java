/*
 * Update response: an int code plus a VersionInfo payload.
 */
package com.wy.xringapp.model;

public class UpdateVersionInfo {

    private int code;
    private VersionInfo data;

    public int getCode() {
        return code;
    }

    public VersionInfo getData() {
        return data;
    }
}
