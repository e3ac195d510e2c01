// Stand-in for FileDownloader's OnDetectBigUrlFileListener (not served by any registry), written
// for this project: only the members this app calls.
package org.wlf.filedownloader.listener;

/** Result of FileDownloader.detect; called on the main thread. */
public interface OnDetectBigUrlFileListener {

    /** The url has no task yet; fileSize is -1 when the server sent no Content-Length. */
    void onDetectNewDownloadFile(String url, String fileName, String saveDir, long fileSize);

    /** The downloader already holds a task for this url. */
    void onDetectUrlFileExist(String url);

    void onDetectUrlFileFailed(String url, DetectBigUrlFileFailReason failReason);

    /** Why detection failed; getMessage() describes it, getCause() holds the exception if any. */
    class DetectBigUrlFileFailReason extends Exception {
        private static final long serialVersionUID = 1L;

        public DetectBigUrlFileFailReason(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
