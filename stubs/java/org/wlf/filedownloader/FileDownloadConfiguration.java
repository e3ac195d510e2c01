// Stand-in for FileDownloader's FileDownloadConfiguration (not served by any registry), written
// for this project: only the members this app calls are public.
package org.wlf.filedownloader;

import android.content.Context;

import java.io.File;

/** Settings for FileDownloader.init, made with Builder. */
public class FileDownloadConfiguration {
    final Context context;
    final String fileDownloadDir;
    final int downloadTaskSize;
    final int retryDownloadTimes;
    final boolean debugMode;
    final int connectTimeout;

    private FileDownloadConfiguration(Builder builder) {
        this.context = builder.context;
        this.fileDownloadDir = builder.fileDownloadDir != null ? builder.fileDownloadDir
                : new File(builder.context.getFilesDir(), "file_downloader").getAbsolutePath();
        this.downloadTaskSize = builder.downloadTaskSize;
        this.retryDownloadTimes = builder.retryDownloadTimes;
        this.debugMode = builder.debugMode;
        this.connectTimeout = builder.connectTimeout;
    }

    public static class Builder {
        private final Context context;
        private String fileDownloadDir;
        private int downloadTaskSize = 2;
        private int retryDownloadTimes = 0;
        private boolean debugMode;
        private int connectTimeout = 15000;

        public Builder(Context context) {
            Context app = context.getApplicationContext();
            this.context = app != null ? app : context;
        }

        /** The default folder downloads are saved in (a folder under getFilesDir() if not set). */
        public Builder configFileDownloadDir(String fileDownloadDir) {
            this.fileDownloadDir = fileDownloadDir;
            return this;
        }

        /** How many tasks download at once (at least 1). */
        public Builder configDownloadTaskSize(int downloadTaskSize) {
            this.downloadTaskSize = Math.max(1, downloadTaskSize);
            return this;
        }

        /** How many more attempts a failed download gets (at least 0). */
        public Builder configRetryDownloadTimes(int retryDownloadTimes) {
            this.retryDownloadTimes = Math.max(0, retryDownloadTimes);
            return this;
        }

        /** When true, the downloader logs what it does under the tag "FileDownloader". */
        public Builder configDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        /** Connect (and read) timeout in milliseconds; values of 0 or less keep 15000. */
        public Builder configConnectTimeout(int connectTimeout) {
            if (connectTimeout > 0) {
                this.connectTimeout = connectTimeout;
            }
            return this;
        }

        public FileDownloadConfiguration build() {
            return new FileDownloadConfiguration(this);
        }
    }
}
