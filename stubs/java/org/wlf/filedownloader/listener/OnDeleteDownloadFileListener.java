// Stand-in for FileDownloader's OnDeleteDownloadFileListener (not served by any registry), written
// for this project: only the members this app calls.
package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;

/** Result of FileDownloader.delete; called on the main thread. */
public interface OnDeleteDownloadFileListener {

    void onDeleteDownloadFileSuccess(DownloadFileInfo downloadFileInfo);

    /** downloadFileInfo is null when the downloader holds no task for the url. */
    void onDeleteDownloadFileFailed(DownloadFileInfo downloadFileInfo, Exception failReason);
}
