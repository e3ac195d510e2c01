// Stand-in for FileDownloader's OnRenameDownloadFileListener (not served by any registry), written
// for this project: only the members this app calls.
package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;

/** Result of FileDownloader.rename; called on the main thread. */
public interface OnRenameDownloadFileListener {

    void onRenameDownloadFileSuccess(DownloadFileInfo downloadFileInfo);

    /** downloadFileInfo is null when the downloader holds no task for the url. */
    void onRenameDownloadFileFailed(DownloadFileInfo downloadFileInfo, Exception failReason);
}
