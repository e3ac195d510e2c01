/*
 * Release record: an int version code, a name, a description, the APK download URL and an int
 * isForced flag.
 */
package com.wy.xringapp.model;

public class VersionInfo {

    private int code;
    private String name;
    private String versionDesc;
    private String apkUrl;
    private int isForced;

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getVersionDesc() {
        return versionDesc;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public int getIsForced() {
        return isForced;
    }
}
