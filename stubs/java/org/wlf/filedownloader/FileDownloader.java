// Stand-in for FileDownloader's FileDownloader (not served by any registry), written for this
// project: only the members this app calls.
package org.wlf.filedownloader;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;
import org.wlf.filedownloader.listener.OnDetectBigUrlFileListener;
import org.wlf.filedownloader.listener.OnDetectBigUrlFileListener.DetectBigUrlFileFailReason;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener.FileDownloadStatusFailReason;
import org.wlf.filedownloader.listener.OnMoveDownloadFileListener;
import org.wlf.filedownloader.listener.OnRenameDownloadFileListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads files over HTTP(S) on a pool of worker threads. Tasks are kept in memory, one per url;
 * every start downloads from the first byte into "name.temp" and renames it to "name" when done.
 * Status goes to the registered listeners on the main thread.
 */
public final class FileDownloader {
    private static final String TAG = "FileDownloader";
    private static final long REPORT_INTERVAL_NANOS = 100L * 1000 * 1000;
    private static final int EVENT_RETRYING = 100;
    private static final int OP_DELETE = 1;
    private static final int OP_MOVE = 2;
    private static final int OP_RENAME = 3;

    private static final Object LOCK = new Object();
    /**
     * Records live only in this map, so release() or a restart of the process loses them, while
     * the library stores its download records in a database and finds them again after a restart.
     */
    private static final Map<String, DownloadFileInfo> records = new LinkedHashMap<String, DownloadFileInfo>();
    private static final Map<String, Task> active = new HashMap<String, Task>();
    private static final List<OnFileDownloadStatusListener> listeners =
            new CopyOnWriteArrayList<OnFileDownloadStatusListener>();
    private static volatile FileDownloadConfiguration configuration;
    private static ThreadPoolExecutor executor;
    private static Handler mainHandler;

    private FileDownloader() {
    }

