package app.media.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

/**
 * Finishes one part file: fetches the rest of its URL, moves it to its final name and tells every
 * callback, the last time at 100 percent.
 */
public final class Downloader {
    /**
     * Applies separately to connecting and to each read, not to the whole download.
     */
    static final int TIMEOUT_MILLIS = 15_000;

    interface Progress {
        /** Returns false to stop the download here. */
        boolean onProgress(long done, long total);
    }

    private final File part;
    private final ExecutorService executor;
    private final List<DownloadCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Guarded by the instance lock in addCallback.
     */
    private boolean started;

    Downloader(File part, ExecutorService executor) {
        this.part = part;
        this.executor = executor;
    }

    /** Plays from the URL itself while the rest of the file is fetched. */
    public String getPlayUrl(String url) {
        return url;
    }

    /** Adds the callback; the first one starts fetching the rest of url. */
    public synchronized void addCallback(DownloadCallback callback, String url) {
        callbacks.add(callback);
        // Later callbacks join the running fetch and get only progress sent after they were added.
        if (started) return;
        started = true;
        executor.execute(() -> finish(url));
    }

    /** Removes the callback; the download goes on for the others. */
    public void removeCallback(DownloadCallback callback) {
        // The copy-on-write list lets this run while finish iterates; an iteration already under
        // way may still call the removed callback.
        callbacks.remove(callback);
    }

    private void finish(String url) {
        String partPath = part.getPath();
        try {
            // One-element array so the lambda can update it.
            int[] last = {-1};
            fetch(url, part, (done, total) -> {
                // An unknown total reports 0 throughout.
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                // Each percent is sent at most once, and 100 is held back until the file has its
                // final name.
                if (percent > last[0] && percent < 100) {
                    last[0] = percent;
                    for (DownloadCallback callback : callbacks) callback.onProgress(part, url, percent);
                }
                return true;
            });
            // The final name is the part path without PART_SUFFIX, so the part path must end with
            // it.
            File file = new File(partPath.substring(0, partPath.length() - DownloadTask.PART_SUFFIX.length()));
            if (!part.renameTo(file)) throw new IOException("Could not move " + part + " to " + file);
            // Removed from the factory before the callbacks run, so a caller asking again gets a
            // new Downloader.
            DownloaderFactory.getInstance().remove(partPath);
            for (DownloadCallback callback : callbacks) callback.onProgress(file, url, 100);
        } catch (IOException e) {
            DownloaderFactory.getInstance().remove(partPath);
            // On failure the part file stays, so a later Downloader resumes from it.
            for (DownloadCallback callback : callbacks) callback.onError(e);
        }
    }

    /**
     * Appends url's bytes to the part file, resuming after what it holds when the server allows.
     * Returns true when the whole file is in, false when progress stopped it.
     */
    static boolean fetch(String url, File part, Progress progress) throws IOException {
        // The part file's current length is the resume offset; File.length gives 0 when it does
        // not exist.
        long offset = part.length();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        // With 4096 bytes held, this asks for bytes=4096-.
        if (offset > 0) connection.setRequestProperty("Range", "bytes=" + offset + "-");
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            // A 200 reply carries the whole file despite the range, so writing restarts from zero
            // instead of appending.
            if (code == HttpURLConnection.HTTP_OK) offset = 0;
            long length = connection.getContentLengthLong();
            // -1 when the server sends no length. Otherwise the full size: offset 4096 plus 6000
            // remaining gives 10096.
            long total = length < 0 ? -1 : offset + length;
            // Creates the download folder on first use.
            part.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(part, offset > 0)) {
                long done = offset;
                // Asked once before reading, so a threshold already met by resumed bytes stops at
                // once.
                if (!progress.onProgress(done, total)) return false;
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (!progress.onProgress(done, total)) return false;
                }
                return true;
            }
        } finally {
            // Runs on every path, including an early false return.
            connection.disconnect();
        }
    }
}
