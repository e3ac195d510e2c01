/*
 * Sends form POSTs and opens download streams over HttpURLConnection, with 10 s connect and 30 s
 * read timeouts. Every URL first passes through toServer, so one system property can point all
 * traffic at another server.
 */
package com.wy.xringapp.tools;

import com.wy.xringapp.handle.PostDataHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Map;

public class HttpTools {

    /**
     * With the system property xring.server set (e.g. http://127.0.0.1:18080), a request keeps its
     * path and query and goes to that server instead of the scheme, host and port written in the
     * code; unset, the URL is used as written.
     */
    public static String toServer(String url) {
        String server = System.getProperty("xring.server");
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        URI uri = URI.create(url);
        String query = uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery();
        // A server value ending in "/" loses that slash, so path "/x/y" and query "p=1" yield
        // server + "/x/y?p=1"; any fragment is not carried over.
        return server.replaceAll("/+$", "") + uri.getRawPath() + query;
    }

    /**
     * POST 表单
     *
     * @return 返回内容，失败返回 "-1"
     */
    public static String submitPostData(String url, Map<String, String> params) {
        try {
            // Content-Length comes from the encoded byte count, which differs from the character
            // count for non-ASCII text.
            byte[] body = PostDataHandler.getRequestData(params, "utf-8").toString().getBytes("utf-8");
            HttpURLConnection conn = (HttpURLConnection) new URL(toServer(url)).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Content-Length", String.valueOf(body.length));
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // A non-200 status and an IO error both give "-1", and the error body is not read.
                return "-1";
            }
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            // copyStream closes the response stream once the body is copied.
            FileCopyUtil.copyStream(conn.getInputStream(), result);
            return result.toString("utf-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "-1";
        }
    }

    public static InputStream getHttpFile(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(toServer(url)).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        // No status check here: HttpURLConnection throws IOException for 4xx and 5xx responses,
        // and the caller must close the returned stream.
        return conn.getInputStream();
    }
}
