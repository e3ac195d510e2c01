/*
 * Downloads a URL to a local file on a new background thread, streaming in 8 KB chunks and
 * reporting progress, failure or completion through a listener.
 */
package com.wy.xringapp.handle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在工作线程中下载文件
 */
public class DownloadFileHandle {

    /**
     * All three callbacks run on the download thread, not the UI thread.
     */
    public interface DownloadListener {
        void progress(int step);

        void failure();

        void complete();
    }

    public static void downloadFile(final String url, final File file, final DownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(30000);
                    // Any status other than 200 ends here, before the file or its folders are
                    // created.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        listener.failure();
                        return;
                    }
                    // -1 when the server sends no length, which suppresses progress events.
                    long total = conn.getContentLength();
                    file.getParentFile().mkdirs();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (total > 0) {
                            // Percent done, e.g. 4096 of 16384 bytes gives 25; the long arithmetic
                            // keeps done*100 from overflowing.
                            listener.progress((int) (done * 100 / total));
                        }
                    }
                    in.close();
                    out.close();
                    listener.complete();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Failure is also reported for a network or write error partway through.
                    listener.failure();
                }
            }
        }).start();
    }
}
