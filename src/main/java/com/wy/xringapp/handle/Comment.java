package com.wy.xringapp.handle;

/**
 * 签名与渠道参数。The maker's keys are not in this repository: these are plain placeholders,
 * used alike by the app and the backend stand-in (stubs/backend), which checks the sign.
 */
public class Comment {
    public static final String appkey = "xring-app";
    public static final String secret = "xring-placeholder-secret";
    public static final String channelCode = "wy";
    public static final String cpid = "xring-cpid";
    public static final String price = "600";
    public static final String videoCpid = "xring-video-cpid";
}
