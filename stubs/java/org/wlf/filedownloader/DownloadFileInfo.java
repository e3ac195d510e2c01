// Stand-in for FileDownloader's DownloadFileInfo (not served by any registry), written for this
// project: only the members this app calls are public.
package org.wlf.filedownloader;

import java.io.File;

/** One download task kept by FileDownloader: where it saves and how far it got. */
public class DownloadFileInfo {
    static final int STATUS_WAITING = 1;
    static final int STATUS_PREPARING = 2;
    static final int STATUS_PREPARED = 3;
    static final int STATUS_DOWNLOADING = 4;
    static final int STATUS_PAUSED = 5;
    static final int STATUS_COMPLETED = 6;
    static final int STATUS_FAILED = 7;

    final String url;
    volatile String fileDir;
    volatile String fileName;
    volatile long fileSize = -1;
    volatile long downloadedSize;
    volatile int status;

    DownloadFileInfo(String url, String fileDir, String fileName) {
        this.url = url;
        this.fileDir = fileDir;
        this.fileName = fileName;
    }

    /** The total size in bytes, or -1 while the server has not told it. */
    public long getFileSizeLong() {
        return fileSize;
    }

    /** The bytes saved so far. */
    public long getDownloadedSizeLong() {
        return downloadedSize;
    }

    File getFile() {
        return new File(fileDir, fileName);
    }

    File getTempFile() {
        return new File(fileDir, fileName + ".temp");
    }
}
