/*
 * Backend endpoint addresses, each built by appending a path to one base address.
 */
package com.wy.xringapp.tools;

/**
 * 后台接口地址（与 PostDataHandler 同一后台）
 */
public class URLUtils {

    /**
     * Every endpoint below is rooted here, so changing this one value moves all of them together.
     */
    private static final String BASE = "https://ringapp.example/api";

    /**
     * The vrbt addresses are constants, fixed once when the class loads, while the getter methods
     * below build the same kind of string again on each call.
     */
    public static final String unicomOrder = BASE + "/vrbt/order";
    public static final String unicomgetUserInfo = BASE + "/vrbt/getUserInfo";
    public static final String unicomSetRing = BASE + "/vrbt/setRing";
    public static final String unicomUnsubVip = BASE + "/vrbt/unsubVip";
    public static final String unicomQueryVip = BASE + "/vrbt/queryVip";

    /**
     * Each getter returns a new concatenation with the same value every time, so callers may
     * compare results with equals but not with ==.
     */
    public static String getUserInfo() {
        return BASE + "/user/getUserInfo";
    }

    public static String getVideoTab() {
        return BASE + "/video/tab";
    }

    public static String getVideoList() {
        return BASE + "/video/list";
    }

    public static String getVideoRecordSetNum() {
        return BASE + "/video/recordSetNum";
    }

    public static String getVideoSetNum() {
        return BASE + "/video/setNum";
    }

    public static String getBindMobileSetId() {
        return BASE + "/user/bindMobileSetId";
    }

    public static String getMobile_video_ring_log() {
        return BASE + "/log/mobileVideoRing";
    }

    public static String getActiveReadPush() {
        return BASE + "/push/read";
    }

    public static String getActiveGetPush() {
        return BASE + "/push/get";
    }

    public static String getDeletePublishRing() {
        return BASE + "/publish/deleteRing";
    }

    public static String getDeletePublishVideo() {
        return BASE + "/publish/deleteVideo";
    }
}