    /** Sets the downloader up; calling it again swaps in the new configuration for new tasks. */
    public static void init(FileDownloadConfiguration config) {
        if (config == null) {
            throw new IllegalArgumentException("configuration is null");
        }
        synchronized (LOCK) {
            int size = config.downloadTaskSize;
            if (executor == null) {
                executor = new ThreadPoolExecutor(size, size, 0L, TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                            private final AtomicInteger count = new AtomicInteger();

                            @Override
                            public Thread newThread(Runnable r) {
                                Thread t = new Thread(r, "FileDownloader-" + count.incrementAndGet());
                                t.setDaemon(true);
                                return t;
                            }
                        });
            } else if (size > executor.getMaximumPoolSize()) {
                executor.setMaximumPoolSize(size);
                executor.setCorePoolSize(size);
            } else {
                executor.setCorePoolSize(size);
                executor.setMaximumPoolSize(size);
            }
            configuration = config;
        }
    }

    public static boolean isInit() {
        return configuration != null;
    }

    /** Stops every task, forgets all tasks and listeners, and shuts the worker threads down. */
    public static void release() {
        synchronized (LOCK) {
            listeners.clear();
            for (Task task : active.values()) {
                task.stop(false);
            }
            active.clear();
            records.clear();
            if (executor != null) {
                executor.shutdownNow();
                executor = null;
            }
            configuration = null;
            main().removeCallbacksAndMessages(null);
        }
    }

    /** A snapshot of the tasks the downloader holds, in the order they were created. */
    public static List<DownloadFileInfo> getDownloadFiles() {
        synchronized (LOCK) {
            return new ArrayList<DownloadFileInfo>(records.values());
        }
    }

    /** The configured default download folder, or null before init. */
    public static String getDownloadDir() {
        FileDownloadConfiguration config = configuration;
        return config == null ? null : config.fileDownloadDir;
    }

    /**
     * On a worker thread, tells the listener (on the main thread) whether a task for url already
     * exists or, if not, the file name, default folder and size (-1 if unknown) the server reports.
     */
    public static void detect(final String url, final OnDetectBigUrlFileListener listener) {
        final FileDownloadConfiguration config = configuration;
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                if (config == null) {
                    postDetectFailed(url, listener, "FileDownloader is not initialized", null);
                    return;
                }
                boolean exists;
                synchronized (LOCK) {
                    exists = records.containsKey(url);
                }
                if (exists) {
                    main().post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onDetectUrlFileExist(url);
                            }
                        }
                    });
                    return;
                }
                HttpURLConnection conn = null;
                try {
                    conn = open(url, config);
                    int code = conn.getResponseCode();
                    if (code < 200 || code >= 300) {
                        throw new IOException("HTTP " + code + " for " + url);
                    }
                    final long size = contentLength(conn);
                    final String fileName = fileNameOf(url);
                    final String dir = config.fileDownloadDir;
                    main().post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onDetectNewDownloadFile(url, fileName, dir, size);
                            }
                        }
                    });
                } catch (IOException e) {
                    postDetectFailed(url, listener, "cannot detect " + url + ": " + e, e);
                } catch (RuntimeException e) {
                    postDetectFailed(url, listener, "cannot detect " + url + ": " + e, e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }, "FileDownloader-detect");
        worker.setDaemon(true);
        worker.start();
    }

    /** Creates a task (replacing any task for the same url) and queues it; null saveDir means the default folder. */
    public static void createAndStart(String url, String saveDir, String fileName) {
        FileDownloadConfiguration config = requireInit();
        synchronized (LOCK) {
            start(url, saveDir != null ? saveDir : config.fileDownloadDir,
                    fileName != null ? fileName : fileNameOf(url));
        }
    }

    /** Downloads the task for url again from the first byte; does nothing if there is no such task. */
    public static void reStart(String url) {
        requireInit();
        synchronized (LOCK) {
            DownloadFileInfo info = records.get(url);
            if (info != null) {
                start(url, info.fileDir, info.fileName);
            }
        }
    }

    public static void registerDownloadStatusListener(OnFileDownloadStatusListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregisterDownloadStatusListener(OnFileDownloadStatusListener listener) {
        listeners.remove(listener);
    }

    /** Starts again every paused task, and every failed one too when includeFailed is true. */
    public static void continueAll(boolean includeFailed) {
        requireInit();
        synchronized (LOCK) {
            for (DownloadFileInfo info : new ArrayList<DownloadFileInfo>(records.values())) {
                boolean wanted = info.status == DownloadFileInfo.STATUS_PAUSED
                        || (includeFailed && info.status == DownloadFileInfo.STATUS_FAILED);
                if (wanted && !active.containsKey(info.url)) {
                    start(info.url, info.fileDir, info.fileName);
                }
            }
        }
    }

    /** Stops the waiting or running task for url and reports Paused. */
    public static void pause(String url) {
        requireInit();
        synchronized (LOCK) {
            Task task = active.remove(url);
            if (task != null) {
                task.stop(true);
            }
        }
    }

    /** Moves the downloaded file of a finished (not running) task into newDirPath. */
    public static void move(String url, String newDirPath, OnMoveDownloadFileListener listener) {
        DownloadFileInfo info;
        boolean running;
        synchronized (LOCK) {
            info = records.get(url);
            running = active.containsKey(url);
        }
        Exception error = checkFileOp(url, info, running);
        if (error == null) {
            File from = info.getFile();
            File dir = new File(newDirPath);
            File to = new File(dir, info.fileName);
            if (to.getAbsoluteFile().equals(from.getAbsoluteFile())) {
                error = null;
            } else if (to.exists()) {
                error = new IOException(to + " already exists");
            } else if (!dir.isDirectory() && !dir.mkdirs()) {
                error = new IOException("cannot create folder " + dir);
            } else {
                try {
                    moveFile(from, to);
                    info.fileDir = dir.getAbsolutePath();
                } catch (IOException e) {
                    error = e;
                }
            }
        }
        postResult(OP_MOVE, listener, info, error);
    }

    /** Forgets the task for url (stopping it) and, if deleteDownloadedFile, deletes its file. */
    public static void delete(String url, boolean deleteDownloadedFile, OnDeleteDownloadFileListener listener) {
        DownloadFileInfo info;
        synchronized (LOCK) {
            info = records.remove(url);
            Task task = active.remove(url);
            if (task != null) {
                task.stop(false);
            }
        }
        Exception error = null;
        if (info == null) {
            error = new IllegalArgumentException("no download task for " + url);
        } else if (deleteDownloadedFile) {
            info.getTempFile().delete();
            File file = info.getFile();
            if (file.exists() && !file.delete()) {
                error = new IOException("cannot delete " + file);
            }
        }
        postResult(OP_DELETE, listener, info, error);
    }

    /**
     * Renames the downloaded file of a finished (not running) task in its folder. When
     * includedSuffix is false the old extension (".mp3" etc.) is appended to newFileName.
     */
    public static void rename(String url, String newFileName, boolean includedSuffix, OnRenameDownloadFileListener listener) {
        DownloadFileInfo info;
        boolean running;
        synchronized (LOCK) {
            info = records.get(url);
            running = active.containsKey(url);
        }
        Exception error = checkFileOp(url, info, running);
        if (error == null && (newFileName == null || newFileName.trim().length() == 0
                || newFileName.contains(File.separator))) {
            error = new IllegalArgumentException("bad file name: " + newFileName);
        }
        if (error == null) {
            String name = newFileName;
            int dot = info.fileName.lastIndexOf('.');
            if (!includedSuffix && dot > 0) {
                name += info.fileName.substring(dot);
            }
            File from = info.getFile();
            File to = new File(info.fileDir, name);
            if (to.exists() && !to.equals(from)) {
                error = new IOException(to + " already exists");
            } else if (!from.renameTo(to)) {
                error = new IOException("cannot rename " + from + " to " + to);
            } else {
                info.fileName = name;
            }
        }
        postResult(OP_RENAME, listener, info, error);
    }

    // ---- internals ----

    private static FileDownloadConfiguration requireInit() {
        FileDownloadConfiguration config = configuration;
        if (config == null) {
            throw new IllegalStateException("FileDownloader.init has not been called");
        }
        return config;
    }

    private static synchronized Handler main() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private static void log(FileDownloadConfiguration config, String message) {
        if (config.debugMode) {
            Log.d(TAG, message);
        }
    }

    /** Starts a fresh task for url, stopping the old one quietly. Caller holds LOCK. */
    private static void start(String url, String dir, String fileName) {
        Task old = active.remove(url);
        if (old != null) {
            old.stop(false);
        }
        // Each start makes a fresh record with no size and nothing downloaded, so reStart and
        // continueAll begin again at byte 0 here, unlike the library, which resumes a paused or
        // failed task from the bytes it already saved.
        DownloadFileInfo info = new DownloadFileInfo(url, dir, fileName);
        records.put(url, info);
        Task task = new Task(info, configuration);
        active.put(url, task);
        task.publish(DownloadFileInfo.STATUS_WAITING, 0f, -1, 0, null);
        executor.execute(task);
    }

    private static HttpURLConnection open(String url, FileDownloadConfiguration config) throws IOException {
        if (url == null) {
            throw new MalformedURLException("url is null");
        }
        URLConnection connection = new URL(url).openConnection();
        if (!(connection instanceof HttpURLConnection)) {
            throw new MalformedURLException("not an http(s) url: " + url);
        }
        HttpURLConnection conn = (HttpURLConnection) connection;
        conn.setConnectTimeout(config.connectTimeout);
        conn.setReadTimeout(config.connectTimeout);
        conn.setRequestMethod("GET");
        return conn;
    }

    private static long contentLength(HttpURLConnection conn) {
        String value = conn.getHeaderField("Content-Length");
        try {
            return value == null ? -1 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String fileNameOf(String url) {
        String name = url == null ? null : Uri.parse(url).getLastPathSegment();
        return name == null || name.length() == 0 ? "download" : name;
    }

    private static void postDetectFailed(final String url, final OnDetectBigUrlFileListener listener,
                                         String message, Throwable cause) {
        final DetectBigUrlFileFailReason reason = new DetectBigUrlFileFailReason(message, cause);
        main().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDetectUrlFileFailed(url, reason);
                }
            }
        });
    }

    private static Exception checkFileOp(String url, DownloadFileInfo info, boolean running) {
        if (info == null) {
            return new IllegalArgumentException("no download task for " + url);
        }
        if (running) {
            return new IllegalStateException("the download of " + url + " is still running");
        }
        if (!info.getFile().isFile()) {
            return new FileNotFoundException(info.getFile().getPath());
        }
        return null;
    }

    private static void moveFile(File from, File to) throws IOException {
        if (from.renameTo(to)) {
            return;
        }
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        if (!from.delete()) {
            throw new IOException("copied but cannot delete " + from);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    private static void postResult(final int op, final Object listener, final DownloadFileInfo info,
                                   final Exception error) {
        if (listener == null) {
            return;
        }
        main().post(new Runnable() {
            @Override
            public void run() {
                if (op == OP_DELETE) {
                    OnDeleteDownloadFileListener l = (OnDeleteDownloadFileListener) listener;
                    if (error == null) {
                        l.onDeleteDownloadFileSuccess(info);
                    } else {
                        l.onDeleteDownloadFileFailed(info, error);
                    }
                } else if (op == OP_MOVE) {
                    OnMoveDownloadFileListener l = (OnMoveDownloadFileListener) listener;
                    if (error == null) {
                        l.onMoveDownloadFileSuccess(info);
                    } else {
                        l.onMoveDownloadFileFailed(info, error);
                    }
                } else {
                    OnRenameDownloadFileListener l = (OnRenameDownloadFileListener) listener;
                    if (error == null) {
                        l.onRenameDownloadFileSuccess(info);
                    } else {
                        l.onRenameDownloadFileFailed(info, error);
                    }
                }
            }
        });
    }

    /** Hands one status event to every listener on the main thread. */
    private static void postStatus(final int event, final DownloadFileInfo info, final float speed,
                                   final long remaining, final int retry, final FileDownloadStatusFailReason reason) {
        main().post(new Runnable() {
            @Override
            public void run() {
                for (OnFileDownloadStatusListener l : listeners) {
                    switch (event) {
                        case DownloadFileInfo.STATUS_WAITING:
                            l.onFileDownloadStatusWaiting(info);
                            break;
                        case EVENT_RETRYING:
                            l.onFileDownloadStatusRetrying(info, retry);
                            break;
                        case DownloadFileInfo.STATUS_PREPARING:
                            l.onFileDownloadStatusPreparing(info);
                            break;
                        case DownloadFileInfo.STATUS_PREPARED:
                            l.onFileDownloadStatusPrepared(info);
                            break;
                        case DownloadFileInfo.STATUS_DOWNLOADING:
                            l.onFileDownloadStatusDownloading(info, speed, remaining);
                            break;
                        case DownloadFileInfo.STATUS_PAUSED:
                            l.onFileDownloadStatusPaused(info);
                            break;
                        case DownloadFileInfo.STATUS_COMPLETED:
                            l.onFileDownloadStatusCompleted(info);
                            break;
                        default:
                            l.onFileDownloadStatusFailed(info.url, info, reason);
                            break;
                    }
                }
            }
        });
    }

    /** Downloads, retrying network failures as configured, until done, failed or stopped. */
    private static void download(Task task) {
        FileDownloadConfiguration config = task.config;
        int attempt = 0;
        while (true) {
            try {
                if (downloadOnce(task)) {
                    log(config, "completed " + task.info.url);
                }
                return;
            } catch (FileDownloadStatusFailReason reason) {
                String type = reason.getType();
                boolean retryable = FileDownloadStatusFailReason.TYPE_NETWORK_DENIED.equals(type)
                        || FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT.equals(type);
                if (retryable && attempt < config.retryDownloadTimes) {
                    attempt++;
                    log(config, "retry " + attempt + " of " + task.info.url + ": " + reason.getMessage());
                    if (!task.publish(EVENT_RETRYING, 0f, -1, attempt, null)) {
                        return;
                    }
                    continue;
                }
                log(config, "failed " + task.info.url + ": " + reason.getMessage());
                task.fail(reason);
                return;
            }
        }
    }

    /** One attempt; true when completed, false when the task was stopped. */
    private static boolean downloadOnce(Task task) throws FileDownloadStatusFailReason {
        DownloadFileInfo info = task.info;
        String url = info.url;
        File dir = new File(info.fileDir);
        info.downloadedSize = 0;
        info.fileSize = -1;
        if (!task.publish(DownloadFileInfo.STATUS_PREPARING, 0f, -1, 0, null)) {
            return false;
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        long size = -1;
        try {
            conn = open(url, task.config);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new FileDownloadStatusFailReason(url, FileDownloadStatusFailReason.TYPE_NETWORK_DENIED,
                        "HTTP " + code + " for " + url, null);
            }
            size = contentLength(conn);
            info.fileSize = size;
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create folder " + dir);
            }
            if (size > 0 && dir.getUsableSpace() < size) {
                throw new FileDownloadStatusFailReason(url, FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL,
                        "not enough space in " + dir + " for " + size + " bytes", null);
            }
            if (!task.publish(DownloadFileInfo.STATUS_PREPARED, 0f, -1, 0, null)) {
                return false;
            }
            log(task.config, "downloading " + url + " to " + info.getFile());
            in = conn.getInputStream();
            out = new FileOutputStream(info.getTempFile());
            byte[] buffer = new byte[8192];
            long lastTime = System.nanoTime();
            long lastDone = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (!task.write(out, buffer, n)) {
                    return false;
                }
                long now = System.nanoTime();
                if (now - lastTime >= REPORT_INTERVAL_NANOS) {
                    long done = info.downloadedSize;
                    float bytesPerSecond = (done - lastDone) * 1e9f / (now - lastTime);
                    long remaining = size > 0 && bytesPerSecond > 0 ? (long) ((size - done) / bytesPerSecond) : -1;
                    if (!task.publish(DownloadFileInfo.STATUS_DOWNLOADING, bytesPerSecond / 1024f, remaining, 0, null)) {
                        return false;
                    }
                    lastTime = now;
                    lastDone = done;
                }
            }
            out.close();
            out = null;
            if (size >= 0 && info.downloadedSize < size) {
                throw new IOException("connection closed after " + info.downloadedSize + " of " + size + " bytes");
            }
            return task.complete();
        } catch (IOException e) {
            throw failure(url, dir, size, info.downloadedSize, e);
        } catch (RuntimeException e) {
            throw failure(url, dir, size, info.downloadedSize, e);
        } finally {
            closeQuietly(out);
            closeQuietly(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static FileDownloadStatusFailReason failure(String url, File dir, long size, long done, Exception e) {
        String type;
        if (e instanceof MalformedURLException || e instanceof IllegalArgumentException) {
            type = FileDownloadStatusFailReason.TYPE_URL_ILLEGAL;
        } else if (e instanceof SocketTimeoutException) {
            type = FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT;
        } else if (dir.isDirectory() && dir.getUsableSpace() < Math.max(1, size - done)) {
            type = FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL;
        } else {
            type = FileDownloadStatusFailReason.TYPE_NETWORK_DENIED;
        }
        return new FileDownloadStatusFailReason(url, type, "download of " + url + " failed: " + e, e);
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }

    /**
     * One run of a download. Every change to its info, its files and every status report happens
     * under the task's lock and only while it is not stopped, so a stopped task never touches
     * anything again.
     */
    private static final class Task implements Runnable {
        final DownloadFileInfo info;
        final FileDownloadConfiguration config;
        private boolean claimed;
        private boolean stopped;
        private Thread thread;

        Task(DownloadFileInfo info, FileDownloadConfiguration config) {
            this.info = info;
            this.config = config;
        }

        @Override
        public void run() {
            synchronized (this) {
                if (claimed) {
                    return;
                }
                claimed = true;
                thread = Thread.currentThread();
            }
            try {
                download(this);
            } finally {
                synchronized (this) {
                    thread = null;
                }
                Thread.interrupted();
                synchronized (LOCK) {
                    if (active.get(info.url) == this) {
                        active.remove(info.url);
                    }
                }
            }
        }

        /** Stops the task for good; reports Paused when asked. */
        synchronized void stop(boolean reportPaused) {
            if (stopped) {
                return;
            }
            stopped = true;
            claimed = true;
            if (thread != null) {
                thread.interrupt();
            }
            if (reportPaused) {
                info.status = DownloadFileInfo.STATUS_PAUSED;
                postStatus(DownloadFileInfo.STATUS_PAUSED, info, 0f, -1, 0, null);
            }
        }

        synchronized boolean publish(int event, float speed, long remaining, int retry,
                                     FileDownloadStatusFailReason reason) {
            if (stopped) {
                return false;
            }
            if (event != EVENT_RETRYING) {
                info.status = event;
            }
            postStatus(event, info, speed, remaining, retry, reason);
            return true;
        }

        synchronized boolean write(OutputStream out, byte[] buffer, int n) throws IOException {
            if (stopped) {
                return false;
            }
            out.write(buffer, 0, n);
            info.downloadedSize += n;
            return true;
        }

        synchronized boolean complete() throws IOException {
            if (stopped) {
                return false;
            }
            info.fileSize = info.downloadedSize;
            publish(DownloadFileInfo.STATUS_DOWNLOADING, 0f, 0, 0, null);
            File file = info.getFile();
            if (file.exists() && !file.delete()) {
                throw new IOException("cannot replace " + file);
            }
            if (!info.getTempFile().renameTo(file)) {
                throw new IOException("cannot rename " + info.getTempFile() + " to " + file);
            }
            publish(DownloadFileInfo.STATUS_COMPLETED, 0f, 0, 0, null);
            return true;
        }

        synchronized void fail(FileDownloadStatusFailReason reason) {
            if (!stopped) {
                info.getTempFile().delete();
                publish(DownloadFileInfo.STATUS_FAILED, 0f, -1, 0, reason);
            }
        }
    }
}
