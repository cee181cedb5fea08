/*
 * Runs one request's download on the given executor. It writes a part file named from the URL and
 * renames it to the final name once the file is whole, or leaves it for a Downloader when
 * progressThreshold stops it early. resetState reads the disk to choose new or complete, start
 * submits download, and cancel, release and delete tear the task down. setState stores each state
 * and tells the state listener; a finished file goes into CacheIndex and to the download listener
 * before state 5.
 */
package app.media.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Downloads one request's URL into the download folder on the executor. States: 0 new, 1
 * downloading, 2 stopped, 4 failed or timed out, 5 complete, 6 a playable part: the download
 * stopped at progressThreshold percent and left a PART_SUFFIX file, which a Downloader finishes.
 */
public final class DownloadTask {
    /**
     * ProgressTracker and Downloader build and strip part-file names with this same suffix.
     */
    public static final String PART_SUFFIX = ".dltmp";

    public DownloadRequest request;
    public volatile int state;
    public long startTime;
    public int maxRetries;
    public int mode;
    public String localPath;
    public String mediaUrl;
    public String playerKey;
    public volatile long downloadedLength;
    public volatile long totalLength;
    public String downloadUrl;
    public Runnable downloadRunnable;
    public boolean deleted;
    public DownloadListener downloadListener;
    public StateListener stateListener;
    /** Percent at which the download stops and leaves a playable part; 100 or more downloads all. */
    public int progressThreshold = 100;
    public int downloadPolicy;
    public final File downloadDir;
    private final ExecutorService executor;
    private volatile boolean cancelled;
    private Future<?> future;

    public DownloadTask(Context context, DownloadRequest request, ExecutorService executor, String resourceUrl) {
        this.request = request;
        this.executor = executor;
        this.downloadDir = downloadFolder(context);
        resetState(false);
    }

    public static File downloadFolder(Context context) {
        return new File(context.getCacheDir(), "media");
    }

    /**
     * A name-based UUID of the URL's UTF-8 bytes, so the same URL maps to the same file name on
     * every run.
     */
    public static String fileNameFor(String url) {
        return UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)).toString();
    }

    public String getFileName() {
        // Empty when there is no URL; getSavePath is then empty too, and delete skips the files.
        return TextUtils.isEmpty(downloadUrl) ? "" : fileNameFor(downloadUrl);
    }

    public String getSavePath() {
        String name = getFileName();
        return name.isEmpty() ? "" : new File(downloadDir, name).getPath();
    }

    public synchronized void start() {
        // Returns at once after delete, during a running download or without a URL; otherwise it
        // starts again and resumes from any part file on disk.
        if (deleted || state == 1 || TextUtils.isEmpty(downloadUrl)) return;
        cancelled = false;
        startTime = System.currentTimeMillis();
        setState(1);
        downloadRunnable = this::download;
        future = executor.submit(downloadRunnable);
    }

    private void download() {
        File part = new File(getSavePath() + PART_SUFFIX);
        for (int attempt = 0; ; attempt++) {
            try {
                boolean whole = Downloader.fetch(downloadUrl, part, (done, total) -> {
                    updateProgress(done, total);
                    // Keeps going unless cancelled, or unless the threshold is between 1 and 99,
                    // the total is known and done reaches that percent: with threshold 30 on a
                    // 1,000-byte file, done*100 >= 30,000 first holds at 300 bytes.
                    return !cancelled && !(progressThreshold > 0 && progressThreshold < 100 && total > 0
                            && done * 100 >= total * progressThreshold);
                });
                // A cancel ends quietly with no state change and leaves the part file on disk for
                // a later resume.
                if (cancelled) return;
                // fetch returned false with no cancel, so the threshold stopped it, and the part
                // file is what can be played.
                if (!whole) {
                    localPath = part.getPath();
                    setState(6);
                    return;
                }
                File file = new File(getSavePath());
                if (!part.renameTo(file)) throw new IOException("Could not move " + part + " to " + file);
                // A null or empty checksum skips the MD5 check; with a checksum, a mismatch
                // deletes the file, sets state 4 and throws into the catch.
                onFileReady(file.getPath(), TextUtils.isEmpty(request.checksum));
                setCompleted(true);
                return;
            } catch (IOException e) {
                // A checksum mismatch was already reported by onFileReady (state 4).
                if (cancelled || state == 4) return;
                // With maxRetries 2, attempts 0 and 1 retry and attempt 2 fails, so there are
                // three tries at most, each resuming from the part file's length.
                if (attempt >= maxRetries) {
                    onError(e.getMessage());
                    return;
                }
                reportError(1, "retrying after: " + e.getMessage());
            }
        }
    }

    public void cancel() {
        cancelled = true;
        // cancel(true) interrupts the worker thread; download itself checks the cancelled flag at
        // each progress callback.
        if (future != null) future.cancel(true);
    }

    /** Releases the player prepared for this task, if any. */
    public void release() {
        String key = playerKey;
        playerKey = null;
        PlayerHolder holder = key == null ? null : PlayerRegistry.players.remove(key);
        if (holder != null && holder.player != null) holder.player.release();
    }

    /**
     * Takes up the (new) request and starts over from what is on disk: complete when its file is
     * already saved, else new. With notify, the state listener is told.
     */
    public void resetState(boolean notify) {
        cancel();
        downloadUrl = request.url;
        String path = getSavePath();
        boolean saved = !path.isEmpty() && new File(path).exists();
        long length = saved ? new File(path).length() : 0;
        localPath = saved ? path : null;
        // Progress is full for a saved file and 0 of 0 otherwise, even when a part file exists.
        updateProgress(length, length);
        if (notify) setState(saved ? 5 : 0);
        else state = saved ? 5 : 0;
    }

    /** Stops the task and removes its files. */
    public void delete() {
        deleted = true;
        cancel();
        release();
        String path = getSavePath();
        if (!path.isEmpty()) {
            // Both the final file and any part file are removed; File.delete returns false for a
            // file that is missing.
            new File(path).delete();
            new File(path + PART_SUFFIX).delete();
        }
    }

    public void reportError(int code, String message) {
        Log.w("DownloadTask", "error " + code + " for " + downloadUrl + ": " + message);
    }

    public void updateProgress(long downloaded, long total) {
        downloadedLength = downloaded;
        totalLength = total;
    }

    public void onError(String message) {
        reportError(1, message);
        setState(4);
    }

    /**
     * The whole file is at path; unless verified, it must match the request's checksum (MD5).
     */
    public void onFileReady(String path, boolean verified) throws IOException {
        File file = new File(path);
        if (!verified && !request.checksum.equalsIgnoreCase(md5(file))) {
            file.delete();
            onError("checksum mismatch");
            throw new IOException("Checksum mismatch for " + path);
        }
        localPath = path;
        updateProgress(file.length(), file.length());
        // Keyed by the download URL so that CacheIndex.getCachedPath finds it later.
        CacheIndex.getInstance().put(downloadUrl, path);
        if (downloadListener != null) downloadListener.onFileSaved(downloadUrl, path);
    }

    public void setCompleted(boolean completed) {
        if (!completed) return;
        if (downloadListener != null) downloadListener.onComplete(downloadUrl);
        setState(5);
    }

    private void setState(int newState) {
        state = newState;
        if (stateListener != null) stateListener.onStateChanged(System.currentTimeMillis(), newState);
    }

    private static String md5(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) digest.update(buffer, 0, n);
            // Zero-padded to 32 hex digits, because BigInteger drops leading zeros.
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
