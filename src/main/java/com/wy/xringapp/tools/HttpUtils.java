/*
 * Sends HTTP requests through one shared AsyncHttpClient with a 30-second timeout. Each relative
 * path is turned into a full address with HttpTools.toServer, and responses arrive asynchronously
 * through the handler passed in.
 */
package com.wy.xringapp.tools;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

/**
 * 封装的http请求
 */

public class HttpUtils {

    /**
     * Static and shared by all callers, so setTimeOut changes the timeout for every later request.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    static {
        // 30 * 1000 = 30000 milliseconds.
        client.setTimeout(30 * 1000);
    }

    private static HttpUtils instance;

    /**
     * Synchronized lazy creation. The instance is needed only for setTimeOut, because the request
     * methods are static.
     */
    public synchronized static HttpUtils getInstance() {
        if (instance == null) {
            instance = new HttpUtils();
        }
        return instance;
    }

    /**
     * 设置超时时间
     *
     * @param outtime
     */
    public void setTimeOut(int outtime) {
        client.setTimeout(outtime);
    }

    public static void post(Context context, String path, RequestParams params, JsonHttpResponseHandler responseHandler) {
        client.post(context, HttpTools.toServer(path), params, responseHandler);
    }

    public static void post(Context context, String path, RequestParams params, TextHttpResponseHandler textHttpResponseHandler) {
        client.post(context, HttpTools.toServer(path), params, textHttpResponseHandler);
    }

    public static void get(Context context, String path, RequestParams params, TextHttpResponseHandler textHttpResponseHandler) {
        client.get(context, HttpTools.toServer(path), params, textHttpResponseHandler);
    }
}
