// Stand-in for FileDownloader's OnMoveDownloadFileListener (not served by any registry), written
// for this project: only the members this app calls.
package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;

/** Result of FileDownloader.move; called on the main thread. */
public interface OnMoveDownloadFileListener {

    void onMoveDownloadFileSuccess(DownloadFileInfo downloadFileInfo);

    /** downloadFileInfo is null when the downloader holds no task for the url. */
    void onMoveDownloadFileFailed(DownloadFileInfo downloadFileInfo, Exception failReason);
}
